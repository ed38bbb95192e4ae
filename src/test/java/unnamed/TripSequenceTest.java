/*
 * Tests that TripSequence takes a trip's segments in any order through matchesTrip and addSegment,
 * answers needMoreData until the last one gives initComplete, and then rebuilds the points with
 * buildTrip or buildSequence. Each test builds segments with TripPayloads, feeds them in a chosen
 * order through add, and compares the result with RECORDS or with expected positions and times.
 * Corrupted, repeated, foreign and unsupported segments are checked for the ParseResult or
 * exception each one yields.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * TripSequence: segments checked, joined and built into a trip.
 */
class TripSequenceTest {

	/**
	 * Base time in seconds; each record time is an offset from it, multiplied by 1000 wherever a
	 * Date is compared.
	 */
	static final long UTC = 1700000000L;
	/** latitude, longitude, altitude, UTC seconds */
	static final double[][] RECORDS = { { 48.85, 2.35, 35, UTC }, { 48.86, 2.36, -12, UTC + 60 }, { 48.87, 2.37, 1200, UTC + 120 },
			{ -33.9, 151.2, 0, UTC + 180 } };

	/**
	 * Feeds the segments at the given indexes in that order, checking each with matchesTrip first.
	 * It returns one ParseResult per fed segment, so order 2, 0, 1 puts segment 2's result first.
	 */
	private static ParseResult[] add(TripSequence ts, byte[][] segments, int... order) throws Exception {
		ParseResult[] res = new ParseResult[order.length];
		for (int i = 0; i < order.length; i++) {
			assertTrue(ts.matchesTrip(segments[order[i]]));
			res[i] = ts.addSegment(segments[order[i]]);
		}
		return res;
	}

	/**
	 * Compares each point with the RECORDS row at the same index: position within the tolerance,
	 * elevation only when altitudes were encoded (null otherwise), timestamp in exact
	 * milliseconds, and the time shift in seconds given for that point.
	 */
	private static void assertPoints(Vector points, double tolerance, boolean altitudes, int... shifts) {
		assertEquals(RECORDS.length, points.size());
		for (int i = 0; i < RECORDS.length; i++) {
			TrackPoint p = (TrackPoint) points.elementAt(i);
			assertEquals(RECORDS[i][0], p.getLatitude(), tolerance);
			assertEquals(RECORDS[i][1], p.getLongitude(), tolerance);
			assertEquals(altitudes ? Double.valueOf(RECORDS[i][2]) : null, p.getElevation());
			assertEquals((long) RECORDS[i][3] * 1000, p.getTimestamp().getTime());
			assertEquals(shifts[i], p.getTimeShift());
		}
	}

	@Test
	void versionTenTripInSegmentsOutOfOrder() throws Exception {
		// code 0, options: precise, altitudes, time shift of 60 minutes up to point 1, then 120
		byte[] payload = TripPayloads.points(true, true, true, new int[][] { { 0, 60 }, { 1, 120 } }, RECORDS);
		// Trip 77 in version 10 with option bits 0b001, cut into three segments.
		byte[][] segments = TripPayloads.trip(10, 0b001, 77, null, payload, 3, UTC + 600);
		TripSequence ts = new TripSequence();
		// a misread first code stores nothing: the options flag still comes from the first good one
		byte[] broken = segments[2].clone();
		// Flipping one bit makes the checksum fail, and the later needMoreData for segment 2 shows
		// the rejected copy left no state behind.
		broken[3] ^= 0x10;
		assertThrows(ChecksumException.class, () -> ts.addSegment(broken));
		assertArrayEquals(new ParseResult[] { ParseResult.needMoreData, ParseResult.needMoreData, ParseResult.initComplete },
				add(ts, segments, 2, 0, 1));
		ts.startDate = new Date((UTC + 7800) * 1000);
		GpxTrack track = ts.buildTrip();
		assertFalse(track.needsFetch());
		// The shifts in minutes become seconds: 60 covers points 0 and 1, and the 120 step given
		// at index 1 applies from point 2, hence 3600, 3600, 7200, 7200.
		assertPoints(track.getPoints(), 3e-6, true, 3600, 3600, 7200, 7200);
		assertEquals(new Date((UTC + 180) * 1000), track.getEndDate());
		assertEquals(-7200 * 1000L, track.getDeltaMillis());
	}

	@Test
	void versionSixTripWithTimeShiftReset() throws Exception {
		// header time-shift bit; a 1023 step drops the steps before it and ignores those after
		byte[] payload = TripPayloads.points(false, false, false, new int[][] { { 0, 30 }, { 1, 1023 }, { 1, 45 } }, RECORDS);
		byte[][] segments = TripPayloads.trip(6, 0b100, 5, null, payload, 2, UTC + 600);
		TripSequence ts = new TripSequence();
		assertArrayEquals(new ParseResult[] { ParseResult.needMoreData, ParseResult.initComplete }, add(ts, segments, 1, 0));
		GpxTrack track = ts.buildTrip();
		// The 1023 step gives 1023 × 60 = 61380 s on every point, the 30 before it dropped and the
		// 45 after it ignored; 5e-5 is the looser non-precise tolerance.
		assertPoints(track.getPoints(), 5e-5, false, 61380, 61380, 61380, 61380);
		// With no startDate set, the delta equals the UTC + 600 time passed to trip, in
		// milliseconds.
		assertEquals((UTC + 600) * 1000, track.getDeltaMillis());
	}

