package unnamed;

/**
 * Checked failure raised when a trip segment cannot be read.
 */
public final class ReadException extends Exception {

	public ReadException() {
		super();
	}

	public ReadException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString when the cause is not null.
	 */
	public ReadException(Throwable cause) {
		super(cause);
	}

}
