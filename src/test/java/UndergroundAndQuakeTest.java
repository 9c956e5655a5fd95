/*
 * Continues at cave level 6 and walks right to its exit, which leads to level 7, then continues at
 * level 12 above ground and waits for the quake's trigger time to move ahead by over a second.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class UndergroundAndQuakeTest extends GameHarness {
	@Test
	public void caveLevelPlaysThroughToLevelsSevenThenTwelveQuakes() {
		startMidlet();
		continueAt(6);
		assertTrue(MenuCanvas.world.isUnderground());
		assertNotNull("the cave backdrop is loaded", GameThread.images[117]);
		assertEquals(12, GameThread.tiles[9 * GameThread.mapWidth]);
		walkRightUntil("the exit over the cave mound", 40000, () -> GameThread.levelEnded);
		waitForResults();
		assertEquals(7, GameThread.level);
		Medved.Instance.pauseApp();
		continueAt(12);
		assertFalse(MenuCanvas.world.isUnderground());
		long first = GameThread.lastTriggerTime;
		waitFor("the quake to shake again", 5000, () -> GameThread.lastTriggerTime > first + 1000);
	}
}
