package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * A decoded trip: its points and time frame, or where the points are kept (the trip server or
 * Dropbox) when they must be fetched first.
 */
public interface RemoteRecord {

	/** true when the points must be fetched first */
	boolean isFromFile();

	/** true when the trip is kept on the trip server, false for Dropbox */
	boolean isLocal();

	/** the user id on the trip server */
	String getStartLabel();

	/** the trip id on the trip server */
	String getEndLabel();

	/** the Dropbox access key */
	String getAlternateStart();

	/** the Dropbox access secret */
	String getAlternateEnd();

	/** the Dropbox file name */
	String getName();

	Date getStartTime();

	Date getEndTime();

	/** what to add to a camera time to get UTC, in milliseconds */
	long getTimestamp();

	/** the TrackPoint list, in time order */
	Vector getPoints();

}
