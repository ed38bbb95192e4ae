/*
 * Decodes TIFF Group 4 data into a packed 1-bit buffer, then swaps that buffer in as plain data
 * for the base class. Each strip starts from an all-white reference line. For each row, mode codes
 * are read from prefix trees and each mode moves a0 along the row, filling black pixels and
 * recording changing elements in cur. cur then becomes the reference line for the next row.
 */
package unnamed;

/**
 * Decodes CCITT T.6 (Group 4, two-dimensional) bilevel data into 1-bit rows, 1 for the black
 * runs, which ImageDecoderBase then shows as the Photometric tag says (WhiteIsZero by default).
 */
final class CcittFax4Strip extends ImageDecoderBase {
    /**
     * Sentinels lie outside the vertical offsets -3 to 3, so the final else in decodeStrip handles
     * exactly the vertical codes.
     */
    private static final int PASS = 100;
    private static final int HORIZONTAL = 101;
    private static final int END = 102;
    /** the 2-D mode codes as {mode, code, bits}; a vertical mode is the offset of a1 from b1 */
    private static final int[][] MODES = {
            {0, 0b1, 1}, {1, 0b011, 3}, {-1, 0b010, 3}, {2, 0b000011, 6}, {-2, 0b000010, 6},
            {3, 0b0000011, 7}, {-3, 0b0000010, 7}, {PASS, 0b0001, 4}, {HORIZONTAL, 0b001, 3},
            {END, 0b000000000001, 12}};

    private final CodeNode modes = tree(MODES);
    private final CodeNode white = tree(CodeTables.WHITE);
    private final CodeNode black = tree(CodeTables.BLACK);
    private final boolean lsbFirst;

    private byte[] in;
    private long bitPos;

    public CcittFax4Strip(ImageFileDirectory ifd) {
        super(ifd);
        // TIFF FillOrder 2 means the bits of each input byte are read starting from the least
        // significant one.
        lsbFirst = ifd.getEntryValue(266) == 2;
    }

    /**
     * Code bits are inserted most significant first, so next can match a 16-bit window taken at
     * bitPos.
     */
    private static CodeNode tree(int[][] table) {
        CodeNode root = new CodeNode();
        for (int[] t : table) {
            root.insertMsbFirst(0, new CodeEntry(t));
        }
        return root;
    }

    @Override
    public Object createImageSource() {
        if (!hasData() || width <= 0 || height <= 0) {
            return null;
        }
        // Without strip arrays the whole image is one block; then, or with a missing or zero
        // RowsPerStrip, the full height is treated as a single strip.
        byte[][] blocks = strips != null ? strips : new byte[][] {data};
        int rowsPerStrip = ifd.getEntryValue(278);
        if (rowsPerStrip <= 0 || strips == null) {
            rowsPerStrip = height;
        }
        bitDepth = 1;
        samplesPerPixel = 1;
        bytesPerRow = (width + 7) / 8;
        byte[] out = new byte[bytesPerRow * height];
        // The last strip is clipped: for example, height 100 with 64 rows per strip decodes strips
        // of 64 and 36 rows, and any extra blocks are ignored.
        for (int i = 0; i < blocks.length && (long) i * rowsPerStrip < height; i++) {
            int first = i * rowsPerStrip;
            decodeStrip(blocks[i], out, first, Math.min(rowsPerStrip, height - first));
        }
        // Clearing strips makes the base class read the decoded buffer as one uncompressed image.
        data = out;
        strips = null;
        return super.createImageSource();
    }

