/*
 * Reads one TIFF directory entry: tag, type, value count, and the value or offset field. When the
 * values take more than four bytes, it fetches them from base plus the offset and restores the
 * stream position. toString renders the entry for display, with special handling for the
 * compression tag, ASCII, rational, color-map, SHORT and LONG data.
 */
package unnamed;

final class IfdEntry {
    public TiffTag tag = new TiffTag();
    public TiffType type = new TiffType();
    public long count = 0;
    public long valueOffset = 0;
    public byte[] data = null;

    public final boolean isOutOfLine() {
        // Anything over four bytes cannot fit in the value field and is stored elsewhere. For
        // example, a type size of 2 with count 3 gives 6 bytes.
        if (this.dataSize() > 4)
            return true;
        return false;
    }

    public final int dataSize() {
        // The count is narrowed to int before the multiply.
        return (int) this.count * this.type.size();
    }

    public final void read(TiffStream f, long base) {
        this.tag.value = f.readShort();
        this.type.value = f.readShort();
        this.count = f.readInt();
        this.valueOffset = f.readInt();

        if (this.isOutOfLine()) {
            int sz = this.dataSize();
            // The position is saved because the entry list must resume right after this entry once
            // the out-of-line data is read.
            long pos = f.position;
            this.data = new byte[sz];
            // ImageFileDirectory passes base 0, so offsets there are absolute within the stream.
            f.position = (int) (base + this.valueOffset);
            if (this.type.isAscii()) {
                f.read(this.data);
            } else if (this.type.isRational()) {
                TiffType t = new TiffType(4);
                if (f.littleEndian) {
                    // every numerator and denominator of the count rationals, each 4-byte value
                    // turned, as the big-endian read takes them all
                    f.readOrdered(this.data, t.size(), sz);
                } else {
                    // In big-endian streams the rational bytes are kept raw. toString decodes them
                    // big-endian.
                    f.read(this.data);
                }
            } else {
                f.readOrdered(this.data, this.type.size(), sz);
            }
            f.position = (int) pos;
        }

        // In a big-endian stream a SHORT value sits in the upper two bytes of the 32-bit field.
        // 0x00030000 therefore becomes 3.
        if (this.type.isShort()) {
            if (!f.littleEndian)
                this.valueOffset = (int) ((this.valueOffset >> 16) & 0xFFFFL);
        }
    }

    @Override
    public final String toString() {
        String s = "Tag: " + this.tag.toString() + ", Type: " +
                this.type.toString() + ", Count: " + this.count;
        // Tag 259 is the TIFF compression tag. Its value is printed as a scheme name, or in hex
        // when unknown.
        if (this.tag.matches(259)) {
            s += ", ";
            switch ((int) this.valueOffset) {
                case 1:
                    s += "NONE";
                    break;
                case 2:
                    s += "CCITT RLE";
                    break;
                case 3:
                    s += "CCITT FAX 3";
                    break;
                case 4:
                    s += "CCITT FAX 4";
                    break;
                case 5:
                    s += "LZW";
                    break;
                case 32773:
                    s += "PACKBITS";
                    break;
                case 6:
                    s += "old JPEG";
                    break;
                case 7:
                    s += "new JPEG";
                    break;
                case 32766:
                    s += "NeXT";
                    break;
                case 32771:
                    s += "CCITT RLE/W";
                    break;
                case 32809:
                    s += "ThunderScan";
                    break;
                default:
                    s += Integer.toHexString((int) this.valueOffset);
            }
        } else if (!this.isOutOfLine()) {
            s += ", Value: " + this.valueOffset;
        } else {
            int i;
            // This limits only the LONG dump below to the first 256 bytes.
            int length = Math.min(this.data.length, 256);
            s += ", Offset: 0x" + Long.toHexString(this.valueOffset) + ", "
                    + this.dataSize() + "bytes";
            if (this.type.isAscii()) {
                String str = new String(this.data, 0, 0, this.data.length);
                s += "\n\t\t" + str + "\n";
            } else if (this.type.isRational()) {
                // Only the first rational is shown. Bytes 0 to 3 form the numerator and 4 to 7 the
                // denominator, both big-endian.
                int numerator =
                        ((this.data[0] & 0xFF) << 24) + ((this.data[1] & 0xFF) <<
                                16) +
                                ((this.data[2] & 0xFF) << 8) +
                                (this.data[3] & 0xFF);
                int denominator =
                        ((this.data[4] & 0xFF) << 24) + ((this.data[5] & 0xFF) <<
                                16) +
                                ((this.data[6] & 0xFF) << 8) +
                                (this.data[7] & 0xFF);
                s += "\n\t\t" + numerator + "/" + denominator + "\n";
            } else if (this.tag.matches(320)) {
                // Tag 320 data is split into three equal channel sections. Each section gets a
                // blank-line break, each 16 bytes get a new line, and byte pairs are marked with
                // "|".
                int channelSize = this.data.length / 3;
                for (i = 0; i < this.data.length; i++) {
                    if ((i % channelSize) == 0) s += "\n\n\t\t";
                    if ((i % 16) == 0) s += "\n\t\t";
                    if ((i % 2) == 0) s += "|"; else s += " ";
                    int value = this.data[i] & 0xFF;
                    // A zero byte prints as two digits, but other values below 16 print as one
                    // digit.
                    s += value == 0 ? "00" : Integer.toHexString(value);
                }
                s += "\n";
            } else if (this.type.matches(3)) {
                // SHORT values are printed big-endian, eight per line, because each line holds 16
                // bytes.
                for (i = 0; i < this.data.length; i += 2) {
                    if ((i % 16) == 0)
                        s += "\n\t\t";
                    else
                        s += ", ";

                    int value = ((this.data[i] & 0xFF) << 8) +
                            (this.data[i + 1] & 0xFF);
                    s += value;
                }
                s += "\n";
            } else if (this.type.matches(4)) {
                // LONG values are printed big-endian, four per line.
                for (i = 0; i < length; i += 4) {
                    int val =
                            ((this.data[i] & 0xFF) << 24) + ((this.data[i + 1] &
                                    0xFF) << 16) +
                                    ((this.data[i + 2] & 0xFF) << 8) +
                                    (this.data[i + 3] & 0xFF);

                    if ((i % 16) == 0) {
                        s += "\n\t\t";
                    } else {
                        s += ", ";
                    }
                    s += val;
                }
                s += "\n";
            }
        }
        return s;
    }
}
