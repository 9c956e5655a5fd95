/*
 * Continues into level 4 and checks that its first monster is the boss, that the right key does
 * not move the bear, and that once the boss's health is zeroed, mode 1 returns with an exit actor
 * to walk to.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BossLevelTest extends GameHarness {
	@Test
	public void bossHoldsThePlayerUntilItDiesThenTheExitStandsOnTheFloor() {
		startMidlet();
		continueAt(4);
		assertEquals(2, GameThread.gameMode);
		Monster boss = GameThread.monsters[0];
		assertEquals(6, boss.enemyType);
		Player2 p = GameThread.player;
		int x = p.posX;
		// Key 54 sets bit 8, the right key.
		Medved.Menu.keyPressed(KEY_6);
		sleep(500);
		Medved.Menu.keyReleased(KEY_6);
		assertEquals("in a boss fight the player only moves up and down", x, p.posX);
		boss.healthPoints = 0;
		waitFor("the boss's death", 3000, () -> GameThread.gameMode == 1);
		Actor exit = GameThread.actors[GameThread.actorCount - 1];
		assertEquals(5, exit.type);
		// The exit sits two 32-pixel tiles from the right edge, so a 20-tile map puts it at x =
		// 576.
		assertEquals((GameThread.mapWidth - 2) * 32, exit.posX);
		walkRightUntil("the exit the boss left", 30000, () -> GameThread.levelEnded);
	}
}
