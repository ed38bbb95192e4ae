package unnamed;

import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Process-wide settings: the operating system, the logger and the QR reader's tables.
 */
public final class DebugLog {
	/** set here, before any window reads it */
	public static final OsType osType;
	public static final LogTag tag = new LogTag("unnamed");
	public static final DebugLogger logger = tag;
	public static GrayscaleMode grayscaleMode = GrayscaleMode.DEFAULT;

	/* QR reader passes: each index is one pass of QrImageDecoder.decode. */
	/** binarization areas per side of the full image */
	public static int[] areaSizes = {16, 24, 12};
	/** binarization areas per side of the reduced image */
	public static int[] areaNumbers = {16, 20, 12};
	public static int[] areaNumbersAlt = {20, 24, 16};
	/** target smallest side of the reduced image */
	public static int[] reductions = {450, 600, 300};
	public static int[] reductionsAlt = {600, 900, 400};
	/** MarkerLocator.refineCenter flips a pixel whose window around it agrees with it on at most this share */
	public static double threshold = 0.25;

	static {
		// Names are lowercased before the prefix tests, so any capitalisation matches; a PowerPC
		// Mac gets MACOSG5.
		String name = System.getProperty("os.name", "").toLowerCase();
		String arch = System.getProperty("os.arch", "").toLowerCase();
		if (name.startsWith("mac")) {
			osType = arch.startsWith("ppc") ? OsType.MACOSG5 : OsType.MACOS;
		} else if (name.startsWith("windows")) {
			osType = OsType.WINDOWS;
		} else {
			osType = OsType.OTHER;
		}
	}

	private DebugLog() {
	}

	/** Writes out what the log handlers still hold. */
	public static void flush() {
		// Only the root logger's handlers are flushed, which serve the loggers that pass records
		// to their parents.
		for (Handler h : Logger.getLogger("").getHandlers()) {
			h.flush();
		}
	}

}
