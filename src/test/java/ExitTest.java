/*
 * Checks that pound on the main menu closes the MIDlet, seen as MicroEmulator dropping the
 * instance's context.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest extends GameHarness {
	@Test
	public void poundInTheMenuClosesTheMidlet() {
		startMidlet();
		assertNotNull(org.microemu.MIDletBridge.getMIDletContext(Medved.Instance));
		Medved.Menu.keyPressed(POUND);
		waitFor("the MIDlet to close", 5000, () -> org.microemu.MIDletBridge.getMIDletContext(Medved.Instance) == null);
	}
}
