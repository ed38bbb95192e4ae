package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * A trip decoded from a version 0 to 3 sequence: the master points, taken at a fixed step, and
 * the other points, each with its own date. Its points are all on hand, never fetched.
 */
public final class SequenceTrip implements RemoteRecord {
	private final Vector master;
	private final Vector other;
	private final long duration;
	private final int version;

	public SequenceTrip(Vector master, Vector other, long duration, int version) {
		// The vectors are kept as given, so later changes by the caller show in getPoints.
		this.master = master;
		this.other = other;
		this.duration = duration;
		this.version = version;
	}

	public boolean needsFetch() {
		return false;
	}

	public boolean isServerStored() {
		return false;
	}

	public String getUserId() {
		return null;
	}

	public String getTripId() {
		return null;
	}

	public String getAccessKey() {
		return null;
	}

	public String getAccessSecret() {
		return null;
	}

	public String getFileName() {
		return null;
	}

	/** the points of both sequences, in time order */
	public Vector getPoints() {
		// A new vector, so sorting leaves master and other in their own order; the TrackPoint
		// objects are shared.
		Vector points = new Vector(master);
		points.addAll(other);
		// The sort is stable, so points with equal times keep master before other; a null
		// timestamp throws NullPointerException.
		Collections.sort(points, new Comparator() {
			public int compare(Object a, Object b) {
				return ((TrackPoint) a).getTimestamp().compareTo(((TrackPoint) b).getTimestamp());
			}
		});
		return points;
	}

	/** the earliest point time, or null without points */
	public Date getStartDate() {
		// Each call builds and sorts the full list again.
		Vector points = getPoints();
		return points.isEmpty() ? null : ((TrackPoint) points.firstElement()).getTimestamp();
	}

	/** the latest point time, or null without points */
	public Date getEndDate() {
		Vector points = getPoints();
		return points.isEmpty() ? null : ((TrackPoint) points.lastElement()).getTimestamp();
	}

	/** the end date of the sequence less the start date of the trip */
	public long getDeltaMillis() {
		return duration;
	}

	/** the format version, as GpxTrack names it */
	public int getVersion() {
		return version;
	}

	/** one line a point (date, longitude, latitude), then the delta, as GpxTrack writes it */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Object o : getPoints()) {
			TrackPoint tp = (TrackPoint) o;
			sb.append(tp.getTimestamp()).append(' ').append(tp.getLongitude()).append(' ').append(tp.getLatitude()).append('\n');
		}
		// The delta follows the last point line, with no newline after it.
		return sb.append(duration).toString();
	}

}
