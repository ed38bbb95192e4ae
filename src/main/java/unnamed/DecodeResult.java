package unnamed;

import java.util.Vector;

/** 
 * represents the result for a full trip decoding, i.e. association
 * of a number of files along with the decoded trip data
 * 
 */

public final class DecodeResult {
	/**
	 * public fields
	 */
	public Vector files;				// files belonging to this identifier
	public RemoteRecord tripData;		// built remote record or null if not yet decoded

	/**
	 * package fields
	 */
	boolean processed;				// decoding of a file of this trip failed
	/**
	 * Set for Dropbox data whose parse or build failed; it also keeps this result from counting as
	 * pending.
	 */
	boolean dropboxParseError;		// Dropbox data could not be parsed
	boolean dropboxDownloadError;	// Dropbox data could not be downloaded
	boolean serverParseError;		// DB data could not be parsed
	/**
	 * Set for DB-stored data whose download failed; hasPendingFile skips results that have any of
	 * these flags.
	 */
	boolean serverDownloadError;	// DB data could not be downloaded

	/**
	 * constructor
	 */
	DecodeResult(TripDecoder owner) {
		processed = false;
		tripData = null;
		dropboxParseError = dropboxDownloadError = serverParseError = serverDownloadError = false;
		files = new Vector();
	}
}
