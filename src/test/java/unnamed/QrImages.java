package unnamed;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * Test helper shared by the tests: photo-like images of a QR code (made by zxing in byte mode, error correction
 * level M) shown on a phone screen, and payloads ending in their crc16 as the reader expects them.
 */
final class QrImages {
	/**
	 * Every photo has the same size, so the module size and the placement below are worked out
	 * against these bounds.
	 */
	static final int WIDTH = 1000;
	static final int HEIGHT = 750;

	private QrImages() {
	}

	/** body followed by QrCodeUtils.crc16(body), low byte first */
	static byte[] withCrc(byte[] body) {
		// The CRC is appended low byte first, so 0x1234 is stored as 0x34, 0x12.
		int crc = QrCodeUtils.crc16(body);
		byte[] out = new byte[body.length + 2];
		System.arraycopy(body, 0, out, 0, body.length);
		out[body.length] = (byte) crc;
		out[body.length + 1] = (byte) (crc >> 8);
		return out;
	}

	/**
	 * A grey, noisy 1000x750 photo of a phone whose screen shows the QR code of payload (byte mode, no ECI) at
	 * the given version, about 5 pixels a module, turned by angleDeg; seed moves it and draws the noise. Level M
	 * holds up to 106 bytes at version 6 and 412 at version 15.
	 */
	static BufferedImage photo(byte[] payload, int version, double angleDeg, long seed) {
		return photo(payload, version, angleDeg, seed, 0);
	}

	/** The same photo with damaged data modules turned to the other colour (Reed-Solomon has to mend them). */
	static BufferedImage photo(byte[] payload, int version, double angleDeg, long seed, int damaged) {
		boolean[][] dark = symbol(payload, version);
		int size = dark.length;
		Random random = new Random(seed);
		int[] align = AlignmentTable.getAlignmentPositions(version);
		// k counts only the modules actually flipped, so a position that falls on a function
		// pattern is drawn again.
		for (int k = 0; k < damaged;) {
			// Positions run from 9 to size-10 on both axes, which keeps clear of the finders,
			// their separators, the format information and the version blocks.
			int x = 9 + random.nextInt(size - 18);
			int y = 9 + random.nextInt(size - 18);
			boolean function = x == 6 || y == 6;
			for (int a : align)
				for (int b : align)
					function |= Math.abs(x - a) <= 2 && Math.abs(y - b) <= 2;
			if (!function) {
				dark[x][y] = !dark[x][y];
				k++;
			}
		}
		// the first copy of the format information too, so the second copy or the distance tolerance is needed
		for (int x = 0; damaged > 0 && x < 4; x++)
			dark[x][8] = !dark[x][8];
		// The same Random that chose the damage also places the code and draws the noise, so one
		// seed fixes the whole image.
		return render(dark, size, angleDeg, 0.0, random);
	}

	/**
	 * The same photo without damage, the code seen slightly askew: a homography makes the modules at one corner
	 * about keystone (e.g. 0.05) smaller than those at the opposite one, so no affine map fits the code.
	 */
	static BufferedImage keystoned(byte[] payload, int version, double angleDeg, double keystone, long seed) {
		boolean[][] dark = symbol(payload, version);
		return render(dark, dark.length, angleDeg, keystone, new Random(seed));
	}

	/** The same kind of photo, the phone's screen showing no code. */
	static BufferedImage noCode(long seed) {
		// 41 is the side of a version 6 symbol (17 + 4 * 6), and it only sizes the empty screen.
		return render(null, 41, 3.0, 0.0, new Random(seed));
	}

