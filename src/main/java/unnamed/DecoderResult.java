/*
 * Carries the decoded bytes; the other constructor arguments are accepted but not kept.
 */
package unnamed;

public final class DecoderResult {
    public DecoderResult(CodewordDecoder qrDecoder, byte[] data, int failedBlocks, int correctedErrors) {
        this.data = data;
    }

    byte[] data;
}
