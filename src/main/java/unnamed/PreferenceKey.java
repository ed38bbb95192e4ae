package unnamed;

/**
 * Keys of the values PreferenceStore keeps; the constant's name is the stored name.
 */
public enum PreferenceKey {
	/**
	 * Index into LengthUnit.copyValues() of the unit altitudes are shown in.
	 */
	ALTITUDE_UNIT
}
