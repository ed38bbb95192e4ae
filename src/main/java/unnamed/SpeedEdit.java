/*
 * Records one undoable change to a photo's speed and location source, applying it in the
 * constructor before adding itself to the undo history.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class SpeedEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public SpeedEdit(Photo photo, String speed, LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getSpeed();
        oldLocationSource = photo.getLocationSource();
        // The new source overwrites the photo's single shared source, so undo must restore the old
        // source alongside the speed.
        photo.setSpeed(speed, locationSource);
        newValue = photo.getSpeed();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setSpeed(newValue, newLocationSource);
    }

    public final void undo() {
        super.undo();
        photo.setSpeed(oldValue, oldLocationSource);
    }
}
