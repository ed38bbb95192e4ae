/*
 * Parses one TIFF image file directory and loads its image bytes. read collects the entries,
 * noting the compression value, the strip offset and byte-count entries, and any of three
 * sub-directory tags. It then reads the next-directory offset, picks a Strip decoder by
 * compression, and copies the strip bytes into it. Last, it follows the sub-directory offset and
 * parses that directory with the same stream. Every length read from the file is clamped by
 * boundedLength to the bytes actually present.
 */
package unnamed;

public class ImageFileDirectory {
    public int entryCount = 0;
    public IfdEntry[] entries = null;
    public long nextOffset = 0;
    public Strip strip = null;
    private ImageFileDirectory subIfd = null;

    final IfdEntry getEntry(int tag) {
        for (int i = 0; i < entryCount; i++) {
            if (this.entries[i].tag.matches(tag)) {
                return this.entries[i];
            }
        }
        return null;
    }

    /**
     * A missing tag yields 0, the same as a tag whose value is 0.
     */
    final int getEntryValue(int tag) {
        for (int i = 0; i < this.entryCount; i++) {
            if (this.entries[i].tag.matches(tag)) {
                return (int) this.entries[i].valueOffset;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        String s = "IFD Entry Count: " + this.entryCount + "\n";
        for (int i = 0; i < this.entryCount; i++) {
            // For the three sub-directory tags only the tag is printed, since the sub-directory
            // itself is printed after the entries.
            if (this.entries[i].tag.matches(33881)
                    || this.entries[i].tag.matches(34975)
                    || this.entries[i].tag.matches(33884)) {
                s += "\tTag: " + this.entries[i].tag.toString() + "\n";
            } else {
                s += "\t" + this.entries[i].toString() + "\n";
            }
        }
        if (this.subIfd != null) {
            s += this.subIfd.toString();
        }
        s += "\t\tNext Offset: " + this.nextOffset + "\n";
        return s;
    }

    public void read(TiffStream f) {
        int compression = 0;
        // An index of zero is treated as not seen.
        int stripByteCountsIndex = 0;
        int stripOffsetsIndex = 0;
        this.entryCount = f.readShort();
        this.entries = new IfdEntry[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = new IfdEntry();
            this.entries[i].read(f, 0);
            if (this.entries[i].tag.matches(259)) {
                compression = (int) this.entries[i].valueOffset;
            }
            if (this.entries[i].tag.matches(279)) {
                stripByteCountsIndex = i;
            }
            if (this.entries[i].tag.matches(273)) {
                stripOffsetsIndex = i;
            }
            if (this.entries[i].tag.matches(33881)) {
                // If several sub-directory tags appear, the last one read wins. nextOffset here
                // holds where that sub-directory starts.
                this.subIfd = new SubIfd33881();
                this.subIfd.nextOffset = this.entries[i].valueOffset;
            }
            if (this.entries[i].tag.matches(34975)) {
                this.subIfd = new SubIfd34975();
                this.subIfd.nextOffset = this.entries[i].valueOffset;
            }
            if (this.entries[i].tag.matches(33884)) {
                this.subIfd = new SubIfd33884();
                this.subIfd.nextOffset = this.entries[i].valueOffset;
            }
        }
        this.nextOffset = f.readInt();
        // Compression values follow TIFF: 1 none, 3 and 4 CCITT fax, 6 and 7 JPEG, 32773 PackBits.
        // Anything else gets a plain Strip.
        switch (compression) {
            case 1:
                this.strip = new ImageDecoderBase(this);
                break;
            case 3:
                this.strip = new CcittFax3Strip(this);
                break;
            case 4:
                this.strip = new CcittFax4Strip(this);
                break;
            case 6:
            case 7:
                this.strip = new JpegStrip(this);
                break;
            case 32773:
                this.strip = new PackBitsStrip(this);
                break;
            default:
                this.strip = new Strip(this);
                break;
        }
        // Out-of-line byte counts mean several strips, each with its own offset and size read from
        // two parallel tables.
        if (stripByteCountsIndex != 0 && this.entries[stripByteCountsIndex].isOutOfLine()) {
            long count = this.entries[stripByteCountsIndex].count;
            long sizesOffset = this.entries[stripByteCountsIndex].valueOffset;
            long offsetsOffset = this.entries[stripOffsetsIndex].valueOffset;
            // Both tables are clamped to the bytes present. With count 10 but only 20 bytes left
            // after sizesOffset, stripCount is 5.
            int stripCount = (int) Math.min(
                    boundedLength(f, sizesOffset, count * 4L) / 4,
                    boundedLength(f, offsetsOffset, count * 4L) / 4);
            long[] stripSizes = new long[stripCount];
            this.strip.strips = new byte[stripCount][];
            f.position = (int) sizesOffset;
            for (int i = 0; i < stripSizes.length; i++) {
                stripSizes[i] = f.readInt();
            }
            long[] stripOffsets = new long[stripCount];
            f.position = (int) offsetsOffset;
            for (int i = 0; i < stripOffsets.length; i++) {
                stripOffsets[i] = f.readInt();
            }
            for (int i = 0; i < stripOffsets.length; i++) {
                // Each strip is cut short if its size runs past the end of the data.
                this.strip.strips[i] = new byte[boundedLength(f, stripOffsets[i], stripSizes[i])];
                f.position = (int) stripOffsets[i];
                f.read(this.strip.strips[i]);
            }
        } else {
            // Here the value fields hold the single strip's offset and size directly.
            long offset = this.entries[stripOffsetsIndex].valueOffset;
            int stripSize;
            if (stripByteCountsIndex > 0) {
                stripSize = (int) this.entries[stripByteCountsIndex].valueOffset;
            } else {
                // without a byte count the strip runs to the end of the data
                stripSize = (int) (f.data.length - offset);
            }
            this.strip.data = new byte[boundedLength(f, offset, stripSize)];
            f.position = (int) offset;
            f.read(this.strip.data);
        }
        if (this.subIfd != null) {
            // The sub-directory is read only after this directory's strips, reusing the stream.
            // The position is moved to the sub-directory's start first.
            f.position = (int) this.subIfd.nextOffset;
            this.subIfd.read(f);
        }
    }

    private static int boundedLength(TiffStream f, long offset, long size) {
        // With 1000 bytes, offset 900 and size 200, the result is 100. An offset past the end or
        // below zero gives 0.
        long available = f.data.length - offset;
        if (offset < 0 || available < 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(size, available));
    }
}
