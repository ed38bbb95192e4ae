package unnamed;

/**
 * Checked failure raised when a relative move falls outside the delta grid.
 */
public final class GridException extends Exception {

	/**
	 * This form has no message; the class name alone says what failed.
	 */
	public GridException() {
		super();
	}

	public GridException(String message) {
		super(message);
	}

}
