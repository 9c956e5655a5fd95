import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level 2: the teleporter, the fly agaric, the antidote, the bee and the hedgehog. */
public class ItemsAndMonstersTest extends GameHarness {
	@BeforeClass
	public static void start() {
		startMidlet();
		continueAt(2);
	}

	@Test
	public void teleporterMushroomAntidoteAndMonsterDamage() {
		Player2 p = GameThread.player;
		Medved.Menu.keyPressed(KEY_6);
		waitFor("the teleporter", 10000, () -> p.posX >= 8 * 32 && p.posX < 8 * 32 + 20 && GameThread.effectCount == 0);
		walkRightUntil("the fly agaric", 10000, () -> GameThread.achievementsInit);
		int[] bits = {GameThread.keyBit1, GameThread.keyBit2, GameThread.keyBit4, GameThread.keyBit8,
				GameThread.keyBit32, GameThread.keyBit64, GameThread.keyBit128, GameThread.keyBit2048};
		assertFalse("the keys are scrambled", bits[0] == 1 && bits[1] == 2 && bits[2] == 4 && bits[3] == 8
				&& bits[4] == 32 && bits[5] == 64 && bits[6] == 128 && bits[7] == 2048);
		int[] before = {0};
		walkRightUntil("the antidote", 15000, () -> {
			if (GameThread.achievementsInit)
				before[0] = p.energy;
			return !GameThread.achievementsInit;
		});
		assertEquals(8, GameThread.keyBit8);
		assertEquals(2048, GameThread.keyBit2048);
		assertEquals("the antidote also gives 2 energy, up to 5", Math.min(5, before[0] + 2), p.energy);
		int energy = p.energy;
		Monster hedgehog = null;
		for (int i = 0; i < GameThread.monsterCount; i++)
			if (GameThread.monsters[i].enemyType == 3)
				hedgehog = GameThread.monsters[i];
		Monster h = hedgehog;
		waitFor("a sting of the hedgehog", 30000, () -> {
			int d = h.posX + Player2.halfWidth - p.posX;
			Medved.Menu.keyReleased(KEY_6);
			if (Math.abs(d) > 10)
				Medved.Menu.keyPressed(d > 0 ? KEY_6 : KEY_4);
			return p.energy < energy;
		});
		Medved.Menu.keyReleased(KEY_6);
	}
}
