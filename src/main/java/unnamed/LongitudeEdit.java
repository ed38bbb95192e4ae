/*
 * Records one undoable change to a photo's longitude and location source, applying it in the
 * constructor and then adding itself to the undo history.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class LongitudeEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public LongitudeEdit(Photo photo, String longitude,
        LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getLongitude();
        oldLocationSource = photo.getLocationSource();
        // Photo.setLongitude marks the photo as located unless the value is "0"; undoing this edit
        // does not clear that mark.
        photo.setLongitude(longitude, locationSource);
        newValue = photo.getLongitude();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setLongitude(newValue, newLocationSource);
    }

    public final void undo() {
        super.undo();
        photo.setLongitude(oldValue, oldLocationSource);
    }
}
