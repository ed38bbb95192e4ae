package unnamed;

import java.io.File;

/**
 * Checks the program's resources folder (./resources, relative to the working directory), which holds the window icon.
 */
public final class ResourceSetup {

	private ResourceSetup() {
	}

	/** Logs an error when the icon cannot be found; the windows then show none. */
	public static void setup() {
		// Resolved against the working directory, so starting the program elsewhere misses the
		// icon.
		File icon = new File("resources", "icon.png");
		// A directory of that name also fails this check.
		if (!icon.isFile()) {
			DebugLog.tag.error("icon not found: " + icon.getAbsolutePath() + " (start the program from its folder)");
		}
	}

}
