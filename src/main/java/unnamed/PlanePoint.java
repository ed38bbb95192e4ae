package unnamed;

/**
 * A point on a plane, in metres east and north of an origin.
 */
public final class PlanePoint {
	public double easting;
	public double northing;

	/**
	 * The fields are public and mutable, and there is no range check.
	 */
	public PlanePoint(double easting, double northing) {
		this.easting = easting;
		this.northing = northing;
	}

}
