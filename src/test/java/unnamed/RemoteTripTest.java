/*
 * Tests that photos of QR records pointing at trips on the trip server or in Dropbox are fetched
 * and decoded by TripDecoder.decodeFiles. Before any test, a separate Java process is started from
 * stubs/TripStandIn.java, serving a temporary trips folder; it is destroyed after all tests. The
 * trip server holds T-7, whose points start at latitude 10, and Dropbox holds
 * Exports/PrivateFormat/ride.trip, starting at -20. Each test builds dated QR photos, runs them
 * through the Listener, which passes each call to QrCodeUtils's listener and records the
 * exception, and checks both the results and the messages.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trips kept on the trip server or in Dropbox, fetched through TripDecoder.decodeFiles from the
 * stand-in (stubs/TripStandIn.java, started here as its own process; surefire's argLine points
 * the JVM at stubs/hosts and the stand-in's truststore).
 */
class RemoteTripTest {

	/**
	 * UTC seconds of the first trip point; the records say they were shown at UTC + 600.
	 */
	static final long UTC = 1700000000L;
	static final long DAY = 86400;

	@TempDir
	static File dir;
	static Process standIn;
	static final ResourceBundle strings = ResourceBundle.getBundle("strings");

	@BeforeAll
	static void startStandIn() throws Exception {
		// The folder passed to the process as its first argument: T-7 at the top, ride.trip under
		// Exports/PrivateFormat.
		File trips = new File(dir, "trips");
		trips.mkdir();
		Files.write(new File(trips, "T-7").toPath(), storedTrip(10.0));
		File exports = new File(trips, "Exports/PrivateFormat");
		exports.mkdirs();
		Files.write(new File(exports, "ride.trip").toPath(), storedTrip(-20.0));
		// The folder of the truststore the JVM is pointed at, passed as the second argument.
		File keys = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
		standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/TripStandIn.java",
				trips.getPath(), keys.getPath()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		StringBuilder seen = new StringBuilder();
		// Reads until the process prints "ready" or its output ends; the lines before are kept for
		// the failure message, and isAlive tells the two cases apart.
		for (String line; (line = out.readLine()) != null && !line.equals("ready");)
			seen.append(line).append('\n');
		assertTrue(standIn.isAlive(), "the stand-in did not start:\n" + seen);
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		// Null when startStandIn failed before the process was started.
		if (standIn != null) {
			standIn.destroy();
			standIn.waitFor();
		}
	}

	/** one complete version-10 segment of four points starting at the latitude */
	static byte[] storedTrip(double latitude) {
		// Four points 0.01° of latitude and 60 s apart, at longitude 2.35 and altitude 0, stored
		// with the option byte, 22-bit positions and no altitudes or steps.
		double[][] records = new double[4][];
		for (int i = 0; i < 4; i++)
			records[i] = new double[] { latitude + i * 0.01, 2.35, 0, UTC + 60 * i };
		return TripPayloads.trip(10, 0b001, 12, null, TripPayloads.points(true, false, false, null, records), 1, UTC + 600)[0];
	}

	/**
	 * A photo of the QR code of a record that points at a trip: code 3 (server: user id, trip id)
	 * or code 2 (Dropbox: the id is the file name, then access key and secret), shown at UTC+600.
	 */
	static DatedFile photo(String name, int code, String id, String first, String second, long cameraSeconds) throws Exception {
		// Version 10 writes code(2) then the options bit, so code 3 gives flags 0b111 and code 2
		// gives 0b101; the trail number is the name's length.
		byte[] segment = TripPayloads.trip(10, code << 1 | 1, name.length(), id, TripPayloads.remote(true, first, second), 1, UTC + 600)[0];
		File f = new File(dir, name);
		Date date = new Date(cameraSeconds * 1000);
		// Seeding with the name's hash places each code differently but the same way on every run.
		TripPayloads.writeJpeg(f, QrImages.photo(segment, 6, 3, name.hashCode()), date);
		return DecodeFilesTest.dated(f, date);
	}

