/*
 * Turns per-file processing failures into message codes, and holds static helpers for QR-code
 * reading: bit reversal, binary strings, a 16-bit CRC and turning an image into thresholded bit
 * matrices. onFileProcessed maps each exception type to a code and hands it, with the file name,
 * to LorvalinCmdLine together with the Vector given to the constructor, the only state kept.
 * prepareBinaryImages reads the image once in row-major order, converts each pixel to gray and
 * feeds thresholdPixel for every enabled zoom level; thresholdPixel's band buffers depend on that
 * pixel order. The other helpers compare Java versions, handle file extensions, pick a preview
 * loader by file type and convert images.
 */
package unnamed;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxLocalStorageFullException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Pattern;

public class QrCodeUtils
implements FileProgressListener {
    /**
     * The caller's Vector itself is stored, so every report lands in the caller's list.
     */
    private Vector messages;

    QrCodeUtils(Vector messagesVec) {
        this.messages = messagesVec;
    }

    @Override
    public final boolean onFileProcessed(File fileProcessed, Vector processedTrips, double progressInFiles, Exception exception) {
        if ((exception != null) ? (exception instanceof DuplicateTimeframeError) : false) {
            new StringBuilder().append(fileProcessed).append(" skipped because it belongs to a already decoded trip");
        } else if (exception != null) {
            new StringBuilder("Prb with QRCode reading in :").append(fileProcessed).append(": ").append(exception.getStackTrace());
        } else {
            new StringBuilder("QRCode found in: ").append(fileProcessed);
        }
        // Branches are tested in order and the first match wins, so an exception matching several
        // types gets the earliest code; no exception means nothing is reported.
        if (exception != null) {
            if (exception instanceof MissingFileError) {
                LorvalinCmdLine.report(this.messages, "ERR_FBR", fileProcessed.toString());
            } else if (exception instanceof RawImageError) {
                LorvalinCmdLine.report(this.messages, "ERR_NSD", fileProcessed.toString());
            } else if (exception instanceof ImageError || exception instanceof ImageFactoryError) {
                LorvalinCmdLine.report(this.messages, "ERR_NSG", fileProcessed.toString());
            } else if (exception instanceof QrDecodeException) {
                LorvalinCmdLine.report(this.messages, "ERR_WFQ", fileProcessed.toString());
            } else if (exception instanceof ChecksumException) {
                LorvalinCmdLine.report(this.messages, "ERR_ICQ", fileProcessed.toString());
            } else if (exception instanceof UnsupportedVersionException) {
                LorvalinCmdLine.report(this.messages, "ERR_VTO", fileProcessed.toString());
            } else if (exception instanceof InvalidFeatureException) {
                LorvalinCmdLine.report(this.messages, "ERR_FNS", fileProcessed.toString());
            } else if (exception instanceof NoDateException) {
                LorvalinCmdLine.report(this.messages, "ERR_PNG", fileProcessed.toString());
            } else if (exception instanceof ExifReadException) {
                LorvalinCmdLine.report(this.messages, "ERR_QDP", fileProcessed.toString());
            } else if (exception instanceof ReadException) {
                // Only this branch and the final fallback pass the exception itself along under
                // ERR_UEO; the others pass just the code and file name.
                LorvalinCmdLine.reportException(this.messages, "ERR_UEO", fileProcessed.toString(), exception);
            } else if (exception instanceof DuplicateCodeError || exception instanceof OtherFormError || exception instanceof DuplicateTimeframeError) {
                // no message for these
            } else if (exception instanceof AndroidTestException) {
                LorvalinCmdLine.report(this.messages, "MES_ADT", fileProcessed.toString());
            } else if (exception instanceof DropboxIOException) {
                LorvalinCmdLine.report(this.messages, "ERR_NCI", fileProcessed.toString());
            } else if (exception instanceof DropboxPartialFileException) {
                LorvalinCmdLine.report(this.messages, "ERR_DPF", fileProcessed.toString());
            } else if (exception instanceof DropboxLocalStorageFullException) {
                LorvalinCmdLine.report(this.messages, "ERR_DFS", fileProcessed.toString());
            } else if (exception instanceof DropboxUnlinkedException) {
                LorvalinCmdLine.report(this.messages, "ERR_DUE", fileProcessed.toString());
            } else if (exception instanceof DropboxException) {
                LorvalinCmdLine.report(this.messages, "ERR_DGE", fileProcessed.toString());
            } else if (exception instanceof DropboxDataError) {
                LorvalinCmdLine.report(this.messages, "ERR_IDD", fileProcessed.toString());
            } else if (exception instanceof ServerDataError) {
                LorvalinCmdLine.report(this.messages, "ERR_IMD", fileProcessed.toString());
            } else if (exception instanceof StreamException) {
                LorvalinCmdLine.report(this.messages, "ERR_MGE", fileProcessed.toString());
            } else {
                LorvalinCmdLine.reportException(this.messages, "ERR_UEO", fileProcessed.toString(), exception);
            }
        }
        return true;
    }

    /**
     * Sets bit 7 - i for each set bit i, ignoring higher bits of b. Example: 6 (00000110) gives 96
     * (01100000).
     */
    public static int reverseBits8(int b) {
        int out = 0;
        for (int i = 0; i < 8; ++i) {
            if ((b & 1 << i) == 0) continue;
            out+=1 << 7 - i;
        }
        return out;
    }

    /**
     * Bit i moves to bit 15 - i, so 1 gives 32768 and 0x00FF gives 0xFF00; bits above 15 are
     * dropped.
     */
    public static int reverseBits16(int bs) {
        int out = 0;
        for (int i = 0; i < 16; ++i) {
            if ((bs & 1 << i) == 0) continue;
            out+=1 << 15 - i;
        }
        return out;
    }

    /**
     * Reads the first two bytes as an unsigned big-endian value and ignores the rest: {0x12, 0x34}
     * gives 4660. A shorter array prints a notice and gives 0, the same as {0, 0}.
     */
    public static int bytesToInt(byte[] in) {
        if (in.length < 2) {
            System.out.println("bytesToInt: byte array must be at least 2 bytes long");
            return 0;
        }
        int out = ((in[0] & 255) << 8) + (in[1] & 255);
        return out;
    }

    /**
     * Masks to the low byte and left-pads to 8 digits: 5 gives 00000101, -1 gives 11111111.
     */
    public static String toBinary8(int i) {
        String bfill = "00000000";
        String bs = Integer.toString(i & 255, 2);
        return bfill.substring(bs.length()) + bs;
    }

    /**
     * Joins high and low byte into 16 digits and keeps the rightmost dataSize, so dataSize must be
     * 0 to 16. Example: 0x0105 with 10 gives 0100000101.
     */
    public static String toBinaryString(int data, int dataSize) {
        String b1 = QrCodeUtils.toBinary8(data & 255);
        String b2 = QrCodeUtils.toBinary8(data >> 8 & 255);
        String dataStr = b2 + b1;
        dataStr = dataStr.substring(16 - dataSize);
        return dataStr;
    }

    /**
     * Adaptive thresholding fed one pixel at a time in row-major order. Each pixel goes into a
     * band buffer of blockHeight rows and its squared intensity into its column block's sum; when
     * the band's last pixel arrives, each block's mean square becomes its threshold, pixels at or
     * below it set their bit in out, and the sums are cleared. h and w are the bottom and right
     * edge block sizes.
     */
    public static void thresholdPixel(BitMatrix out, byte pix, int x, int y, int width, int height, long[] sumArray, byte[] pixBlock, int blockHeight, int h, int blockWidth, int w) {
        // The last, shorter band uses h rows; with h = 0 every band is full. Example: height 10,
        // blockHeight 4, h 2: rows 8 and 9 form a band that flushes at row 9.
        int maxY = height - y <= h ? h : blockHeight;
        pixBlock[y % blockHeight * width + x] = pix;
        sumArray[x / blockWidth]+=(long)((pix & 255) * (pix & 255));
        if (y % blockHeight != maxY - 1 || x != width - 1) return;
        int threshold = 0;
        int iy = 0;
        while (true) {
            if (iy >= maxY) {
                Arrays.fill(sumArray, 0L);
                return;
            }
            for (int ix = 0; ix < width; ++ix) {
                if (ix % blockWidth == 0) {
                    int actualBlockWidth = width - ix <= w ? w : blockWidth;
                    // Mean square over the block's real area. Example: a block holding 10 and 30
                    // gives (100 + 900) / 2 = 500; 10 squared is within it and is set, 30 squared
                    // is not.
                    threshold = (int)(sumArray[ix / blockWidth] / (long)(actualBlockWidth * maxY));
                }
                byte thresh = pixBlock[iy * width + ix];
                if ((thresh & 255) * (thresh & 255) <= threshold) {
                    int py = y / blockHeight * blockHeight + iy;
                    if (ix >= 0 && ix < out.width && py >= 0 && py < out.height) {
                        // Bits are packed eight per byte in row-major order, lowest bit first; py
                        // maps the band row back to the image row.
                        int index = (py * out.width + ix) / 8;
                        out.bits[index] = (byte)(out.bits[index] | 1 << (py * out.width + ix) % 8);
                    }
                }
            }
            ++iy;
        }
    }

    /**
     * Builds one BitMatrixSource per zoom level in a single pass; each level may get a full-size
     * binarized matrix and one reduced by its zoom coefficient. The size arrays need at least
     * zoomNumbers entries.
     */
    public static BitMatrixSource[] prepareBinaryImages(BufferedImage bi, int[] binBlockSizes, int[] viewFindBlockSizes, int[] zoomCoeffs, int zoomNumbers, boolean binarizeAllImg, boolean viewfindingAllImg) {
        int h = bi.getHeight();
        int w = bi.getWidth();
        BitMatrixSource[] out = new BitMatrixSource[zoomNumbers];
        int[] remainW = new int[zoomNumbers];
        int[] remainH = new int[zoomNumbers];
        int[] binBlockWidth = new int[zoomNumbers];
        int[] binEdgeWidth = new int[zoomNumbers];
        int[] binBlockHeight = new int[zoomNumbers];
        int[] binEdgeHeight = new int[zoomNumbers];
        int[] viewBlockWidth = new int[zoomNumbers];
        int[] viewEdgeWidth = new int[zoomNumbers];
        int[] viewBlockHeight = new int[zoomNumbers];
        int[] viewEdgeHeight = new int[zoomNumbers];
        int[][] viewRowSum = new int[zoomNumbers][];
        long[][] viewSquareSums = new long[zoomNumbers][];
        long[][] binSquareSums = new long[zoomNumbers][];
        byte[][] binBand = new byte[zoomNumbers][];
        byte[][] viewBand = new byte[zoomNumbers][];
        boolean[] binarizeImg = new boolean[zoomNumbers];
        boolean[] viewfindingImg = new boolean[zoomNumbers];
        for (int iZoom = 0; iZoom < zoomNumbers; ++iZoom) {
            binarizeImg[iZoom] = binarizeAllImg;
            viewfindingImg[iZoom] = viewfindingAllImg;
            BitMatrix binBitmatrix = null;
            // A non-positive size turns binarization off for this level whatever binarizeAllImg
            // says.
            if (binBlockSizes[iZoom] <= 0) {
                binarizeImg[iZoom] = false;
            }
            if (binarizeImg[iZoom]) {
                binBitmatrix = new BitMatrix(w, h);
                // cornerSum1 is ceil(w / (w / size)) and cornerSum2 + n is ceil(w / (w / size +
                // 1)); the test compares how far the first lies above size with how far the second
                // lies below it. Example: w 100, size 8 gives 1 against 0, so the else branch sets
                // width 13 and edge 100 % 13 = 9. A size above w makes w / size zero and throws
                // ArithmeticException.
                int cornerSum1 = w / (w / binBlockSizes[iZoom]) + (w % (w / binBlockSizes[iZoom]) == 0 ? 0 : 1);
                int cornerSum2 = w / (w / binBlockSizes[iZoom] + 1);
                int n = w % (w / binBlockSizes[iZoom] + 1) == 0 ? 0 : 1;
                if (cornerSum1 - binBlockSizes[iZoom] <= binBlockSizes[iZoom] - (cornerSum2 + n)) {
                    binBlockWidth[iZoom] = w / binBlockSizes[iZoom];
                    binEdgeWidth[iZoom] = w % binBlockWidth[iZoom];
                } else {
                    binBlockWidth[iZoom] = w / binBlockSizes[iZoom] + 1;
                    binEdgeWidth[iZoom] = w % binBlockWidth[iZoom];
                }
                int n2 = h / (h / binBlockSizes[iZoom]) + (h % (h / binBlockSizes[iZoom]) == 0 ? 0 : 1);
                int n3 = h / (h / binBlockSizes[iZoom] + 1);
                int n4 = h % (h / binBlockSizes[iZoom] + 1) == 0 ? 0 : 1;
                if (n2 - binBlockSizes[iZoom] <= binBlockSizes[iZoom] - (n3 + n4)) {
                    binBlockHeight[iZoom] = h / binBlockSizes[iZoom];
                    binEdgeHeight[iZoom] = h % binBlockHeight[iZoom];
                } else {
                    binBlockHeight[iZoom] = h / binBlockSizes[iZoom] + 1;
                    binEdgeHeight[iZoom] = h % binBlockHeight[iZoom];
                }
                // One sum per column block plus one for a non-empty edge: width 13, edge 9 on w
                // 100 gives 7 + 1 = 8.
                binSquareSums[iZoom] = new long[w / binBlockWidth[iZoom] + (binEdgeWidth[iZoom] == 0 ? 0 : 1)];
                binBand[iZoom] = new byte[w * binBlockHeight[iZoom]];
            }
            BitMatrix viewfindingBitMatrix = null;
            if (zoomCoeffs[iZoom] <= 0) {
                viewfindingImg[iZoom] = false;
            }
            if (viewFindBlockSizes[iZoom] <= 0) {
                viewfindingImg[iZoom] = false;
            }
            if (viewfindingImg[iZoom]) {
                // Reduced size is the image size over the zoom, rounded up: w 10, zoom 4 gives 3
                // columns.
                int vw = w / zoomCoeffs[iZoom] + (w % zoomCoeffs[iZoom] == 0 ? 0 : 1);
                int vh = h / zoomCoeffs[iZoom] + (h % zoomCoeffs[iZoom] == 0 ? 0 : 1);
                viewfindingBitMatrix = new BitMatrix(vw, vh);
                int n5 = vw / (vw / viewFindBlockSizes[iZoom]) + (vw % (vw / viewFindBlockSizes[iZoom]) == 0 ? 0 : 1);
                int n6 = vw / (vw / viewFindBlockSizes[iZoom] + 1);
                int n7 = vw % (vw / viewFindBlockSizes[iZoom] + 1) == 0 ? 0 : 1;
                if (n5 - viewFindBlockSizes[iZoom] <= viewFindBlockSizes[iZoom] - (n6 + n7)) {
                    viewBlockWidth[iZoom] = vw / viewFindBlockSizes[iZoom];
                    viewEdgeWidth[iZoom] = vw % viewBlockWidth[iZoom];
                } else {
                    viewBlockWidth[iZoom] = vw / viewFindBlockSizes[iZoom] + 1;
                    viewEdgeWidth[iZoom] = vw % viewBlockWidth[iZoom];
                }
                int n8 = vh / (vh / viewFindBlockSizes[iZoom]) + (vh % (vh / viewFindBlockSizes[iZoom]) == 0 ? 0 : 1);
                int n9 = vh / (vh / viewFindBlockSizes[iZoom] + 1);
                int n10 = vh % (vh / viewFindBlockSizes[iZoom] + 1) == 0 ? 0 : 1;
                if (n8 - viewFindBlockSizes[iZoom] <= viewFindBlockSizes[iZoom] - (n9 + n10)) {
                    viewBlockHeight[iZoom] = vh / viewFindBlockSizes[iZoom];
                    viewEdgeHeight[iZoom] = vh % viewBlockHeight[iZoom];
                } else {
                    viewBlockHeight[iZoom] = vh / viewFindBlockSizes[iZoom] + 1;
                    viewEdgeHeight[iZoom] = vh % viewBlockHeight[iZoom];
                }
                // Sizes of the partial cells at the right and bottom, 0 when the zoom divides
                // evenly.
                remainW[iZoom] = w % zoomCoeffs[iZoom];
                remainH[iZoom] = h % zoomCoeffs[iZoom];
                viewRowSum[iZoom] = new int[vw];
                viewSquareSums[iZoom] = new long[vw / viewBlockWidth[iZoom] + (viewEdgeWidth[iZoom] == 0 ? 0 : 1)];
                viewBand[iZoom] = new byte[vw * viewBlockHeight[iZoom]];
            }
            out[iZoom] = new BitMatrixSource(binBitmatrix, viewfindingBitMatrix, zoomCoeffs[iZoom], bi, binBlockSizes[iZoom], viewFindBlockSizes[iZoom]);
        }
        // Indices of the c levels with any work, so the pixel loop skips idle levels.
        int[] nToCalculate = new int[zoomNumbers];
        int c = 0;
        for (int i = 0; i < nToCalculate.length; ++i) {
            if (!binarizeImg[i] && !viewfindingImg[i]) continue;
            nToCalculate[c++] = i;
        }
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                int rgb = bi.getRGB(x, y);
                int r = rgb >> 16 & 255;
                int g = rgb >> 8 & 255;
                int b = rgb & 255;
                // Alpha is ignored. DEFAULT weights red, green and blue 30/59/11 percent, so (200,
                // 100, 50) gives 12450 / 100 = 124; MINRGB and MAXRGB take the smallest or largest
                // channel; any other mode gives -1, read as 255 once masked.
                byte gray = (byte)(DebugLog.grayscaleMode == GrayscaleMode.DEFAULT ? (r * 30 + g * 59 + b * 11) / 100 : (DebugLog.grayscaleMode == GrayscaleMode.MINRGB ? (r < g ? (r < b ? r : b) : (g < b ? g : b)) : (DebugLog.grayscaleMode == GrayscaleMode.MAXRGB ? (r > g ? (r > b ? r : b) : (g > b ? g : b)) : -1)));
                for (int j = 0; j < c; ++j) {
                    int k = nToCalculate[j];
                    if (binarizeImg[k]) {
                        QrCodeUtils.thresholdPixel(out[k].getFullMatrix(), gray, x, y, w, h, binSquareSums[k], binBand[k], binBlockHeight[k], binEdgeHeight[k], binBlockWidth[k], binEdgeWidth[k]);
                    }
                    if (!viewfindingImg[k]) continue;
                    // average each zoom cell into one reduced pixel, then threshold that pixel
                    BitMatrix reduced = out[k].getReducedMatrix();
                    int[] rowSum = viewRowSum[k];
                    int zoom = zoomCoeffs[k];
                    int cellW = zoom;
                    // With w 10 and zoom 4, remainW is 2, so x 8 and 9 get cellW 2 and that cell
                    // completes at x 9.
                    if (w - x <= remainW[k]) {
                        cellW = remainW[k];
                    }
                    int cellH = zoom;
                    if (h - y <= remainH[k]) {
                        cellH = remainH[k];
                    }
                    int cx = x / zoom;
                    rowSum[cx] += gray & 255;
                    // Rows arrive in order, so at the cell's bottom-right pixel rowSum[cx] holds
                    // the whole cell; its average is thresholded as one reduced pixel and the sum
                    // reset for the cell below.
                    if (y % zoom == cellH - 1 && x % zoom == cellW - 1) {
                        int reducedW = w / zoom + (remainW[k] == 0 ? 0 : 1);
                        int reducedH = h / zoom + (remainH[k] == 0 ? 0 : 1);
                        QrCodeUtils.thresholdPixel(reduced, (byte)(rowSum[cx] / (cellW * cellH)), cx, y / zoom, reducedW, reducedH, viewSquareSums[k], viewBand[k], viewBlockHeight[k], viewEdgeHeight[k], viewBlockWidth[k], viewEdgeWidth[k]);
                        rowSum[cx] = 0;
                    }
                }
            }
        }
        return out;
    }

    /**
     * Each byte is XORed into the high byte, then the register shifts left nine times, XORing in
     * 4129 when bit 15 was set; masking keeps it in 0 to 65535. An empty array gives 0.
     */
    public static int crc16(byte[] bytes) {
        int crc = 0;
        for (int i = 0; i < bytes.length; ++i) {
            crc^=bytes[i] << 8;
            for (int j = 0; j < 9; ++j) {
                int n = (crc & 32768) != 0 ? (crc <<= 1) ^ 4129 : (crc <<= 1);
                crc = n & 65535;
            }
        }
        return crc;
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    public static double toDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }

    /**
     * The split is on literal dots. Each part is right-aligned in a
     * 4-wide field. Example: "1.8.0" gives "   1   8   0".
     */
    public static String padEachChar(String toPad) {
        int padding = 4;
        // Pattern.split drops trailing empty parts, so "1.8." pads like "1.8"; a part over 4
        // characters is kept whole and shifts later columns.
        String[] parts = Pattern.compile(".", Pattern.LITERAL).split(toPad);
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            out.append(String.format(new StringBuilder().append("%").append(padding).append('s').toString(), part));
        }
        return out.toString();
    }

    /**
     * Right-aligned parts make "1.10" sort after "1.9" ("  10" beats "   9" at its first digit). A
     * shorter prefix sorts first, so "1.8" is not at least "1.8.0"; "1.8.0_292" against "1.7" is
     * true.
     */
    public static boolean isJavaVersionAtLeast(String version2test) {
        String version = System.getProperty("java.version");
        int v = QrCodeUtils.padEachChar(version).compareTo(QrCodeUtils.padEachChar(version2test));
        return v >= 0;
    }

    public static PreviewLoader createPreviewLoader(File file) {
        // XMP, UNKOWN and any value without a case give null, so callers must check the result.
        switch (FileTypeDetector.getFileType(file)) {
            case JPEG: {
                return new JpegPreviewLoader(file);
            }
            case PNG: {
                return new ImageIoPreviewLoader(file);
            }
            case TIFF: {
                return new TiffPreviewLoader(file);
            }
            case RAW_READ_ONLY: 
            case RAW_READ_WRITE: 
            case CUSTOM_FILE_WITH_XMP: {
                return new DcrawPreviewLoader(file);
            }
            case XMP: 
            case UNKOWN: {
                return null;
            }
        }
        return null;
    }

    public static String getFileExtension(String filename) {
        String ext = null;
        // 46 is '.'. A dot at index 0 or at the end gives null, so ".cfg" and "a." have none;
        // "photo.JPG" gives "jpg". A dot in a directory name counts when the file name has none.
        int i = filename.lastIndexOf(46);
        if (i > 0 && i < filename.length() - 1) {
            ext = filename.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    public static String replaceExtension(String fileName, String newExtension) {
        String nameWithoutExtension;
        String currentExtension = QrCodeUtils.getFileExtension(fileName);
        // ".cfg" gives ".cfg.xmp" and "a." gives "a..xmp", since neither has an extension here.
        if (currentExtension == null) {
            return fileName + "." + newExtension;
        }
        // The dot is kept. Example: "a.JPG" with "xmp" gives "a.xmp"; a name without an extension
        // gets the new one appended: "notes" gives "notes.xmp".
        nameWithoutExtension = fileName.substring(0, fileName.length() - currentExtension.length());
        return nameWithoutExtension + newExtension;
    }

    public static BufferedImage toBufferedImage(Image image) {
        BufferedImage bufferedImage = null;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width > 0 && height > 0) {
            // TYPE_INT_RGB drops any alpha. Null is returned while the image
            // size is still unknown.
            bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = bufferedImage.getGraphics();
            // A null observer draws only what is already loaded, so an image still decoding may
            // come out partly drawn.
            g.drawImage(image, 0, 0, null);
        }
        return bufferedImage;
    }

    public static boolean hasPrefix(byte[] array, byte[] prefix) {
        int i;
        // Same reference, both null included, matches; one null does not. An empty prefix matches
        // any array, and {1, 2} is a prefix of {1, 2, 3}.
        if (array == prefix) {
            return true;
        }
        if (array == null || prefix == null) {
            return false;
        }
        int prefixLength = prefix.length;
        if (prefix.length > array.length) {
            return false;
        }
        for (i = 0; i < prefixLength; ++i) {
            if (array[i] == prefix[i]) continue;
            return false;
        }
        return true;
    }
}
