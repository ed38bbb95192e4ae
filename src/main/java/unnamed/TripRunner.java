package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * The worker of a tagging run: scans the input folder, decodes the trips of the QR photos, writes
 * their GPX files, then plans and does the tagging, and reports to its TaggingJob. Its dialogs are
 * shown on the event thread. It runs in a thread of its own; it is a Runnable, not a Thread, since
 * its callers' stop() would clash with Thread's final one.
 */
final class TripRunner implements Runnable {

	/**
	 * Loaded once for the default locale; TaggingJob reads its labels from it too.
	 */
	static final ResourceBundle messages = ResourceBundle.getBundle("strings");

	final TaggingJob settings;

	/** photos tagged */
	int taggedCount;
	/** photos tagged whose date was kept, the trip having no time-shift data */
	int unchangedCount;
	/** photos tagged whose file date was changed */
	int fileDateChangedCount;
	/** photos that already had a position */
	int alreadyGpsCount;
	/** photos of a format that cannot be tagged */
	int ignoredCount;
	/** photos outside every decoded trip */
	int outOfTimeframeCount;

	/**
	 * Volatile, because stop() is called on the event thread and the flag is read by the worker
	 * thread.
	 */
	private volatile boolean stopRequested = false;
	/** the problems met, as shown in the report */
	private final Vector entries = new Vector();
	/** the scanned files, oldest first */
	private Vector scanned;

	TripRunner(TaggingJob settings) {
		this.settings = settings;
	}

	void stop() {
		stopRequested = true;
	}

	boolean isStopRequested() {
		return stopRequested;
	}

	public void run() {
		String phase;
		// Stays -1 unless trips were decoded, which keeps the counts out of the report.
		int trips = -1;
		try {
			Vector results = decode();
			// Null results mean the run was stopped. The flag is checked again after tag, which
			// can stop the run on its own.
			if (stopRequested || results == null) {
				phase = messages.getString("phaseStopped");
			} else if (!TripDecoder.hasDecoded(results)) {
				phase = messages.getString("ERR_NOTRIP");
			} else {
				trips = TripDecoder.countDecoded(results);
				tag(results);
				phase = messages.getString(stopRequested ? "phaseStopped" : "phaseDone");
			}
		} catch (RuntimeException e) {
			entries.add(MessageFormat.format(messages.getString("ERR_UEO"), settings.sourceDir, e));
			phase = messages.getString("phaseStopped");
		}
		StringBuilder report = new StringBuilder(phase).append("\n\n");
		if (trips >= 0) {
			report.append(MessageFormat.format(messages.getString("RPT_TRIPS"), trips)).append('\n');
			report.append(MessageFormat.format(messages.getString("RPT_TAGGED"), taggedCount)).append('\n');
			// the two parts of the tagged photos are indented under them
			report.append("    ").append(MessageFormat.format(messages.getString("RPT_DATE_KEPT"), unchangedCount)).append('\n');
			report.append("    ").append(MessageFormat.format(messages.getString("RPT_FILEDATE"), fileDateChangedCount)).append('\n');
			report.append(MessageFormat.format(messages.getString("RPT_ALREADY"), alreadyGpsCount)).append('\n');
			report.append(MessageFormat.format(messages.getString("RPT_UNSUPPORTED"), ignoredCount)).append('\n');
			report.append(MessageFormat.format(messages.getString("RPT_OUTSIDE"), outOfTimeframeCount)).append('\n');
		}
		if (!entries.isEmpty()) {
			report.append('\n').append(messages.getString("RPT_PROBLEMS")).append('\n');
			for (Object entry : entries) {
				report.append(" - ").append(entry).append('\n');
			}
		}
		// Reached after a stop or a RuntimeException too. showReport is the only place the window
		// is marked finished and Close is enabled.
		settings.showReport(phase, report.toString());
	}

