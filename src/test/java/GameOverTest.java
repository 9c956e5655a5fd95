/*
 * Starts level 3 with one energy point and walks right until the death message. Once it is
 * dismissed, the level restarts with energy 5 and the bear back at x = 32.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest extends GameHarness {
	@Test
	public void losingTheLastEnergyRestartsTheLevel() {
		startMidlet();
		continueAt(3);
		GameThread.player.energy = 1;
		walkRightUntil("the death in the trap", 40000, () -> "Помер медвед! Пробуй исчо рас!".equals(GameThread.msg));
		dismissMessage();
		waitFor("the level's intro again", 10000, () -> GameThread.msg != null);
		assertEquals(3, GameThread.level);
		assertEquals(5, GameThread.player.energy);
		assertEquals(32, GameThread.player.posX);
		assertTrue(GameThread.running);
	}
}
