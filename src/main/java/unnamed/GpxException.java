package unnamed;

/**
 * Raised when the data of a trip kept on the trip server is invalid or incomplete.
 */
public final class GpxException extends Exception {

	public GpxException(String message) {
		super(message);
	}

	public GpxException(Throwable cause) {
		super(cause);
	}

}
