package unnamed;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;

import javax.swing.ImageIcon;

/**
 * The image data of one IFD and the base of its decoders; by itself it decodes no compression.
 */
class Strip {
    ImageFileDirectory ifd;
    /** one array per strip when the IFD has several strips */
    byte[][] strips = null;
    /** the single strip, or the joined or decoded bytes */
    byte[] data = null;
    /** byte order of the file, set by TiffParser (16-bit samples need it) */
    boolean littleEndian = false;

    public Strip(ImageFileDirectory ifd) {
        this.ifd = ifd;
    }

    /**
     * True when either the single array is set or there is at least one strip array; an empty
     * strips array counts as no data.
     */
    public boolean hasData() {
        return data != null || (strips != null && strips.length > 0);
    }

    /** an ImageProducer of the decoded image, or null when this compression is not supported */
    public Object createImageSource() {
        // The base class decodes nothing, so createImage returns null here; decoders override
        // this.
        return null;
    }

    /** the decoded image, fully loaded, or null */
    public Image createImage() {
        Object src = createImageSource();
        if (src == null) {
            return null;
        }
        // waits until the image is loaded: some sources (JPEG) decode on another thread
        ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage((ImageProducer) src));
        // An image that errored or was aborted gives null, never a partial image.
        return icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon.getImage() : null;
    }
}
