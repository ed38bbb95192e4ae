/*
 * Records one undoable change to a photo's location name and location source, and registers it
 * with the shared undo history on construction.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class LocationNameEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    /**
     * The previous name is read from the photo before locationName is set.
     */
    public LocationNameEdit(Photo photo, String locationName, LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getLocationName();
        oldLocationSource = photo.getLocationSource();
        photo.setLocationName(locationName, locationSource);
        // The applied value and source are read back from the photo, so undo and redo replay what
        // it actually stored.
        newValue = photo.getLocationName();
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
        photo.setLocationName(newValue, newLocationSource);
    }

    public final void undo() {
        super.undo();
        photo.setLocationName(oldValue, oldLocationSource);
    }
}
