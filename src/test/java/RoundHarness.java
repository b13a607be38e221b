/*
 * Test helper for the jobs that start a round: the level intro (MessageScreen titled texts[14])
 * leaves after one tick, so it is also looked for while MainCanvas holds it as the next screen.
 */
abstract class RoundHarness extends Harness {

	static MessageScreen waitLevelIntro() {
		final MessageScreen[] intro = new MessageScreen[1];
		waitFor(new Condition() {
			public boolean holds() {
				BaseScreen[] seen = { screen(), MainCanvas.instance.nextScreen };
				for (int i = 0; i < seen.length; i++) {
					if (seen[i] instanceof MessageScreen
							&& BaseScreen.texts[14].equals(((MessageScreen) seen[i]).title)) {
						intro[0] = (MessageScreen) seen[i];
						return true;
					}
				}
				return false;
			}
		});
		return intro[0];
	}
}
