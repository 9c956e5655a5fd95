import static org.junit.Assert.*;

import org.junit.Test;

public class FinishLevelTest extends GameHarness {
	@Test
	public void exitShowsResultsSavesAndFiveGoesOn() throws Exception {
		startMidlet();
		newGame();
		walkRightUntil("the exit", 30000, () -> GameThread.levelEnded);
		waitForResults();
		assertEquals(1, GameThread.shownFound);
		assertEquals(1, GameThread.shownTotal);
		assertArrayEquals("no monster left, no PREVED, nobody killed", new int[] {1, 1, 1, 0, 0}, GameThread.achievementCounts);
		assertEquals(300 + 1000 + 3000 + 5000, GameThread.coins);
		assertEquals(2, GameThread.level);
		int[] stored = storedRecord();
		assertEquals(2, stored[7]);
		assertEquals(9300, stored[5]);
		assertEquals(1, stored[0]);
		press(KEY_5);
		waitFor("level 2 in play", 10000, () -> GameThread.screenState == 1 && GameThread.msg != null);
		assertEquals("Берегись пчел и йожыков.", GameThread.msg);
		assertEquals(9300, GameThread.totalCoins);
	}
}
