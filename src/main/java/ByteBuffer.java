/*
 * Holds a growable byte array with one cursor, position, shared by reads and writes. Multi-byte
 * numbers are little-endian, while readUTF reads a big-endian length-prefixed modified UTF-8
 * string through DataInputStream. Writes grow the array to exactly the size they need. Reads do no
 * bounds checks, so reading past the end throws ArrayIndexOutOfBoundsException.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ByteBuffer {
	public byte[] data;
	public int position;

	public ByteBuffer() {
		this.data = new byte[0];
	}

	public ByteBuffer(int initialSize) {
		this.data = new byte[initialSize];
	}

	public ByteBuffer(byte[] raw) {
		this.data = raw;
	}

	/**
	 * Grows to exactly required bytes with no spare room and keeps the existing content; position
	 * is left as it is.
	 */
	public final void ensureCapacity(int required) {
		if (data.length < required) {
			byte[] newData = new byte[required];
			System.arraycopy(data, 0, newData, 0, data.length);
			data = newData;
		}
	}

	public final byte readByte() {
		return data[position++];
	}

	public final short readShort() {
		// The low byte is masked and the high byte keeps its sign, so bytes 0x34, 0x12 give 0x1234
		// and 0xFF, 0xFF give -1.
		return (short) ((readByte() & 0xFF) | (readByte() << 8));
	}

	public final int readInt() {
		// The low half is masked with 0xFFFF so that its sign does not spill into the high half.
		return (readShort() & 0xFFFF) | (readShort() << 16);
	}

	public final String readUTF() {
		try {
			int len = ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
			len += 2; // Include length-prefix bytes
			// The stream wraps the whole array and skips to position so that readUTF decodes the
			// same prefix. Position moves past the string before decoding, so a decoding failure
			// still skips it and returns null.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			dis.skip(position);
			position += len;
			String str = dis.readUTF();
			dis.close();
			return str;
		} catch (Exception e) {
		}
		return null;
	}

	public final void writeByte(int value) {
		ensureCapacity(position + 1);
		data[position++] = (byte) value;
	}

	public final void writeShort(int value) {
		ensureCapacity(position + 2);
		data[position++] = (byte) (value & 0xFF);
		data[position++] = (byte) ((value >> 8) & 0xFF);
	}

	public final void writeInt(int value) {
		ensureCapacity(position + 4);
		data[position++] = (byte) (value & 0xFF);
		data[position++] = (byte) ((value >> 8) & 0xFF);
		data[position++] = (byte) ((value >> 16) & 0xFF);
		data[position++] = (byte) ((value >> 24) & 0xFF);
	}

	public final void readBytes(byte[] buffer, int length) {
		System.arraycopy(data, position, buffer, 0, length);
		position += length;
	}

	public final void readFully(byte[] buffer) {
		System.arraycopy(data, position, buffer, 0, buffer.length);
		position += buffer.length;
	}

	public final void writeBytes(byte[] source) {
		ensureCapacity(position + source.length);
		System.arraycopy(source, 0, data, position, source.length);
		position += source.length;
	}

}
