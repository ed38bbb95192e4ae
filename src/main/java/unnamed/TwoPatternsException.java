package unnamed;

/**
 * Raised when only two finder patterns of a QR symbol were found.
 */
public final class TwoPatternsException extends AnalysisException {

	/**
	 * Carries no message; the type alone tells what failed.
	 */
	public TwoPatternsException() {
		super();
	}

}
