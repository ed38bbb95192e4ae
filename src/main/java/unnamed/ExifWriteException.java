package unnamed;

/**
 * Raised when ExifTool cannot write the tags of a file.
 */
public final class ExifWriteException extends Exception {

	public ExifWriteException(String message) {
		super(message);
	}

}
