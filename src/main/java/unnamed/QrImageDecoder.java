/*
 * Runs detection, grid building, sampling and codeword decoding over a series of binarized copies
 * of one image. decode samples the copies in order until one yields a SymbolMatrix, then decodes
 * it and checks a trailing CRC; if that fails, it retries the remaining copies. sampleGrid cuts
 * the symbol into cells between reference points, lays column and row spans over each cell and
 * stores that mesh in grid. thresholdModules then samples the image where those spans cross and
 * thresholds the samples into a boolean module matrix. One finders vector is shared by all passes
 * of a decode call.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Vector;

/**
 * Decodes a symbol from an image by trying several binarized versions of it in turn. possibleVersions is
 * passed unchanged to detection, and grid holds the transform of the latest sampling.
 */
public final class QrImageDecoder {

    private int[] possibleVersions = null;

    public QrImageDecoder(int[] possibleVersions) {
        this.possibleVersions = possibleVersions;
    }

    /**
     * findFurthests selects the alternate area-count and reduction tables; areaSizes is the same
     * either way.
     */
    public final byte[] decode(BufferedImage image, boolean autoInvert, boolean findFurthests) throws QrDecodeException {
        int width = image.getWidth();

        int height = image.getHeight();

        int[] areaSizes = DebugLog.areaSizes;
        int[] areaNumbers = findFurthests ? DebugLog.areaNumbersAlt : DebugLog.areaNumbers;
        int[] reductions = findFurthests ? DebugLog.reductionsAlt : DebugLog.reductions;
        int reductionFactors[] = new int[reductions.length];
        for (int i = 0; i < reductionFactors.length; i++) {
            // Each factor is the shorter image side divided by the table entry, with a floor of 1.
            // For example, a 640 x 480 image and an entry of 20 give 24, and any entry above 480
            // gives 1.
            reductionFactors[i] = Math.max(Math.min(width, height) / (findFurthests ? DebugLog.reductionsAlt : DebugLog.reductions)[i], 1);
        }
        int nb = 0;
        // The three tables are read by the same pass index, so their lengths must agree.
        if ((nb = reductionFactors.length) == areaSizes.length && nb == areaNumbers.length) {
            BitMatrixSource[] bms = QrCodeUtils.prepareBinaryImages(image, areaSizes, areaNumbers, reductionFactors, nb, false, true);
            Vector finders = new Vector();
            SymbolMatrix sm = null;
            // Passes are counted from 1; when this loop ends, i - 1 is the index of the pass that
            // produced sm.
            int i = 1;
            while (sm == null && i <= nb) {
                Exception exception = null;
                try {
                    sm = sampleGrid(bms[i - 1], finders, false);
                } catch (SamplingException ex) {
                    throw new QrDecodeException(ex);
                } catch (GridBuildException ex) {
                    exception = ex;
                } catch (AnalysisException ex) {
                    exception = ex;
                }
                if (sm == null) {
                    // When the last pass fails, its exception is rethrown wrapped, so with nb of
                    // at least 1 sm is never null after the loop.
                    if (i < nb) {
                        int finderNb = finders.size();
                        // debug messages are only built, the logger never receives them
                        new StringBuilder().append(finderNb).append(" finderpatterns found with areas nb: ").append(areaNumbers[i - 1]).append(" and reduction factor ").append(reductionFactors[i - 1]);
                        new StringBuilder("Trying with areas nb: ").append(areaNumbers[i]).append(" and reduction factor ").append(reductionFactors[i]);
                        i++;
                    } else {
                        int finderNb = finders.size();
                        new StringBuilder().append(finderNb).append(" finderpatterns found with areas nb: ").append(areaNumbers[i - 1]).append(" and reduction factor ").append(reductionFactors[i - 1]);
                        throw new QrDecodeException(exception);
                    }
                } else {
                    int finderNb = finders.size();
                    new StringBuilder().append(finderNb).append(" finderpatterns found with areas nb: ").append(areaNumbers[i - 1]).append(" and reduction factor ").append(reductionFactors[i - 1]);
                }
            }
            byte[] bytes = null;
            CodewordDecoder decoder = new CodewordDecoder();
            try {
                bytes = decoder.decode(sm);
                // A bad checksum counts as a failure only when more than one pass exists; with a
                // single pass the bytes are returned as they are.
                if (!checksumValid(bytes) && nb > 1) {
                    throw new QrDecodeException("invalid checksum");
                }
            } catch (QrDecodeException e) {
                new StringBuilder("Unable to decode the matrix with areas nb: ").append(areaSizes[i - 1]);
                if (nb > 1) {
                    new StringBuilder("Trying with ").append(areaSizes[i == 1 ? 1 : 0]).append(" areas");
                }
                // Resetting bytes to null makes the fallback below run.
                bytes = null;
            }
            // Fallback: retry every other pass with knownCentersOnly set, skipping the pass that
            // already produced sm. The first pass that decodes wins.
            if (bytes == null) {
                for (int j = 0; j < nb; j++) {
                    try {
                        if (j != i - 1) {
                            try {
                                // Here knownCentersOnly is true and finders still holds what
                                // earlier passes found. Unlike in the first loop, any exception
                                // from sampling ends the decode.
                                sm = sampleGrid(bms[j], finders, true);
                            } catch (Exception ex) {
                                throw new QrDecodeException(ex);
                            }
                            if (sm != null) {
                                bytes = decoder.decode(sm);
                                // The ternary gives the index of the next pass this loop will try,
                                // skipping i - 1, and a bad checksum is rejected only while such a
                                // pass remains. For example, with nb = 3 and i = 1, j = 1 looks
                                // ahead to 2 and may reject, while j = 2 looks ahead to 3 and
                                // keeps its bytes.
                                if (!checksumValid(bytes) && (i - 2 == j ? j + 2 : j + 1) < nb) {
                                    throw new QrDecodeException("invalid checksum");
                                }
                                // A matrix whose bytes were kept ends the fallback; a null sm lets
                                // the loop go on to the next pass.
                                break;
                            }
                        }
                    } catch (QrDecodeException e) {
                        new StringBuilder("Unable to decode the matrix with areas nb: ").append(areaSizes[j]);
                        if ((i - 2 == j ? j + 2 : j + 1) < nb) {
                            new StringBuilder("Trying with ").append(areaSizes[i - 2 == j ? j + 2 : j + 1]).append(" areas");
                        }
                        bytes = null;
                    }
                }
            }
            // The transform left by the last sampleGrid call is dropped whether or not decoding
            // succeeded.
            grid = null;
            if (bytes != null) {
                new StringBuilder("Matrix decoded with areas nb: ").append(areaSizes[i - 1]);
                return bytes;
            } else {
                throw new QrDecodeException("Unable to decode the matrix");
            }
        } else {
            throw new RuntimeException("incoherency of areas and reductions tables");
        }
    }

