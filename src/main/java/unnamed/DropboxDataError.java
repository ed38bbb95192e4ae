package unnamed;

/**
 * Raised when the data of a trip kept in Dropbox is invalid or incomplete.
 */
public final class DropboxDataError extends Exception {

	public DropboxDataError(String message) {
		super(message);
	}

	/**
	 * Throwable then takes the cause's toString as the message.
	 */
	public DropboxDataError(Throwable cause) {
		super(cause);
	}

}
