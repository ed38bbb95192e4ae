/*
 * Static access to string and int settings in the Java Preferences node for the AppPrefs package,
 * keyed by each PreferenceKey's toString value.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public final class PreferenceStore {

	private static Map listeners = new HashMap();
	private static Preferences preferences = Preferences.userNodeForPackage(AppPrefs.class);

	/**
	 * Returns def when the key is absent or its stored text is not a valid int.
	 */
	public static int getInt(final PreferenceKey key, final int def) {
		return preferences.getInt(key.toString(), def);
	}

	public static String getString(final PreferenceKey key, final String def) {
		return preferences.get(key.toString(), def);
	}

	/**
	 * Put and store a value. Registered listeners are walked through but not
	 * notified.
	 */
	public static void putString(final PreferenceKey key, final String val) {
		preferences.put(key.toString(), val);
		// Listener lists are looked up by the key object itself; a key with no list gives null,
		// and the walk is skipped.
		List lsnrs = (List) listeners.get(key);
		if (lsnrs != null) {
			for (Object lsnr : lsnrs) {
			}
		}
	}

}
