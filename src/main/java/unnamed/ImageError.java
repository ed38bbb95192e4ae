package unnamed;

/**
 * Raised when a photo cannot be read as an image.
 */
public final class ImageError extends Exception {

	/**
	 * Checked, so every caller loading a photo must handle or declare it.
	 */
	public ImageError(String message) {
		super(message);
	}

}
