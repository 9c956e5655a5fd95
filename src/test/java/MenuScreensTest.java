/*
 * Drives the main menu by key presses and checks the screen state numbers it reaches: marker
 * movement with wrap-around, the sound item's label and saved flag, the records screen, and the
 * two info pages. The MIDlet is started once for the class, and each test first returns to the
 * main menu, so every test assumes the marker starts on the first item.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest extends GameHarness {
	@BeforeClass
	public static void start() {
		startMidlet();
	}

	@Before
	public void backToMainMenu() {
		Medved.Menu.showMainMenu();
	}

	@Test
	public void markerMovesAndWrapsAndFireOrLeftSoftKeyChooses() {
		press(KEY_8);
		press(KEY_5);
		// Screen states seen here are 1 for the main menu, 3 for records and 4 for info.
		assertEquals("DOWN then 5 opens the second item, the records", 3, MenuCanvas.screenState);
		press(KEY_5);
		assertEquals(1, MenuCanvas.screenState);
		press(KEY_2);
		// The left soft key chooses an item just as 5 does.
		press(SOFT_LEFT);
		assertEquals("UP from the first item wraps to the last, the info", 4, MenuCanvas.screenState);
		// Two presses leave info: the first turns to page two, the second returns to the menu.
		press(KEY_5);
		press(KEY_5);
		// With four items, five DOWNs from the first land on index 5 mod 4 = 1, the records.
		for (int i = 0; i < 5; i++)
			press(KEY_8);
		press(KEY_5);
		assertEquals("five times DOWN wraps past the last item to the records", 3, MenuCanvas.screenState);
		press(KEY_5);
	}

	@Test
	public void soundItemFlipsItsLabelAndIsSaved() throws Exception {
		// Item index 2 is the sound toggle, which starts as on, so this first choice turns sound
		// off.
		press(KEY_8);
		press(KEY_8);
		press(KEY_5);
		assertFalse(MenuCanvas.soundOn);
		// The label is the very String object for localization text 27, not just an equal copy.
		assertSame(Medved.Localization.getText(27), Medved.MenuMain[2]);
		assertEquals("ЗВУК ВЫКЛ", Medved.MenuMain[2]);
		// Index 6 of the stored record holds the sound flag, 0 for off and 1 for on.
		assertEquals(0, storedRecord()[6]);
		press(KEY_5);
		assertTrue(MenuCanvas.soundOn);
		assertEquals("ЗВУК ВКЛ", Medved.MenuMain[2]);
		assertEquals(1, storedRecord()[6]);
	}

	@Test
	public void recordsScreenShowsTheStoreAndAnyKeyReturns() throws Exception {
		press(KEY_8);
		press(KEY_5);
		assertEquals(3, MenuCanvas.screenState);
		int[] stored = storedRecord();
		for (int i = 0; i < 6; i++)
			assertEquals(stored[i], MenuCanvas.records[i]);
		// 48 is the code of the '0' key, so any key, not only 5, leaves the records screen.
		press(48);
		assertEquals(1, MenuCanvas.screenState);
	}

	@Test
	public void infoShowsPageOneThenTwoThenTheMenu() {
		press(KEY_2);
		press(KEY_5);
		assertEquals(4, MenuCanvas.screenState);
		assertEquals(1, MenuCanvas.infoPage);
		press(KEY_5);
		assertEquals(4, MenuCanvas.screenState);
		assertEquals(2, MenuCanvas.infoPage);
		press(KEY_5);
		assertEquals(1, MenuCanvas.screenState);
	}
}
