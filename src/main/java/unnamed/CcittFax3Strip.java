package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

/**
 * Decodes CCITT Group 3 one-dimensional data (T.4 Modified Huffman runs with EOLs) into one byte
 * per pixel, 0xFF for white and 0 for black.
 */
final class CcittFax3Strip extends ImageDecoderBase {
    private CodeNode whiteTable;
    // code table used while a white run is decoded
    private CodeNode blackTable;
    // code table used while a black run is decoded
    private byte[] whiteFill;
    // fill bytes for runs decoded with the white table
    private byte[] blackFill;
    // fill bytes for runs decoded with the black table

    private boolean lsbFirst;
    /**
     * Pixels written by the last decodeBlock call; the strip loops copy exactly this many, leaving
     * out the spare byte.
     */
    private int writeOffset = 0;
    public CcittFax3Strip(ImageFileDirectory ifd) {
        super(ifd);

        // These arrays hold the fill bytes: runs from the white table become 0xFF (-1) and runs
        // from the black table become 0. A run can be at most 2560 bytes.
        whiteFill = new byte[2560];
        blackFill = new byte[2560];

        for (int i = 0; i < 2560; ++i) {
            whiteFill[i] = (byte) -1;
            blackFill[i] = 0;
        }

        // When FillOrder (266) is 2, the bits in each byte are read least-significant first, so
        // each code is bit-reversed to match.
        lsbFirst = ((ifd.getEntryValue(266) == 2));

        // initialize code tables
        whiteTable = new CodeNode();
        blackTable = new CodeNode();
        if (lsbFirst) {
            for (int i = 0; i < CodeTables.WHITE.length; i++) {
                CodeEntry modEntry = new CodeEntry(CodeTables.WHITE[i]);
                // A code is reversed inside an 8-bit or 16-bit word and then shifted down to its
                // own length. For example, the 3-bit code 0b110 becomes 0b011.
                if (modEntry.codeLength <= 8)
                    modEntry.code = QrCodeUtils
                            .reverseBits8((byte) modEntry.code)
                            >>> (8 - modEntry.codeLength);
                else
                    modEntry.code = QrCodeUtils.reverseBits16(modEntry.code)
                            >>> (16 - modEntry.codeLength);
                whiteTable.insertLsbFirst(0, modEntry);
            }
            for (int i = 0; i < CodeTables.BLACK.length; i++) {
                CodeEntry modEntry = new CodeEntry(CodeTables.BLACK[i]);
                if (modEntry.codeLength <= 8)
                    modEntry.code = QrCodeUtils
                            .reverseBits8((byte) modEntry.code)
                            >>> (8 - modEntry.codeLength);
                else
                    modEntry.code = QrCodeUtils.reverseBits16(modEntry.code)
                            >>> (16 - modEntry.codeLength);
                blackTable.insertLsbFirst(0, modEntry);
            }
        } else {
            for (int i = 0; i < CodeTables.WHITE.length; i++) {
                CodeEntry entry = new CodeEntry(CodeTables.WHITE[i]);
                whiteTable.insertMsbFirst(0, entry);
            }
            for (int i = 0; i < CodeTables.BLACK.length; i++) {
                CodeEntry entry = new CodeEntry(CodeTables.BLACK[i]);
                blackTable.insertMsbFirst(0, entry);
            }
        }
    }

    // Decodes all strips (or the whole block) and creates an image from them
    @Override
    public final Image createImage2() {
        // In strip mode each strip is decoded separately and appended at writeOffset. The last
        // strip gets the rows that remain, for example a height of 10 with 4-row strips gives 4, 4
        // and 2.
        if ((data == null) && (strips != null)) {
            // Tag 278 is RowsPerStrip, the rows each strip holds.
            int stripLen = ifd.getEntryValue(278);
            data = new byte[width * height];
            int pxIdx = 0;
            int written = 0;
            int lastStrip = strips.length - 1;
            for (int i = 0; i < strips.length; i++) {
                byte outPixels[] = decodeBlock(strips[i], (i == lastStrip ? height - written
                        : stripLen), true);
                // Strips are packed by pixels actually written, so a strip that decodes short
                // moves later strips up and leaves the end of data at 0, black.
                System.arraycopy(outPixels, 0, data, pxIdx, writeOffset);
                pxIdx += writeOffset;
                // Rows are counted by stripLen, not by what was decoded.
                written += stripLen;
                writeOffset = 0;
            }
            strips = null;
        } else {
            if (data == null)
                return null;

            // data holds the coded image here and is replaced by its pixels.
            data = decodeAll();
        }
        Image img = null;
        // An image is only built when decodeBlock has set the depth to 8 bits per pixel.
        if ((bitDepth == 8) && (data != null)) {
            ColorModel cm = this.getColorModel();
            img = Toolkit.getDefaultToolkit().createImage(
                    new MemoryImageSource(width, height, cm, data, 0, width));
        }
        return img;
    }

