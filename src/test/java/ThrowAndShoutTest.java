/*
 * Plays level 3 until the type 1 enemy dies from repeated fire presses, then level 11, where
 * holding fire for 2.5 s sets off the shout and costs one energy, 5 to 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The thrown object from level 3 and the "ПРЕВЕД" shout from level 11. */
public class ThrowAndShoutTest extends GameHarness {
	/**
	 * Returns the first monster of enemy type 1, or null when the level has none.
	 */
	private static Monster hunter() {
		for (int i = 0; i < GameThread.monsterCount; i++)
			if (GameThread.monsters[i].enemyType == 1)
				return GameThread.monsters[i];
		return null;
	}

	@Test
	public void throwsKillTheHunterAndTheShoutCostsEnergy() {
		startMidlet();
		continueAt(3);
		Monster hunter = hunter();
		walkRightUntil("a throw's length before the hunter", 20000, () -> GameThread.player.posX > 420);
		// Each poll clears any message that would stop play and fires once more.
		waitFor("the hunter's death", 20000, () -> {
			if (GameThread.msg != null)
				dismissMessage();
			press(KEY_5);
			return hunter.isDead;
		});
		assertTrue(GameThread.killedOne);
		assertFalse(GameThread.usedPreved);

		Medved.Instance.pauseApp();
		continueAt(11);
		Medved.Menu.keyPressed(KEY_5);
		sleep(2500);
		Medved.Menu.keyReleased(KEY_5);
		waitFor("the shout", 3000, () -> GameThread.usedPreved && GameThread.wakeTime > 0);
		assertEquals(4, GameThread.player.energy);
	}
}
