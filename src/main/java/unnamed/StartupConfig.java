package unnamed;

/**
 * Start-up settings that must be in place before the main window is built.
 */
public final class StartupConfig {

	private StartupConfig() {
	}

	/** Puts the menus in the macOS menu bar and logs the start. */
	public static void init() {
		// Both macOS types get the screen menu bar. These properties only take effect if set
		// before the first Swing window is made.
		if (DebugLog.osType == OsType.MACOS || DebugLog.osType == OsType.MACOSG5) {
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Lorvalin");
		}
		DebugLog.tag.info("Lorvalin starting on " + DebugLog.osType + ", Java " + System.getProperty("java.version"));
	}

}
