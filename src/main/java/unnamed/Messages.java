package unnamed;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the "strings" bundle; a missing text shows as its key between exclamation marks.
 */
public final class Messages {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("strings");

	private Messages() {
	}

	public static String get(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as its marked name instead of throwing, so the gap is visible.
			return "!" + key + "!";
		}
	}

}
