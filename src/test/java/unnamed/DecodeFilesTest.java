/*
 * Before all tests, four JPEGs are written to a shared temp folder, dated by a camera clock two
 * hours ahead of UTC. The first two show plain scenes: one an hour before the trip and one inside
 * it. The last two show the trip's two QR segments, ten minutes after its start. Each test hands
 * the files, oldest first, to decodeFiles in one mode and checks the decoded trip together with
 * the order and errors of the listener calls, which arrive newest first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * TripDecoder.decodeFiles over JPEG photos with EXIF dates, the last two showing the QR codes of
 * one version-10 trip.
 */
class DecodeFilesTest {

	/**
	 * The trip starts at UTC seconds; SHOWN is when the codes were photographed.
	 */
	static final long UTC = 1700000000L;
	/** the camera clock is two hours ahead of UTC */
	static final long CAMERA = 7200;
	static final long SHOWN = UTC + 600;

	@TempDir
	static File dir;
	static File[] photos = new File[4];
	static Date[] dates = new Date[4];

	/** Records every call of the listener. */
	static final class Recorder implements FileProgressListener {
		/**
		 * Each call adds one entry to both lists, with null in errors when the file had no error;
		 * returning true lets the run go on.
		 */
		final List<File> files = new ArrayList<>();
		final List<Exception> errors = new ArrayList<>();

		public boolean onFileProcessed(File processed, Vector processedTrips, double progress, Exception exc) {
			files.add(processed);
			errors.add(exc);
			return true;
		}
	}

	/**
	 * A null date here leaves the decoder to read the photo's date itself.
	 */
	static DatedFile dated(File f, Date d) {
		return new DatedFile() {
			public File getFile() {
				return f;
			}

			public Date getDate() {
				return d;
			}
		};
	}

	@BeforeAll
	static void photos() throws Exception {
		byte[] payload = TripPayloads.points(true, false, true, null, TripSequenceTest.RECORDS);
		byte[][] segments = TripPayloads.trip(10, 0b001, 300, null, payload, 2, SHOWN);
		// before the trip, inside it (camera time), then the two codes shown after it
		long[] camera = { UTC - 3600 + CAMERA, UTC + 60 + CAMERA, SHOWN + CAMERA - 30, SHOWN + CAMERA };
		for (int i = 0; i < 4; i++) {
			photos[i] = new File(dir, "p" + i + ".jpg");
			dates[i] = new Date(camera[i] * 1000);
			// Photos 2 and 3 show segments 0 and 1.
			BufferedImage img = i >= 2 ? QrImages.photo(segments[i - 2], 6, 4 * i, i) : scene(i);
			TripPayloads.writeJpeg(photos[i], img, dates[i]);
		}
	}

	/** a photo without a code */
	static BufferedImage scene(int seed) {
		BufferedImage img = new BufferedImage(QrImages.WIDTH, QrImages.HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The background colour changes with the seed, so the two scenes differ.
		g.setColor(new Color(90 + 40 * seed, 120, 150));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(40, 70, 30));
		g.fillOval(200, 250, 500, 300);
		g.dispose();
		return img;
	}

	static Vector run(ProcessingMode mode, boolean withDates, Recorder listener) {
		Vector files = new Vector();
		for (int i = 0; i < 4; i++)
			files.add(dated(photos[i], withDates ? dates[i] : null));
		// The two false flags are those TripRunner fills from !fastMode and tryReadXmp.
		return TripDecoder.decodeFiles(files, mode, false, false, listener);
	}

	@Test
	void standardModeDecodesTheTripAndSkipsPhotosInside() throws Exception {
		Recorder listener = new Recorder();
		Vector res = run(ProcessingMode.STANDARD, true, listener);
		assertEquals(1, res.size());
		DecodeResult r = (DecodeResult) res.firstElement();
		// The trip lists its QR photos newest first.
		assertEquals(Arrays.asList(photos[3], photos[2]), r.files);
		GpxTrack track = (GpxTrack) r.tripData;
		assertEquals(4, track.getPoints().size());
		// A delta of -7200000 ms brings the two-hour-fast camera clock back to UTC.
		assertEquals(-CAMERA * 1000, track.getDeltaMillis());

		assertEquals(Arrays.asList(photos[3], photos[2], photos[1], photos[0]), listener.files);
		assertNull(listener.errors.get(0));
		assertNull(listener.errors.get(1));
		// p1 falls inside the decoded trip and is rejected with DuplicateTimeframeError; p0 holds
		// no code and fails with QrDecodeException.
		assertInstanceOf(DuplicateTimeframeError.class, listener.errors.get(2));
		assertInstanceOf(QrDecodeException.class, listener.errors.get(3));

		// the trip as GPX: well-formed, with its points and altitudes
		Document gpx = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(track.toGpx(true).getBytes(StandardCharsets.UTF_8)));
		NodeList points = gpx.getElementsByTagName("trkpt");
		assertEquals(4, points.getLength());
		for (int i = 0; i < 4; i++) {
			org.w3c.dom.Element p = (org.w3c.dom.Element) points.item(i);
			assertEquals(TripSequenceTest.RECORDS[i][0], Double.parseDouble(p.getAttribute("lat")), 5e-5);
			assertEquals(TripSequenceTest.RECORDS[i][1], Double.parseDouble(p.getAttribute("lon")), 5e-5);
			assertEquals(TripSequenceTest.RECORDS[i][2], Double.parseDouble(p.getElementsByTagName("ele").item(0).getTextContent()));
		}
		// a track without points is exported too, named without a start time
		assertTrue(new GpxTrack(new Vector(), false, 0, 1).toGpx(false).contains("<name>lorvalin trip started at: </name>"));
	}

	@Test
	void chosenModeReadsTheDatesItself() {
		Recorder listener = new Recorder();
		Vector res = run(ProcessingMode.CHOSEN, false, listener);
		GpxTrack track = (GpxTrack) ((DecodeResult) res.firstElement()).tripData;
		// Reading the dates from the photos gives the same delta.
		assertEquals(-CAMERA * 1000, track.getDeltaMillis());
		assertEquals(4, listener.files.size());
		// In this mode the third call, for p1, fails to decode instead of being rejected as inside
		// the trip.
		assertInstanceOf(QrDecodeException.class, listener.errors.get(2));
	}

	@Test
	void atTheEndStopsAtTheFirstErrorAfterADecodedTrip() {
		Recorder listener = new Recorder();
		Vector res = run(ProcessingMode.AT_THE_END, true, listener);
		assertTrue(TripDecoder.hasDecoded(res));
		// After the decoded trip, the error on p1 ends the run, so p0 is never reported.
		assertEquals(Arrays.asList(photos[3], photos[2], photos[1]), listener.files);
		assertInstanceOf(QrDecodeException.class, listener.errors.get(2));
	}

}
