package unnamed;

/**
 * The main window as the preferences dialog sees it: told of the direct-tagging box while it is
 * toggled, and asked to rebuild its form from the stored preference when the dialog closes.
 */
public interface AppWindow {

	/** Shows the one-folder form when enabled, else the two-folder form. */
	void setDirectTaggingMode(boolean bEnabled);

	/** Rebuilds the form from the stored PREF_DIRECT_TAGGING. */
	void applyDirectTaggingPreference();

}
