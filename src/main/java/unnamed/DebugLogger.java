package unnamed;

import java.util.logging.Logger;

/**
 * The program's logger, over java.util.logging.
 */
public class DebugLogger {
	final Logger logger;

	DebugLogger(String name) {
		// Logger.getLogger returns the same logger for the same name.
		logger = Logger.getLogger(name);
	}

}
