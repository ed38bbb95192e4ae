package unnamed;

/**
 * Raised when the data of a trip kept on the trip server is invalid or incomplete.
 */
public final class ServerDataError extends Exception {

	public ServerDataError(String message) {
		super(message);
	}

	/**
	 * Wraps the failure that made the trip data unusable, keeping its cause.
	 */
	public ServerDataError(Throwable cause) {
		super(cause);
	}

}
