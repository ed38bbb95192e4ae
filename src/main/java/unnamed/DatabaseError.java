package unnamed;

/**
 * Raised when the data of a trip kept in Dropbox is invalid or incomplete.
 */
public final class DatabaseError extends Exception {

	public DatabaseError(String message) {
		super(message);
	}

	public DatabaseError(Throwable cause) {
		super(cause);
	}

}
