package unnamed;

/**
 * A read cursor over the bytes of a whole TIFF file, in the file's byte order.
 * Reads past the end of the data give zeros rather than an exception.
 */
final class TiffStream {
    public byte[] data;
    public int position = 0;
    public boolean littleEndian = false;

    public TiffStream(byte[] data) {
        this.data = data;
    }

    private int next() {
        int p = position++;
        // Positions outside the data, negative ones included, read as 0, and position still
        // advances.
        return (p >= 0 && p < data.length) ? data[p] & 0xFF : 0;
    }

    /** an unsigned 16-bit value */
    public int readShort() {
        int a = next();
        int b = next();
        // For example, the bytes 0x2A 0x00 read as 42 when little-endian and as 0x2A00 when
        // big-endian.
        return littleEndian ? (b << 8) | a : (a << 8) | b;
    }

    /** an unsigned 32-bit value */
    public long readInt() {
        long a = readShort();
        long b = readShort();
        // This is a long, so values of 2^31 and above stay positive.
        return littleEndian ? (b << 16) | a : (a << 16) | b;
    }

    /** copies b.length raw bytes */
    public void read(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) next();
        }
    }

    /**
     * Reads byteCount bytes into b; in a little-endian file each group of elemSize bytes is
     * reversed, so that b always holds big-endian values.
     */
    public void readOrdered(byte[] b, int elemSize, int byteCount) {
        // b must hold at least byteCount bytes.
        for (int i = 0; i < byteCount; i++) {
            b[i] = (byte) next();
        }
        if (littleEndian && elemSize > 1) {
            // A trailing group shorter than elemSize is left in file order.
            for (int i = 0; i + elemSize <= byteCount; i += elemSize) {
                for (int j = 0; j < elemSize / 2; j++) {
                    byte t = b[i + j];
                    b[i + j] = b[i + elemSize - 1 - j];
                    b[i + elemSize - 1 - j] = t;
                }
            }
        }
    }
}
