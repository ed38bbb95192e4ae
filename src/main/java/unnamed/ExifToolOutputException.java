package unnamed;

/**
 * Raised when ExifTool's output cannot be understood.
 */
public final class ExifToolOutputException extends Exception {

	public ExifToolOutputException(String message) {
		super(message);
	}

}
