package unnamed;

/**
 * Raised when a trip without time-shift data is asked to correct a photo's date.
 */
public final class CancelledException extends Exception {

	public CancelledException(String message) {
		super(message);
	}

}
