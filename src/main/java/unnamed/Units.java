package unnamed;

/**
 * Static convenience methods to deal with length and distance units.
 */
public final class Units {

	static {
		/**
		 * Distance measured by plane or car.
		 */
		String[] distanceNames = { Messages.get("Units.Kilometers"), Messages.get("Units.Miles") };
		// These arrays are local to the initializer and go unused once it ends.
		String[] distanceAbbreviations = { Messages.get("Units.km"), Messages.get("Units.mi") };

		/**
		 * Length measure by ruler or tape measure.
		 */
		String[] lengthNames = { Messages.get("Units.Metres"), Messages.get("Units.Feet") };
		String[] lengthAbbreviations = { Messages.get("Units.m"), Messages.get("Units.ft") };
	}

	/**
	 * Utility method to convert units of measurement.
	 */
	public static double convert(final double value, final LengthUnit inUnit, final LengthUnit outUnit) {

		double metres;

		// Every value passes through metres first; for example 10 ft is 3.048 m and 3.048 m is 10
		// ft.
		switch (inUnit) {
		case METRES:
			metres = value;
			break;
		case FEET:
			metres = value * 0.3048;
			break;
		// An unlisted unit is treated as metres.
		default:
			metres = value;
			break;
		}

		double result;

		switch (outUnit) {
		case METRES:
			result = metres;
			break;
		case FEET:
			result = metres / 0.3048;
			break;
		default:
			result = metres;
			break;
		}
		return result;
	}

}
