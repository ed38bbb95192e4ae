package unnamed;

/**
 * Raised when no image loader handles a photo's kind.
 */
public final class ImageFactoryError extends Exception {

	/**
	 * Checked; it is raised before any loader touches the file.
	 */
	public ImageFactoryError(String message) {
		super(message);
	}

}
