/*
 * Continues at level 5, built in code as a 200-row map in mode 3, then forces its time limit to
 * now so the timer ends it and play moves on to level 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TimedLevelTest extends GameHarness {
	@Test
	public void levelFiveIsMadeInCodeAndEndsWithItsTimer() {
		startMidlet();
		continueAt(5);
		assertEquals(3, GameThread.gameMode);
		assertEquals(200, GameThread.mapHeight);
		long left = GameThread.timeLimit - GameThread.now;
		// Some time has passed since the limit was set, so under 60000 ms but over 50000 remain.
		assertTrue("time left " + left, left > 50000 && left <= 60000);
		int y = GameThread.player.posY;
		waitFor("the balloons to lift the bear", 5000, () -> GameThread.player.posY < y - 20);
		GameThread.timeLimit = GameThread.now;
		waitForResults();
		assertEquals(6, GameThread.level);
	}
}
