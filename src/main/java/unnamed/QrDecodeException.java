package unnamed;

/**
 * QRCode decode exception
 */
public final class QrDecodeException extends Exception {
	/**
	 * constructor
	 */
	public QrDecodeException() {
		// Checked exception for a file in which no QR code could be decoded.
		super();
	}
	/**
	 * constructor
	 * @param s error description
	 */
	public QrDecodeException(String s) {
		super(s);
	}
	/**
	 * constructor
	 * @param cause error
	 */
	public QrDecodeException(Throwable cause) {
		super(cause);
	}
}
