/*
 * Walks level 1 to its exit and checks the results: medal counts, coins, and a stored record of
 * level 2, 9300 coins and a first medal count of 1. Then 5, with 6 pressed right after, goes to
 * level 2, whose intro box the held key closes before the bear walks.
 */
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
		// 300 + 1000 + 3000 + 5000 = 9300, the same sum the record's coin field and level 2's
		// totalCoins hold.
		assertEquals(300 + 1000 + 3000 + 5000, GameThread.coins);
		assertEquals(2, GameThread.level);
		int[] stored = storedRecord();
		assertEquals(2, stored[7]);
		assertEquals(9300, stored[5]);
		assertEquals(1, stored[0]);
		Medved.Menu.keyPressed(KEY_5);
		sleep(150);
		Medved.Menu.keyPressed(KEY_6);
		waitFor("level 2's intro box, shown with 6 held", 10000, () -> GameThread.screenState == 1
				&& "Берегись пчел и йожыков.".equals(GameThread.msg) && GameThread.transitionState == 2 && GameThread.transitionType == 50);
		assertEquals(9300, GameThread.totalCoins);
		waitFor("the held key to close the box", 5000, () -> GameThread.msg == null);
		Medved.Menu.keyReleased(KEY_6);
		int x = GameThread.player.posX;
		Medved.Menu.keyPressed(KEY_6);
		waitFor("the bear to walk on", 5000, () -> GameThread.player.posX > x + 20);
	}
}
