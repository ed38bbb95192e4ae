/*
 * Turns uncompressed TIFF samples into an ARGB MemoryImageSource. The constructor reads size, bits
 * per sample, samples per pixel and photometric tags from the directory and derives the byte
 * length of one row. createImageSource first joins the strips into one data array, then reads each
 * pixel by its bit offset through sample and gray, mapping it through the colour map, as RGB, or
 * as grey.
 */
package unnamed;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Decodes uncompressed TIFF samples (1 to 16 bits; grey, RGB and palette) and is the base of the
 * decoders that first unpack their data.
 */
class ImageDecoderBase extends Strip {
    int width;
    int height;
    int bitDepth;
    int samplesPerPixel;
    int photometric;
    /** rows of the whole image (the strips are joined before decoding) */
    int rowCount;
    int bytesPerRow;

    public ImageDecoderBase(ImageFileDirectory ifd) {
        super(ifd);
        width = ifd.getEntryValue(256);
        height = ifd.getEntryValue(257);
        IfdEntry bits = ifd.getEntry(258);
        if (bits == null) {
            bitDepth = 1;
        } else if (bits.isOutOfLine()) {
            // An out-of-line entry keeps the first sample's bit count in its first two bytes,
            // taken high byte first.
            bitDepth = ((bits.data[0] & 0xFF) << 8) | (bits.data[1] & 0xFF);
        } else {
            bitDepth = (int) (bits.valueOffset & 0xFFFF);
        }
        samplesPerPixel = Math.max(1, ifd.getEntryValue(277));
        photometric = ifd.getEntryValue(262);
        rowCount = height;
        // Rows are rounded up to whole bytes: width 10 at 1 bit and 1 sample gives (10 + 7) / 8 =
        // 2 bytes; long keeps the product from overflowing.
        bytesPerRow = (int) (((long) width * bitDepth * samplesPerPixel + 7) / 8);
    }

    /** an 8-bit grey ramp, 0 black and 255 white */
    ColorModel getColorModel() {
        byte[] ramp = new byte[256];
        for (int i = 0; i < 256; i++) {
            ramp[i] = (byte) i;
        }
        return new IndexColorModel(8, 256, ramp, ramp, ramp);
    }

    public Image createImage2() {
        return createImage();
    }

    @Override
    public Object createImageSource() {
        if (data == null && strips != null) {
            int size = 0;
            for (byte[] s : strips) {
                size += s.length;
            }
            data = new byte[size];
            int offset = 0;
            for (byte[] s : strips) {
                System.arraycopy(s, 0, data, offset, s.length);
                offset += s.length;
            }
            // Dropping the strips makes later calls reuse the joined data instead of joining
            // again.
            strips = null;
        }
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        // The largest sample value: 255 for 8 bits, 65535 from 16 bits up.
        int max = bitDepth >= 16 ? 0xFFFF : (1 << bitDepth) - 1;
        IfdEntry colorMap = ifd.getEntry(320);
        boolean palette = photometric == 3 && colorMap != null && colorMap.data != null
                && colorMap.data.length >= 6 * (max + 1);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each row starts on a byte boundary, hence bytesPerRow * 8 rather than width *
                // bitDepth.
                long bit = (long) y * bytesPerRow * 8 + (long) x * bitDepth * samplesPerPixel;
                int rgb;
                if (palette) {
                    int i = 2 * sample(bit);
                    int n = 2 * (max + 1);
                    byte[] m = colorMap.data;
                    // The red, green and blue tables lie n bytes apart; one byte of each two-byte
                    // entry is used.
                    rgb = ((m[i] & 0xFF) << 16) | ((m[n + i] & 0xFF) << 8) | (m[2 * n + i] & 0xFF);
                } else if (samplesPerPixel >= 3) {
                    rgb = (gray(bit, max) << 16) | (gray(bit + bitDepth, max) << 8)
                            | gray(bit + 2L * bitDepth, max);
                } else {
                    int g = gray(bit, max);
                    if (photometric == 0) {
                        // Photometric 0 stores white as zero, so the grey is inverted.
                        g = 255 - g;
                    }
                    rgb = (g << 16) | (g << 8) | g;
                }
                argb[y * width + x] = 0xFF000000 | rgb;
            }
        }
        return new MemoryImageSource(width, height, argb, 0, width);
    }

    /** the sample at a bit position scaled to 0..255 */
    private int gray(long bit, int max) {
        // A 4-bit sample of 7 becomes 7 * 255 / 15 = 119.
        return (int) (sample(bit) * 255L / max);
    }

    /** the raw sample at a bit position; bytes past the data count as 0 */
    private int sample(long bit) {
        int i = (int) (bit >> 3);
        if (bitDepth >= 16) {
            return (byteAt(i + (littleEndian ? 1 : 0)) << 8) | byteAt(i + (littleEndian ? 0 : 1));
        }
        // Samples fill a byte from its highest bit: at 1 bit with bit offset 3, shift is 4.
        int shift = 8 - bitDepth - (int) (bit & 7);
        return (byteAt(i) >> Math.max(shift, 0)) & ((1 << bitDepth) - 1);
    }

    private int byteAt(int i) {
        return i < data.length ? data[i] & 0xFF : 0;
    }
}