	/** the command-line program's listener (QrCodeUtils), recording each exception too */
	static final class Listener implements FileProgressListener {
		final Vector messages = new Vector();
		final QrCodeUtils program = new QrCodeUtils(messages);
		final List<Exception> errors = new ArrayList<>();

		public boolean onFileProcessed(File processed, Vector processedTrips, double progress, Exception exc) {
			// Null is recorded too, so the list has one entry per call, in call order.
			errors.add(exc);
			return program.onFileProcessed(processed, processedTrips, progress, exc);
		}
	}

	/**
	 * The 5e-5° tolerance covers 22-bit positions, whose step is 180 / 2^22 ≈ 4.3e-5°; the delta
	 * is given in seconds and compared in milliseconds.
	 */
	static void assertFetched(DecodeResult r, double latitude, long delta) {
		GpxTrack track = (GpxTrack) r.tripData;
		assertNotNull(track);
		assertFalse(track.needsFetch());
		assertEquals(4, track.getPoints().size());
		assertEquals(latitude, ((TrackPoint) track.getPoints().firstElement()).getLatitude(), 5e-5);
		assertEquals(delta * 1000, track.getDeltaMillis());
	}

	@Test
	void serverAndDropboxTripsAreFetchedAndDecoded() throws Exception {
		Vector files = new Vector();
		files.add(photo("dropbox.jpg", 2, "ride.trip", "key", "secret", UTC + 600 - DAY));
		files.add(photo("server.jpg", 3, "srv", "42", "T-7", UTC + 900));
		Listener listener = new Listener();
		Vector res = TripDecoder.decodeFiles(files, ProcessingMode.STANDARD, false, false, listener);
		assertEquals(2, res.size());
		// The server photo (camera at UTC + 900) comes first although added second: its delta is
		// 600 − 900 = −300 s, while the Dropbox photo, taken a day before UTC + 600, gets +86400
		// s.
		assertFetched((DecodeResult) res.elementAt(0), 10.0, -300);
		assertFetched((DecodeResult) res.elementAt(1), -20.0, DAY);
		assertNull(listener.errors.get(0));
		assertNull(listener.errors.get(1));
		assertTrue(listener.messages.isEmpty());
	}

	@Test
	void unknownTripsEndInErrors() throws Exception {
		Vector files = new Vector();
		// Neither missing.trip nor T-9 is among the files the process serves, so both downloads
		// fail.
		DatedFile dropbox = photo("nofile.jpg", 2, "missing.trip", "key", "secret", UTC + 600 - DAY);
		DatedFile server = photo("notrip.jpg", 3, "srv", "42", "T-9", UTC + 600);
		files.add(dropbox);
		files.add(server);
		Listener listener = new Listener();
		Vector res = TripDecoder.decodeFiles(files, ProcessingMode.STANDARD, false, false, listener);
		assertEquals(2, res.size());

		DecodeResult r = (DecodeResult) res.elementAt(0);
		// The server photo, with the later camera date, comes first again: its failure shows as a
		// StreamException and ERR_MGE, and the Dropbox one as a DropboxException and ERR_DGE.
		assertInstanceOf(StreamException.class, listener.errors.get(0));
		assertTrue(r.serverDownloadError);
		assertNull(r.tripData);
		assertEquals(MessageFormat.format(strings.getString("ERR_MGE"), server.getFile().toString()), listener.messages.elementAt(0));

		r = (DecodeResult) res.elementAt(1);
		assertInstanceOf(DropboxException.class, listener.errors.get(1));
		assertTrue(r.dropboxDownloadError);
		assertNull(r.tripData);
		assertEquals(MessageFormat.format(strings.getString("ERR_DGE"), dropbox.getFile().toString()), listener.messages.elementAt(1));
	}

}
