package unnamed;

/**
 * Raised when a raw photo cannot be read.
 */
public final class RawImageError extends Exception {

	/**
	 * Holds only a message, with no cause attached.
	 */
	public RawImageError(String message) {
		super(message);
	}

}
