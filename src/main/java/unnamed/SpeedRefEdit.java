/*
 * Records one undoable change to a photo's speed reference and location source, in the same
 * capture, apply, capture and register order as the other edits.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class SpeedRefEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public SpeedRefEdit(Photo photo, String speedRef, LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getSpeedRef();
        oldLocationSource = photo.getLocationSource();
        // Photo.setSpeedRef stores the string as given, so null or empty values are recorded and
        // replayed unchanged.
        photo.setSpeedRef(speedRef, locationSource);
        newValue = photo.getSpeedRef();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    /**
     * Reports the edit as insignificant under the UndoableEdit contract.
     */
    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setSpeedRef(newValue, newLocationSource);
    }

    public final void undo() {
        super.undo();
        photo.setSpeedRef(oldValue, oldLocationSource);
    }
}