    // Decodes the pixels and wraps them in an image source
    @Override
    public final Object createImageSource() {
        // Same strip assembly as createImage2.
        if ((data == null) && (strips != null)) {
            int stripLen = ifd.getEntryValue(278);
            data = new byte[width * height];
            int roff = 0;
            int coff = 0;
            int last = strips.length - 1;
            for (int i = 0; i < strips.length; i++) {
                byte[] res =
                        decodeBlock(strips[i], (i == last ? height - coff : stripLen),
                                true);
                System.arraycopy(res, 0, data, roff, writeOffset);
                roff += writeOffset;
                coff += stripLen;
                writeOffset = 0;
            }
            strips = null;
        } else {
            if (data == null)
                return null;
            data = decodeAll();
        }
        if ((bitDepth == 8) && (data != null)) {
            int[] upixels = new int[data.length];
            // Bytes are sign-extended, so a 0xFF fill byte becomes -1, which the default RGB model
            // reads as opaque white.
            for (int i = 0; i < data.length; i++)
                upixels[i] = data[i];
            // The default RGB model reads a 0 entry as fully transparent black.
            ImageProducer producer =
                    new MemoryImageSource(width, height, upixels, 0, width);
            return producer;
        }
        return null;
    }

    private byte[] decodeAll() {
        return decodeBlock(data, height, true);
    }

    // decodes one block with the given number of rows
    private byte[] decodeBlock(byte input[], int rows, boolean reset) {
        // Two bytes make the 16-bit window looked up in the code tables.
        byte buffer[] = new byte[2];
        CodeEntry entry = new CodeEntry();
        // One spare byte lets the bounds check accept a run that ends exactly at the last pixel.
        byte[] pixels = new byte[(rows * width) + 1];
        writeOffset = 0;

        int offset = 0;
        boolean white = true;

        // Leading zero bytes are skipped; an input made only of zeros runs past the end of the
        // array.
        while (input[offset] == 0)
            ++offset;

        int byteOffset = offset;

        // find the first set bit of the first non-zero byte
        if (lsbFirst) {
            int reversed = QrCodeUtils.reverseBits8(input[byteOffset]);
            offset = 0;
            // The code stream starts at the first set bit, which is a marker bit rather than data.
            while ((reversed >> offset) != 1)
                ++offset;
        } else {
            offset = 0;
            while (((input[byteOffset] & 0xFF) >> offset) != 1)
                ++offset;
        }

        // codePos counts bits from the start of input: byteOffset 2 with offset 3 gives 19.
        int codePos = offset + (byteOffset << 3);
        int curLine = 1;
        // Total input bits, e.g. 100 bytes give 800.
        int inLen = (input.length << 3);

        while ((curLine <= rows) && (codePos < inLen)) {
            // The window is rebuilt from codePos on every pass, so codes need not align to bytes.
            byteOffset = codePos / 8;
            offset = codePos % 8;

            // Up to 24 bits are read so that a 16-bit window can be taken at any bit offset; bytes
            // past the end are treated as 0.
            int b1 = input[byteOffset];
            int b2 = ((byteOffset + 1) < input.length) ? input[byteOffset + 1]
                    : 0;
            int b3 = ((byteOffset + 2) < input.length) ? input[byteOffset + 2]
                    : 0;
            if (lsbFirst) {
                if (offset > 0) {
                    buffer[1] = (byte) (((0xff & b1) >>> offset)
                            + ((b2 & (0xff >>> (8 - offset))) << (8 - offset)));
                    buffer[0] = (byte) (((0xff & b2) >>> offset)
                            + ((b3 & (0xff >>> (8 - offset))) << (8 - offset)));
                } else {
                    buffer[1] = (byte) b1;
                    buffer[0] = (byte) b2;
                }
            } else {
                if (offset > 0) {
                    buffer[0] = (byte) (((0xff & b1) << offset)
                            + ((0xff & b2) >> (8 - offset)));
                    buffer[1] = (byte) (((0xff & b2) << offset)
                            + ((0xff & b3) >> (8 - offset)));
                } else {
                    buffer[0] = (byte) b1;
                    buffer[1] = (byte) b2;
                }
            }

            // A line starts with a white run and the runs alternate, so the current colour picks
            // the table.
            CodeNode node;
            if (white) {
                node = whiteTable.find(QrCodeUtils.bytesToInt(buffer));
            } else {
                node = blackTable.find(QrCodeUtils.bytesToInt(buffer));
            }

            // When a window matches no code, the previous entry is reused, so decoding moves on by
            // that entry's length.
            if (node != null)
                entry = node.entry;
            // A zero length would never advance codePos, so decoding would loop without end.
            if (entry.codeLength == 0)
                throw new IllegalStateException("no T.4 code at bit " + codePos);

            if (entry.value > 0) {

                byte[] fill = white ? whiteFill : blackFill;
                // A run that would overflow the output or the fill buffer is skipped instead of
                // being clipped.
                if ((pixels.length > writeOffset)
                        && (pixels.length - writeOffset >= entry.value)
                        && (fill.length >= entry.value)) {
                    System.arraycopy(fill, 0, pixels, writeOffset, entry.value);
                    writeOffset += entry.value;
                }
            }

            codePos += entry.codeLength;

            // A value of -3 stops decoding. A value of -1 counts a new line once some output
            // exists and switches back to the white table. A value under 64 switches tables.
            if ((entry.value == -3)) {
                break;
            } else {
                if ((writeOffset > 0) && (entry.value == -1)) {
                    white = true;
                    ++curLine;
                } else if (entry.value < 64) {
                    white = !white;
                }
            }
        }

        // output is 8 bits per pixel
        bitDepth = 8;

        return pixels;
    }
}
