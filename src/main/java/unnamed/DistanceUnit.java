package unnamed;

/**
 * Distances measured by plane or car odometers.
 */
public enum DistanceUnit {
	/**
	 * Units for distances travelled.
	 */
	KILOMETRES, MILES;

	public static DistanceUnit[] copyValues() {
		return values().clone();
	}
}
