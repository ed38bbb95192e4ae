package unnamed;

/**
 * Checked failure raised when the alignment grid of a QR symbol cannot be built.
 */
public final class GridBuildException extends Exception {

	/**
	 * The cause is kept, so the failure shows the original stack trace.
	 */
	public GridBuildException(Throwable cause) {
		super(cause);
	}

}
