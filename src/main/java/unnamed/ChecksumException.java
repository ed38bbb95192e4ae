package unnamed;

/**
 * Raised when the crc16 of a QR code payload does not match.
 */
public final class ChecksumException extends Exception {

	public ChecksumException(String message) {
		super(message);
	}

}
