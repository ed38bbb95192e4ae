package unnamed;

/**
 * The sampled modules of a QR symbol (ISO 18004) with its version, error correction level and mask, read from the
 * format information when it is built.
 */
public class SymbolMatrix {
	/** error correction levels, the column of blockTable and EC_PER_BLOCK */
	static final int LEVEL_L = 0, LEVEL_M = 1, LEVEL_Q = 2, LEVEL_H = 3;
	/** the level of the two format bits 00, 01, 10, 11 */
	private static final int[] FORMAT_LEVELS = { LEVEL_M, LEVEL_L, LEVEL_H, LEVEL_Q };

	/** number of Reed-Solomon blocks, [version - 1][level] (levels L, M, Q, H) */
	static final int[][] blockTable = { { 1, 1, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 2, 2 }, { 1, 2, 2, 4 }, { 1, 2, 4, 4 },
			{ 2, 4, 4, 4 }, { 2, 4, 6, 5 }, { 2, 4, 6, 6 }, { 2, 5, 8, 8 }, { 4, 5, 8, 8 }, { 4, 5, 8, 11 }, { 4, 8, 10, 11 },
			{ 4, 9, 12, 16 }, { 4, 9, 16, 16 }, { 6, 10, 12, 18 }, { 6, 10, 17, 16 }, { 6, 11, 16, 19 }, { 6, 13, 18, 21 },
			{ 7, 14, 21, 25 }, { 8, 16, 20, 25 }, { 8, 17, 23, 25 }, { 9, 17, 23, 34 }, { 9, 18, 25, 30 }, { 10, 20, 27, 32 },
			{ 12, 21, 29, 35 }, { 12, 23, 34, 37 }, { 12, 25, 34, 40 }, { 13, 26, 35, 42 }, { 14, 28, 38, 45 },
			{ 15, 29, 40, 48 }, { 16, 31, 43, 51 }, { 17, 33, 45, 54 }, { 18, 35, 48, 57 }, { 19, 37, 51, 60 },
			{ 19, 38, 53, 63 }, { 20, 40, 56, 66 }, { 21, 43, 59, 70 }, { 22, 45, 62, 74 }, { 24, 47, 65, 77 },
			{ 25, 49, 68, 81 } };

	/** error correction codewords per block, [version - 1][level] */
	private static final int[][] EC_PER_BLOCK = { { 7, 10, 13, 17 }, { 10, 16, 22, 28 }, { 15, 26, 18, 22 },
			{ 20, 18, 26, 16 }, { 26, 24, 18, 22 }, { 18, 16, 24, 28 }, { 20, 18, 18, 26 }, { 24, 22, 22, 26 },
			{ 30, 22, 20, 24 }, { 18, 26, 24, 28 }, { 20, 30, 28, 24 }, { 24, 22, 26, 28 }, { 26, 22, 24, 22 },
			{ 30, 24, 20, 24 }, { 22, 24, 30, 24 }, { 24, 28, 24, 30 }, { 28, 28, 28, 28 }, { 30, 26, 28, 28 },
			{ 28, 26, 26, 26 }, { 28, 26, 30, 28 }, { 28, 26, 28, 30 }, { 28, 28, 30, 24 }, { 30, 28, 30, 30 },
			{ 30, 28, 30, 30 }, { 26, 28, 30, 30 }, { 28, 28, 28, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 },
			{ 30, 28, 30, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 },
			{ 30, 28, 30, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 }, { 30, 28, 30, 30 },
			{ 30, 28, 30, 30 }, { 30, 28, 30, 30 } };

	public final int width;
	public final int height;
	public final int version;
	public final int ecLevel;
	/** the number of codewords of the symbol, data and error correction together */
	public final int totalCodewords;
	/**
	 * 0 to 7, the three low bits of the format data.
	 */
	private final int mask;
	private final boolean[][] modules;
	private final int[] alignment;

