/*
 * Maps a version number from 1 to 40 to the coordinates of its alignment pattern centres. The
 * table is a static array, filled once when the class loads and read only through
 * getAlignmentPositions.
 */
package unnamed;

public final class AlignmentTable
{
	// alignment pattern coordinates, indexed by version - 1
	private static int[][] positions;

	/**
	 * Runs once at class load, so every lookup sees the full table; nothing else assigns it.
	 */
	static
	{
		// One row per version. There are two coordinates for versions 1–6, three for 7–13, four
		// for 14–20, five for 21–27, six for 28–34 and seven for 35–40.
		positions = new int[40][];
		positions[0] = new int[]
		{ 6, 14 };
		positions[1] = new int[]
		{ 6, 18 };
		positions[2] = new int[]
		{ 6, 22 };
		positions[3] = new int[]
		{ 6, 26 };
		positions[4] = new int[]
		{ 6, 30 };
		positions[5] = new int[]
		{ 6, 34 };
		positions[6] = new int[]
		{ 6, 22, 38 };
		positions[7] = new int[]
		{ 6, 24, 42 };
		positions[8] = new int[]
		{ 6, 26, 46 };
		positions[9] = new int[]
		{ 6, 28, 50 };
		positions[10] = new int[]
		{ 6, 30, 54 };
		positions[11] = new int[]
		{ 6, 32, 58 };
		positions[12] = new int[]
		{ 6, 34, 62 };
		positions[13] = new int[]
		{ 6, 26, 46, 66 };
		positions[14] = new int[]
		{ 6, 26, 48, 70 };
		positions[15] = new int[]
		{ 6, 26, 50, 74 };
		positions[16] = new int[]
		{ 6, 30, 54, 78 };
		positions[17] = new int[]
		{ 6, 30, 56, 82 };
		positions[18] = new int[]
		{ 6, 30, 58, 86 };
		positions[19] = new int[]
		{ 6, 34, 62, 90 };
		positions[20] = new int[]
		{ 6, 28, 50, 72, 94 };
		positions[21] = new int[]
		{ 6, 26, 50, 74, 98 };
		positions[22] = new int[]
		{ 6, 30, 54, 78, 102 };
		positions[23] = new int[]
		{ 6, 28, 54, 80, 106 };
		positions[24] = new int[]
		{ 6, 32, 58, 84, 110 };
		positions[25] = new int[]
		{ 6, 30, 58, 86, 114 };
		positions[26] = new int[]
		{ 6, 34, 62, 90, 118 };
		positions[27] = new int[]
		{ 6, 26, 50, 74, 98, 122 };
		positions[28] = new int[]
		{ 6, 30, 54, 78, 102, 126 };
		positions[29] = new int[]
		{ 6, 26, 52, 78, 104, 130 };
		positions[30] = new int[]
		{ 6, 30, 56, 82, 108, 134 };
		positions[31] = new int[]
		{ 6, 34, 60, 86, 112, 138 };
		positions[32] = new int[]
		{ 6, 30, 58, 86, 114, 142 };
		positions[33] = new int[]
		{ 6, 34, 62, 90, 118, 146 };
		positions[34] = new int[]
		{ 6, 30, 54, 78, 102, 126, 150 };
		positions[35] = new int[]
		{ 6, 24, 50, 76, 102, 128, 154 };
		positions[36] = new int[]
		{ 6, 28, 54, 80, 106, 132, 158 };
		positions[37] = new int[]
		{ 6, 32, 58, 84, 110, 136, 162 };
		positions[38] = new int[]
		{ 6, 26, 54, 82, 110, 138, 166 };
		positions[39] = new int[]
		{ 6, 30, 58, 86, 114, 142, 170 };

	}

	/**
	 * Version must be in 1..40; 0 or 41 throws ArrayIndexOutOfBoundsException. The shared row
	 * itself is returned, so writing into it changes later lookups.
	 */
	public static int[] getAlignmentPositions(int version)
	{
		// Shifts the 1-based version to a 0-based index, e.g. version 7 reads positions[6] = {6,
		// 22, 38}.
		return positions[version - 1];
	}
}
