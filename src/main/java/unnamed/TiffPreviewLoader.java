/*
 * Builds a preview from a TIFF file in three steps: a copier thread reads the whole file into
 * memory, the loop polls until that thread ends, and then the bytes are parsed and the strip of
 * the first directory is rendered. Any failure to produce an image is reported as an IOException.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class TiffPreviewLoader extends PreviewLoader {

	public TiffPreviewLoader(File file) {
		super(file);
	}

	public final BufferedImage load() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StreamCopier copier = new LargeStreamCopier(new FileInputStream(file), baos);
		copier.start();
		try {
			// Polls every 10 ms; the byte buffer is read only after the thread has stopped writing
			// to it.
			while (copier.isAlive()) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// the copy is not done, so its data is not parsed
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
		TiffParser parser = new TiffParser();
		parser.parse(baos.toByteArray());
		Image img = null;
		// Only the first directory (IFD0) is used to build the image.
		if (parser.count != 0 && parser.count >= 0) {
			final ImageFileDirectory ifd = parser.directories[0];
			img = ifd.strip.createImage();
		}
		final BufferedImage buf = img == null ? null : QrCodeUtils.toBufferedImage(img);
		if (buf == null) {
			// Reached when there is no directory or when the image conversion gives null.
			throw new IOException();
		}
		return buf;
	}

}
