import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level 2: the teleporter, the fly agaric, the bee's sting and the antidote. */
public class ItemsAndMonstersTest extends GameHarness {
	@BeforeClass
	public static void start() {
		startMidlet();
		continueAt(2);
	}

	@Test
	public void teleporterMushroomBeeAndAntidote() {
		Player2 p = GameThread.player;
		Medved.Menu.keyPressed(KEY_6);
		waitFor("the teleporter", 10000, () -> p.posX >= 8 * 32 && p.posX < 8 * 32 + 20 && GameThread.teleporterCount == 0);
		walkRightUntil("the fly agaric", 10000, () -> GameThread.keysScrambled);
		int[] bits = {GameThread.keyJumpLeft, GameThread.keyUp, GameThread.keyJumpRight, GameThread.keyRight,
				GameThread.keyDown, GameThread.keyDodge, GameThread.keyLeft, GameThread.keyFire};
		assertFalse("the keys are scrambled", bits[0] == 1 && bits[1] == 2 && bits[2] == 4 && bits[3] == 8
				&& bits[4] == 32 && bits[5] == 64 && bits[6] == 128 && bits[7] == 2048);
		long[] before = {0, 0, 0}, after = {0, 0, 0};
		walkRightUntil("the antidote", 15000, () -> {
			int energy = p.energy, coins = GameThread.coins;
			long stingWait = p.nextActionTime;
			if (GameThread.keysScrambled) {
				before[0] = energy;
				before[1] = coins;
				before[2] = stingWait;
				return false;
			}
			// the keys are restored a moment before the energy: read it after seeing them
			after[0] = p.energy;
			after[1] = GameThread.coins;
			after[2] = p.nextActionTime;
			return true;
		});
		assertEquals(8, GameThread.keyRight);
		assertEquals(2048, GameThread.keyFire);
		assertTrue("the bee on the way stings", before[0] < 5);
		// the bee may sting between the two looks, in the antidote's frame (4) or just before it (5)
		boolean stung = after[2] != before[2];
		assertTrue("the antidote also fills the energy, but was " + after[0], after[0] == 5 || stung && after[0] == 4);
		long start = before[0] - (stung && after[0] == 5 ? 1 : 0);
		assertEquals("and pays 20 coins a point that 2 would carry past 5", before[1] + 20 * Math.max(0, start + 2 - 5), after[1]);
	}
}
