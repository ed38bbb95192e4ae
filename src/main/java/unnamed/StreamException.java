package unnamed;

/**
 * Raised when a trip cannot be fetched from the trip server.
 */
public final class StreamException extends Exception {

	/**
	 * Has no message or cause, so callers learn only that the fetch failed.
	 */
	public StreamException() {
		super();
	}

}
