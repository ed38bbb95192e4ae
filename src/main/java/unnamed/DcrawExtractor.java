package unnamed;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Extracts the preview embedded in a raw photo with dcraw (dcraw -e -c).
 */
final class DcrawExtractor {

	private DcrawExtractor() {
	}

	/** the preview image, or null when dcraw gives none */
	static BufferedImage extract(File file) {
		return decode(run(ToolPaths.dcraw(), "-e", "-c", file.getAbsolutePath()));
	}

	/** runs a tool and returns what it wrote to its standard output, or null when it failed or wrote nothing */
	static byte[] run(String... command) {
		Process p;
		try {
			p = new ProcessBuilder(command).start();
		} catch (IOException e) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both pipes are read on their own threads so that the tool never stalls on a full pipe.
		StreamCopier stdout = new LargeStreamCopier(p.getInputStream(), out);
		StreamCopier stderr = new StreamCopier(p.getErrorStream(), null);
		stdout.start();
		stderr.start();
		try {
			// Closing stdin lets a tool that reads input see its end.
			p.getOutputStream().close();
			int exit = p.waitFor();
			// The copiers are joined so that all output is in out before its size is checked.
			stdout.join();
			stderr.join();
			return exit == 0 && out.size() > 0 ? out.toByteArray() : null;
		} catch (InterruptedException e) {
			p.destroy();
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
			return null;
		} catch (IOException e) {
			p.destroy();
			return null;
		}
	}

	/** decodes a JPEG (or other ImageIO format) or a binary PGM/PPM; null if it cannot */
	static BufferedImage decode(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			// P5 and P6 mark binary PGM and PPM, which ImageIO does not read, so they go through
			// the AWT toolkit.
			if (bytes.length > 1 && bytes[0] == 'P' && (bytes[1] == '5' || bytes[1] == '6')) {
				Image img = Toolkit.getDefaultToolkit().createImage(
						new PnmImageProducer(new ByteArrayInputStream(bytes)));
				ImageIcon icon = new ImageIcon(img);
				// ImageIcon waits for the image to load; anything short of COMPLETE gives null.
				return icon.getImageLoadStatus() == MediaTracker.COMPLETE
						? QrCodeUtils.toBufferedImage(icon.getImage()) : null;
			}
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}
}