	/**
	 * Scans the folder and decodes the QR photos.
	 * @return the decode results, or null when the run was stopped
	 */
	private Vector decode() {
		File src = settings.sourceDir;
		settings.showPhase(messages.getString("phaseAnalysis"));
		Vector scanned = ExifFileScanner.collectFiles(src, null, settings.fileFilter, settings.tryReadXmp,
				new AnalysisListener(this, entries, src, false));
		if (stopRequested) {
			return null;
		}
		// Oldest first, dateless files before all: decoding and planning walk from the end.
		Comparator byDate = new Comparator() {
			public int compare(Object a, Object b) {
				Date da = ((DatedFile) a).getDate(), db = ((DatedFile) b).getDate();
				// Null dates sort first. For example, d2, null, d1 with d1 before d2 sort as null,
				// d1, d2.
				return da == null ? (db == null ? 0 : -1) : (db == null ? 1 : da.compareTo(db));
			}
		};
		// Collections.sort is stable, so files with equal dates keep the order of the scan.
		Collections.sort(scanned, byDate);
		this.scanned = scanned;

		// The order of the ProcessingMode constants must follow the searchMode numbering.
		ProcessingMode mode = ProcessingMode.values()[settings.searchMode];
		Vector input = new Vector();
		if (mode == ProcessingMode.CHOSEN) {
			// The chosen photos keep the date the scan found; the decoder reads the others'.
			for (File chosen : settings.inputFiles) {
				Date date = null;
				// The last scanned file with the same absolute path wins. A chosen file missing
				// from the scan gets a null date and sorts first.
				for (Object o : scanned) {
					if (((ScannedFile) o).file.getAbsoluteFile().equals(chosen.getAbsoluteFile())) {
						date = ((ScannedFile) o).date;
					}
				}
				input.add(new ScannedFile(chosen, null, date, true, false, false));
			}
			Collections.sort(input, byDate);
		} else {
			for (Object o : scanned) {
				// In the other modes, unsupported or dateless files are never decoded.
				if (((ScannedFile) o).supported && ((ScannedFile) o).date != null) {
					input.add(o);
				}
			}
		}
		settings.showPhase(messages.getString("phaseDecoding"));
		Vector results = TripDecoder.decodeFiles(input, mode, !settings.fastMode, settings.tryReadXmp,
				new QrCodeFileListener(this, entries, src, false, mode));
		// A stop during decoding discards whatever was decoded.
		return stopRequested ? null : results;
	}

	/** Writes the GPX files of the decoded trips, then plans and does the tagging. */
	private void tag(Vector results) {
		File dst = settings.destinationDir;
		// File.equals compares the paths as written, so two spellings of one folder do not count
		// as the same.
		boolean overwrite = settings.sourceDir.equals(dst);
		// When writing into the input folder, GPX files are written only when asked for; for a
		// separate output folder they are always written.
		if (!overwrite || settings.generateGpx) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			// The names use GMT, so they do not change with the machine's zone.
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			for (Object o : results) {
				RemoteRecord trip = ((DecodeResult) o).tripData;
				if (trip == null || trip.getStartDate() == null) {
					continue;
				}
				GpxTrack track = trip instanceof GpxTrack ? (GpxTrack) trip
						: new GpxTrack(trip.getPoints(), false, trip.getDeltaMillis(), ((SequenceTrip) trip).getVersion());
				// Two trips starting in the same second get the same name, and the later one
				// overwrites the earlier.
				File gpx = new File(dst, "trip_" + format.format(trip.getStartDate()) + ".gpx");
				try {
					Files.write(gpx.toPath(), track.toGpx(settings.doAltitude).getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					showErrorDialog("ERR_UCF", new Object[] { gpx });
					stop();
					return;
				}
			}
		}
		settings.showPhase(messages.getString("phaseTagging"));
		// A static field, so it holds for all tagging until the next run sets it.
		TripTagger.writeAltitude = settings.doAltitude;
		TagPlanner.planTagging(settings.tagEvenIfGps, settings.writeGpsXmp, settings.writeDateXmp, scanned, results,
				new TagFileAction(this, overwrite, dst, settings.sourceDir, entries));
	}

