package unnamed;

import java.awt.image.BufferedImage;

/**
 * The binary images of one decoding pass: the reduced image searched for finder patterns and the full-size
 * image, built on first use, on which the modules are sampled.
 */
public class BitMatrixSource {
	/** the zoom of the reduced image: one reduced pixel stands for imageFactor by imageFactor pixels */
	public final int imageFactor;
	private BitMatrix full;
	private final BitMatrix reduced;
	private final BufferedImage img;
	private final int binAreas;

	public BitMatrixSource(BitMatrix full, BitMatrix reduced, int zoom, BufferedImage img, int binAreas, int viewAreas) {
		this.full = full;
		this.reduced = reduced;
		this.imageFactor = zoom;
		this.img = img;
		this.binAreas = binAreas;
	}

	/** the full-size image as given, possibly null */
	public BitMatrix getFullMatrix() {
		return full;
	}

	public BitMatrix getReducedMatrix() {
		return reduced;
	}

	/**
	 * Same object as getReducedMatrix.
	 */
	public BitMatrix getReducedImage() {
		return reduced;
	}

	/** The full-size binary image, binarized with binAreas areas per side the first time it is asked for. */
	public BitMatrix getNormalImage() {
		// Binarizes at most once, as the result is kept in full; with no image or binAreas of 0 or
		// less, full is returned as given, possibly null.
		if (full == null && img != null && binAreas > 0) {
			full = QrCodeUtils.prepareBinaryImages(img, new int[] { binAreas }, new int[] { 0 }, new int[] { 1 }, 1, true, false)[0]
					.getFullMatrix();
		}
		return full;
	}

	/**
	 * Same as getNormalImage, so it may binarize on the first call too.
	 */
	public BitMatrix getMatrix() {
		return getNormalImage();
	}
}