    /** decodes one strip, which starts from an all-white reference line */
    private void decodeStrip(byte[] block, byte[] out, int firstRow, int rows) {
        in = block;
        bitPos = 0;
        // changing elements: ref[0] is the first black pixel, ref[1] the next white one, ...
        int[] ref = new int[width + 8];
        int[] cur = new int[width + 8];
        // Width sentinels form an empty white reference line, so b1 and b2 resolve to width and
        // ref[bi + 1] never reads unset entries.
        ref[0] = width;
        ref[1] = width;
        ref[2] = width;
        for (int row = 0; row < rows; row++) {
            int n = 0;
            int a0 = -1;
            int color = 0;
            int bi = 0;
            while (a0 < width) {
                // b1 is the first reference change right of a0 whose parity matches the current
                // colour: even entries start black runs, odd entries start white ones.
                while (ref[bi] <= a0 || (bi & 1) != color) {
                    bi++;
                }
                int b1 = ref[bi];
                int b2 = ref[bi + 1];
                int mode = next(modes).value;
                int start = Math.max(a0, 0);
                if (mode == PASS) {
                    // Pass mode continues the current colour up to b2 without recording a change
                    // or flipping the colour.
                    fill(out, firstRow + row, start, b2, color);
                    a0 = b2;
                } else if (mode == HORIZONTAL) {
                    int a1 = start + run(color == 0 ? white : black);
                    int a2 = a1 + run(color == 0 ? black : white);
                    if (a2 > width) {
                        throw new IllegalStateException("T.6 run past the end of row " + (firstRow + row));
                    }
                    fill(out, firstRow + row, start, a1, color);
                    fill(out, firstRow + row, a1, a2, 1 - color);
                    cur[n++] = a1;
                    cur[n++] = a2;
                    a0 = a2;
                } else if (mode == END) {
                    return;
                } else {
                    // Vertical mode places a1 that many pixels from b1; for example, code 011
                    // gives 1, so a1 = b1 + 1, and the colour then flips.
                    int a1 = b1 + mode;
                    if (a1 < start || a1 > width) {
                        throw new IllegalStateException("bad T.6 vertical code in row " + (firstRow + row));
                    }
                    fill(out, firstRow + row, start, a1, color);
                    cur[n++] = a1;
                    a0 = a1;
                    color = 1 - color;
                }
                bi = Math.max(bi - 1, 0);
            }
            // Ends the coding line with width sentinels before it becomes the next row's
            // reference.
            cur[n] = width;
            cur[n + 1] = width;
            cur[n + 2] = width;
            int[] t = ref;
            ref = cur;
            cur = t;
        }
    }

    /** a run length: make-up codes followed by one terminating code */
    private int run(CodeNode table) {
        int total = 0;
        for (;;) {
            int v = next(table).value;
            if (v < 0) {
                throw new IllegalStateException("EOL inside a T.6 run");
            }
            total += v;
            // Values of 64 or more are make-up codes that add to the run, and a value below 64
            // ends it; for example, 128 then 5 gives 133.
            if (v < 64) {
                return total;
            }
        }
    }

    /** reads the next code of a table */
    private CodeEntry next(CodeNode table) {
        // Looks 16 bits ahead, treating bits past the end as zero, but consumes only the matched
        // code's length.
        int window = 0;
        for (int i = 0; i < 16; i++) {
            long p = bitPos + i;
            int b = p >> 3 < in.length ? in[(int) (p >> 3)] & 0xFF : 0;
            int bit = lsbFirst ? (b >> (p & 7)) & 1 : (b >> (7 - (p & 7))) & 1;
            window = (window << 1) | bit;
        }
        CodeNode node = table.find(window);
        if (node == null || bitPos >= (long) in.length * 8) {
            throw new IllegalStateException("bad T.6 code at bit " + bitPos);
        }
        bitPos += node.entry.codeLength;
        return node.entry;
    }

    /** sets the bits of the black pixels from..to-1 of a row */
    private void fill(byte[] out, int row, int from, int to, int color) {
        if (color == 0) {
            return;
        }
        for (int x = from; x < to; x++) {
            // Pixels are packed most significant bit first, and white needs no write because out
            // starts zeroed.
            out[row * bytesPerRow + (x >> 3)] |= (byte) (0x80 >> (x & 7));
        }
    }
}
