/*
 * Base class for preview loaders: subclasses keep the file given at construction and implement
 * load to decode it into an image.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public abstract class PreviewLoader {
	File file;

	PreviewLoader(File file) {
		this.file = file;
	}

	public abstract BufferedImage load() throws IOException;
}
