package unnamed;

/**
 * A binary image: one bit per pixel, row-major and least significant bit first, a set bit being dark.
 */
public class BitMatrix {
	public final int width;
	public final int height;
	public final byte[] bits;

	public BitMatrix(int width, int height) {
		this.width = width;
		this.height = height;
		// Rounded up to whole bytes: 10 by 3 pixels is 30 bits and 4 bytes, the last two bits
		// unused.
		bits = new byte[(width * height + 7) / 8];
	}

	/** true when the pixel is dark */
	public boolean get(int x, int y) {
		int i = y * width + x;
		return (bits[i / 8] & (1 << (i % 8))) != 0;
	}

	/**
	 * How dark the module centred on pixel (x, y) is: the share of dark pixels in a window of half a module
	 * (sizeX by sizeY being the module size in pixels), clipped to the image.
	 */
	public double sampleValue(int x, int y, double sizeX, double sizeY) {
		// A quarter module each side: sizeX 10 gives rx 2 and a 5-pixel span.
		int rx = (int) (sizeX / 4.0);
		int ry = (int) (sizeY / 4.0);
		int dark = 0;
		int all = 0;
		for (int j = Math.max(0, y - ry); j <= Math.min(height - 1, y + ry); j++) {
			for (int i = Math.max(0, x - rx); i <= Math.min(width - 1, x + rx); i++) {
				all++;
				if (get(i, j))
					dark++;
			}
		}
		// Zero only when the centre lies outside the image, which then reads as light.
		return all == 0 ? 0.0 : (double) dark / all;
	}
}
