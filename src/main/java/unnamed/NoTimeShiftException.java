package unnamed;

/**
 * Raised when a trip without time-shift data is asked to correct a photo's date.
 */
public final class NoTimeShiftException extends Exception {

	/**
	 * Checked; it is raised only when a date correction is asked for.
	 */
	public NoTimeShiftException(String message) {
		super(message);
	}

}
