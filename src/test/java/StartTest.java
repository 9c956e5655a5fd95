/*
 * Launches the MIDlet and follows it from screen 0 with logo and splash loaded to the main menu,
 * then checks the labels, that the logo is freed, and that all 169 images were loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness {
	@Test
	public void logoThenSplashThenLoadedMainMenu() {
		launch();
		assertEquals(0, MenuCanvas.screenState);
		assertNotNull(MenuCanvas.logoImage);
		assertNotNull(MenuCanvas.splashImage);
		waitFor("the menu", 20000, () -> MenuCanvas.screenState != 0 && !MenuCanvas.running);
		assertNull(MenuCanvas.logoImage);
		assertEquals(1, MenuCanvas.screenState);
		assertFalse(MenuCanvas.resumeAvailable);
		assertArrayEquals(new String[] {"НОВАЯ ИГРА", "РЕКОРДЫ", "ЗВУК ВКЛ", "ИНФО"}, Medved.MenuMain);
		assertEquals(169, GameThread.loadTotal);
		assertEquals(169, GameThread.imageCounter);
		assertNotNull(GameThread.images[7]);
		assertTrue(MenuCanvas.menuActive);
	}
}
