/*
 * Checked exception built with nothing, a message, or a wrapped cause.
 */
package unnamed;

public class AnalysisException extends Exception {

	public AnalysisException() {
		super();
	}

	public AnalysisException(String message) {
		super(message);
	}

	public AnalysisException(Throwable throwable) {
		super(throwable);
	}

}
