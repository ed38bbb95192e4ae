package unnamed;

import java.util.logging.Level;

/**
 * Debug, information and error messages of the program, logged through java.util.logging.
 */
public final class LogTag extends DebugLogger {

	LogTag(String name) {
		super(name);
	}

	/**
	 * FINE is below the default INFO level, so debug text stays hidden unless the level is
	 * lowered.
	 */
	public void debug(String message) {
		logger.log(Level.FINE, message);
	}

	public void info(String message) {
		logger.log(Level.INFO, message);
	}

	public void error(String message) {
		logger.log(Level.SEVERE, message);
	}

}
