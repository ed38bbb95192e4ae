package unnamed;

/**
 * Raised when a photo lies inside the timeframe of a trip already decoded.
 */
public final class DuplicateTimeframeError extends Exception {

	public DuplicateTimeframeError(String message) {
		super(message);
	}

}
