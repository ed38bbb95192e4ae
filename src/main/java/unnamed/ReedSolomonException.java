package unnamed;

/**
 * Unchecked failure of the Reed-Solomon correction or of the segment parsing of a QR symbol.
 */
public final class ReedSolomonException extends RuntimeException {

	/**
	 * Carries only a message; no cause can be attached.
	 */
	public ReedSolomonException(String message) {
		super(message);
	}

}