    /**
     * The last two bytes hold a CRC with its low byte first, compared with crc16 over all bytes
     * before them; for example, trailing bytes 0x34, 0x12 read as 0x1234. An array of two bytes or
     * fewer raises RuntimeException.
     */
    private static boolean checksumValid(byte[] byteArray) {
        int CHECKSUM_BITS_SIZE = 2;
        if (byteArray.length - CHECKSUM_BITS_SIZE <= 0)
            throw new RuntimeException("invalid CHECKSUM_BITS_SIZE");
        byte[] bytesToCheck = new byte[byteArray.length - CHECKSUM_BITS_SIZE];
        System.arraycopy(byteArray, 0, bytesToCheck, 0, bytesToCheck.length);
        int crc = ((byteArray[byteArray.length - 1] & 0xFF) << 8)
                | (byteArray[byteArray.length - 2] & 0xFF);
        int checksum = QrCodeUtils.crc16(bytesToCheck);
        return (crc == checksum);
    }

    /**
     * Besides returning the sampled matrix, this stores the cell mesh in grid, which decode clears
     * later.
     */
    private SymbolMatrix sampleGrid(BitMatrixSource image, Vector finders, boolean knownCentersOnly) throws SamplingException, GridBuildException, AnalysisException {
        QrDetection detection;
        try {
            // Version errors from detection leave as DetectionException, and those from grid
            // building leave as GridBuildException.
            detection = QrDetection.detect(image, possibleVersions, finders, knownCentersOnly);
        } catch (InvalidVersionException e) {
            throw new DetectionException(e);
        }
        PointGrid pg;
        try {
            pg = PointGrid.build(image.getMatrix(), detection);
        } catch (InvalidVersionException e) {
            throw new GridBuildException(e);
        }
        image.getMatrix();
        PointGrid locationRef = pg;
        Point[][] outers = locationRef.outer;
        Point[][] inners = locationRef.inner;
        // outers holds gridSize + 1 points per side, so the symbol is cut into gridSize x gridSize
        // cells whose corners are neighbouring points. axes gets one Axis per point, built before
        // the corner overwrite below.
        int gridSize = outers.length - 1;
        Axis[][] axes = new Axis[gridSize + 1][gridSize + 1];
        for (int j = 0; j < gridSize + 1; j++) {
            for (int i = 0; i < gridSize + 1; i++) {
                axes[i][j] = MarkerLocator.buildAxis(outers, inners, i, j);
            }
        }
        // Three outer corner points are replaced by the detected patterns: pattern 0 at the first
        // x and y index, pattern 1 at the last x index, and pattern 2 at the last y index.
        outers[0][0] = detection.getPatterns()[0];
        outers[outers.length - 1][0] = detection.getPatterns()[1];
        outers[0][outers[0].length - 1] = detection.getPatterns()[2];
        ModuleGrid gridRef = new ModuleGrid(gridSize);
        GridTransform transform = new GridTransform(gridRef);
        // The module size on each axis is the mean of the three per-pattern sizes.
        transform.sizeX = detection.getModuleSizesX()[0] + detection.getModuleSizesX()[1] + detection.getModuleSizesX()[2];
        transform.sizeX /= 3.0D;
        transform.sizeY = detection.getModuleSizesY()[0] + detection.getModuleSizesY()[1] + detection.getModuleSizesY()[2];
        transform.sizeY /= 3.0D;
        for (int yGrid = 0; yGrid < gridSize; yGrid++) {
            for (int xGrid = 0; xGrid < gridSize; xGrid++) {
                // Copies are made so that the shifts below leave outers and inners unchanged. p0
                // to p3 are the cell's corners at (x, y), (x + 1, y), (x, y + 1) and (x + 1, y +
                // 1), and pp0 to pp3 are the inner points at the same places.
                Point p0 = new Point(outers[xGrid][yGrid].getX(), outers[xGrid][yGrid].getY());
                Point p1 = new Point(outers[xGrid + 1][yGrid].getX(), outers[xGrid + 1][yGrid].getY());
                Point p2 = new Point(outers[xGrid][yGrid + 1].getX(), outers[xGrid][yGrid + 1].getY());
                Point p3 = new Point(outers[xGrid + 1][yGrid + 1].getX(), outers[xGrid + 1][yGrid + 1].getY());
                Point pp0 = new Point(inners[xGrid][yGrid].getX(), inners[xGrid][yGrid].getY());
                Point pp1 = new Point(inners[xGrid + 1][yGrid].getX(), inners[xGrid + 1][yGrid].getY());
                Point pp2 = new Point(inners[xGrid][yGrid + 1].getX(), inners[xGrid][yGrid + 1].getY());
                Point pp3 = new Point(inners[xGrid + 1][yGrid + 1].getX(), inners[xGrid + 1][yGrid + 1].getY());
                Axis ax = axes[xGrid][yGrid];
                // Cells on the symbol border have their edge corners pushed outward by 3 or 6
                // units through the cell's Axis, and the matching inner points are moved by the
                // same amounts directly. Only the first matching branch runs, so corner cells
                // cover both of their edges, and a single cell (gridSize 1) gets all four sides.
                if (xGrid == 0 && yGrid == 0) {
                    if (gridSize == 1) {
                        p0 = ax.offset(p0, -3.0D, -3.0D);
                        p1 = ax.offset(p1, 3.0D, -3.0D);
                        p2 = ax.offset(p2, -3.0D, 3.0D);
                        p3 = ax.offset(p3, 6.0D, 6.0D);
                        pp0.move(-6.0D, -6.0D);
                        pp1.move(3.0D, -3.0D);
                        pp2.move(-3.0D, 3.0D);
                        pp3.move(6.0D, 6.0D);
                    } else {
                        p0 = ax.offset(p0, -3.0D, -3.0D);
                        p1 = ax.offset(p1, 0.0D, -6.0D);
                        p2 = ax.offset(p2, -6.0D, 0.0D);
                        pp0.move(-6.0D, -6.0D);
                        pp1.move(0.0D, -6.0D);
                        pp2.move(-6.0D, 0.0D);
                    }
                } else if (xGrid == 0 && yGrid == gridSize - 1) {
                    p0 = ax.offset(p0, -6.0D, 0.0D);
                    p2 = ax.offset(p2, -3.0D, 3.0D);
                    p3 = ax.offset(p3, 0.0D, 6.0D);
                    pp0.move(-6.0D, 0.0D);
                    pp2.move(-6.0D, 6.0D);
                    pp3.move(0.0D, 6.0D);
                } else if (xGrid == gridSize - 1 && yGrid == 0) {
                    p0 = ax.offset(p0, 0.0D, -6.0D);
                    p1 = ax.offset(p1, 3.0D, -3.0D);
                    p3 = ax.offset(p3, 6.0D, 0.0D);
                    pp0.move(0.0D, -6.0D);
                    pp1.move(6.0D, -6.0D);
                    pp3.move(6.0D, 0.0D);
                } else if (xGrid == gridSize - 1 && yGrid == gridSize - 1) {
                    p2 = ax.offset(p2, 0.0D, 6.0D);
                    p1 = ax.offset(p1, 6.0D, 0.0D);
                    p3 = ax.offset(p3, 6.0D, 6.0D);
                    pp2.move(0.0D, 6.0D);
                    pp1.move(6.0D, 0.0D);
                    pp3.move(6.0D, 6.0D);
                } else if (xGrid == 0) {
                    p0 = ax.offset(p0, -6.0D, 0.0D);
                    p2 = ax.offset(p2, -6.0D, 0.0D);
                    pp0.move(-6.0D, 0.0D);
                    pp2.move(-6.0D, 0.0D);
                } else if (xGrid == gridSize - 1) {
                    p1 = ax.offset(p1, 6.0D, 0.0D);
                    p3 = ax.offset(p3, 6.0D, 0.0D);
                    pp1.move(6.0D, 0.0D);
                    pp3.move(6.0D, 0.0D);
                } else if (yGrid == 0) {
                    p0 = ax.offset(p0, 0.0D, -6.0D);
                    p1 = ax.offset(p1, 0.0D, -6.0D);
                    pp0.move(0.0D, -6.0D);
                    pp1.move(0.0D, -6.0D);
                } else if (yGrid == gridSize - 1) {
                    p2 = ax.offset(p2, 0.0D, 6.0D);
                    p3 = ax.offset(p3, 0.0D, 6.0D);
                    pp2.move(0.0D, 6.0D);
                    pp3.move(0.0D, 6.0D);
                }

                // Neighbouring cells share a boundary, so each inner side widens the inner span by
                // one unit. For example, an interior cell with inner x values 10 and 20 gets 20 -
                // 9 = 11 columns, the boundary column included.
                if (xGrid == 0) {
                    pp1.move(1.0D, 0.0D);
                    pp3.move(1.0D, 0.0D);
                } else {
                    pp0.move(-1.0D, 0.0D);
                    pp2.move(-1.0D, 0.0D);
                }
                if (yGrid == 0) {
                    pp2.move(0.0D, 1.0D);
                    pp3.move(0.0D, 1.0D);
                } else {
                    pp0.move(0.0D, -1.0D);
                    pp1.move(0.0D, -1.0D);
                }
                int numColumns = pp1.getIntX() - pp0.getIntX();
                int numRows = pp2.getIntY() - pp0.getIntY();

                // For versions below 7, each cell gets three extra columns and three extra rows.
                if (detection.getVersion() < 7) {
                    numColumns += 3;
                    numRows += 3;
                }

                gridRef.cells[xGrid][yGrid] = new ModuleCell(gridRef, numColumns, numRows);
                // Each edge line is divided into numColumns - 1 steps, and span i links point i on
                // the top edge with point i on the bottom edge. Row spans are built the same way
                // from the left and right edges.
                Line line1 = new Line(p0, p1, numColumns - 1);
                Line line2 = new Line(p2, p3, numColumns - 1);
                for (int i = 0; i < numColumns; i++) {
                    PointSpan p = new PointSpan(line1.pointAt(p0, i), line2.pointAt(p2, i));
                    gridRef.cells[xGrid][yGrid].horizontalSpans[i] = p;
                }
                Line line3 = new Line(p0, p2, numRows - 1);
                Line line4 = new Line(p1, p3, numRows - 1);
                for (int j = 0; j < numRows; j++) {
                    PointSpan p = new PointSpan(line3.pointAt(p0, j), line4.pointAt(p1, j));
                    gridRef.cells[xGrid][yGrid].verticalSpans[j] = p;
                }
            }
        }
        // span lookups left over from the disabled debug output
        for (int yGrid = 0; yGrid < gridSize; yGrid++) {
            for (int xGrid = 0; xGrid < gridSize; xGrid++) {
                ModuleCell cell = gridRef.cells[xGrid][yGrid];
                PointSpan[] hspans = cell.horizontalSpans;
                PointSpan[] vspans = (cell = gridRef.cells[xGrid][yGrid]).verticalSpans;
            }
        }
        // grid must be set before thresholdModules runs, since it reads this same transform.
        grid = transform;
        SymbolMatrix bitMatrix;
        try {
            bitMatrix = new SymbolMatrix(thresholdModules(image.getMatrix(), grid));
        } catch (NotFoundException e) {
            // Because this becomes SamplingException, decode stops at once instead of trying
            // another pass.
            throw new SamplingException(e);
        }
        return bitMatrix;
    }

