/*
 * Both tests share one level 1 session, begun once in start. Star and the left soft key restart
 * the level at x = 32 and leave the saved level at 1. Pound, the right soft key and pauseApp stop
 * the loop on the resume menu, and 5 resumes at the same x.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class InPlayKeysTest extends GameHarness {
	@BeforeClass
	public static void start() {
		startMidlet();
		newGame();
	}

	private static void walkAway() {
		walkRightUntil("a few steps", 5000, () -> GameThread.player.posX > 100);
	}

	@Test
	public void starOrLeftSoftKeyRestartsTheLevel() throws Exception {
		for (int key : new int[] {STAR, SOFT_LEFT}) {
			walkAway();
			press(key);
			waitFor("the restart", 5000, () -> GameThread.player.posX == 32 && GameThread.msg != null);
			assertEquals(1, GameThread.level);
			assertEquals(1, storedRecord()[7]);
			dismissMessage();
		}
	}

	@Test
	public void poundRightSoftKeyOrHidingPausesAndContinueResumes() {
		// 0 is no key: it stands for pausing through pauseApp.
		for (int key : new int[] {POUND, SOFT_RIGHT, 0}) {
			walkAway();
			int x = GameThread.player.posX;
			if (key == 0)
				Medved.Instance.pauseApp();
			else
				press(key);
			waitFor("the resume menu", 5000, () -> MenuCanvas.menuActive && MenuCanvas.screenState == 2);
			assertFalse(GameThread.running);
			assertEquals("ПРОДОЛЖИТЬ", Medved.MenuMainResume[0]);
			press(KEY_5);
			assertTrue(GameThread.running);
			assertFalse(MenuCanvas.menuActive);
			assertEquals(1, GameThread.level);
			assertEquals(x, GameThread.player.posX);
		}
	}
}