	/** Shows a fatal error; the caller then stops the run. */
	void showErrorDialog(String key, Object[] args) {
		final String text = MessageFormat.format(messages.getString(key), args);
		entries.add(text);
		onEventThread(() -> JOptionPane.showMessageDialog(settings, text, messages.getString("errorTitle"),
				JOptionPane.ERROR_MESSAGE));
	}

	void showMessageDialog(String key, Object[] args) {
		final String text = MessageFormat.format(messages.getString(key), args);
		onEventThread(() -> JOptionPane.showMessageDialog(settings, text, messages.getString("jobTitle"),
				JOptionPane.INFORMATION_MESSAGE));
	}

	/**
	 * Records a problem with a file and, unless all warnings are ignored, asks whether to go on.
	 * @return false when the run is to stop
	 */
	boolean recordFileError(Vector entries, File file, File rootFile, boolean recursive, String key, Object[] args) {
		return record(entries, rootFile, key, args);
	}

	/** As recordFileError, for a file that is merely passed over. */
	boolean recordSkippedFile(Vector entries, File file, File rootFile, boolean recursive, String key, Object[] args) {
		return record(entries, rootFile, key, args);
	}

	/** As recordFileError, for a file that could not be tagged. */
	boolean confirmError(Vector entries, File file, File targetDir, boolean overwrite, String key, Object[] args) {
		return record(entries, settings.sourceDir, key, args);
	}

	private boolean record(Vector entries, File rootFile, String key, Object[] args) {
		// Paths within the input folder are shown relative to it.
		Object[] shown = args.clone();
		Path root = rootFile.toPath();
		for (int i = 0; i < shown.length; i++) {
			// Only String arguments are shortened; File arguments are shown in full.
			if (shown[i] instanceof String) {
				Path path = new File((String) shown[i]).toPath();
				// startsWith compares whole path names. With root photos, photos/x.jpg shows as
				// x.jpg, while the root itself keeps its full path rather than becoming empty.
				if (path.startsWith(root) && !path.equals(root)) {
					shown[i] = root.relativize(path).toString();
				}
			}
		}
		final String text = MessageFormat.format(messages.getString(key), shown);
		entries.add(text);
		if (settings.ignoreAllWarnings) {
			return true;
		}
		// An array lets the lambda set the answer. If the wait is interrupted, it stays false and
		// the run stops.
		final boolean[] goOn = { false };
		onEventThread(() -> goOn[0] = JOptionPane.showConfirmDialog(settings,
				text + "\n" + messages.getString("continueQuestion"), messages.getString("warningTitle"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION);
		return goOn[0];
	}

	/** Makes the folder name in parent if it is not there; shows an error when that fails. */
	boolean createFolder(File parent, String name) {
		File folder = new File(parent, name);
		// An existing folder is accepted as it is; mkdirs also makes any missing parents.
		if (folder.isDirectory() || folder.mkdirs()) {
			return true;
		}
		showErrorDialog("ERR_UCF", new Object[] { folder });
		return false;
	}

	/** Copies file, with its date, into the subfolder of targetDir; shows an error when that fails. */
	boolean copyFile(File file, File targetDir, String subfolder) {
		if (!createFolder(targetDir, subfolder)) {
			return false;
		}
		File target = TripTagger.resolveTarget(file, new File(targetDir, subfolder));
		try {
			// true keeps the last-modified date of the file on the copy.
			FileUtils.copyFile(file, target, true);
			return true;
		} catch (IOException e) {
			showErrorDialog("ERR_UCF", new Object[] { target });
			return false;
		}
	}

	/** Copies a QR photo into the folder of that name in the output folder; it stays where it is. */
	boolean processQrCodeFile(File qrFile, File rootFile, String folderName) {
		return copyFile(qrFile, settings.destinationDir, folderName);
	}

	private static void onEventThread(Runnable task) {
		// On the event thread the task runs at once, because invokeAndWait would throw there.
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag for the caller; the task may not have run.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// A failure inside the dialog reaches the worker as a RuntimeException, which run()
			// reports.
			throw new RuntimeException(e.getCause());
		}
	}

}
