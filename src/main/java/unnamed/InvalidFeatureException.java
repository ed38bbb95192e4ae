package unnamed;

/**
 * Raised when a QR code uses a feature that this program does not support.
 */
public final class InvalidFeatureException extends Exception {

	/**
	 * Checked, so every decoding step meeting such a code must declare it.
	 */
	public InvalidFeatureException(String message) {
		super(message);
	}

}
