/*
 * Loads the game's strings from the /text resource into a table keyed by number, which getText
 * reads.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

public final class TextResources {

	private Hashtable texts = new Hashtable();


	public final void load() {
		try {
			DataInputStream in = new DataInputStream(getClass()
					.getResourceAsStream("/text"));
			// Reads 34 strings in order for keys 10 to 43; on failure, keys read so far stay.
			for (int i = 10; i <= 43; i++) {
				texts.put(new Integer(i), in.readUTF());
			}
			// Key 12 is replaced by a fixed string whatever the file holds.
			texts.put(new Integer(12), "РЕКОРДЫ");
			in.close();
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

	}

	public final String getText(int keyIndex) {
		return (String) texts.get(new Integer(keyIndex));
	}

}
