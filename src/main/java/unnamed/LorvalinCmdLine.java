package unnamed;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The command-line program: decodes the trip shown by photos of its QR codes and prints the messages and the trip's points.
 */
public final class LorvalinCmdLine {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("strings");

	private LorvalinCmdLine() {
	}

	/** Adds the bundle message of the key, with the file name as {0}, to the messages. */
	static void report(Vector messages, String key, String fileName) {
		// getString throws MissingResourceException for an unknown key, unlike Messages.get.
		messages.add(MessageFormat.format(bundle.getString(key), fileName));
	}

	/** Adds the bundle message of the key, with the file name as {0} and the exception as {1}, to the messages. */
	static void reportException(Vector messages, String key, String fileName, Exception e) {
		messages.add(MessageFormat.format(bundle.getString(key), fileName, e));
	}

	/**
	 * Arguments: photos of QR codes, or folders standing for the files in them. Their dates are read from the photos
	 * (CHOSEN mode).
	 */
	public static void main(String[] args) {
		// With no arguments, only the usage text is printed.
		if (args.length == 0) {
			System.out.println(bundle.getString("cmdUsage"));
			return;
		}
		Vector files = new Vector();
		for (String arg : args) {
			File f = new File(arg);
			// Only the direct files of a folder are taken; subfolders are skipped. Sorting fixes
			// the processing order by path.
			File[] children = f.isDirectory() ? f.listFiles(File::isFile) : new File[] {f};
			Arrays.sort(children);
			for (File child : children) {
				files.add(new ChosenFile(child));
			}
		}
		Vector messages = new Vector();
		// Messages are collected during decoding and printed before any trip.
		Vector results = TripDecoder.decodeFiles(files, ProcessingMode.CHOSEN, true, true, new QrCodeUtils(messages));
		for (Object message : messages) {
			System.out.println(message);
		}
		for (Object result : results) {
			Object trip = ((DecodeResult) result).tripData;
			// A result without a trip prints nothing beyond its messages.
			if (trip != null) {
				System.out.println(trip);
			}
		}
	}

	/** A chosen photo whose date TripDecoder reads itself. */
	private static final class ChosenFile implements DatedFile {
		private final File file;

		ChosenFile(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}

		public Date getDate() {
			// A null date makes TripDecoder read the date from the photo.
			return null;
		}
	}

}
