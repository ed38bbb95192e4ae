/*
 * Turns a sampled SymbolMatrix into data bytes in three stages. extractData walks the modules in
 * two-column zigzag strips from the bottom-right corner and packs the bits of non-function modules
 * into 8-bit codewords. correctBlocks de-interleaves those codewords into error correction blocks,
 * corrects each block and joins their data parts. decodeBlock then hands the result to
 * BlockDecoder. correctBlocks stores its failure and correction counts in two instance fields that
 * extractData reads right after, so the two calls must stay in that order.
 */
package unnamed;

import java.util.Vector;

public final class CodewordDecoder {
    public final byte[] decode(SymbolMatrix bitMatrix) throws QrDecodeException {
        return extractData(bitMatrix).data;
    }


    private DecoderResult extractData(SymbolMatrix bitMatrix) throws QrDecodeException {
        int width = bitMatrix.width, height = bitMatrix.height;

        // Reading starts at the bottom-right module. n shifts the column parity once the walk
        // passes column 6, and upward holds the vertical direction of the current strip.
        int x = width - 1;
        int y = height - 1;
        Vector codewords = new Vector();
        int n = 0;
        boolean upward = true;
        // Bits fill each codeword from the top: the first bit read is worth 128 (1 << 7) and the
        // eighth is worth 1. A codeword is stored only once all eight bits are in, so a last
        // partial group is dropped.
        int nbBitPerBloc = 7, dec = 1;
        int co = 0;
        do {
            if (bitMatrix.getBit(x, y)) co += (dec << nbBitPerBloc);
            nbBitPerBloc--;
            if (nbBitPerBloc == -1) {
                nbBitPerBloc = 7;
                codewords.addElement(new Integer(co));
                co = 0;
            }
            do {
                if (upward) {
                    // When x + n is even, the walk is in a strip's right column and steps left;
                    // otherwise it steps back right and one row on, which gives the zigzag. For
                    // example, with width 21 and n = 0, column 20 steps to 19, and 19 steps to 20
                    // one row up.
                    if (((x + n) % 2) == 0) {
                        x--;
                    } else {
                        if (y > 0) {
                            x++;
                            y--;
                        } else {
                            // At the top edge the walk moves to the next strip on the left and
                            // turns downward.
                            x--;
                            // Column 6 is passed over entirely, and n = 1 flips the parity so that
                            // column 5 then counts as a right column.
                            if (x == 6) {
                                x--;
                                n = 1;
                            }
                            upward = false;
                        }
                    }
                } else {
                    if (((x + n) % 2) == 0) {
                        x--;
                    } else {
                        if (y < (height - 1)) {
                            x++;
                            y++;
                        } else {
                            x--;
                            if (x == 6) {
                                x--;
                                n = 1;
                            }
                            upward = true;
                        }
                    }
                }
            } while (bitMatrix.isFunctionModule(x, y));
        } while (x != -1);
        int[] bt = new int[codewords.size()];
        for (int k = 0; k < codewords.size(); k++)
            bt[k] = ((Integer) codewords.elementAt(k)).intValue();

        int[] finalBytes = correctBlocks(bitMatrix, bt);
        try {
            byte[] dat = decodeBlock(finalBytes, bitMatrix.version, bitMatrix.ecCodewords());
            DecoderResult df = new DecoderResult(this, dat, failedBlocks, correctedErrors);
            return df;
        } catch (ReedSolomonException e) {
            // Only the message of the Reed-Solomon failure is kept in the rethrown exception.
            throw new QrDecodeException(e.getMessage());
        }
    }

