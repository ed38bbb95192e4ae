/*
 * Turns a comma-separated list of wildcard patterns into lowercase regular expressions. It then
 * walks a directory tree, handing each file to a ScanFilter that fills the results vector this
 * method returns. The filter calls back into readOriginalDate. That method reads EXIF from the XMP
 * sidecar when one is given, otherwise from the file itself, and returns the date paired with a
 * GPS flag.
 */
package unnamed;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;

final public class ExifFileScanner {

	public static Vector collectFiles(final File rootDir, final File[] exclusions, String filters, boolean xmp, final ScanListener scanListener) {
		final Vector results = new Vector();
		final ExifFileScanner scanner = new ExifFileScanner();

		String[] patternList = null;
		// With "*" patternList stays null, and the filter lets every name pass.
		if (filters.equals("*") == false) {
			patternList = filters.split(",", 0);
			for (int i = 0; i < patternList.length; i++) {
				final String original = patternList[i];
				final String trimmed = original.trim();
				final String lowerCase = trimmed.toLowerCase();
				// Example: " *.JPG " is trimmed and lowercased to "*.jpg", dot escaping gives
				// "*\.jpg", and star expansion gives ".*\.jpg".
				final String dotted = lowerCase.replaceAll("\\.", "\\\\.");
				final String regexed = dotted.replaceAll("\\*", ".*");
				// A trial match throws on an invalid regex, and the entry is then left as the
				// original untrimmed text.
				try {
					"toto".matches(regexed);
					patternList[i] = regexed;
				} catch (Exception e) {
					// do nothing, we ignore invalid patterns
				}
			}
		}

		final ScanFilter filter = new ScanFilter(exclusions, patternList, xmp, scanner, results, scanListener);

		final DirectoryWalker walker = new DirectoryWalker();
		walker.walk(rootDir, filter);
		return results;
	}

	public static Pair readOriginalDate(final File originalFile, final File altFile) throws NoDateException, ExifReadException {
		Date date = null;
		Boolean hasGps = false;
		final ExifReader reader = new ExifReader();
		Photo myphoto;
		if (altFile != null) {
			myphoto = reader.read(altFile, null);
		} else {
			myphoto = reader.read(originalFile, null);
		}
		if (myphoto == null) {
			throw new ExifReadException("unable to read the exif");
		}
		final Preferences userRoot = Preferences.userNodeForPackage(AppPrefs.class);
		// Defaults to true; when set, the raw original date is tried first and the calendar is
		// only a fallback.
		boolean usePrior = userRoot.getBoolean("PREF_USE_ORIGINAL_DATE_TIME_PRIOR", true);
		if (usePrior) {
			date = myphoto.getRawDate();
		}
		if (date == null) {
			Calendar cal = myphoto.getCalendar();
			String line = myphoto.getDateTime();
			// The calendar date is used only when a date-time string is also present.
			if (cal == null || line == null) {
			} else {
				date = cal.getTime();
			}
		}
		if (date == null) {
			throw new NoDateException("no date in the exif");
		}
		if (myphoto.hasLocation()) {
			hasGps = true;
		}
		return new Pair(date, hasGps);
	}
}
