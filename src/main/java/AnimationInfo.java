/**
 * Reads one record from a ByteBuffer: an offset byte (plus 12 unless -1), a flags short, a count,
 * then count entries of 1, 4, 7 or 10 bytes each.
 */
public final class AnimationInfo {

	public int offset;
	public short flags;
	public byte count, stride;
	public byte[] data;

	public AnimationInfo(ByteBuffer buffer) {
		offset = buffer.readByte();
		if (offset != -1) {
			offset += 12;
		}
		flags = buffer.readShort();
		count = buffer.readByte();
		stride = (byte) (((flags & 1) != 0 ? 4 : 1) + ((flags & 4) != 0 ? 6 : 0));
		data = new byte[count * stride];
		buffer.readFully(data);
	}
}
