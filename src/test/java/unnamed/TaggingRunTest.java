/*
 * Runs the tagging job the way the Go button starts it: a TaggingJob window is built on the Swing
 * thread and shown, its worker thread is joined, the report is read and the window disposed.
 * folder() fills a temporary folder with JPEGs whose camera dates are 1 h 57 min later than UTC,
 * and with the QR photo of a version 10 trip over POINTS that carries a +120 min time-shift step
 * from its first point. The tags written are read back with exiftool and checked against positions
 * interpolated from POINTS. The tests cover sorting into subfolders named from
 * TripRunner.messages, tagging in place, XMP sidecars, a stop during the run and a folder with no
 * trip.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tagging run as the Go button starts it: a TaggingJob on a folder of photos and the QR photo
 * of a trip, results read back with ExifTool.
 */
class TaggingRunTest {

	/** 2021-06-01T08:00:00Z, the first point of the trip */
	static final long T0 = 1622534400L;
	/** camera time + DELTA = UTC: the camera is 1 h 57 min ahead */
	static final long DELTA = -7020000L;
	/** latitude, longitude, altitude, UTC seconds; the time shift is +120 min */
	static final double[][] POINTS = { { 45.0, 6.0, 1000, T0 }, { 45.01, 6.02, 1100, T0 + 600 },
			{ 45.02, 6.02, 1200, T0 + 1200 }, { 45.03, 6.04, 1200, T0 + 1800 } };

	@TempDir
	Path tmp;

	/**
	 * Subtracting the negative DELTA puts the camera date 7020 s (1 h 57 min) after the UTC time.
	 */
	static Date camera(long utcSeconds) {
		return new Date(utcSeconds * 1000 - DELTA);
	}

	static BufferedImage plain() {
		return new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
	}

	/** a.jpg in the trip, with the QR photo taken at its end; with all, the other cases too */
	File folder(String name, boolean qr, boolean all) throws Exception {
		// a.jpg is at T0 + 300, halfway through the 600 s from point 0 to point 1, hence f = 0.5.
		File in = Files.createDirectory(tmp.resolve(name)).toFile();
		TripPayloads.writeJpeg(new File(in, "a.jpg"), plain(), camera(T0 + 300));
		if (qr) {
			// Flags 1, trail 5, precise positions with altitudes, and one step {0, 120} shifting
			// times by 120 minutes from the first point; the segment's time T0 + 1800 is that of
			// the last point.
			byte[] segment = TripPayloads.trip(10, 1, 5, null,
					TripPayloads.points(true, true, true, new int[][] { { 0, 120 } }, POINTS), 1, T0 + 1800)[0];
			TripPayloads.writeJpeg(new File(in, "qr.jpg"), QrImages.photo(segment, 6, 12, 1), camera(T0 + 1800));
		}
		if (all) {
			// b.jpg falls halfway between points 2 and 3, early.jpg an hour before the trip and
			// gps.jpg gets a position of its own (10, 10); scan.bmp and nodate.jpg, written by
			// ImageIO alone, have no EXIF date.
			TripPayloads.writeJpeg(new File(in, "b.jpg"), plain(), camera(T0 + 1500));
			TripPayloads.writeJpeg(new File(in, "early.jpg"), plain(), camera(T0 - 3600));
			TripPayloads.writeJpeg(new File(in, "gps.jpg"), plain(), camera(T0 + 900));
			exiftool("-overwrite_original", "-GPSLatitude=10", "-GPSLatitudeRef=N", "-GPSLongitude=10",
					"-GPSLongitudeRef=E", new File(in, "gps.jpg").getPath());
			ImageIO.write(plain(), "bmp", new File(in, "scan.bmp"));
			ImageIO.write(plain(), "jpg", new File(in, "nodate.jpg"));
		}
		return in;
	}

