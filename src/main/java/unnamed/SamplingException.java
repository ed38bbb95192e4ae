package unnamed;

/**
 * Checked failure raised when the modules of a QR symbol cannot be sampled.
 */
public final class SamplingException extends Exception {

	/**
	 * Only a cause is kept; the message is the cause's toString.
	 */
	public SamplingException(Throwable cause) {
		super(cause);
	}

}
