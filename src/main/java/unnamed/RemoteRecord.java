package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * A decoded trip: its points and time frame, or where the points are kept (the trip server or
 * Dropbox) when they must be fetched first.
 */
public interface RemoteRecord {

	/** true when the points must be fetched first */
	boolean needsFetch();

	/** true when the trip is kept on the trip server, false for Dropbox */
	boolean isServerStored();

	/** the user id on the trip server */
	String getUserId();

	/** the trip id on the trip server */
	String getTripId();

	/** the Dropbox access key */
	String getAccessKey();

	/** the Dropbox access secret */
	String getAccessSecret();

	/** the Dropbox file name */
	String getFileName();

	/**
	 * SequenceTrip returns null here when it has no points.
	 */
	Date getStartDate();

	/**
	 * SequenceTrip returns null here when it has no points.
	 */
	Date getEndDate();

	/** what to add to a camera time to get UTC, in milliseconds */
	long getDeltaMillis();

	/** the TrackPoint list, in time order */
	Vector getPoints();

}
