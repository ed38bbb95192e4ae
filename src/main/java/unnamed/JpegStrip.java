/*
 * Decodes JPEG-compressed strips through the AWT toolkit. Multiple strips are first joined into
 * one byte array, and the resulting image's producer is returned.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;

final class JpegStrip extends Strip {
    public JpegStrip(ImageFileDirectory ifd) {
        super(ifd);
    }

    @Override
    public final Object createImageSource() {
        // With no data to decode it returns null rather than an image source.
        if (!this.hasData())
            return null;
        if (this.data == null && this.strips != null) {
            int size = 0;
            for (int i = 0; i < this.strips.length; i++)
                size += this.strips[i].length;
            this.data = new byte[size];
            int offset = 0;
            for (int i = 0; i < this.strips.length; i++) {
                System.arraycopy(this.strips[i], 0, this.data, offset,
                        this.strips[i].length);
                offset += this.strips[i].length;
            }
            // The strips are dropped once joined, so a later call reuses data directly.
            this.strips = null;
        }
        Image image = Toolkit.getDefaultToolkit().createImage(this.data);
        return image.getSource();
    }
}
