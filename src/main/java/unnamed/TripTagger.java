/*
 * Holds one trip, loaded by setRecord, which must come first: until then start and end are null,
 * so covers is false, and processFile throws before it reads the trip. covers moves a photo date
 * onto the trip's UTC clock and tests it against the trip's bounds. processFile places the photo
 * between the track points around that time, builds an ExifTool argument list for EXIF or XMP
 * tags, runs it, checks the output and can then reset the file times. canTreate asks ExifTool for
 * its version and its list of writable formats.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

/**
 * One decoded trip as a FileProcessor: finds the position of a photo between the two track points
 * around its corrected time and writes it, with the corrected date, into the photo or its XMP
 * sidecar with ExifTool.
 */
final class TripTagger implements FileProcessor {

	/** whether altitudes are written; the run sets it from its option */
	static boolean writeAltitude = true;

	/**
	 * The trip being applied; its delta moves photo times onto the UTC clock of the points.
	 */
	private RemoteRecord record;
	/** the track points, in time order */
	private Vector points = new Vector();
	/**
	 * start and end bound covers and are taken from the record as given, so either may be null.
	 */
	private Date start;
	private Date end;

	void setRecord(RemoteRecord record) {
		this.record = record;
		Vector list = record.getPoints();
		// A trip without a point list gets an empty one, so the size and first-element checks
		// below never meet null.
		points = list == null ? new Vector() : list;
		start = record.getStartDate();
		end = record.getEndDate();
	}

	public boolean covers(Date date) {
		if (date == null || start == null || end == null) {
			return false;
		}
		// Example: with the camera two hours ahead the delta is -7200000, so a camera time of
		// 10:00 tests as 08:00 UTC; both bounds are inclusive.
		long utc = date.getTime() + record.getDeltaMillis();
		return start.getTime() <= utc && utc <= end.getTime();
	}

	public boolean hasNoTimeShift() {
		// Only the first point's shift is checked, and a trip with no points counts as having no
		// shift.
		return points.isEmpty() || ((TrackPoint) points.firstElement()).getTimeShift() == TrackPoint.NO_SHIFT;
	}

