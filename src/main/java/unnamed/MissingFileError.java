package unnamed;

/**
 * Raised when a photo has gone from the disk.
 */
public final class MissingFileError extends Exception {

	/**
	 * Checked; the message names the photo's file.
	 */
	public MissingFileError(String message) {
		super(message);
	}

}
