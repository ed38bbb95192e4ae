package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Produces the image of a binary PGM (P5) or PPM (P6) stream, the form in which dcraw writes
 * the previews that are not JPEG.
 */
final class PnmImageProducer extends ImageStreamProducer {
	private int width = -1;
	private int height = -1;
	private int channels;
	private int bytesPerSample;
	private int maxValue;

	public PnmImageProducer(InputStream input) {
		super(input);
	}

	void readHeader(InputStream input) throws IOException {
		String magic = token(input);
		// Only the binary forms are accepted; the text forms P2 and P3 are rejected.
		if (!magic.equals("P5") && !magic.equals("P6")) {
			throw new IOException("not a binary PGM/PPM stream: " + magic);
		}
		channels = magic.equals("P6") ? 3 : 1;
		try {
			width = Integer.parseInt(token(input));
			height = Integer.parseInt(token(input));
			maxValue = Integer.parseInt(token(input));
		} catch (NumberFormatException e) {
			throw new IOException("bad PGM/PPM header", e);
		}
		// maxValue must be 1 to 65535. Above 255, each sample takes two bytes, high byte first.
		if (width <= 0 || height <= 0 || maxValue <= 0 || maxValue > 65535) {
			throw new IOException("bad PGM/PPM header");
		}
		bytesPerSample = maxValue > 255 ? 2 : 1;
	}

	int readWidth() {
		return width;
	}

	int readHeight() {
		return height;
	}

	void readRow(InputStream input, int[] row) throws IOException {
		for (int x = 0; x < width; x++) {
			int rgb = 0;
			for (int c = 0; c < channels; c++) {
				int v = readByte(input);
				if (bytesPerSample == 2) {
					v = (v << 8) | readByte(input);
				}
				// Each sample is scaled to 0..255. For example, 512 with maxValue 1023 gives 127.
				rgb = (rgb << 8) | (v * 255 / maxValue);
			}
			if (channels == 1) {
				// The grey value is copied into all three channels, so 0x80 becomes 0x808080.
				rgb = rgb * 0x010101;
			}
			row[x] = 0xFF000000 | rgb;
		}
	}

	private static int readByte(InputStream input) throws IOException {
		int b = input.read();
		// Running out of bytes throws instead of returning -1, so a short stream fails.
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	/** the next header token; comments (# to the end of the line) are skipped */
	private static String token(InputStream input) throws IOException {
		StringBuilder s = new StringBuilder();
		int b = readByte(input);
		while (Character.isWhitespace(b) || b == '#') {
			if (b == '#') {
				// A comment runs to the end of its line.
				while (b != '\n' && b != '\r') {
					b = readByte(input);
				}
			}
			b = readByte(input);
		}
		// the single whitespace after a token is consumed with it
		while (!Character.isWhitespace(b)) {
			s.append((char) b);
			// Tokens longer than 16 characters are rejected, which bounds the header.
			if (s.length() > 16) {
				throw new IOException("bad PGM/PPM header");
			}
			b = readByte(input);
		}
		return s.toString();
	}
}
