package unnamed;

/**
 * Raised when the EXIF data of a file cannot be read.
 */
public final class ExifReadException extends Exception {

	public ExifReadException(String message) {
		super(message);
	}

}
