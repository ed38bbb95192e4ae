/*
 * Builds a temp folder of JPEGs, each showing one QR segment of a trip and dated after the trip,
 * plus one plain photo. It runs the command-line main on both paths and captures standard output.
 * The output must open with the plain photo's message, and its point lines must give back the
 * coordinates of POINTS in order. A second test checks that running without arguments prints
 * exactly the usage text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line program: a folder of photos holding the QR codes of a trip, and a photo without any.
 */
class CmdLineTest {

	/** 2021-06-01T08:00:00Z */
	static final long T0 = 1622534400L;
	/** latitude, longitude, altitude, UTC seconds */
	static final double[][] POINTS = { { 45.0, 6.0, 1000, T0 }, { 45.01, 6.02, 1100, T0 + 600 },
			{ -33.9, 151.2, 0, T0 + 1200 } };

	@TempDir
	File dir;

	/**
	 * Swaps System.out for a UTF-8 buffer and restores it in the finally block, even if main
	 * throws.
	 */
	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			LorvalinCmdLine.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void photosOfTheQrCodesPrintTheTripAndAPhotoWithoutOnePrintsItsMessage() throws Exception {
		// The trip ends at T0 + 1800, after the last point at T0 + 1200.
		byte[][] segments = TripPayloads.trip(10, 0b001, 5, null,
				TripPayloads.points(true, true, false, new int[][] { { 0, 120 } }, POINTS), 2, T0 + 1800);
		File qrs = new File(dir, "qrs");
		qrs.mkdir();
		for (int i = 0; i < segments.length; i++)
			TripPayloads.writeJpeg(new File(qrs, "qr" + i + ".jpg"), QrImages.photo(segments[i], 6, 4, i), new Date((T0 + 1800 + i) * 1000));
		File plain = new File(dir, "plain.jpg");
		TripPayloads.writeJpeg(plain, new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), new Date(T0 * 1000));

		String out = run(qrs.getPath(), plain.getPath());
		String noQr = MessageFormat.format(ResourceBundle.getBundle("strings").getString("ERR_WFQ"), plain.toString());
		// The message for the plain photo must be the very first line.
		assertTrue(out.startsWith(noQr + System.lineSeparator()), out);
		// a point line is its date, then the longitude and the latitude
		List<double[]> points = new ArrayList<>();
		// \R splits on any line break. The last token of a point line is the latitude and the one
		// before it the longitude, so index 0 holds the latitude, matching POINTS.
		for (String line : out.split("\\R")) {
			String[] t = line.split(" ");
			// Lines of more than three tokens whose ending does not parse as numbers are messages
			// and are skipped.
			if (t.length > 3)
				try {
					points.add(new double[] { Double.parseDouble(t[t.length - 1]), Double.parseDouble(t[t.length - 2]) });
				} catch (NumberFormatException e) {
					// a message
				}
		}
		assertEquals(POINTS.length, points.size(), out);
		for (int i = 0; i < POINTS.length; i++) {
			// Coordinates are compared to within 1e-5 degrees.
			assertEquals(POINTS[i][0], points.get(i)[0], 1e-5);
			assertEquals(POINTS[i][1], points.get(i)[1], 1e-5);
		}
	}

	@Test
	void noArgumentPrintsTheUsage() {
		// The usage text and one line separator must make up the whole output.
		assertEquals(ResourceBundle.getBundle("strings").getString("cmdUsage") + System.lineSeparator(), run());
	}

}
