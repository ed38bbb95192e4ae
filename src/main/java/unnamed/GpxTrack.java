package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A recorded path of points, or a record read from a file that carries only a name and start and
 * end labels.
 */
public final class GpxTrack implements RemoteRecord {

	private Vector points = null;
	private long timestamp = -1;
	private Date created = null;
	private int trackNumber = -1;
	private boolean fromFile = false;
	private boolean local = false;
	private boolean withElevation = false;
	private String name = null;
	/**
	 * Start and end labels of records that are not local.
	 */
	private String alternateStart = null;
	private String alternateEnd = null;
	/**
	 * Start and end labels of local records.
	 */
	private String startLabel = null;
	private String endLabel = null;

	/**
	 * Shared by every instance and not synchronized, so formatting from several threads at once
	 * can garble dates.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	public GpxTrack(final Vector pathPoints, final boolean hasElev, final long timestamp, final int trackNumber) {
		// Each constructor sets the shared formatter to GMT so that the literal 'Z' suffix in the
		// pattern is true.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		points = pathPoints;
		withElevation = hasElev;
		this.timestamp = timestamp;
		this.created = new Date();
		this.trackNumber = trackNumber;
	}

	public GpxTrack(final boolean local, final String name, final String start, final String end, final long timestamp,
			final int trackNumber) {
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (local) {
			startLabel = start;
			endLabel = end;
		} else {
			alternateStart = start;
			alternateEnd = end;
		}
		this.name = name;
		this.timestamp = timestamp;
		this.created = new Date();
		this.trackNumber = trackNumber;
		// Only this constructor marks the record as read from a file, and it leaves the point list
		// null.
		fromFile = true;
		this.local = local;
	}

	public final Vector getPoints() {
		return points;
	}

	public final long getTimestamp() {
		return timestamp;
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
		// The record timestamp always closes the text, even when there are no points.
		sb.append(timestamp);
		return sb.toString();
	}

	/**
	 * Returns null when there are no points; toGpx then names the trip without a start time.
	 */
	public final Date getStartTime() {
		Date first = null;
		if (points != null && points.size() > 0) {
			first = ((TrackPoint) points.elementAt(0)).getTimestamp();
		}
		return first;
	}

	public final Date getEndTime() {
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
		String str = dateFormat.format(date);
		return str;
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
		Date start = getStartTime();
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

	public final boolean hasElevation() {
		boolean result = false;
		if (points != null && points.size() > 0) {
			final int indexValue = ((TrackPoint) points.elementAt(0)).getIndex();
			// The first point's index decides the result; 61380 there means the answer is false.
			result = (indexValue != 61380);
		}
		return result;
	}

	public final int getTrackNumber() {
		return trackNumber;
	}

	public final String getName() {
		return name;
	}

	public final String getAlternateStart() {
		return alternateStart;
	}

	public final String getAlternateEnd() {
		return alternateEnd;
	}

	public final boolean isFromFile() {
		return fromFile;
	}

	public final boolean isLocal() {
		return local;
	}

	public final Long getTimestampMillis() {
		Long result = null;
		if (points != null && points.size() > 0) {
			final int indexValue = ((TrackPoint) points.elementAt(0)).getIndex();
			if (indexValue != 61380) {
				// The index is taken as seconds; multiplying by 1000L in long avoids int overflow,
				// so 1700 gives 1700000.
				result = new Long(((TrackPoint) points.elementAt(0)).getIndex() * 1000L);
			}
		}
		return result;
	}

	public final String getStartLabel() {
		return startLabel;
	}

	public final String getEndLabel() {
		return endLabel;
	}

}
