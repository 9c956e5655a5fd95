import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

/** Starts the MIDlet in MicroEmulator's headless runner and drives it with key presses. */
public abstract class GameHarness {
	static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
	static final int STAR = 42, POUND = 35, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/** The keypad key that sets each key bit, as MenuCanvas.keyPressed maps them. */
	static final int[][] KEY_BITS = {{49, 1}, {50, 2}, {51, 4}, {54, 8}, {57, 16}, {56, 32},
			{55, 64}, {52, 128}, {48, 512}, {53, 2048}};

	static void launch(String... extra) {
		String[] args = {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system"};
		String[] all = new String[args.length + extra.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(extra, 0, all, args.length, extra.length);
		all[all.length - 1] = "Medved";
		org.microemu.app.Headless.main(all);
	}

	static void startMidlet(String... extra) {
		launch(extra);
		waitFor("the menu and the game loop", 20000, () -> MenuCanvas.screenState != 0 && !MenuCanvas.running && GameThread.now > 0);
	}

	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what + state(), System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static String state() {
		Player2 p = GameThread.player;
		return " (level " + GameThread.level + ", screen " + MenuCanvas.screenState + "/" + GameThread.screenState
				+ ", message " + GameThread.msg + (p == null ? "" : ", player " + p.posX + "," + p.posY + " energy " + p.energy) + ")";
	}

	/** Presses and releases a key, leaving the game loop a few ticks on either side. */
	static void press(int key) {
		Medved.Menu.keyPressed(key);
		sleep(150);
		Medved.Menu.keyReleased(key);
		sleep(150);
	}

	static int keyFor(int bit) {
		for (int[] kb : KEY_BITS)
			if (kb[1] == bit)
				return kb[0];
		throw new AssertionError("no key sets bit " + bit);
	}

	/**
	 * Closes the message box the game shows, as a player does with any key, once the box is up;
	 * an empty message shows nothing.
	 */
	static void dismissMessage() {
		String shown = GameThread.msg;
		if (shown == null || shown.length() == 0)
			return;
		waitFor("the message box " + shown, 20000, () -> GameThread.msg != shown
				|| GameThread.transitionState == 2 && GameThread.transitionType >= 50 && GameThread.transitionType <= 52);
		waitFor("the message " + shown + " to close", 20000, () -> {
			if (GameThread.msg == shown)
				press(KEY_5);
			return GameThread.msg != shown;
		});
	}

	/** After a level's end: closes the medal boxes until the results screen waits for 5. */
	static void waitForResults() {
		waitFor("the results screen", 60000, () -> {
			if (GameThread.msg != null && GameThread.screenState != 3)
				dismissMessage();
			return GameThread.screenState == 3;
		});
	}

	/** From the main menu: "НОВАЯ ИГРА", then the intro message of level 1 closed. */
	static void newGame() {
		press(KEY_5);
		waitFor("level 1", 10000, () -> GameThread.level == 1 && GameThread.running && GameThread.msg != null);
		dismissMessage();
	}

	/** Offers "ПРОДОЛЖИТЬ" into the given level, as the resume menu after a saved level does. */
	static void continueAt(int level) {
		MenuCanvas.savedLevel = level;
		Medved.Menu.showResumeMenu();
		press(KEY_5);
		waitFor("level " + level, 10000, () -> GameThread.level == level && GameThread.running && GameThread.msg != null);
		dismissMessage();
	}

	/**
	 * Holds the key that walks right until the condition holds, closing message boxes on the way,
	 * jumping to the right (key 3) where the bear stands still and breaking a cage (8, then 5).
	 */
	static void walkRightUntil(String what, long millis, BooleanSupplier condition) {
		int[] last = {-1, 0};
		Medved.Menu.keyPressed(keyFor(GameThread.keyRight));
		try {
			waitFor(what, millis, () -> {
				if (condition.getAsBoolean())
					return true;
				boolean stuck = GameThread.player.posX == last[0] && ++last[1] > 25;
				if (GameThread.msg != null || stuck) {
					Medved.Menu.keyReleased(KEY_6);
					sleep(100);
					if (GameThread.msg != null)
						dismissMessage();
					else if (GameThread.player.cage != null) {
						press(keyFor(GameThread.keyDown));
						press(keyFor(GameThread.keyFire));
					} else {
						Medved.Menu.keyPressed(keyFor(GameThread.keyJumpRight));
						sleep(400);
						Medved.Menu.keyReleased(KEY_6);
						sleep(100);
					}
					last[1] = 0;
					Medved.Menu.keyPressed(keyFor(GameThread.keyRight));
				}
				if (GameThread.player.posX != last[0])
					last[1] = 0;
				last[0] = GameThread.player.posX;
				return condition.getAsBoolean();
			});
		} finally {
			Medved.Menu.keyReleased(KEY_6);
			sleep(100);
		}
	}

	/** The record the game keeps: medal counts 0..4, coins, sound on, saved level. */
	static int[] storedRecord() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Medved", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		int[] r = new int[8];
		for (int i = 0; i < 6; i++)
			r[i] = in.readInt();
		r[6] = in.readBoolean() ? 1 : 0;
		r[7] = in.readInt();
		return r;
	}
}
