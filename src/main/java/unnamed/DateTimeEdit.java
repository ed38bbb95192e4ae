/*
 * Records one undoable change to a photo's date and time string, keeping the previous and applied
 * values for undo and redo.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class DateTimeEdit extends AbstractUndoableEdit {
    private String oldValue;
    private String newValue;
    private Photo photo;

    public DateTimeEdit(Photo photo, String dateTime) {
        // A value starting with the all-zero timestamp is ignored: the photo is untouched and
        // nothing is added to the history.
        if (!dateTime.startsWith("0000:00:00 00:00:00")) {
            this.photo = photo;
            oldValue = photo.getDateTime();
            photo.setDateTime(dateTime);
            newValue = photo.getDateTime();
            UndoHistory.getInstance().addEdit(this);
        }
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setDateTime(newValue);
    }

    public final void undo() {
        super.undo();
        photo.setDateTime(oldValue);
    }
}
