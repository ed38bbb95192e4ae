package unnamed;

import java.util.Date;

/**
 * One point of a track: position, optional altitude, time, and the time shift that holds there.
 */
public final class TrackPoint {
	private final double longitude;
	private final double latitude;
	/**
	 * The altitude is boxed, so a point without altitude can hold null.
	 */
	private final Double elevation;
	/**
	 * The Date is kept and returned as given, so a change made through either reference shows in
	 * both.
	 */
	private final Date timestamp;
	/** "no time shift known": 61380 seconds (1023 minutes) */
	static final int NO_SHIFT = 61380;

	/** time shift in seconds; NO_SHIFT means unknown */
	private int timeShift = NO_SHIFT;

	public TrackPoint(double longitude, double latitude, Double elevation, Date timestamp) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.elevation = elevation;
		this.timestamp = timestamp;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/** null when the point has no altitude */
	public Double getElevation() {
		return elevation;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimeShift(int timeShift) {
		this.timeShift = timeShift;
	}

	public int getTimeShift() {
		return timeShift;
	}

}
