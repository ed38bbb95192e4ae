/*
 * Routes macOS application-menu events to the Lorvalin application. The preferences and about
 * windows are created on first request and reused after that, quit goes to the static exit
 * routine, and the open, open-file and print events are ignored.
 */
package unnamed;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

final class MacAppHandler extends ApplicationAdapter {

	/**
	 * application
	 */
	private Lorvalin app;


	/**
	 * @param lorvalin underlying GUI application
	 */
	MacAppHandler(Lorvalin lorvalin) {
		super();
		this.app = lorvalin;
	}

	public final void handleOpenApplication(com.apple.eawt.ApplicationEvent event) {
		// Unused
	}

	public final void handleOpenFile(com.apple.eawt.ApplicationEvent event) {
		// Unused
	}

	public final void handlePreferences(ApplicationEvent prefEvent) {
		if (app.settingsWindow == null)
			app.settingsWindow = new AppPrefs(app);
		// Settings are reloaded on every request, so the window shows current values rather than
		// what was left from an earlier edit.
		app.settingsWindow.loadPreferences(true);
		app.showSettingsWindow();
	}

	public final void handleQuit(com.apple.eawt.ApplicationEvent event) {
		Lorvalin.exitApplication();
	}

	public final void handlePrintFile(com.apple.eawt.ApplicationEvent event) {
		// Unused
	}

	public final void handleAbout(ApplicationEvent event) {
		if (app.aboutWindow == null)
			app.aboutWindow = new AboutWindow();
		app.showAboutWindow();
		// Marking the event handled stops the system from also showing its default about box.
		event.setHandled(true);
	}

}
