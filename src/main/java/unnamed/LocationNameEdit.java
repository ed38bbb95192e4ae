package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Applies a location name at construction and registers itself; undo restores the name and the
 * photo-wide location source.
 */
public final class LocationNameEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    /**
     * The parameter oldLocation carries the new name, not the previous one.
     */
    public LocationNameEdit(Photo photo, String oldLocation, LocationSource locationSource) {
        this.photo = photo;
        oldValue = photo.getLocationName();
        oldLocationSource = photo.getLocationSource();
        photo.setLocationName(oldLocation, locationSource);
        newValue = photo.getLocationName();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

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
