/*
 * Walks right through level 1 past a text trigger, three coins worth 300 and the one secret, then
 * jumps, lands and turns left, with energy still 5 at the end.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameHarness {
	@Test
	public void walkPicksUpCoinsSecretAndTextAndJumpsAndTurns() {
		startMidlet();
		newGame();
		Player2 p = GameThread.player;
		int groundY = p.posY;
		walkRightUntil("the text trigger", 10000, () -> "Жми 6 и иди направо".equals(GameThread.msg));
		dismissMessage();
		walkRightUntil("three coins and the secret", 15000, () -> GameThread.coins == 300 && GameThread.secretsFound == 1);
		assertEquals(1, GameThread.secretsTotal);
		assertEquals(2, p.facing);
		Medved.Menu.keyPressed(KEY_2);
		waitFor("the jump", 2000, () -> p.posY < groundY - 20);
		Medved.Menu.keyReleased(KEY_2);
		waitFor("the landing", 4000, () -> p.posY == groundY && p.animState == 1);
		int x = p.posX;
		// A single tap against the facing only turns; holding the key from keyPressed to
		// keyReleased is what walks.
		press(KEY_4);
		assertEquals("the first press against the facing only turns", 1, p.facing);
		Medved.Menu.keyPressed(KEY_4);
		waitFor("walking left", 3000, () -> p.posX < x - 30);
		Medved.Menu.keyReleased(KEY_4);
		assertEquals(5, p.energy);
	}
}
