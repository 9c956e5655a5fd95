import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest extends GameHarness {
	@Test
	public void levelFifteenWalksToTheEndAndReturnsToTheMainMenu() throws Exception {
		startMidlet();
		MenuCanvas.savedLevel = 15;
		Medved.Menu.showResumeMenu();
		press(KEY_5);
		waitFor("the final dance", 20000, () -> Player2.dancing);
		assertTrue(GameThread.player.posX >= GameThread.actors[0].posX - 10);
		// the message is set twice (the medal line is appended): wait for its box, drawn after both
		waitFor("the final message's box", 20000, () -> GameThread.transitionType == 50 && GameThread.msg != null && GameThread.msg.startsWith("Поздравляем"));
		dismissMessage();
		waitFor("the main menu", 5000, () -> MenuCanvas.menuActive && MenuCanvas.screenState == 1);
		assertFalse(GameThread.running);
		assertEquals(1, MenuCanvas.records[3]);
		assertEquals(-1, MenuCanvas.savedLevel);
	}
}