	/**
	 * m[x][y], true for a dark module. The size gives the version; the format information (either copy, up to 3
	 * bits wrong) gives the level and the mask.
	 */
	public SymbolMatrix(boolean[][] m) throws NotFoundException {
		int size = m.length;
		// A version v symbol is 17 + 4v modules wide, for v from 1 to 40: 21 is version 1 and 177
		// is version 40. Only the first column's height is checked for squareness.
		if (size < 21 || size > 177 || (size - 17) % 4 != 0 || m[0].length != size)
			throw new NotFoundException();
		modules = m;
		width = height = size;
		version = (size - 17) / 4;
		alignment = AlignmentTable.getAlignmentPositions(version);

		// The first copy runs along row 8 beside the top-left finder, then up column 8, skipping
		// the timing modules at x = 6 and y = 6. The first bit read ends up as the most
		// significant, giving 6 + 3 + 6 = 15 bits.
		int copy1 = 0;
		for (int x = 0; x <= 5; x++)
			copy1 = (copy1 << 1) | bit(x, 8);
		copy1 = (copy1 << 1) | bit(7, 8);
		copy1 = (copy1 << 1) | bit(8, 8);
		copy1 = (copy1 << 1) | bit(8, 7);
		for (int y = 5; y >= 0; y--)
			copy1 = (copy1 << 1) | bit(8, y);
		// The second copy runs 7 bits up column 8 from the bottom, then 8 bits along row 8 at the
		// right edge.
		int copy2 = 0;
		for (int y = size - 1; y >= size - 7; y--)
			copy2 = (copy2 << 1) | bit(8, y);
		for (int x = size - 8; x < size; x++)
			copy2 = (copy2 << 1) | bit(x, 8);

		int best = -1;
		// Starting at 4 accepts only a code within 3 bits of a copy. With equal distances the
		// lower data value is kept, because the comparison is strict.
		int bestDistance = 4;
		for (int data = 0; data < 32; data++) {
			int code = formatCode(data);
			// Each code is compared with both copies, so one badly damaged copy is enough to lose
			// nothing.
			int distance = Math.min(Integer.bitCount(code ^ copy1), Integer.bitCount(code ^ copy2));
			if (distance < bestDistance) {
				bestDistance = distance;
				best = data;
			}
		}
		if (best < 0)
			throw new NotFoundException();
		// The top two of the five data bits are the level and the low three are the mask. For
		// example, data 13 (01101) is level L with mask 5.
		ecLevel = FORMAT_LEVELS[best >> 3];
		mask = best & 7;

		int dataModules = 0;
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				if (!isFunctionModule(x, y))
					dataModules++;
		// Leftover bits beyond a whole codeword are dropped. For example, version 1 has 441 - 233
		// = 208 data modules, which makes 26 codewords.
		totalCodewords = dataModules / 8;
	}

	/** The 15 format bits of 5 data bits: BCH(15,5) with generator 0x537, masked with 0x5412. */
	static int formatCode(int data) {
		// Shifting up 10 places leaves room for the 10-bit remainder. Each set bit from 14 down to
		// 10 is cleared by XOR with the generator aligned under it.
		int rem = data << 10;
		for (int i = 14; i >= 10; i--) {
			if ((rem & (1 << i)) != 0)
				rem ^= 0x537 << (i - 10);
		}
		// The data goes in the top 5 bits and the remainder in the low 10. Data 0 has remainder 0,
		// so it gives 0x5412 itself.
		return ((data << 10) | rem) ^ 0x5412;
	}

	private int bit(int x, int y) {
		return modules[x][y] ? 1 : 0;
	}

	/** the number of error correction codewords of the symbol */
	public int ecCodewords() {
		// For example, version 1 level L has 1 block of 7, which is 7 codewords.
		return blockTable[version - 1][ecLevel] * EC_PER_BLOCK[version - 1][ecLevel];
	}

	/** the data bit of module (x, y): the module unmasked */
	public boolean getBit(int x, int y) {
		// The row comes first in masked: y is passed as i and x as j.
		return modules[x][y] ^ masked(mask, y, x);
	}

	/** ISO 18004 data mask condition for row i and column j */
	static boolean masked(int mask, int i, int j) {
		// mask is always 0 to 7, so default covers only mask 7.
		switch (mask) {
		case 0:
			return (i + j) % 2 == 0;
		case 1:
			return i % 2 == 0;
		case 2:
			return j % 3 == 0;
		case 3:
			return (i + j) % 3 == 0;
		case 4:
			return (i / 2 + j / 3) % 2 == 0;
		case 5:
			return (i * j) % 2 + (i * j) % 3 == 0;
		case 6:
			return ((i * j) % 2 + (i * j) % 3) % 2 == 0;
		default:
			return ((i + j) % 2 + (i * j) % 3) % 2 == 0;
		}
	}

	/**
	 * True for a function module, one that holds no data: finders with their separators and the format
	 * information, the timing patterns, the alignment patterns and the version information. False for a data
	 * module and for any position outside the symbol (the codeword walk ends at x = -1).
	 */
	public boolean isFunctionModule(int x, int y) {
		int size = width;
		if (x < 0 || y < 0 || x >= size || y >= size)
			return false;
		// Each corner region is 9 by 9 or 8 by 9 and covers a finder, its separator and the format
		// information next to it.
		if (x <= 8 && y <= 8)
			return true;
		if (x >= size - 8 && y <= 8)
			return true;
		if (x <= 8 && y >= size - 8)
			return true;
		if (x == 6 || y == 6)
			return true;
		// From version 7 on, two 6 by 3 version blocks sit beside the top-right and bottom-left
		// finders.
		if (version >= 7 && ((x >= size - 11 && x <= size - 9 && y <= 5) || (y >= size - 11 && y <= size - 9 && x <= 5)))
			return true;
		if (version >= 2) {
			int n = alignment.length;
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n; j++) {
					// Centre pairs that fall on the three finders hold no alignment pattern.
					if ((i == 0 && j == 0) || (i == n - 1 && j == 0) || (i == 0 && j == n - 1))
						continue;
					// Each alignment pattern covers 5 by 5 modules around its centre.
					if (Math.abs(x - alignment[i]) <= 2 && Math.abs(y - alignment[j]) <= 2)
						return true;
				}
			}
		}
		return false;
	}
}
