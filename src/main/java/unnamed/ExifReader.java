package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads a photo's dates and position with ExifTool into a Photo, through the edit classes.
 */
public final class ExifReader {

	private static final String[] TAGS = { "-FileType", "-DateTimeOriginal", "-CreateDate", "-GPSLatitude",
			"-GPSLatitudeRef", "-GPSLongitude", "-GPSLongitudeRef", "-GPSAltitude", "-GPSAltitudeRef",
			"-GPSImgDirection", "-GPSSpeed", "-GPSSpeedRef" };

	/**
	 * @param file the photo or XMP sidecar to read
	 * @param source where the position read is said to come from; null for LocationSource.IMAGE
	 * @return the photo, or null when ExifTool cannot read the file
	 */
	public Photo read(File file, LocationSource source) {
		if (source == null) {
			source = LocationSource.IMAGE;
		}
		// -m ignores minor errors, -n gives raw numbers (refs such as N or S, altitude ref 0 or
		// 1), and -S prints "Tag: value" lines.
		List<String> args = new ArrayList<String>(Arrays.asList("-m", "-n", "-S"));
		args.addAll(Arrays.asList(TAGS));
		args.add(file.getAbsolutePath());
		StringBuilder out = new StringBuilder();
		try {
			if (runExifTool(args, out) != 0) {
				return null;
			}
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		Map<String, String> tags = new HashMap<String, String>();
		for (String line : out.toString().split("\\r?\\n")) {
			int colon = line.indexOf(": ");
			// If a tag appears twice, its first value wins.
			if (colon > 0 && !tags.containsKey(line.substring(0, colon))) {
				tags.put(line.substring(0, colon), line.substring(colon + 2).trim());
			}
		}
		// A file ExifTool does not recognise at all has no file type.
		if (!tags.containsKey("FileType")) {
			return null;
		}

		Photo photo = new Photo(file);
		String original = tags.get("DateTimeOriginal");
		// A date made of zeros means no date is set.
		if (original != null && !original.startsWith("0000:00:00")) {
			new RawDateTimeEdit(photo, original);
		}
		// The date-time is taken from CreateDate, turned from local time into the GMT text
		// Photo keeps, as updateDateTime does; without it the original date fills it.
		String created = tags.get("CreateDate");
		if (created != null && !created.startsWith("0000:00:00")) {
			try {
				// The text is read in the JVM's default zone, then the same instant is written in
				// GMT.
				SimpleDateFormat format = new SimpleDateFormat(Photo.getDateFormatPattern());
				Date date = format.parse(created);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				new DateTimeEdit(photo, format.format(date));
			} catch (ParseException e) {
				// not a date: the original date is used instead
			}
		}
		// This runs after both edits, so that either date has been applied.
		photo.updateDateTime();

		// EXIF coordinates are unsigned with a reference letter; XMP ones are signed.
		String latitude = signed(tags.get("GPSLatitude"), tags.get("GPSLatitudeRef"), "S");
		String longitude = signed(tags.get("GPSLongitude"), tags.get("GPSLongitudeRef"), "W");
		// Altitude is kept only with a full position.
		if (latitude != null && longitude != null) {
			new LatitudeEdit(photo, latitude, source);
			new LongitudeEdit(photo, longitude, source);
			// Altitude ref 1 means below sea level.
			String altitude = signed(tags.get("GPSAltitude"), tags.get("GPSAltitudeRef"), "1");
			if (altitude != null) {
				// The setter, not AltitudeEdit, since ExifTool gives metres whatever unit is shown.
				photo.setAltitude(altitude, source);
			}
		}
		if (tags.get("GPSImgDirection") != null) {
			new DirectionEdit(photo, tags.get("GPSImgDirection"), source);
		}
		if (tags.get("GPSSpeed") != null) {
			new SpeedEdit(photo, tags.get("GPSSpeed"), source);
			if (tags.get("GPSSpeedRef") != null) {
				new SpeedRefEdit(photo, tags.get("GPSSpeedRef"), source);
			}
		}
		return photo;
	}

	/** the value with the sign its reference gives, or null when there is no number */
	private static String signed(String value, String ref, String negativeRef) {
		if (value == null) {
			return null;
		}
		try {
			double number = Double.parseDouble(value);
			if (ref != null) {
				// A reference overrides any sign already present, so a signed XMP value with a ref
				// still comes out right.
				number = ref.startsWith(negativeRef) ? -Math.abs(number) : Math.abs(number);
			}
			return Double.toString(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Runs ExifTool (ToolPaths.exifTool()) with these arguments.
	 * @param out receives what it printed, errors included
	 * @return its exit code
	 */
	static int runExifTool(List<String> args, StringBuilder out) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(ToolPaths.exifTool());
		command.addAll(args);
		// Errors are merged into stdout, so reading a single stream cannot stall the tool.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			in.transferTo(bytes);
		}
		// The wait comes after output is read to its end, so that the pipe never fills while
		// waiting.
		int code = process.waitFor();
		out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return code;
	}

}
