package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Reads the segments of the corrected data codewords of a QR symbol: byte, numeric and alphanumeric segments
 * (ECI designators are skipped), until the terminator or the end of the data.
 */
public class BlockDecoder {
	private static final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

	private final int[] block;
	private final int version;
	private final int dataLength;
	private int bitPos;

	/** block: the data codewords first; nbEcCodewords: the error correction codewords that follow them */
	public BlockDecoder(int[] block, int version, int nbEcCodewords) {
		this.block = block;
		this.version = version;
		// Only the data codewords are read; the error correction codewords after them lie outside
		// every read.
		this.dataLength = block.length - nbEcCodewords;
	}

	private int available() {
		return dataLength * 8 - bitPos;
	}

	/** the next n bits, most significant first */
	private int read(int n) {
		if (n > available())
			throw new ReedSolomonException("segment runs past the data codewords");
		int v = 0;
		for (int i = 0; i < n; i++, bitPos++)
			v = (v << 1) | ((block[bitPos / 8] >> (7 - bitPos % 8)) & 1);
		return v;
	}

	/** the count bits of a segment of the given size class (v1-9, v10-26, v27-40) */
	private int countBits(int small, int medium, int large) {
		return version <= 9 ? small : (version <= 26 ? medium : large);
	}

	/** the payloads of all segments, one after the other */
	public byte[] decode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Fewer than 4 bits left ends decoding as the terminator does.
		while (available() >= 4) {
			int mode = read(4);
			if (mode == 0) {
				break;
			} else if (mode == 4) {
				int count = read(countBits(8, 16, 16));
				for (int i = 0; i < count; i++)
					out.write(read(8));
			} else if (mode == 1) {
				int count = read(countBits(10, 12, 14));
				// Three digits take 10 bits, two take 7 and one takes 4: 7 digits read 10+10+4 =
				// 24 bits.
				for (; count >= 3; count -= 3)
					writeDigits(out, read(10), 3);
				if (count == 2)
					writeDigits(out, read(7), 2);
				else if (count == 1)
					writeDigits(out, read(4), 1);
			} else if (mode == 2) {
				int count = read(countBits(9, 11, 13));
				// Two characters take 11 bits as 45 × first + second: "AB" is 10 × 45 + 11 = 461.
				for (; count >= 2; count -= 2) {
					int v = read(11);
					out.write(alphanumeric(v / 45));
					out.write(alphanumeric(v % 45));
				}
				if (count == 1)
					out.write(alphanumeric(read(6)));
			} else if (mode == 7) {
				int first = read(8);
				// The top bits of the first byte give the designator length: 0 means one byte, 10
				// two, otherwise three, so 0, 8 or 16 more bits are skipped.
				if ((first & 0x80) == 0x80)
					read((first & 0xC0) == 0x80 ? 8 : 16);
			} else {
				throw new ReedSolomonException("unsupported segment mode " + mode);
			}
		}
		return out.toByteArray();
	}

	private static void writeDigits(ByteArrayOutputStream out, int value, int digits) {
		String s = Integer.toString(value);
		// Ten bits can hold up to 1023, so a group above 999 is rejected.
		if (s.length() > digits)
			throw new ReedSolomonException("bad numeric segment");
		for (int i = s.length(); i < digits; i++)
			out.write('0');
		for (int i = 0; i < s.length(); i++)
			out.write(s.charAt(i));
	}

	private static int alphanumeric(int v) {
		// v / 45 can reach 45 from 11 bits, one past the end of the table.
		if (v >= ALPHANUMERIC.length())
			throw new ReedSolomonException("bad alphanumeric segment");
		return ALPHANUMERIC.charAt(v);
	}
}
