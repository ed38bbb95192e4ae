/*
 * Swing action that exits the program with status 0 when triggered, labelled and bound to a
 * shortcut by its constructor.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class ExitAction
extends AbstractAction {
    private Lorvalin owner;

    public ExitAction(Lorvalin lorvalin, String buttonName, KeyStroke shortcut) {
        super(buttonName);
        this.owner = lorvalin;
        // ACCELERATOR_KEY lets menu items built from this action show and answer the shortcut.
        this.putValue(AbstractAction.ACCELERATOR_KEY, shortcut);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        System.exit(0);
        this.owner.settingsWindow.setResizable(true);
        this.owner.settingsWindow.setVisible(true);
        this.owner.settingsWindow.loadPreferences(true);
    }

}
