package unnamed;

/**
 * Raised when a QR code is the test code of the phone app.
 */
public final class AndroidTestException extends Exception {

	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public AndroidTestException(String message) {
		super(message);
	}

}
