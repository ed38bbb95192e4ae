package unnamed;

/**
 * Raised when a QR code holds a trip format newer than this program knows.
 */
public final class UnsupportedVersionException extends Exception {

	/**
	 * Only a message is kept, no cause.
	 */
	public UnsupportedVersionException(String message) {
		super(message);
	}

}
