/*
 * Records one undoable change to a photo's place and location source, capturing both before and
 * after Photo.setPlace and registering with the undo history.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class PlaceEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public PlaceEdit(Photo photo, String place, LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getPlace();
        oldLocationSource = photo.getLocationSource();
        photo.setPlace(place, locationSource);
        newValue = photo.getPlace();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setPlace(newValue, newLocationSource);
    }

    /**
     * Undo also restores the location source, overwriting any change that setters of other fields
     * made since.
     */
    public final void undo() {
        super.undo();
        photo.setPlace(oldValue, oldLocationSource);
    }
}
