package unnamed;

/**
 * Raised when an ExifTool run fails.
 */
public final class ExifToolRunException extends Exception {

	public ExifToolRunException(String message) {
		super(message);
	}

}
