package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action that opens the About window.
 */
public final class AboutAction extends AbstractAction {

	private Lorvalin app = null;

	/**
	 * app must not be null, because actionPerformed reads and writes its aboutWindow field without
	 * a check.
	 */
	public AboutAction(Lorvalin app, String name, KeyStroke shortcut) {
		super(name);
		this.app = app;
		putValue(AbstractAction.ACCELERATOR_KEY, shortcut);
	}

	public final void actionPerformed(ActionEvent e) {
		// The window is created once and reused.
		if (app.aboutWindow == null) {
			app.aboutWindow = new AboutWindow();
		}
		app.showAboutWindow();
	}

}
