/*
 * Loads a preview by decoding the whole file through ImageIO, which returns null when no
 * registered reader recognises the format.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageIoPreviewLoader extends PreviewLoader {

	public ImageIoPreviewLoader(File file) {
		super(file);
	}

	public final BufferedImage load() throws IOException {
		return ImageIO.read(file);
	}

}
