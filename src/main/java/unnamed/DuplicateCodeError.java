package unnamed;

/**
 * Raised when a QR code of an already complete trip is read again.
 */
public final class DuplicateCodeError extends Exception {

	public DuplicateCodeError(String message) {
		super(message);
	}

}
