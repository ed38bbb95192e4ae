/*
 * Decodes the file into a preview with ImageIO; read errors surface as IOException, and an
 * unrecognised format yields null.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class JpegPreviewLoader extends PreviewLoader {

	public JpegPreviewLoader(File file) {
		super(file);
	}

	public final BufferedImage load() throws IOException {
		return ImageIO.read(file);
	}

}
