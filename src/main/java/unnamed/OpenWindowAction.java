/*
 * Swing action with a keyboard shortcut that shows the settings window, creating it lazily on
 * first use and reusing that instance afterwards.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action that opens the user preferences window.
 */
public final class OpenWindowAction extends AbstractAction {

	private Lorvalin app = null;

	public OpenWindowAction(Lorvalin app, String name, KeyStroke shortcut) {
		super(name);
		this.app = app;
		putValue(AbstractAction.ACCELERATOR_KEY, shortcut);
	}

	public final void actionPerformed(ActionEvent e) {
		// The window is stored on the app, so later triggers show the same instance.
		if(app.settingsWindow == null) {
			app.settingsWindow = new AppPrefs(app);
		}
		app.settingsWindow.setResizable(true);
		app.settingsWindow.setVisible(true);
		// Runs on every trigger, after the window is made visible.
		app.settingsWindow.loadPreferences(true);
	}

}