    /**
     * Blocks are interleaved, so codeword k of block j sits at j + nbBlocks * k. For example, with
     * 2 blocks, block 0 takes 0, 2, 4 and so on. A positive status from the corrector counts as
     * corrections and a negative one as a failed block. Each block is read whole, data and error
     * correction codewords, and ecPerBlock is the number of error correction codewords of one
     * block.
     */
    private int[] correctBlocks(SymbolMatrix matrix, int[] codewords) {

        int correction = 0, failed = 0;

        int[] resultBytes = new int[matrix.totalCodewords];


        int nbEcCodewords = matrix.ecCodewords();

        int eccVersion = matrix.version;
        int eccLevel = matrix.ecLevel;
        // blockTable is indexed first by version minus one, so version 1 reads row 0, then by the
        // error correction level.
        int nbBlocks = matrix.blockTable[eccVersion - 1][eccLevel];


        // This is integer division, and the same ecPerBlock is used for every block.
        // ErrorCorrector receives half of it, for example 13 for 26.
        int ecPerBlock = nbEcCodewords / nbBlocks, remainder;

        // A single block is corrected in place and returned at full length, not trimmed to
        // its data codewords.
        if (nbBlocks == 1) {
            ErrorCorrector errorCorrector = new ErrorCorrector(ecPerBlock / 2);
            errorCorrector.correct(codewords);
            return codewords;
        } else if ((remainder = matrix.totalCodewords % nbBlocks) == 0) {
            int codewordsPerBlock = matrix.totalCodewords / nbBlocks;
            int[][] dataBlocks = new int[nbBlocks][codewordsPerBlock];
            for (int j = 0; j < nbBlocks; j++) {
                for (int i = 0; i < codewordsPerBlock; i++) {
                    dataBlocks[j][i] = codewords[j + (nbBlocks * i)];
                }
                ErrorCorrector errorCorrector = new ErrorCorrector(ecPerBlock / 2);
                int status = errorCorrector.correct(dataBlocks[j]);
                if (status > 0) {
                    correction += status;
                } else if (status < 0) {
                    failed++;
                }
            }
            // Only the first codewordsPerBlock - ecPerBlock entries of each block are copied,
            // block after block. For example, 2 blocks of 35 with 18 error correction codewords
            // each fill 34 entries, and the rest of resultBytes stays zero.
            int index = 0;
            for (int j = 0; j < nbBlocks; j++) {
                for (int i = 0; i < (codewordsPerBlock - ecPerBlock); i++) {
                    resultBytes[index++] = dataBlocks[j][i];
                }
            }
        } else {
            // The remainder is the number of blocks one codeword longer, and these come after the
            // short ones. For example, 134 codewords in 4 blocks give 2 blocks of 33 and 2 blocks
            // of 34.
            int smallBlockSize = matrix.totalCodewords / nbBlocks;
            int nbSmallBlocks = nbBlocks - remainder;
            int nbLargeBlocks = remainder;

            int largeBlockSize = smallBlockSize + 1;
            int i;
            int j;
            int status;
            int[][] smallDataBlocks = new int[nbSmallBlocks][smallBlockSize];
            int[][] largeDataBlocks = new int[nbLargeBlocks][largeBlockSize];
            for (j = 0; j < nbBlocks; j++) {
                if (j < nbSmallBlocks) {
                    int offset = 0;
                    for (i = 0; i < smallBlockSize; i++) {
                        // The long blocks' data codewords run one past those of the short ones, so
                        // from the first error correction codeword on, a short block's index skips
                        // the nbLargeBlocks extra data codewords. In the 134-codeword example with
                        // 22 error correction codewords per block, short block 0 at i = 11 reads 0
                        // + 44 + 2 = 46, which is the first error correction codeword.
                        if (i == (smallBlockSize - ecPerBlock)) {
                            offset = nbLargeBlocks;
                        }
                        smallDataBlocks[j][i] = codewords[(j + (nbBlocks * i)) + offset];
                    }
                    ErrorCorrector errorCorrector = new ErrorCorrector(ecPerBlock / 2);
                    status = errorCorrector.correct(smallDataBlocks[j]);
                    if (status > 0) {
                        correction += status;
                    } else if (status < 0) {
                        failed++;
                    }
                } else {
                    int offset = 0;
                    for (i = 0; i < largeBlockSize; i++) {
                        // Here i = smallBlockSize - ecPerBlock is a long block's extra data
                        // codeword, which sits among the long blocks only, so nbSmallBlocks is
                        // subtracted. In the same example, block 2 reads 2 + 44 - 2 = 44 at i = 11
                        // and 2 + 48 - 2 = 48 at i = 12.
                        if (i == (smallBlockSize - ecPerBlock)) {
                            offset = nbSmallBlocks;
                        }
                        largeDataBlocks[j - nbSmallBlocks][i] = codewords[(j + (nbBlocks * i)) - offset];
                    }
                    ErrorCorrector errorCorrector = new ErrorCorrector(ecPerBlock / 2);
                    status = errorCorrector.correct(largeDataBlocks[j - nbSmallBlocks]);
                    if (status > 0) {
                        correction += status;
                    } else if (status < 0) {
                        failed++;
                    }
                }
            }
            int index = 0;
            for (j = 0; j < nbBlocks; j++) {
                if (j < nbSmallBlocks) {
                    for (i = 0; i < (smallBlockSize - ecPerBlock); i++) {
                        resultBytes[index++] = smallDataBlocks[j][i];
                    }
                } else {
                    for (i = 0; i < (largeBlockSize - ecPerBlock); i++) {
                        resultBytes[index++] = largeDataBlocks[j - nbSmallBlocks][i];
                    }
                }
            }
        }
        // debug messages are only built, the logger never receives them
        if (correction > 0) {
            DebugLogger logger = DebugLog.logger;
            new StringBuilder().append(String.valueOf(correction)).append(" data errors corrected successfully.");
        } else {
            DebugLogger logger = DebugLog.logger;
        }
        this.failedBlocks = failed;
        this.correctedErrors = correction;
        return resultBytes;
    }

    /**
     * Any ReedSolomonException from BlockDecoder passes straight through. nbCodewords is the total
     * error correction count taken from ecCodewords.
     */
    private static byte[] decodeBlock(int[] block, int version, int nbCodewords) {
        BlockDecoder decoder = new BlockDecoder(block, version, nbCodewords);
        byte[] decoded = null;
        try {
            decoded = decoder.decode();
        } catch (ReedSolomonException e) {
            throw e;
        }
        return decoded;
    }

    /**
     * Written by correctBlocks and read by extractData on the same instance, so an instance
     * carries the counts of its latest decode.
     */
    private int failedBlocks;
    private int correctedErrors;
}