	static String exiftool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "exiftool";
		System.arraycopy(args, 0, command, 1, args.length);
		// Standard error is merged into the output, which is read to its end before waitFor, so
		// exiftool can't block on a full pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	static Map<String, String> tags(File f) throws Exception {
		Map<String, String> tags = new HashMap<>();
		// -n gives plain numbers and -S short "Tag: value" lines, each split at its first ": ".
		for (String line : exiftool("-n", "-S", "-GPSLatitude", "-GPSLongitude", "-GPSAltitude", "-DateTimeOriginal",
				f.getPath()).split("\n"))
			if (line.contains(": "))
				tags.put(line.substring(0, line.indexOf(": ")), line.substring(line.indexOf(": ") + 2).trim());
		return tags;
	}

	/** checks the position and date written for a photo taken at UTC seconds t, with f between points i and i+1 */
	static void assertTagged(Map<String, String> tags, int i, double f, String date) {
		// Linear interpolation between points i and i + 1: for a.jpg, 45.0 + 0.5 × 0.01 = 45.005
		// and 6.0 + 0.5 × 0.02 = 6.01.
		assertEquals(POINTS[i][0] + f * (POINTS[i + 1][0] - POINTS[i][0]), Double.parseDouble(tags.get("GPSLatitude")), 3e-5);
		assertEquals(POINTS[i][1] + f * (POINTS[i + 1][1] - POINTS[i][1]), Double.parseDouble(tags.get("GPSLongitude")), 3e-5);
		assertEquals(date, tags.get("DateTimeOriginal"));
	}

	static TaggingJob start(File src, File dst, boolean xmp) throws Exception {
		TaggingJob[] job = new TaggingJob[1];
		SwingUtilities.invokeAndWait(() -> job[0] = new TaggingJob(null, src, dst, null, false, true, true, true, true,
				false, false, 1, false, true, false, true, true, true, xmp, xmp, "*"));
		SwingUtilities.invokeLater(() -> job[0].setVisible(true));
		// Waits until the window has started the worker, since joining a thread that was never
		// started returns at once.
		while (job[0].worker.getState() == Thread.State.NEW)
			Thread.sleep(10);
		return job[0];
	}

	/** waits for the end of the run, closes the window and gives the report */
	static String report(TaggingJob job) throws Exception {
		// Three minutes at most, after which the worker must have ended or the test fails.
		job.worker.join(180000);
		assertFalse(job.worker.isAlive());
		String[] text = new String[1];
		// The report is read and the window disposed on the Swing thread.
		SwingUtilities.invokeAndWait(() -> {
			text[0] = job.reportArea.getText();
			job.dispose();
		});
		return text[0];
	}

	static String message(String key, Object... args) {
		return MessageFormat.format(TripRunner.messages.getString(key), args);
	}

	static File sub(File dst, String key, String name) {
		return new File(new File(dst, TripRunner.messages.getString(key)), name);
	}

	@Test
	void twoFolderRunSortsTagsAndReports() throws Exception {
		File in = folder("in", true, true);
		File out = Files.createDirectory(tmp.resolve("out")).toFile();
		byte[] original = Files.readAllBytes(new File(in, "a.jpg").toPath());

		String report = report(start(in, out, false));

		// 08:05 UTC plus the trip's 120-minute shift gives 10:05; b.jpg at 08:25 gives 10:25.
		assertTagged(tags(sub(out, "TAGGED", "a.jpg")), 0, 0.5, "2021:06:01 10:05:00");
		assertTagged(tags(sub(out, "TAGGED", "b.jpg")), 2, 0.5, "2021:06:01 10:25:00");
		// Halfway between 1000 m and 1100 m gives 1050 m.
		assertEquals(1050, Double.parseDouble(tags(sub(out, "TAGGED", "a.jpg")).get("GPSAltitude")), 1);
		assertTrue(sub(out, "TAGGED", "qr.jpg").isFile());
		// gps.jpg keeps its own latitude of 10 rather than one from the trip.
		assertEquals("10", tags(sub(out, "ALREADY_TAGGED", "gps.jpg")).get("GPSLatitude"));
		assertTrue(sub(out, "NOT_IN_TIMEFRAME", "early.jpg").isFile());
		assertTrue(sub(out, "NOT_IN_TIMEFRAME", "nodate.jpg").isFile());
		assertTrue(sub(out, "NOT_SUPPORTED", "scan.bmp").isFile());
		assertTrue(sub(out, "QRCODES", "qr.jpg").isFile());
		assertFalse(sub(out, "TAGGED", "early.jpg").exists());
		File[] gpx = out.listFiles((d, n) -> n.endsWith(".gpx"));
		assertEquals(1, gpx.length);
		// The GPX file written next to the folders carries point 1's altitude of 1100.
		assertTrue(Files.readString(gpx[0].toPath()).contains("<ele>1100.0</ele>"));
		// The source photo is byte for byte unchanged and no subfolder is made in the source
		// folder.
		assertArrayEquals(original, Files.readAllBytes(new File(in, "a.jpg").toPath()));
		assertFalse(new File(in, "TAGGED").exists());

		assertTrue(report.contains(message("ERR_NTS", "nodate.jpg")), report);
		assertTrue(report.contains(message("RPT_TRIPS", 1)), report);
		// Three photos are tagged (a, b and qr), and two are outside the timeframe (early and
		// nodate).
		assertTrue(report.contains(message("RPT_TAGGED", 3)), report);
		assertTrue(report.contains(message("RPT_ALREADY", 1)), report);
		assertTrue(report.contains(message("RPT_UNSUPPORTED", 1)), report);
		assertTrue(report.contains(message("RPT_OUTSIDE", 2)), report);
	}

	@Test
	void directTaggingWritesThePhotosInPlace() throws Exception {
		File in = folder("in", true, false);

		// Source and destination are the same folder, so the photos are written in place, with no
		// TAGGED folder and no GPX file.
		report(start(in, in, false));

		assertTagged(tags(new File(in, "a.jpg")), 0, 0.5, "2021:06:01 10:05:00");
		assertFalse(new File(in, TripRunner.messages.getString("TAGGED")).exists());
		assertEquals(0, in.listFiles((d, n) -> n.endsWith(".gpx")).length);
	}

	@Test
	void xmpOptionsWriteSidecarsAndCopyThePhotos() throws Exception {
		File in = folder("in", true, false);
		File out = Files.createDirectory(tmp.resolve("out")).toFile();

		// With both XMP options on, the tags go to a.xmp in TAGGED and a.jpg is copied there
		// unchanged; no sidecar is written in the source folder.
		report(start(in, out, true));

		assertTagged(tags(sub(out, "TAGGED", "a.xmp")), 0, 0.5, "2021:06:01 10:05:00");
		assertArrayEquals(Files.readAllBytes(new File(in, "a.jpg").toPath()),
				Files.readAllBytes(sub(out, "TAGGED", "a.jpg").toPath()));
		assertFalse(new File(in, "a.xmp").exists());
	}

	@Test
	void stopEndsTheRunBeforeItIsThrough() throws Exception {
		File in = folder("in", true, true);
		File out = Files.createDirectory(tmp.resolve("out")).toFile();

		TaggingJob job = start(in, out, false);
		String tagging = TripRunner.messages.getString("phaseTagging");
		// Polls until the phase label shows the tagging phase or the worker ends, then clicks Stop
		// on the Swing thread.
		while (job.worker.isAlive() && !tagging.equals(job.phaseLabel.getText()))
			Thread.sleep(1);
		SwingUtilities.invokeAndWait(() -> job.stopButton.doClick());
		String report = report(job);

		// the photos are tagged from the newest: the dateless ones come last
		assertTrue(report.contains(TripRunner.messages.getString("phaseStopped")), report);
		// qr.jpg was tagged before the stop, while nodate.jpg was never reached.
		assertTrue(sub(out, "TAGGED", "qr.jpg").exists());
		assertFalse(sub(out, "NOT_IN_TIMEFRAME", "nodate.jpg").exists());
	}

	@Test
	void aFolderWithoutQrPhotoEndsWithNoTrip() throws Exception {
		File in = folder("in", false, false);
		File out = Files.createDirectory(tmp.resolve("out")).toFile();

		String report = report(start(in, out, false));

		// Without a QR photo there is no trip: the report says ERR_NOTRIP and nothing is written
		// to the destination.
		assertTrue(report.contains(TripRunner.messages.getString("ERR_NOTRIP")), report);
		assertEquals(0, out.list().length);
	}

}
