/*
 * Checks that a saved level survives a restart. A child JVM runs main with the file record store
 * under a temporary user.home, finishes level 1 and exits 0 only if level 2 was saved. This JVM
 * then starts on the same home and must open on the resume menu and continue into level 2.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Continue after a restart: a first run of the app, in a JVM of its own, finishes level 1. */
public class ContinueTest extends GameHarness {
	public static void main(String[] args) {
		startMidlet("--rms", "file");
		newGame();
		walkRightUntil("the exit", 30000, () -> GameThread.levelEnded);
		waitForResults();
		System.exit(MenuCanvas.savedLevel == 2 ? 0 : 1);
	}

	@Test
	public void continueLoadsTheSavedLevelAfterARestart() throws Exception {
		File home = Files.createTempDirectory("medved").toFile();
		Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
				"ContinueTest").redirectErrorStream(true).redirectOutput(new File(home, "first.log")).start();
		assertEquals("the first run", 0, first.waitFor());
		// Pointing this JVM at the child's home lets the file store find the record the child
		// wrote.
		System.setProperty("user.home", home.getPath());
		startMidlet("--rms", "file");
		assertEquals(2, MenuCanvas.screenState);
		assertEquals(2, MenuCanvas.savedLevel);
		assertEquals("ПРОДОЛЖИТЬ", Medved.MenuMainResume[0]);
		press(KEY_5);
		waitFor("level 2", 10000, () -> GameThread.level == 2 && GameThread.running && GameThread.msg != null);
		assertEquals("Берегись пчел и йожыков.", GameThread.msg);
	}
}
