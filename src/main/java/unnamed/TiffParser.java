package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Walks the TIFF structure of a file (TIFF, and raw photos built on it) and reads each of
 * its image file directories (IFDs).
 */
final class TiffParser {
    private static final int MAX_IFDS = 32;

    public int count = 0;
    public ImageFileDirectory[] directories = new ImageFileDirectory[MAX_IFDS];

    public TiffParser() {
    }

    /** reads the IFD chain; a file that is not a TIFF leaves count at 0 */
    public void parse(byte[] bytes) {
        TiffStream f = new TiffStream(bytes);
        // Both order bytes must match: II means little-endian and MM means big-endian. Fewer than
        // 8 bytes cannot hold the header.
        if (bytes.length < 8 || bytes[0] != bytes[1] || (bytes[0] != 'I' && bytes[0] != 'M')) {
            return;
        }
        f.littleEndian = bytes[0] == 'I';
        f.position = 2;
        // A TIFF always has 42 right after the byte-order mark.
        if (f.readShort() != 42) {
            return;
        }
        long off = f.readInt();
        Set<Long> seen = new HashSet<Long>();
        try {
            // An offset of 0 ends the chain. The seen set stops a chain that loops back, and
            // MAX_IFDS keeps count inside the array.
            while (off > 0 && off < bytes.length && count < MAX_IFDS && seen.add(off)) {
                f.position = (int) off;
                ImageFileDirectory d = new ImageFileDirectory();
                d.read(f);
                d.strip.littleEndian = f.littleEndian;
                directories[count++] = d;
                off = d.nextOffset;
            }
        } catch (RuntimeException e) {
            // a malformed directory ends the chain; the directories read so far are kept
            DebugLog.tag.debug("TIFF directory " + count + " unreadable: " + e);
        }
    }
}
