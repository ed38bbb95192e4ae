/*
 * Checks that lengths convert between feet and metres, that altitude edits are stored in metres
 * whatever unit the preferences name, that those edits undo newest first, and which EXIF tag
 * ExifFileScanner.readOriginalDate takes a photo's date from. The altitude unit and the
 * original-date choice live in the preferences node below and are shared with the code under test,
 * so clearPrefs removes both keys after each test. The date tests write small JPEGs into the
 * temporary folder and set or delete their two date tags with exiftool.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Units and altitudes in metres, and the two rules by which a photo's date is read.
 */
class PhotoDataTest {

	/**
	 * The node for AppPrefs's package, so values put here are the ones the code under test reads.
	 */
	static final Preferences PREFS = Preferences.userNodeForPackage(AppPrefs.class);

	@TempDir
	Path tmp;

	/**
	 * Runs after every test, so a unit or date choice set in one test never reaches the next one
	 * or a later run.
	 */
	@AfterEach
	void clearPrefs() {
		PREFS.remove("ALTITUDE_UNIT");
		PREFS.remove("PREF_USE_ORIGINAL_DATE_TIME_PRIOR");
	}

	@Test
	void unitsConvertAndAltitudesAreKeptInMetres() {
		// 10 ft × 0.3048 = 3.048 m, and the next line turns it back into 10 ft.
		assertEquals(3.048, Units.convert(10, LengthUnit.FEET, LengthUnit.METRES), 1e-9);
		assertEquals(10, Units.convert(3.048, LengthUnit.METRES, LengthUnit.FEET), 1e-9);

		Photo photo = new Photo(new File("p.jpg"));
		// With unit 1, the "100" entered is taken as feet and stored as 100 × 0.3048 = 30.48 m;
		// with unit 0, "12" is kept as it is.
		PREFS.putInt(PreferenceKey.ALTITUDE_UNIT.toString(), 1);
		new AltitudeEdit(photo, "100", LocationSource.MANUAL);
		assertEquals(30.48, Double.parseDouble(photo.getAltitude()), 1e-9);
		PREFS.putInt(PreferenceKey.ALTITUDE_UNIT.toString(), 0);
		new AltitudeEdit(photo, "12", LocationSource.MANUAL);
		assertEquals("12", photo.getAltitude());

		// the edits are undone one by one
		UndoHistory.getInstance().undo();
		// Undoing the second edit brings back 30.48, and undoing the first brings back null, the
		// altitude the new photo had.
		assertEquals(30.48, Double.parseDouble(photo.getAltitude()), 1e-9);
		UndoHistory.getInstance().undo();
		assertNull(photo.getAltitude());
	}

	/** a JPEG with these DateTimeOriginal and CreateDate texts (null leaves the tag out) */
	File photo(String original, String created) throws Exception {
		// nanoTime gives each call its own file name, so two photos made in one test don't
		// overwrite each other.
		File f = tmp.resolve("p" + System.nanoTime() + ".jpg").toFile();
		TripPayloads.writeJpeg(f, new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), new Date());
		// An empty value makes exiftool delete the tag, which is how null leaves it out.
		TaggingRunTest.exiftool("-overwrite_original", "-DateTimeOriginal=" + (original == null ? "" : original),
				"-CreateDate=" + (created == null ? "" : created), f.getPath());
		return f;
	}

	@Test
	void theOriginalDateComesFirst() throws Exception {
		// DateTimeOriginal is 03:04:05 and CreateDate 06:07:08; with the preference unset, the
		// 03:04:05 date is returned.
		File f = photo("2020:01:02 03:04:05", "2020:01:02 06:07:08");
		assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2020:01:02 03:04:05"),
				ExifFileScanner.readOriginalDate(f, null).first);
		assertEquals(Boolean.FALSE, ExifFileScanner.readOriginalDate(f, null).second);
	}

	@Test
	void theDateTimeIsReadWhenNotPreferredOrWithoutOriginal() throws Exception {
		// away from UTC, so that a local date read as GMT would show
		TimeZone zone = TimeZone.getDefault();
		// Restored in the finally block, so a failed assertion doesn't leave the JVM in this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			SimpleDateFormat exif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			// False makes CreateDate (06:07:08) win even though DateTimeOriginal is present.
			PREFS.putBoolean("PREF_USE_ORIGINAL_DATE_TIME_PRIOR", false);
			File f = photo("2020:01:02 03:04:05", "2020:01:02 06:07:08");
			assertEquals(exif.parse("2020:01:02 06:07:08"), ExifFileScanner.readOriginalDate(f, null).first);

			PREFS.remove("PREF_USE_ORIGINAL_DATE_TIME_PRIOR");
			// With no DateTimeOriginal, CreateDate is read even with the preference removed, while
			// ExifReader gives no raw DateTime for this file.
			File created = photo(null, "2021:03:04 05:06:07");
			assertEquals(exif.parse("2021:03:04 05:06:07"), ExifFileScanner.readOriginalDate(created, null).first);
			assertNull(new ExifReader().read(created, null).getRawDateTime());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

}
