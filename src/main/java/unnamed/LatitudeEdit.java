/*
 * Records one undoable change to a photo's latitude and location source. Old values are read
 * before the setter runs and new ones are read back after it, so redo restores exactly what the
 * photo held.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class LatitudeEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public LatitudeEdit(Photo photo, String latitude,
        LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getLatitude();
        oldLocationSource = photo.getLocationSource();
        photo.setLatitude(latitude, locationSource);
        newValue = photo.getLatitude();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setLatitude(newValue, newLocationSource);
    }

    /**
     * super.undo() runs first, so an edit that cannot be undone throws before the photo is
     * changed.
     */
    public final void undo() {
        super.undo();
        photo.setLatitude(oldValue, oldLocationSource);
    }
}