	@Test
	void versionThreeSequenceWithAbsoluteAndRelativeMoves() throws Exception {
		long top = TripPayloads.SEQUENCE_BASE + 1000;
		// Degrees per metre on a sphere of radius 6 371 000 m, so an offset of n metres is n *
		// deg.
		double deg = 180 / Math.PI / 6.371E06;
		TripPayloads.Bits body = new TripPayloads.Bits().put(60, 12) // 60 s a master step
				.put(7, 3).put(TripPayloads.lat23(48.85), 23).put(TripPayloads.lon23(2.35), 23) // at 1000
				.put(6, 3).put(2, 11) // cell 2 of a 40 m grid: 20 m and 34.6 m from the point before, at 1060
				.put(1, 3).put(5, 19) // a step alert of 5 steps
				.put(7, 3).put(TripPayloads.lat23(10), 23).put(TripPayloads.lon23(20), 23) // at 1060 + 60 + 240 + 60
				.put(0, 3)
				.put(7, 3).put(TripPayloads.lat23(-10), 23).put(TripPayloads.lon23(-20), 23).put(1500, 25)
				.put(6, 3).put(1, 11).put(1600, 25) // cell 1: 40 m from the other point before
				.put(0, 3).put(5000, 25);
		byte[][] segments = TripPayloads.sequence(3, top, body.toBytes(), 2);
		TripSequence ts = new TripSequence();
		assertArrayEquals(new ParseResult[] { ParseResult.needMoreData, ParseResult.initComplete }, add(ts, segments, 1, 0));
		ts.startDate = new Date((TripPayloads.SEQUENCE_BASE + 4000) * 1000);
		SequenceTrip trip = ts.buildSequence();
		// East offsets use the same deg factor as north ones, with no latitude correction; the
		// closing 0 code with 5000 adds no point.
		double[][] expected = { { 48.85, 2.35, 1000 }, { 48.85 + 20 * deg, 2.35 + 20 * Math.sqrt(3) * deg, 1060 }, { 10, 20, 1420 },
				{ -10, -20, 1500 }, { -10 + 40 * deg, -20, 1600 } };
		Vector points = trip.getPoints();
		assertEquals(expected.length, points.size());
		for (int i = 0; i < expected.length; i++) {
			TrackPoint p = (TrackPoint) points.elementAt(i);
			assertEquals(expected[i][0], p.getLatitude(), 5e-5, "latitude " + i);
			assertEquals(expected[i][1], p.getLongitude(), 5e-5, "longitude " + i);
			assertEquals((TripPayloads.SEQUENCE_BASE + (long) expected[i][2]) * 1000, p.getTimestamp().getTime());
		}
		// 1 000 000 ms matches the 1000 s by which top lies past SEQUENCE_BASE.
		assertEquals(1000 * 1000L, trip.getDeltaMillis());
	}

	@Test
	void segmentRules() throws Exception {
		byte[] payload = TripPayloads.points(true, false, false, null, RECORDS);
		byte[][] segments = TripPayloads.trip(10, 0b001, 77, null, payload, 2, UTC);
		TripSequence ts = new TripSequence();
		assertTrue(ts.matchesTrip(segments[0]), "a trip without segments takes any");
		assertEquals(ParseResult.needMoreData, ts.addSegment(segments[0]));
		// The same segment a second time is reported as redundantData.
		assertEquals(ParseResult.redundantData, ts.addSegment(segments[0]));
		// Index 0 of trip 77 again but with different bytes, which conflicts with the stored
		// segment.
		byte[] other = TripPayloads.segment(10, 0b001, 0, 2, 77, null, new byte[] { 1, 2, 3 }, UTC);
		assertEquals(ParseResult.invalidData, ts.addSegment(other));
		// Trip 78 is not the trip begun with 77, so it is neither matched nor taken.
		byte[] otherTrip = TripPayloads.segment(10, 0b001, 1, 2, 78, null, new byte[] { 1, 2, 3 }, UTC);
		assertFalse(ts.matchesTrip(otherTrip));
		assertEquals(ParseResult.otherTripData, ts.addSegment(otherTrip));
		byte[] broken = segments[1].clone();
		broken[3] ^= 0x10;
		assertThrows(ChecksumException.class, () -> ts.addSegment(broken));
		// The good copy of segment 1 still completes the trip after its corrupted copy was
		// refused.
		assertEquals(ParseResult.initComplete, ts.addSegment(segments[1]));

		// Each of these uses a new TripSequence, so the outcome depends only on the version and
		// feature bits.
		byte[] v11 = TripPayloads.segment(11, 0, 0, 1, 1, null, new byte[] { 1 }, UTC);
		assertThrows(UnsupportedVersionException.class, () -> new TripSequence().addSegment(v11));
		byte[] permanentV8 = TripPayloads.segment(8, 0b010, 0, 1, 1, null, new byte[] { 1 }, UTC);
		assertThrows(InvalidFeatureException.class, () -> new TripSequence().addSegment(permanentV8));
		byte[] feature2V7 = TripPayloads.segment(7, 0b001, 0, 1, 1, null, new byte[] { 1 }, UTC);
		assertThrows(InvalidFeatureException.class, () -> new TripSequence().addSegment(feature2V7));
		// Bit 0b001 in version 6 throws AndroidTestException rather than the
		// InvalidFeatureException version 7 gives.
		byte[] feature2V6 = TripPayloads.segment(6, 0b001, 0, 1, 1, null, new byte[] { 1 }, UTC);
		assertThrows(AndroidTestException.class, () -> new TripSequence().addSegment(feature2V6));
	}

}
