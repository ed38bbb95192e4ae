/*
 * Handles the per-file callback of an image scan and turns each failure into a message key that is
 * recorded through the TripRunner, together with the root folder and recursion flag. Successful
 * files are only logged. After each file, progress is reported and the return value tells the
 * scanner whether to continue. It returns false as soon as recording fails (after calling stop())
 * or when a stop has been requested.
 */
package unnamed;

import java.io.File;
import java.util.Vector;

final class AnalysisListener implements ScanListener {
	private TripRunner owner;
	private File rootFile;
	private boolean recursive;
	private Vector entries;

	AnalysisListener(TripRunner tripRunner, Vector entries, File file,
			boolean recursive) {
		super();
		owner = tripRunner;
		this.entries = entries;
		rootFile = file;
		this.recursive = recursive;
	}

	public final boolean onFileScanned(Vector fileInfo, double progress,
			Exception errorCode) {

		boolean ok;
		// The last element of the vector is taken as the file just scanned; an empty vector makes
		// lastElement throw NoSuchElementException.
		ScannedFile scannedFile = (ScannedFile) fileInfo.lastElement();
		if (errorCode != null) {
			// The message names the XMP sidecar when one is attached and the image otherwise,
			// while recordFileError still receives the image file itself.
			File relevantFile = scannedFile.xmpFile != null ? scannedFile.xmpFile
					: scannedFile.file;

			if (errorCode instanceof ExifReadException) {
				ok = owner.recordFileError(entries, scannedFile.file, rootFile,
						recursive, "ERR_NSE", new Object[] { relevantFile
								.toString() }); // no exif
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof NoDateException) {
				// The check ignores case, so "A.PNG" lowercases to "a.png" and takes the
				// PNG-specific key.
				if (scannedFile.file.toString().toLowerCase().endsWith(".png")) {
					ok = owner.recordFileError(entries, scannedFile.file,
							rootFile, recursive, "ERR_NTSPNG",
							new Object[] { relevantFile.toString() });
					if (!ok) {
						owner.stop();
						return false;
					}
				} else {
					ok = owner.recordFileError(entries, scannedFile.file,
							rootFile, recursive, "ERR_NTS",
							new Object[] { relevantFile.toString() });
					if (!ok) {
						owner.stop();
						return false;
					}
				}
			} else {
				// For an unrecognised exception, the exception itself is passed as a second
				// message argument.
				ok = owner.recordFileError(entries, scannedFile.file, rootFile,
						recursive, "ERR_UEO", new Object[] {
								relevantFile.toString(), errorCode });
				if (!ok) {
					owner.stop();
					return false;
				}
			}
			DebugLog.tag
					.debug("Exception occurred while analyzing file:"
							+ scannedFile.file + " :" + errorCode);
		} else {
			DebugLog.tag.debug(scannedFile.file + " analyzed: creation date = "
					+ scannedFile.date + " okForQRCodeSearch = "
					+ scannedFile.supported + " okForTagging = "
					+ scannedFile.exifSupported);
		}
		owner.settings.updateProgress(progress);
		// This is checked even after a successful file, so a stop requested elsewhere ends the
		// scan at the next callback.
		if (owner.isStopRequested()) {
			return false; // abort decoding
		} else
			return true; // continue decoding
	}
}
