/*
 * Carries out one entry of a tagging plan. Depending on the entry's action, it tags the file with
 * GPS and/or date, creates an XMP sidecar, copies the file, or only counts it. Without overwrite,
 * results go into subfolders of targetDir named by localized messages; with overwrite, files are
 * written in place. Counters live on the shared TripRunner. Every fatal failure calls
 * tagger.stop() and returns false. Otherwise progress is reported, and the result is false only if
 * a stop was requested.
 */
package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

final class TagFileAction implements PlanEntryListener {

	private boolean overwrite;
	private File targetDir;
	private File baseDir;
	private Vector entries;
	private TripRunner tagger;

	TagFileAction(TripRunner tagger, boolean overwrite, File targetDir, File baseDir, Vector entries) {
		this.tagger = tagger;
		this.overwrite = overwrite;
		this.targetDir = targetDir;
		this.baseDir = baseDir;
		this.entries = entries;
	}

	public boolean onPlanEntry(final Vector list, final double cur) {

		// Each call handles only the list's last element; an empty list makes lastElement throw
		// NoSuchElementException.
		TagEntry tagEntry = (TagEntry) list.lastElement();

		final File file = tagEntry.file;
		final FileProcessor timeframe = tagEntry.timeframe;

		// A missing file stops the run only for non-XMP entries; XMP entries carry on.
		if (!file.exists()) {
			if (tagEntry.useXmp == false) {
				tagger.showErrorDialog("ERR_FBR", new Object[] { file.toString() });
				tagger.stop();
				return false;
			}
		}

		switch (tagEntry.action) {

		case TO_BE_TAGGED_ALL:
		case TO_BE_TAGGED_GPS:
		case TO_BE_TAGGED_DATE:

			File targetFile;
			if (overwrite == false) {
				final File tagged_ = new File(targetDir, TripRunner.messages.getString("TAGGED"));

				// Failure to create the TAGGED folder stops the run.
				boolean created = tagger.createFolder(targetDir, TripRunner.messages.getString("TAGGED"));
				if (created == false) {
					tagger.stop();
					return false;
				}

				// A file lying directly in baseDir is tagged under its own name. Any other file
				// must belong to an XMP entry, whose target is the source file's path with an .xmp
				// extension.
				if ((new File(baseDir, file.getName())).equals(file)) {
					targetFile = TripTagger.resolveTarget(file, tagged_);
				} else {
					if (tagEntry.useXmp == false)
						throw new RuntimeException("Internal error. Error code = 14524645");
					targetFile = TripTagger.resolveTarget(new File(QrCodeUtils.replaceExtension(tagEntry.sourceFile.getAbsolutePath(), "xmp")), tagged_);
				}

			} else {
				// Overwrite mode targets the file itself, or the source's sidecar path for XMP
				// entries.
				if ((new File(baseDir, file.getName())).equals(file)) {
					targetFile = file;
				} else {
					if (tagEntry.useXmp == false)
						throw new RuntimeException("Internal error. Error code = 14524679");
					targetFile = new File(QrCodeUtils.replaceExtension(tagEntry.sourceFile.getAbsolutePath(), "xmp"));
				}
			}

			try {
				// Original time is used only when the trip has no time shift and the ExifTool date
				// setting is on.
				boolean useOriginalTime = (timeframe.hasNoTimeShift())
								&& (tagger.settings.isUseExifToolDate());
				boolean updateXmp = tagEntry.useXmp;
				Date xmpDate = tagEntry.date;
				boolean preserveAttributes = tagger.settings.isPreserveAttributes();
				boolean changeCreationDate = tagger.settings.isChangeCreationDate();
				boolean correctLocalTime = tagger.settings.isCorrectLocalTime();

				// TO_BE_TAGGED_ALL needs both GPS and date, while the GPS and DATE actions each
				// need only their own part.
				boolean gpsNeeded = (tagEntry.action == TagAction.TO_BE_TAGGED_ALL) ? true : (tagEntry.action == TagAction.TO_BE_TAGGED_GPS) ? true : false;
				boolean dateNeeded = (tagEntry.action == TagAction.TO_BE_TAGGED_ALL) ? true : (tagEntry.action == TagAction.TO_BE_TAGGED_DATE) ? true : false;
				timeframe.processFile(file, targetFile, updateXmp, xmpDate, useOriginalTime, preserveAttributes, changeCreationDate, correctLocalTime, gpsNeeded, dateNeeded);
				// Counters rise for full tagging or for non-XMP entries, so an XMP entry that
				// writes only GPS or only date is not counted.
				if (tagEntry.action == TagAction.TO_BE_TAGGED_ALL || !tagEntry.useXmp) {
					tagger.taggedCount++;
					if (timeframe.hasNoTimeShift() && tagger.settings.isUseExifToolDate()) {
						tagger.unchangedCount++;
					}
					if (tagger.settings.isChangeCreationDate()) {
						tagger.fileDateChangedCount++;
					}
				}
			} catch (NoTimeShiftException s) {
				throw new RuntimeException("Internal error, error code = 155427");
			} catch (ExifWriteException r) {
				tagger.showErrorDialog("ERR_UCF", new Object[] { targetFile });
				tagger.stop();
				return false;
			} catch (Exception e) {
				// The user decides through confirmError; a negative answer stops the run, a
				// positive one moves on to the next entry.
				boolean confirm = tagger.confirmError(entries, file, targetDir, overwrite, "ERR_UEO", new Object[] { file.toString(), e });
				if (confirm == false) {
					tagger.stop();
					return false;
				}
			}

			break;

		case XMP_FILE_TO_BE_CREATED:
			// Builds the sidecar by copying metadata from the source file into this entry's file;
			// any failure stops the run.
			final ExifCopier copier = new ExifCopier();
			try {
				copier.copy(tagEntry.sourceFile, file);
			} catch (final Exception ze) {
				tagger.showErrorDialog("ERR_UCF", new Object[] { file });
				tagger.stop();
				return false;
			}
			break;

		case TO_BE_COPIED_TO_TAGGED:

			if (overwrite == false) {

				// Copying happens only outside overwrite mode, into the TAGGED folder.
				final File copyFile = TripTagger.resolveTarget(file, new File(targetDir, TripRunner.messages.getString("TAGGED")));
				boolean success = false;
				try {
					// The true argument keeps the file's modification date; any exception is
					// turned into a false success flag.
					FileUtils.copyFile(file, copyFile, true);
					success = true;
				} catch (final Exception e) {
				}
				if (success == false) {
					tagger.showErrorDialog("ERR_UCF", new Object[] { copyFile });
					tagger.stop();
					return false;
				}
			}
			break;

		case ALREADY_GPS_INFO:
			if (overwrite == false) {
				// The copy goes into the ALREADY_TAGGED folder, and the counter rises only after a
				// successful copy or in overwrite mode.
				boolean copied = tagger.copyFile(file, targetDir, TripRunner.messages.getString("ALREADY_TAGGED"));
				if (copied == false) {
					tagger.stop();
					return false;
				}
			}
			tagger.alreadyGpsCount++;
			break;

		case EXT_NOT_SUPPORTED_BY_EXIFTOOL:
			// This counter rises before the copy, so it also counts a file whose copy then fails.
			tagger.ignoredCount++;
			if (overwrite == false) {
				boolean copied = tagger.copyFile(file, targetDir, TripRunner.messages.getString("NOT_SUPPORTED"));
				if (copied == false) {
					tagger.stop();
					return false;
				}
			}
			break;

		case OUT_OF_TIMEFRAME:
			if (overwrite == false) {
				// The copy goes into the NOT_IN_TIMEFRAME folder, and the counter rises
				// afterwards.
				boolean copied = tagger.copyFile(file, targetDir, TripRunner.messages.getString("NOT_IN_TIMEFRAME"));
				if (copied == false) {
					tagger.stop();
					return false;
				}
			}
			tagger.outOfTimeframeCount++;
			break;

		default:
			throw new RuntimeException("Internal error, error code = 156427");
		}

		// Progress is reported only for entries handled without a stop; every fatal path has
		// already returned.
		tagger.settings.reportProgress(cur);

		if (tagger.isStopRequested()) {
			return false;
		}

		return true;
	}
}
