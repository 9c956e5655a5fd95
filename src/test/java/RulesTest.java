/*
 * Calls the game's static rules directly while the started MIDlet waits in its menu: tile
 * collision classes, a sideways fall against rock, the level reader, saving and loading the record
 * store, word wrapping, and the image pack loader. Each level test sets the level and calls
 * startLevel itself, so none depends on what another test loaded.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, called on the started MIDlet while it waits in its menu. */
public class RulesTest extends GameHarness {
	@BeforeClass
	public static void start() {
		startMidlet();
	}

	/** Pixel query at the point that lies dy px into tile (col, row); solidAt lifts y by 14. */
	private static int at(int col, int row, int dx, int dy) {
		// Tiles are 32 px square, so at(3, 9, 10, 5) queries x = 3*32+10 = 106 and y = 9*32+5+14 =
		// 307.
		return GameThread.tileKind(col * 32 + dx, row * 32 + dy + 14);
	}

	@Test
	public void collisionFollowsTheTileClass() {
		GameThread.level = 6;
		MenuCanvas.world.startLevel(6);
		// tileKind answers 0 for air, 1 for solid, 2 and 3 for the solid halves of the two slope
		// kinds, and -1 outside the map.
		assertEquals("cave top, solid", 1, at(3, 9, 10, 5));
		assertEquals("earth, solid", 1, at(3, 10, 10, 20));
		assertEquals("air", 0, at(3, 5, 10, 10));
		// A slope is solid only on one side of its diagonal, so points near opposite corners of
		// the same tile give different answers.
		assertEquals("rising slope, lower right half", 3, at(12, 8, 30, 30));
		assertEquals("rising slope, upper left half", 0, at(12, 8, 2, 2));
		assertEquals("falling slope, lower left half", 2, at(14, 8, 2, 30));
		assertEquals("falling slope, upper right half", 0, at(14, 8, 30, 2));
		// A bridge tile is solid only in its upper half, so a body can stand on it but pass below.
		assertEquals("bridge, upper half", 1, at(4, 6, 10, 10));
		assertEquals("bridge, lower half", 0, at(4, 6, 10, 25));
		assertEquals("left of the map", -1, GameThread.tileKind(-1, 200));
		// Column mapWidth starts at pixel mapWidth*32, the first pixel past the map, so the right
		// bound is exclusive.
		assertEquals("right of the map", -1, GameThread.tileKind(GameThread.mapWidth * 32, 200));
		assertEquals("below the map", -1, GameThread.tileKind(40, GameThread.mapHeight * 32 + 14));
		assertEquals(-1, GameThread.tileAt(-1, 0));
		// tileAt takes a column and row rather than pixels and returns the raw stored tile value.
		assertEquals("tiles by column and row", 114, GameThread.tileAt(3, 9));
	}

	@Test
	public void aFallToTheRightAgainstARockEndsFlushAtIt() {
		GameThread.level = 6;
		MenuCanvas.world.startLevel(6);
		Player2 p = GameThread.player;
		// Worked case: the body falls while moving 5 px right per update, and rock sits 5 px past
		// its right edge, so the full step would overlap it.
		p.posX = 91;
		p.posY = 204;
		p.velocityY = 1;
		p.sideSpeed = 5;
		assertEquals("rock 5 px right of the body", 1, GameThread.tileKind(91 + 5 + p.width, 208));
		p.update();
		// The 5 px step overlaps, so update retries with smaller steps; 4 is the first that fits,
		// giving 91 + 4 = 95.
		assertEquals("one pixel less each try, until flush", 91 + 4, p.posX);
	}

	@Test
	public void levelReaderFillsTheWorldInFileOrder() {
		GameThread.level = 2;
		MenuCanvas.world.startLevel(2);
		assertEquals(12, GameThread.mapHeight);
		assertEquals(30, GameThread.mapWidth);
		// tiles is stored row by row with mapWidth columns, so cell (col 3, row 9) sits at index
		// 9*30+3.
		assertEquals(1, GameThread.tiles[9 * 30 + 3]);
		assertEquals(2, GameThread.tiles[11 * 30 + 3]);
		// Counting covers by type keeps the check independent of where they sit in the actor list.
		int covers = 0;
		for (int i = 0; i < GameThread.actorCount; i++)
			if (GameThread.actors[i].type == 7)
				covers++;
		assertEquals("a code-9 cell adds a 3x3 cover", 9, covers);
		// The exit is the last actor added, at column 27 and 2 px above the top of row 8, 8*32-2 =
		// 254.
		Actor exit = GameThread.actors[GameThread.actorCount - 1];
		assertEquals(5, exit.type);
		assertEquals(27 * 32, exit.posX);
		assertEquals(8 * 32 - 2, exit.posY);
		assertEquals(2, GameThread.monsterCount);
		assertEquals(2, GameThread.monsters[0].enemyType);
		assertEquals(3, GameThread.monsters[1].enemyType);
		assertEquals(1, GameThread.secretsTotal);
		assertEquals(1, GameThread.teleporterCount);
		Enemy teleporter = GameThread.teleporters[0];
		assertEquals(5, teleporter.tileX);
		assertEquals("the stored row is one above the file's", 7, teleporter.tileY);
		assertEquals(8, teleporter.targetTileX);
		assertEquals(300, teleporter.fireDelay);
		assertTrue(teleporter.active);
		assertEquals(9 * 32, GameThread.scenery[0].offsetY);
		// Seven scenery items in all are expected for this level.
		assertEquals(1 + 1 + 2 + 3, GameThread.sceneryCount);
		assertEquals(32, GameThread.player.posX);
		assertEquals(7 * 32, GameThread.player.posY);
		assertEquals("Берегись пчел и йожыков.", GameThread.msg);
		// Loading a level keeps images only for objects it places and sets the rest to null.
		assertNotNull("images of placed objects are loaded", GameThread.images[91]);
		assertNotNull(GameThread.images[64]);
		assertNull("images of unplaced objects are dropped", GameThread.images[107]);
	}

