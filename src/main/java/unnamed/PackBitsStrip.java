/*
 * Expands PackBits-compressed strip data into bytesPerRow times rowCount bytes. The decoded bytes
 * are placed in data, and the base decoder builds the image source from them. Strips are first
 * joined into one array, as in the JPEG decoder.
 */
package unnamed;

final class PackBitsStrip extends ImageDecoderBase {
    public PackBitsStrip(ImageFileDirectory ifd) {
        super(ifd);
    }

    @Override
    public final Object createImageSource() {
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
            this.strips = null;
        }
        // This local buffer shadows the data field until the copy back at the end.
        byte[] data = new byte[this.bytesPerRow * this.rowCount];
        int src = 0;
        int dst = 0;
        int n = this.data.length;
        int size = this.bytesPerRow * this.rowCount;
        // Decoding stops when either the input or the output space runs out.
        while (n > 0 && size > 0) {
            byte value;
            long count;
            count = this.data[src++];
            n--;
            if (count >= 128) // byte value conversion
                count -= 256;
            // A header n from 0 to 127 copies n+1 literal bytes, clipped to the remaining input
            // and output. Header 2 copies 3 bytes.
            if (count >= 0) {
                count += 1;
                count = Math.min(count, Math.min(n, size));
                System.arraycopy(this.data, src, data, dst, (int) count);
                dst += count;
                size -= count;
                src += count;
                n -= count;
            } else if (count != -128) {
                if (n <= 0)
                    break;
                count = (-count) + 1;
                count = Math.min(count, size);
                size -= count;
                value = this.data[src++];
                n--;
                while (count-- > 0) {
                    data[dst++] = value;
                }
            }
        }
        // Output positions never reached stay zero, and the buffer always has the full expected
        // size.
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        return super.createImageSource();
    }
}
