package unnamed;

/**
 * Raised when a photo carries no date.
 */
public final class NoDateException extends Exception {

	/**
	 * Checked; it is raised when a photo holds no date to read.
	 */
	public NoDateException(String message) {
		super(message);
	}

}
