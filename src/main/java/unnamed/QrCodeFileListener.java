/*
 * Handles the per-file callback of a QR-code search. Each exception type maps to a message key and
 * is handled in one of three ways: recorded through TripRunner as a skipped file or a file error,
 * shown as a dialog followed by stop(), or tolerated. A file whose code was found, or found again
 * as a duplicate, has its location saved when the search is not recursive. Progress is then
 * reported, and the boolean result tells the caller whether to go on. Every false return follows a
 * stop() call or a pending stop request.
 */
package unnamed;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxLocalStorageFullException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.util.Vector;

final class QrCodeFileListener implements FileProgressListener {
	private TripRunner owner;
	private File rootFile;
	private boolean recursive;
	private Vector entries; //<LogEntry>
	private ProcessingMode mode;

	QrCodeFileListener(TripRunner tripRunner, Vector entries, File file, boolean recursive, ProcessingMode mode) {
		super();
		owner=tripRunner;
		this.entries=entries;
		rootFile=file;
		this.recursive=recursive;
		this.mode = mode;
	}

	/**
	 * processedTrips is only read here, to decide how a missing QR code is reported; progress is
	 * passed on unchanged to the settings.
	 */
	public final boolean onFileProcessed(File file, Vector processedTrips, final double progress, Exception errorCode) {
		boolean ok;
		// Set for a successful decode and for duplicate or other-form codes; it drives the
		// location save after the error chain.
		boolean saveQr = false;
		if (errorCode != null) {
			// A trip that was already decoded is expected, so it is logged at info level instead
			// of as an error.
			if (errorCode instanceof DuplicateTimeframeError) // time code frame used
				DebugLog.tag.info(file + " skipped because it belongs to a already decoded trip");
			else
				DebugLog.tag.error("Prb with QRCode reading in :" + file + ": " + errorCode);
			// A missing file is fatal: the user sees a dialog instead of a log entry, and the
			// search stops.
			if (errorCode instanceof MissingFileError) {
				owner.showErrorDialog("ERR_FBR", new Object[]{ file.toString() });
				owner.stop();
				return false;
			} else if (errorCode instanceof RawImageError) {
				ok = owner.recordSkippedFile(entries, file, rootFile, recursive, "ERR_NSD", new Object[]{file.toString()});
				// not supported image
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof ImageError || errorCode instanceof ImageFactoryError) {
				ok = owner.recordSkippedFile(entries, file, rootFile, recursive, "ERR_NSG", new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof QrDecodeException) {
				// A missing code is recorded as skipped in CHOSEN mode, when a trip still has a
				// pending file, or in AT_THE_END mode before any trip is decoded. For example, in
				// STANDARD mode with nothing pending, no entry is written and the search moves on.
				// In AT_THE_END mode, once one trip is decoded, later code-less files are no
				// longer reported.
				if (mode==ProcessingMode.CHOSEN || TripDecoder.hasPendingFile(processedTrips) ||
						(mode==ProcessingMode.AT_THE_END && !TripDecoder.hasDecoded(processedTrips))) {
					ok = owner.recordSkippedFile(entries, file, rootFile, recursive, "ERR_WFQ", new Object[]{ file.toString() });
					if (!ok) {
						owner.stop();
						return false;
					}
				} else if (mode!=ProcessingMode.AT_THE_END && mode==ProcessingMode.STANDARD) {
					// no qr code: continue analysis
				}

			} else if (errorCode instanceof ChecksumException) {
				// Checksum failures go to file errors rather than skipped files, so the code was
				// found but could not be trusted.
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_ICQ", new Object[]{file.toString()});
				// invalid
				// checksum
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof UnsupportedVersionException) {
				// Version, feature, no-date and EXIF failures are fatal: dialog, stop, return false.
				owner.showErrorDialog("ERR_VTO", new Object[]{file.toString()});
				owner.stop();
				return false;
			} else if (errorCode instanceof InvalidFeatureException) {
				owner.showErrorDialog("ERR_FNS", new Object[]{file.toString()});
				owner.stop();
				return false;
			} else if (errorCode instanceof NoDateException) {
				owner.showErrorDialog("ERR_PNG", new Object[]{file.toString()});
				owner.stop();
				return false;
			} else if (errorCode instanceof ExifReadException) {
				owner.showErrorDialog("ERR_QDP", new Object[]{file.toString()});
				owner.stop();
				return false;
			} else if (errorCode instanceof ReadException) {
				// The exception is passed as a second argument so the message can show its
				// details.
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_UEO",
						new Object[]{file.toString(), errorCode});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if ((errorCode instanceof DuplicateCodeError) || errorCode instanceof OtherFormError) {
				// A duplicate code or OtherFormError still counts as a found QR code, so its
				// location is saved below.
				saveQr = true;
			} else if (errorCode instanceof DuplicateTimeframeError) {
				// already decoded trip: nothing to save
			} else if (errorCode instanceof AndroidTestException) {
				owner.showMessageDialog("MES_ADT", new Object[]{file.toString()});
				owner.stop();
				return false;
			} else if (errorCode instanceof StreamException) {
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_MGE",
						new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof DropboxIOException) { // lack of internet connexion
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_NCI",
						new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof DropboxPartialFileException) {
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_DPF",
						new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof DropboxLocalStorageFullException) { // file could not be written to local storage
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_DFS",
						new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof DropboxUnlinkedException) {
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_DUE",
						new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}

			} else if (errorCode instanceof DropboxException) { // file could not be transfered
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_DGE",
						new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}

			} else if (errorCode instanceof DropboxDataError) {
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_IDD",	new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else if (errorCode instanceof ServerDataError) {
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_IMD",	new Object[]{file.toString()});
				if (!ok) {
					owner.stop();
					return false;
				}
			} else {
				// Any exception not listed above falls back to the generic key with the exception
				// attached, and the search continues if recording succeeds.
				ok = owner.recordFileError(entries, file, rootFile, recursive, "ERR_UEO", new Object[]{file.toString(), errorCode});

				if (!ok) {
					owner.stop();
					return false;
				}
			}

		} else {
			saveQr = true; // qr code found
			DebugLog.tag.info("QRCode found in: " + file);
		}
		// Locations are saved only for non-recursive searches, under the localized QRCODES label;
		// a failed save stops the search.
		if (saveQr && !recursive) { // qr code location should be saved
			ok = owner.processQrCodeFile(file, rootFile, TripRunner.messages.getString("QRCODES")); // save if not recursive
			if (!ok){
				owner.stop();
				return false;
			}
		}
		// Progress is reported even for recorded errors, before the stop check that decides
		// whether decoding continues.
		owner.settings.updateProgress(progress);
		if (owner.isStopRequested())
			return false; // abort decoding
		else
			return true; // continue decoding

	}
}