    /**
     * Each module position is taken as the crossing of its column span and row span and sampled
     * there with the mean module size. The module is set when its sample exceeds the midpoint of
     * the mean and the median of all samples.
     */
    private static boolean[][] thresholdModules(BitMatrix image, GridTransform grid) {
        int size = 0;
        // Cells in a row share their boundary column, so each cell after the first adds one fewer;
        // two cells of 15 columns give 29. The same size is used for both sides of the square
        // result.
        for (int x = 0; x < grid.grid.cells.length; x++) {
            size += grid.grid.cells[x][0].horizontalSpans.length;
            if (x > 0) size--;
        }
        int[][] dgx = new int[size][size];
        int[][] dgy = new int[size][size];

        boolean[][] points = new boolean[size][size];
        double[][] values = new double[size][size];
        Vector sortValues = new Vector(size * size);
        double mean = 0.0D;

        for (int gy = 0; gy < grid.grid.cells.length; gy++) {
            for (int gx = 0; gx < grid.grid.cells[0].length; gx++) {
                for (int cy = 0; cy < grid.grid.cells[gx][gy].verticalSpans.length; cy++) {
                    for (int cx = 0; cx < grid.grid.cells[gx][gy].horizontalSpans.length; cx++) {
                        double x0 = grid.horizontalSpan(gx, gy, cx).getStart().getX();
                        double y0 = grid.horizontalSpan(gx, gy, cx).getStart().getY();
                        double x1 = grid.horizontalSpan(gx, gy, cx).getEnd().getX();
                        double y1 = grid.horizontalSpan(gx, gy, cx).getEnd().getY();
                        double x2 = grid.verticalSpan(gx, gy, cy).getStart().getX();
                        double y2 = grid.verticalSpan(gx, gy, cy).getStart().getY();
                        double x3 = grid.verticalSpan(gx, gy, cy).getEnd().getX();
                        double y3 = grid.verticalSpan(gx, gy, cy).getEnd().getY();
                        // Intersection of the line through (x0, y0) and (x1, y1) with the line
                        // through (x2, y2) and (x3, y3), in determinant form, rounded to whole
                        // pixels.
                        double divisor = (x0 - x1) * (y2 - y3) - (y0 - y1) * (x2 - x3);
                        double xnom = (x0 * y1 - y0 * x1) * (x2 - x3) - (x0 - x1) * (x2 * y3 - y2 * x3);
                        double ynom = (x0 * y1 - y0 * x1) * (y2 - y3) - (y0 - y1) * (x2 * y3 - y2 * x3);
                        double sizeX = grid.sizeX;
                        double sizeY = grid.sizeY;
                        int gridX = (int) Math.round(xnom / divisor);
                        int gridY = (int) Math.round(ynom / divisor);
                        double value = image.sampleValue(gridX, gridY, sizeX, sizeY);
                        values[grid.columnIndex(gx, cx)][grid.rowIndex(gy, cy)] = value;
                        sortValues.add(new Double(value));
                        mean += value / (size * size);
                        dgx[grid.columnIndex(gx, cx)][grid.rowIndex(gy, cy)] = gridX;
                        dgy[grid.columnIndex(gx, cx)][grid.rowIndex(gy, cy)] = gridY;
                    }
                }
            }
        }
        Collections.sort(sortValues);
        // The median is the sorted sample at half the sample count, which is the upper middle for
        // an even count.
        double median = ((Double) sortValues.elementAt(sortValues.size() / 2)).doubleValue();

        // For example, a mean of 0.4 and a median of 0.2 give a threshold of 0.3, and only values
        // strictly above it set the module.
        double threshold = (mean + median) / 2.0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean b = points[x][y] = values[x][y] > threshold;
                if (b) {
                    new Point(dgx[x][y], dgy[x][y]);
                } else {
                    new Point(dgx[x][y], dgy[x][y]);
                }
            }
        }
        return points;
    }

    /**
     * Set by sampleGrid and cleared by decode, this holds the latest cell mesh and module sizes.
     */
    private GridTransform grid = null;
}