	private static BufferedImage render(boolean[][] dark, int size, double angleDeg, double keystone, Random random) {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setPaint(new GradientPaint(0, 0, new Color(105, 100, 95), WIDTH, HEIGHT, new Color(160, 155, 150)));
		g.fillRect(0, 0, WIDTH, HEIGHT);

		// A module is 5 to 5.6 px, capped so that size + 12 modules fit in 600 px. For version 15
		// (77 modules) the cap is 600 / 89, about 6.7, so it does not apply.
		double module = Math.min(5.0 + random.nextDouble() * 0.6, 600.0 / (size + 12));
		// The screen spans the symbol plus a quiet zone of 4 modules on each side.
		double screen = (size + 8) * module;
		AffineTransform at = new AffineTransform();
		// The centre moves at most 0.4 of the room left after 1.5 screens horizontally and 0.25 of
		// it vertically, so the phone stays in the picture.
		at.translate(WIDTH / 2.0 + (random.nextDouble() - 0.5) * (WIDTH - 1.5 * screen) * 0.8,
				HEIGHT / 2.0 + (random.nextDouble() - 0.5) * (HEIGHT - 1.5 * screen) * 0.5);
		// The transforms apply last to first: module coordinates are centred on the symbol, scaled
		// to pixels, turned, then moved.
		at.rotate(Math.toRadians(angleDeg));
		at.scale(module, module);
		at.translate(-size / 2.0, -size / 2.0);
		g.transform(at);
		// the phone, its lit screen (quiet zone 4 modules) and the code
		g.setColor(new Color(35, 35, 40));
		g.fill(new RoundRectangle2D.Double(-7, -14, size + 14, size + 30, 4, 4));
		g.setColor(new Color(228, 230, 232));
		g.fill(new Rectangle2D.Double(-4, -6, size + 8, size + 14));
		g.setColor(new Color(25, 25, 30));
		// With no modules the screen stays blank.
		for (int y = 0; dark != null && y < size; y++)
			for (int x = 0; x < size; x++)
				if (dark[x][y])
					g.fill(keystone == 0.0 ? new Rectangle2D.Double(x, y, 1, 1) : quad(x, y, size, keystone));
		g.dispose();

		// One Gaussian offset (sd 9) is added to all three channels, so the noise stays grey;
		// clamp keeps each channel within 0..255.
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int rgb = img.getRGB(x, y);
				int noise = (int) Math.round(random.nextGaussian() * 9.0);
				int r = clamp(((rgb >> 16) & 255) + noise);
				int gr = clamp(((rgb >> 8) & 255) + noise);
				int b = clamp((rgb & 255) + noise);
				img.setRGB(x, y, (r << 16) | (gr << 8) | b);
			}
		}
		return img;
	}

	/** the modules of the zxing symbol (level M, zxing's mask), [x][y], true for dark */
	static boolean[][] symbol(byte[] payload, int version) {
		return symbol(payload, version, ErrorCorrectionLevel.M, -1);
	}

	/** the modules of the zxing symbol at the given level and mask (-1: zxing's choice), [x][y], true for dark */
	static boolean[][] symbol(byte[] payload, int version, ErrorCorrectionLevel level, int mask) {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.QR_VERSION, version);
		if (mask >= 0)
			hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
		try {
			// ISO-8859-1 maps each byte to one char and back, so every byte value 0..255 survives
			// the String.
			ByteMatrix m = Encoder.encode(new String(payload, StandardCharsets.ISO_8859_1), level, hints).getMatrix();
			boolean[][] dark = new boolean[m.getWidth()][m.getHeight()];
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					dark[x][y] = m.get(x, y) == 1;
			return dark;
		} catch (WriterException e) {
			// Thrown, for example, when the payload does not fit the version at that level.
			throw new IllegalArgumentException(e);
		}
	}

	/** module (x, y) through the homography (u, v) -> (u, v) / (1 + keystone (u + v) / 2 size), u, v from the centre */
	private static Path2D quad(int x, int y, int size, double keystone) {
		Path2D.Double quad = new Path2D.Double();
		for (int c = 0; c < 4; c++) {
			// Corners c = 0..3 are (x, y), (x+1, y), (x+1, y+1) and (x, y+1), taken relative to
			// the symbol's centre.
			double u = x + (c == 1 || c == 2 ? 1 : 0) - size / 2.0, v = y + (c / 2) - size / 2.0;
			// w runs from 1 - keystone/2 at the top-left corner to 1 + keystone/2 at the
			// bottom-right one; keystone 0.05 gives 0.975 to 1.025, so the module sizes differ by
			// about 5%.
			double w = 1.0 + keystone * (u + v) / (2.0 * size);
			if (c == 0)
				quad.moveTo(u / w + size / 2.0, v / w + size / 2.0);
			else
				quad.lineTo(u / w + size / 2.0, v / w + size / 2.0);
		}
		quad.closePath();
		return quad;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
