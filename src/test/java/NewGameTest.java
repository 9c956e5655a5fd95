/*
 * Starts the MIDlet and chooses the first menu item, then waits for level 1 to run with its
 * opening message and checks the new game's starting values and message dismissal.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameHarness {
	@Test
	public void newGameStartsLevelOneWithItsIntro() {
		startMidlet();
		press(KEY_5);
		waitFor("level 1", 10000, () -> GameThread.level == 1 && GameThread.running && GameThread.msg != null);
		assertEquals("Превед! Дойди до выхода.", GameThread.msg);
		assertFalse(MenuCanvas.menuActive);
		assertEquals(1, GameThread.gameMode);
		assertEquals(5, GameThread.player.energy);
		assertEquals(1, MenuCanvas.savedLevel);
		assertEquals(32, GameThread.player.posX);
		dismissMessage();
		assertNull(GameThread.msg);
	}
}