	public void processFile(File file, File targetFile, boolean updateXmp, Date date, boolean useOriginalTime,
			boolean preserveAttributes, boolean changeCreationDate, boolean correctLocalTime, boolean gpsNeeded,
			boolean dateNeeded) throws NoTimeShiftException, ExifWriteException {
		// This check comes before the empty-points check, so an empty trip used without the
		// original time raises NoTimeShiftException, not ExifWriteException.
		if (hasNoTimeShift() && !useOriginalTime) {
			throw new NoTimeShiftException("the trip has no time shift: the original time must be used");
		}
		if (points.isEmpty()) {
			throw new ExifWriteException("the trip has no points");
		}
		long utc = date.getTime() + record.getDeltaMillis();

		// The two points around the photo time; before the first or after the last one, that
		// point alone.
		int i = 0;
		// Finds the last point whose time is at or before utc, with ties moving forward. Example:
		// points at 0, 600 and 1200 s and utc 900 give i = 1. A time before the first point leaves
		// i at 0.
		while (i < points.size() - 1 && ((TrackPoint) points.elementAt(i + 1)).getTimestamp().getTime() <= utc) {
			i++;
		}
		TrackPoint p = (TrackPoint) points.elementAt(i);
		TrackPoint q = i + 1 < points.size() ? (TrackPoint) points.elementAt(i + 1) : p;
		long t0 = p.getTimestamp().getTime(), t1 = q.getTimestamp().getTime();
		// With the example above, f = (900 - 600) / (1200 - 600) = 0.5. f is 0 when there is one
		// point, when the times do not increase, or when the photo is at or before p, so the
		// position is then p's own.
		double f = (q == p || t1 <= t0 || utc <= t0) ? 0 : Math.min(1, (utc - t0) / (double) (t1 - t0));
		double lat = p.getLatitude() + f * (q.getLatitude() - p.getLatitude());
		// The longitude step goes the short way round: from 179 to -179, dLon is -358, which
		// becomes +2, so the halfway point is 180, not 0.
		double dLon = q.getLongitude() - p.getLongitude();
		if (dLon > 180) {
			dLon -= 360;
		} else if (dLon < -180) {
			dLon += 360;
		}
		double lon = p.getLongitude() + f * dLon;
		// This brings the result back into -180..180: 179 + 0.75 × 2 = 180.5 becomes -179.5.
		if (lon > 180) {
			lon -= 360;
		} else if (lon < -180) {
			lon += 360;
		}
		Double alt = null;
		// An altitude is written only when the option is on and both points have one; otherwise no
		// altitude tags are sent.
		if (writeAltitude && p.getElevation() != null && q.getElevation() != null) {
			alt = p.getElevation() + f * (q.getElevation() - p.getElevation());
		}

		// The date written: the photo's own, or the UTC time moved by the time shift of the
		// trip at that point, as a wall-clock time. The file date, when asked, is its instant.
		SimpleDateFormat gmt = new SimpleDateFormat(Photo.getDateFormatPattern());
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String utcText = gmt.format(new Date(utc));
		String written = new SimpleDateFormat(Photo.getDateFormatPattern()).format(date);
		long writtenTime = date.getTime();
		// The corrected date is UTC plus the earlier point's shift in seconds, printed as GMT so
		// that it reads as wall-clock time. Example: 08:00 UTC with a shift of 7200 gives 10:00.
		// The file time then becomes the UTC instant.
		if (!useOriginalTime && correctLocalTime && p.getTimeShift() != TrackPoint.NO_SHIFT) {
			written = gmt.format(new Date(utc + p.getTimeShift() * 1000L));
			writtenTime = utc;
		}

		if (!targetFile.equals(file)) {
			try {
				// The copy keeps the source's file date; when the target is the source itself, the
				// photo is changed in place.
				FileUtils.copyFile(file, targetFile, true);
			} catch (IOException e) {
				throw new ExifWriteException("unable to copy " + file + " to " + targetFile + ": " + e.getMessage());
			}
		}

		// -m lets ExifTool go on past minor errors, and -overwrite_original stops it from keeping
		// a backup copy.
		List<String> args = new ArrayList<String>(Arrays.asList("-m", "-overwrite_original"));
		if (!updateXmp) {
			if (preserveAttributes) {
				// -P makes ExifTool keep the file's modification date.
				args.add("-P");
			}
			if (gpsNeeded) {
				// EXIF stores magnitudes plus a reference letter: -33.9 is written as 33.90000000
				// with S.
				args.add("-GPSLatitude=" + number(Math.abs(lat)));
				args.add("-GPSLatitudeRef=" + (lat < 0 ? "S" : "N"));
				args.add("-GPSLongitude=" + number(Math.abs(lon)));
				args.add("-GPSLongitudeRef=" + (lon < 0 ? "W" : "E"));
				if (alt != null) {
					args.add("-GPSAltitude=" + number(Math.abs(alt)));
					// The # form sets the raw number: 1 means below sea level, 0 above.
					args.add("-GPSAltitudeRef#=" + (alt < 0 ? "1" : "0"));
				}
				// These slices rely on Photo's pattern: a ten-character date, one separator, then
				// the time.
				args.add("-GPSDateStamp=" + utcText.substring(0, 10));
				args.add("-GPSTimeStamp=" + utcText.substring(11));
				args.add("-GPSMapDatum=WGS-84");
			}
			if (dateNeeded) {
				args.add("-DateTimeOriginal=" + written);
				args.add("-CreateDate=" + written);
			}
		} else {
			if (gpsNeeded) {
				// XMP takes signed decimal degrees, so no reference tags are written.
				args.add("-XMP-exif:GPSLatitude=" + number(lat));
				args.add("-XMP-exif:GPSLongitude=" + number(lon));
				if (alt != null) {
					args.add("-XMP-exif:GPSAltitude=" + number(Math.abs(alt)));
					args.add("-XMP-exif:GPSAltitudeRef#=" + (alt < 0 ? "1" : "0"));
				}
				args.add("-XMP-exif:GPSDateTime=" + utcText + "Z");
			}
			if (dateNeeded) {
				args.add("-XMP-exif:DateTimeOriginal=" + written);
				args.add("-XMP-photoshop:DateCreated=" + written);
				args.add("-XMP-xmp:CreateDate=" + written);
			}
		}
		// The file name goes last, after all the tag arguments.
		args.add(targetFile.getAbsolutePath());
		StringBuilder out = new StringBuilder();
		int code;
		try {
			code = ExifReader.runExifTool(args, out);
		} catch (IOException e) {
			throw new ExifWriteException("unable to run ExifTool: " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ExifWriteException("interrupted while ExifTool was writing " + targetFile);
		}
		// Success needs both exit code 0 and ExifTool's summary line for exactly one updated file;
		// otherwise the output is put into the exception.
		if (code != 0 || !out.toString().contains("1 image files updated")) {
			throw new ExifWriteException("ExifTool could not write " + targetFile + ": " + out.toString().trim());
		}

		if (changeCreationDate) {
			try {
				FileTime time = FileTime.fromMillis(writtenTime);
				// setTimes sets the modification and creation times to writtenTime; null leaves
				// the access time as it is.
				Files.getFileAttributeView(targetFile.toPath(), BasicFileAttributeView.class).setTimes(time, null, time);
			} catch (IOException e) {
				throw new ExifWriteException("unable to set the date of " + targetFile + ": " + e.getMessage());
			}
		}
	}

	private static String number(double value) {
		// Locale.US keeps the decimal point whatever the default locale; values carry eight
		// decimals.
		return String.format(Locale.US, "%.8f", value);
	}

	/** the file of f's name in dir */
	static File resolveTarget(File f, File dir) {
		return new File(dir, f.getName());
	}

	/**
	 * @return whether ExifTool can write files of f's extension
	 */
	static boolean canTreate(File f) throws ExifToolCheckException, ExifToolRunException, ExifToolOutputException {
		StringBuilder out = new StringBuilder();
		try {
			// The first run only proves that ExifTool starts and prints a version made of digits
			// and dots.
			if (ExifReader.runExifTool(Arrays.asList("-ver"), out) != 0 || !out.toString().trim().matches("[0-9.]+")) {
				throw new ExifToolCheckException("ExifTool does not answer: " + out.toString().trim());
			}
		} catch (IOException | InterruptedException e) {
			throw new ExifToolCheckException("ExifTool cannot be started: " + e.getMessage());
		}
		out.setLength(0);
		try {
			if (ExifReader.runExifTool(Arrays.asList("-listwf"), out) != 0) {
				throw new ExifToolRunException("exiftool -listwf failed: " + out.toString().trim());
			}
		} catch (IOException | InterruptedException e) {
			throw new ExifToolRunException("exiftool -listwf failed: " + e.getMessage());
		}
		String text = out.toString();
		// The writable extensions are taken to follow the first colon of the -listwf output,
		// separated by whitespace.
		int colon = text.indexOf(':');
		if (colon < 0) {
			throw new ExifToolOutputException("unexpected output of exiftool -listwf: " + text.trim());
		}
		List<String> writable = Arrays.asList(text.substring(colon + 1).trim().split("\\s+"));
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Example: "photo.jpg" is looked up as "JPG"; a name without a dot is never treatable.
		return dot >= 0 && writable.contains(name.substring(dot + 1).toUpperCase(Locale.US));
	}

}
