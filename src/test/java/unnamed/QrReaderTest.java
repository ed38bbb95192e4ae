/*
 * Runs the program's QR reading on zxing-made codes: QrImageDecoder, tried with versions 15 and 6,
 * on noisy phone photos from QrImages, and CodewordDecoder straight on module grids. Each payload
 * is random bytes or text followed by its crc16, and the bytes decoded must equal the whole
 * payload, crc included.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * The program's QR reader, as TripDecoder runs it, on photo-like images of codes made by zxing.
 */
class QrReaderTest {

	/**
	 * 90 bytes plus the 2-byte crc make 92, within the 106 that level M holds at version 6.
	 */
	private static byte[] payload(int length, long seed) {
		byte[] body = new byte[length];
		new Random(seed).nextBytes(body);
		return QrImages.withCrc(body);
	}

	@Test
	void readsVersion6And15CodesInPhotos() throws Exception {
		byte[] small = payload(90, 1);
		assertArrayEquals(small, new QrImageDecoder(new int[] { 15, 6 }).decode(QrImages.photo(small, 6, 4.0, 1), true, false));
		byte[] large = QrImages.withCrc("trip 42 \u00e9t\u00e9 2026: ".concat("x".repeat(360)).getBytes(StandardCharsets.ISO_8859_1));
		// seen slightly askew, so PointGrid has to find the alignment patterns, not just predict them
		assertArrayEquals(large, new QrImageDecoder(new int[] { 15, 6 }).decode(QrImages.keystoned(large, 15, -6.0, 0.05, 2), true, false));
	}

	@Test
	void correctsDamagedModules() throws Exception {
		byte[] data = payload(380, 3);
		// 382 bytes at version 15 (up to 412), with 40 data modules flipped and the first copy of
		// the format information damaged.
		assertArrayEquals(data, new QrImageDecoder(new int[] { 15, 6 }).decode(QrImages.photo(data, 15, 2.5, 3, 40), true, false));
	}

	@Test
	void readsEveryMaskAndLevel() throws Exception {
		byte[] data = payload(60, 5);
		for (int mask = 0; mask < 8; mask++) {
			for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
				// 8 masks × 4 levels give 32 symbols, each decoded from its modules with no image
				// step.
				SymbolMatrix symbol = new SymbolMatrix(QrImages.symbol(data, 15, level, mask));
				assertArrayEquals(data, new CodewordDecoder().decode(symbol), "mask " + mask + ", level " + level);
			}
		}
	}

	@Test
	void photoWithoutCodeFails() {
		// The phone's screen shows no code, so decoding has to end in QrDecodeException rather
		// than return bytes.
		assertThrows(QrDecodeException.class, () -> new QrImageDecoder(new int[] { 15, 6 }).decode(QrImages.noCode(4), true, false));
	}
}
