package unnamed;

/**
 * Raised when ExifTool is missing or does not answer its version.
 */
public final class ExifToolCheckException extends Exception {

	public ExifToolCheckException(String message) {
		super(message);
	}

}
