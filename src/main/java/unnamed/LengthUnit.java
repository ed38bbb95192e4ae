package unnamed;

/**
 * Lengths measured by ruler or tape measure.
 */
public enum LengthUnit {
	/**
	 * Units that Units.convert accepts.
	 */
	METRES, FEET;

	public static LengthUnit[] copyValues() {
		return values().clone();
	}
}
