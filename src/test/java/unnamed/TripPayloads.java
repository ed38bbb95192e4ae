package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Test helper: builds trip payloads and segments in the layouts TripSequence reads (bits MSB first,
 * zlib, crc16 low byte first), and writes JPEG photos with an EXIF date.
 */
final class TripPayloads {

	/** seconds of the base date of the 25-bit sequence dates, 2009-06-30T22:00:01Z */
	static final long SEQUENCE_BASE = 1246399201L;

	private TripPayloads() {
	}

	/** A bit writer, most significant bit first. */
	static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int current, count;

		/**
		 * Writes the low bits of value, highest first; higher bits are dropped, so put(9, 3)
		 * writes 001. Whole bytes go to out and the rest waits in current.
		 */
		Bits put(long value, int bits) {
			for (int i = bits - 1; i >= 0; i--) {
				current = (current << 1) | (int) ((value >>> i) & 1);
				if (++count == 8) {
					out.write(current);
					current = count = 0;
				}
			}
			return this;
		}

		Bits bit(boolean b) {
			return put(b ? 1 : 0, 1);
		}

		/** an 8-bit length, then the UTF-8 bytes */
		Bits string(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			// s must encode to at most 255 bytes, because only the low 8 bits of the length are
			// kept.
			put(b.length, 8);
			return bytes(b);
		}

		Bits bytes(byte[] b) {
			for (byte x : b)
				put(x & 0xFF, 8);
			return this;
		}

