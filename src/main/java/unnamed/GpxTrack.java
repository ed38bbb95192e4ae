package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A decoded trip: its path of points, or where the points are kept (a Dropbox file, or a trip
 * on the trip server) when they must be fetched first.
 */
public final class GpxTrack implements RemoteRecord {

	private Vector points = null;
	private long deltaMillis = -1;
	private Date created = null;
	private int version = -1;
	private boolean remote = false;
	private boolean serverStored = false;
	private boolean withElevation = false;
	private String fileName = null;
	/**
	 * The Dropbox access key and secret of records kept in Dropbox.
	 */
	private String accessKey = null;
	private String accessSecret = null;
	/**
	 * The user id and trip id of records kept on the trip server.
	 */
	private String userId = null;
	private String tripId = null;

	/**
	 * Shared by every instance and not synchronized, so formatting from several threads at once
	 * can garble dates.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public GpxTrack(final Vector pathPoints, final boolean hasElev, final long deltaMillis, final int version) {
		// Each constructor sets the shared formatter to GMT so that the literal 'Z' suffix in the
		// pattern is true.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		points = pathPoints;
		withElevation = hasElev;
		this.deltaMillis = deltaMillis;
		this.created = new Date();
		this.version = version;
	}

	public GpxTrack(final boolean serverStored, final String fileName, final String first, final String second, final long deltaMillis,
			final int version) {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (serverStored) {
			userId = first;
			tripId = second;
		} else {
			accessKey = first;
			accessSecret = second;
		}
		this.fileName = fileName;
		this.deltaMillis = deltaMillis;
		this.created = new Date();
		this.version = version;
		// Only this constructor marks the record as kept elsewhere, and it leaves the point list
		// null.
		remote = true;
		this.serverStored = serverStored;
	}

	public final Vector getPoints() {
		return points;
	}

	public final long getDeltaMillis() {
		return deltaMillis;
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		if (points != null) {
			for (int i = 0; i < points.size(); i++) {
				TrackPoint tp = (TrackPoint) points.elementAt(i);
				sb.append(tp.getTimestamp().toString());
				sb.append(" ");
				sb.append(tp.getLongitude());
				sb.append(" ");
				sb.append(tp.getLatitude());
				sb.append("\n");
			}
		}
		// The record's delta always closes the text, even when there are no points.
		sb.append(deltaMillis);
		return sb.toString();
	}

	/**
	 * Returns null when there are no points; toGpx then names the trip without a start time.
	 */
	public final Date getStartDate() {
		Date first = null;
		if (points != null && points.size() > 0) {
			first = ((TrackPoint) points.elementAt(0)).getTimestamp();
		}
		return first;
	}

	public final Date getEndDate() {
		Date last = null;
		if (points != null && points.size() > 0) {
			last = ((TrackPoint) points.lastElement()).getTimestamp();
		}
		return last;
	}

	public final Date getCreated() {
		return created;
	}

	private static String formatDate(final Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Render GPX document text from point collection. Elevation data included
	 * if withElev specified and point data has elevation.
	 */
	public final String toGpx(final boolean withElev) {
		StringBuffer sb = new StringBuffer();
		// Elevation is written only if the caller asks for it and the track was built with
		// elevation data.
		boolean hasAltitudes = withElev && withElevation;
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\n"
				+ "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"lorvalin - http://geotagger.example\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n"
				+ "  <metadata>\n" + "    <link href=\"http://geotagger.example\">\n" + "      <text>lorvalin</text>\n"
				+ "    </link>\n" + "    <time>%1$s</time>\n" + "  </metadata>\n" + "  <trk>\n"
				+ "    <name>%2$s</name>\n" + "    <trkseg>\n";
		// %1$s is the export time and %2$s names the trip by the time of its first point, if any.
		Date start = getStartDate();
		head = String.format(head, formatDate(new Date()), "lorvalin trip started at: " + (start == null ? "" : formatDate(start)));
		sb.append(head);

		if (points != null) {
			for (int i = 0; i < points.size(); i++) {
				TrackPoint tp = (TrackPoint) points.elementAt(i);
				String trkpt;
				if (hasAltitudes) {
					// Locale.US keeps the decimal point a dot, as GPX needs; ten decimals for
					// coordinates, one for elevation.
					trkpt = "      <trkpt lat=\"%1$.10f\" lon=\"%2$.10f\">\n        <ele>%3$.1f</ele>\n"
							+ "        <time>%4$s</time>\n" + "      </trkpt>\n";
					trkpt = String.format(Locale.US, trkpt, tp.getLatitude(), tp.getLongitude(), tp.getElevation(),
							formatDate(tp.getTimestamp()));
				} else {
					trkpt = "      <trkpt lat=\"%1$.10f\" lon=\"%2$.10f\">\n        <time>%3$s</time>\n"
							+ "      </trkpt>\n";
					trkpt = String.format(Locale.US, trkpt, tp.getLatitude(), tp.getLongitude(),
							formatDate(tp.getTimestamp()));
				}
				sb.append(trkpt);
			}
		}

		String tail = "    </trkseg>\n" + "  </trk>\n" + "</gpx>\n";
		sb.append(tail);

		return sb.toString();
	}

	public final boolean hasTimeShift() {
		boolean result = false;
		if (points != null && points.size() > 0) {
			final int timeShift = ((TrackPoint) points.elementAt(0)).getTimeShift();
			// The first point's time shift decides the result; NO_SHIFT there means it is unknown.
			result = (timeShift != TrackPoint.NO_SHIFT);
		}
		return result;
	}

	public final int getVersion() {
		return version;
	}

	public final String getFileName() {
		return fileName;
	}

	public final String getAccessKey() {
		return accessKey;
	}

	public final String getAccessSecret() {
		return accessSecret;
	}

	public final boolean needsFetch() {
		return remote;
	}

	public final boolean isServerStored() {
		return serverStored;
	}

	public final Long getTimeShiftMillis() {
		Long result = null;
		if (points != null && points.size() > 0) {
			final int timeShift = ((TrackPoint) points.elementAt(0)).getTimeShift();
			if (timeShift != TrackPoint.NO_SHIFT) {
				// The time shift is in seconds; multiplying by 1000L in long avoids int overflow,
				// so 1700 gives 1700000.
				result = new Long(((TrackPoint) points.elementAt(0)).getTimeShift() * 1000L);
			}
		}
		return result;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getTripId() {
		return tripId;
	}

}
