/*
 * Records one undoable change to a photo's direction and location source, applying both in the
 * constructor and registering with the undo history.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class DirectionEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public DirectionEdit(Photo photo, String direction, LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getDirection();
        oldLocationSource = photo.getLocationSource();
        // Photo.setDirection takes no source, so the source is set by a separate call, and both
        // are read back afterwards.
        photo.setDirection(direction);
        photo.setLocationSource(locationSource);
        // getDirection maps "NaN" to null, so a "NaN" input is recorded, and redone, as null.
        newValue = photo.getDirection();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setDirection(newValue);
        photo.setLocationSource(newLocationSource);
    }

    public final void undo() {
        super.undo();
        photo.setDirection(oldValue);
        photo.setLocationSource(oldLocationSource);
    }
}