		/** the bits written, the last byte padded with zeros */
		byte[] toBytes() {
			ByteArrayOutputStream copy = new ByteArrayOutputStream();
			byte[] done = out.toByteArray();
			copy.write(done, 0, done.length);
			// Pending bits are padded on the right, so 101 gives 0xA0. The state is left as it is,
			// so more bits can still follow.
			if (count > 0)
				copy.write(current << (8 - count));
			return copy.toByteArray();
		}
	}

	/** the bytes followed by their QrCodeUtils.crc16, low byte first */
	static byte[] withCrc(byte[] body) {
		int crc = QrCodeUtils.crc16(body);
		byte[] out = Arrays.copyOf(body, body.length + 2);
		out[body.length] = (byte) crc;
		out[body.length + 1] = (byte) (crc >> 8);
		return out;
	}

	static byte[] zlib(byte[] data) {
		Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
		d.setInput(data);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}

	/** the raw 23-bit latitude and longitude of the sequence positions */
	static long lat23(double lat) {
		// Maps -90..90 onto 0..2^23, so latitude 0 gives 4194304. 90 itself would not fit in 23
		// bits.
		return Math.round((lat + 90) / 180 * (1 << 23));
	}

	static long lon23(double lon) {
		return Math.round((lon + 180) / 360 * (1 << 23));
	}

	/**
	 * A version 1 to 3 sequence cut into segments: ver(4), index(5), count-1(6), firstTop(25), a
	 * slice of the body bytes, and from version 2 on the crc16.
	 */
	static byte[][] sequence(int version, long firstTopSeconds, byte[] body, int count) {
		byte[][] segments = new byte[count][];
		for (int i = 0; i < count; i++) {
			byte[] slice = slice(body, i, count);
			// The header is 4+5+6+25 = 40 bits, so each slice starts on a byte. Index must stay
			// below 32, and firstTopSeconds must lie within 2^25 s after SEQUENCE_BASE.
			Bits b = new Bits().put(version, 4).put(i, 5).put(count - 1, 6).put(firstTopSeconds - SEQUENCE_BASE, 25).bytes(slice);
			segments[i] = version >= 2 ? withCrc(b.toBytes()) : b.toBytes();
		}
		return segments;
	}

	/**
	 * One segment of a version 4 to 10 trip. The flags are written between the version and the
	 * last bit: for versions 6-7 timeShift, dropbox, feature2; 8-9 dropbox, permanent, options;
	 * 10 code(2), options; versions 4-5 have none and write index(5) and count-1(6) instead.
	 * Then the trail identifier, the id when not null, the chunk, and on the last segment the UTC
	 * seconds (32 bits), then the crc16.
	 */
	static byte[] segment(int version, int flags, int index, int count, int trail, String id, byte[] chunk, long utcSeconds) {
		boolean last = index == count - 1;
		Bits b = new Bits().put(version, 4);
		if (version >= 6)
			b.put(flags, 3).bit(last).put(index, 7);
		else
			b.put(index, 5).put(count - 1, 6);
		// Both headers reach 24 bits here (4+3+1+7+9 or 4+5+6+9), so the id and the chunk start on
		// a byte.
		b.put(trail, 9);
		if (id != null)
			b.string(id);
		b.bytes(chunk);
		if (last)
			b.put(utcSeconds, 32);
		return withCrc(b.toBytes());
	}

	/** the payload compressed and cut into count segments, as segment() writes them */
	static byte[][] trip(int version, int flags, int trail, String id, byte[] payload, int count, long utcSeconds) {
		byte[] z = zlib(payload);
		byte[][] segments = new byte[count][];
		for (int i = 0; i < count; i++)
			segments[i] = segment(version, flags, i, count, trail, id, slice(z, i, count), utcSeconds);
		return segments;
	}

	/**
	 * The payload of a version 4 to 10 trip with points: the option byte (when optionByte),
	 * the time-shift steps {index step, minutes} (when steps is not null), then the records
	 * {latitude, longitude, altitude, UTC seconds} column by column: times, positions (22 or 26
	 * bits each, padded to bytes), altitudes (when altitudes).
	 */
	static byte[] points(boolean optionByte, boolean precise, boolean altitudes, int[][] steps, double[][] records) {
		Bits b = new Bits();
		if (optionByte)
			b.put(0, 4).bit(precise).bit(steps != null).bit(altitudes).bit(false);
		// Each step takes 24 bits. Its last bit says whether another step follows.
		if (steps != null)
			for (int i = 0; i < steps.length; i++)
				b.put(steps[i][0], 12).put(steps[i][1], 11).bit(i < steps.length - 1);
		int k = precise ? 26 : 22;
		for (double[] r : records)
			b.put((long) r[3], 32);
		for (double[] r : records) {
			b.put(Math.round((r[0] + 90) / 180 * (1L << k)), k).put(Math.round((r[1] + 180) / 360 * (1L << k)), k);
			// The four zero bits round a record up to 48 or 56 bits, a whole number of bytes.
			b.put(0, 4);
		}
		// Altitudes are written in two's complement in 16 bits, so -12 becomes 0xFFF4.
		if (altitudes)
			for (double[] r : records)
				b.put((long) r[2] & 0xFFFF, 16);
		return b.toBytes();
	}

	/** the payload of a record kept on the server or in Dropbox: the option byte, two strings */
	static byte[] remote(boolean optionByte, String first, String second) {
		Bits b = new Bits();
		if (optionByte)
			b.put(0, 8);
		return b.string(first).string(second).toBytes();
	}

	private static byte[] slice(byte[] data, int i, int count) {
		// Slices are contiguous and cover all bytes: 10 bytes in 3 give 0-3, 3-6 and 6-10.
		int from = data.length * i / count, to = data.length * (i + 1) / count;
		return Arrays.copyOfRange(data, from, to);
	}

	/**
	 * Writes the image as a JPEG and sets its EXIF DateTimeOriginal and CreateDate (local time)
	 * with exiftool.
	 */
	static void writeJpeg(File f, BufferedImage img, Date date) throws Exception {
		if (!ImageIO.write(img, "jpg", f))
			throw new IllegalStateException("no JPEG writer");
		// The default time zone applies, hence local time.
		String d = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(date);
		Process p = new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-DateTimeOriginal=" + d, "-CreateDate=" + d,
				f.getAbsolutePath()).redirectErrorStream(true).start();
		// The output is read before waitFor so that a full pipe cannot stall exiftool, which must
		// be on the PATH.
		byte[] output = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IllegalStateException("exiftool failed: " + new String(output));
	}

}
