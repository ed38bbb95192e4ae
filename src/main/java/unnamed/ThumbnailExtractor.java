package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Extracts the largest preview of a raw photo with ExifTool: JpgFromRaw, else PreviewImage,
 * else ThumbnailImage.
 */
final class ThumbnailExtractor {
	private static final String[] TAGS = {"-JpgFromRaw", "-PreviewImage", "-ThumbnailImage"};

	private ThumbnailExtractor() {
	}

	/** the preview image, or null when the file has none that can be read */
	static BufferedImage extract(File file) {
		// The tags go from the largest preview to the smallest, and the first one that decodes
		// wins.
		for (String tag : TAGS) {
			// a missing tag gives an empty output, and then the next one is tried
			BufferedImage image = DcrawExtractor.decode(
					DcrawExtractor.run(ToolPaths.exifTool(), "-b", tag, file.getAbsolutePath()));
			if (image != null) {
				return image;
			}
		}
		return null;
	}
}
