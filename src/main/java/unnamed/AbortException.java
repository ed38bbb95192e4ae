package unnamed;

/**
 * Raised when a photo carries no date.
 */
public final class AbortException extends Exception {

	public AbortException(String message) {
		super(message);
	}

}