	@Test
	public void recordStoreRoundTripAndDamagedStoreReset() throws Exception {
		MenuCanvas.records = new int[] {1, 2, 3, 4, 5, 600};
		MenuCanvas.soundOn = false;
		MenuCanvas.savedLevel = 7;
		// The fields are overwritten before load, so the assertions pass only if load reads the
		// saved values back.
		MenuCanvas.save();
		MenuCanvas.records = new int[6];
		MenuCanvas.soundOn = true;
		MenuCanvas.savedLevel = 0;
		MenuCanvas.load();
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 600}, MenuCanvas.records);
		assertFalse(MenuCanvas.soundOn);
		assertEquals(7, MenuCanvas.savedLevel);
		// All saved state lives in a single record, number 1.
		assertEquals(1, MenuCanvas.recordStore.getNumRecords());
		assertEquals(29, MenuCanvas.recordStore.getRecordSize(1));

		// A 3-byte record is too short to read, so load falls back to defaults (zero records,
		// sound on, level -1) and writes them back to the store.
		MenuCanvas.recordStore.setRecord(1, new byte[] {0, 0, 1}, 0, 3);
		MenuCanvas.load();
		assertArrayEquals(new int[6], MenuCanvas.records);
		assertTrue(MenuCanvas.soundOn);
		assertEquals(-1, MenuCanvas.savedLevel);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 1, -1}, storedRecord());
	}

	@Test
	public void fontWrapsAtWordsWithinTheWidth() {
		String text = "ОДИН ДВА ТРИ ЧЕТЫРЕ ПЯТЬ ШЕСТЬ СЕМЬ";
		// Lines are broken only at spaces, each measured in the big font against the 70 px limit.
		String[] lines = FontRenderer.wrapTextUnlimited(text, 70, FontRenderer.MODE_BIG);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		int space = FontRenderer.getTextWidth(" ", FontRenderer.MODE_BIG);
		for (int i = 0; i < lines.length; i++) {
			assertTrue("each line fits", FontRenderer.getTextWidth(lines[i], FontRenderer.MODE_BIG) <= 70);
			if (i > 0) {
				String next = lines[i].split(" ")[0];
				// Greedy wrapping: a line ends only when adding a space and the next word would
				// pass the limit.
				assertTrue("a line breaks only where the next word does not fit",
						FontRenderer.getTextWidth(lines[i - 1], FontRenderer.MODE_BIG) + space + FontRenderer.getTextWidth(next, FontRenderer.MODE_BIG) > 70);
			}
			joined.append(i == 0 ? "" : " ").append(lines[i]);
		}
		// Rejoining with single spaces gives back the input, so no word is lost or split.
		assertEquals(text, joined.toString());
		assertArrayEquals(new String[] {"ОДИН ДВА"}, FontRenderer.wrapTextUnlimited("ОДИН ДВА", 240, FontRenderer.MODE_BIG));
		// A single word wider than the limit stays whole on its own line rather than being cut.
		assertArrayEquals(new String[] {"СЛОВОСЛОВОСЛОВОСЛОВО"}, FontRenderer.wrapTextUnlimited("СЛОВОСЛОВОСЛОВОСЛОВО", 20, FontRenderer.MODE_BIG));
	}

	@Test
	public void imagePackLeavesEmptyEntriesNullKeepsLoadedSlotsAndDropsUnused() {
		Image[] dst = new Image[4];
		Image kept = Image.createImage(2, 2);
		dst[2] = kept;
		dst[3] = Image.createImage(2, 2);
		// Per slot, true loads the entry and false sets the slot to null; entry 0 is a 16x10
		// image, entry 1 has no bytes, and slot 2 already holds an image.
		Medved.loadImageRes(dst, new boolean[] {true, true, true, false}, "/240/arrow", false);
		assertEquals(16, dst[0].getWidth());
		assertEquals(10, dst[0].getHeight());
		assertNull("a 0-byte entry", dst[1]);
		assertSame("an already loaded slot is kept", kept, dst[2]);
		assertNull("an unused slot is dropped", dst[3]);
	}
}
