/*
 * Records one undoable change to a photo's altitude and location source. The constructor converts
 * the value to metres, applies it, captures the photo's values before and after, and registers
 * itself with the undo history. Undo and redo reapply those captured pairs.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

public final class AltitudeEdit extends AbstractUndoableEdit {
    private String oldValue;
    private LocationSource oldLocationSource;
    private String newValue;
    private LocationSource newLocationSource;
    private Photo photo;

    public AltitudeEdit(Photo photo, String altitude, LocationSource locationSource) {
        // The preferred unit comes from the ALTITUDE_UNIT preference, with 0 when unset, and is
        // used as an index into LengthUnit.copyValues().
        this(photo, altitude, locationSource,
            LengthUnit.copyValues()[PreferenceStore.getInt(PreferenceKey.ALTITUDE_UNIT, 0)]);
    }

    private AltitudeEdit(Photo photo, String altitude,
        LocationSource locationSource, LengthUnit altitudeUnit) {
        // Null, empty or metre input is stored as given; text that does not parse prints a stack
        // trace and is also stored unconverted.
        if (altitudeUnit != LengthUnit.METRES) try {
            if (altitude != null && altitude.length() > 0) {
                double altitude0 = Double.parseDouble(altitude);
                altitude = Double.toString(
                    Units.convert(altitude0, altitudeUnit, LengthUnit.METRES));
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        this.photo = photo;
        oldValue = photo.getAltitude();
        oldLocationSource = photo.getLocationSource();
        photo.setAltitude(altitude, locationSource);
        newValue = photo.getAltitude();
        newLocationSource = photo.getLocationSource();
        UndoHistory.getInstance().addEdit(this);
    }

    public final boolean isSignificant() {
        return false;
    }

    public final void redo() {
        super.redo();
        photo.setAltitude(newValue, newLocationSource);
    }

    public final void undo() {
        super.undo();
        photo.setAltitude(oldValue, oldLocationSource);
    }
}
