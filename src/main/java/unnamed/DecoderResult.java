package unnamed;

/**
 * Only the byte data is kept; the other constructor arguments are not stored.
 */
public final class DecoderResult {
    public DecoderResult(CodewordDecoder qrDecoder, byte[] data, int correction, int errors) {
        this.data = data;
    }

    byte[] data;
}
