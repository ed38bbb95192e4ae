/*
 * Records one undoable change to a photo's raw date string; unlike DateTimeEdit, it filters no
 * values and touches neither the location source nor the calendar.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class RawDateTimeEdit extends AbstractUndoableEdit {
    private String oldValue;
    private String newValue;
    private Photo photo;

    public RawDateTimeEdit(Photo photo, String rawDateTime) {
        this.photo = photo;
        oldValue = photo.getRawDateTime();
        photo.setRawDateTime(rawDateTime);
        // Read back after setting, so redo applies the stored value.
        newValue = photo.getRawDateTime();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setRawDateTime(newValue);
    }

    public final void undo() {
        super.undo();
        photo.setRawDateTime(oldValue);
    }
}
