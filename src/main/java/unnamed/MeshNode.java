package unnamed;

import java.util.Date;

/**
 * One record of a version 4 to 10 trip table: a time, a position and an optional altitude.
 *
 * A record is byte-aligned: the time in timeBits (32) as UTC seconds since 1970, unsigned; then the
 * position in positionBits (44, or 52 in precise mode): latitude then longitude, half the bits
 * each, mapped like the sequence positions (v / 2^k * 180 - 90 and v / 2^k * 360 - 180), padded
 * with zero bits to a whole byte; then, when altitudeBits (16) is above 0, the altitude in metres,
 * signed. Values are absolute, so the node before (and the one before it) are not needed.
 */
public final class MeshNode {

	/**
	 * The layout of the records of one table, shared by all its nodes.
	 */
	public static final class Context {
		public final int timeBits;
		public final int positionBits;
		/** 0 when there is no altitude */
		public final int altitudeBits;

		Context(int timeBits, int positionBits, int altitudeBits) {
			this.timeBits = timeBits;
			this.positionBits = positionBits;
			this.altitudeBits = altitudeBits;
		}
	}

	public Context context;
	public double longitude;
	public double latitude;
	public double height;
	public Date time;

	/**
	 * The seed node, which only carries the layout. Neither the points per group
	 * (dataNumber: 1 in precise mode, else 8) nor the grid step (1 in precise mode, else 16) is needed.
	 */
	public MeshNode(int timeBits, int dataNumber, int positionBits, int altitudeBits, int step) {
		// dataNumber and step are ignored; only the layout is kept.
		context = new Context(timeBits, positionBits, altitudeBits);
	}

	private MeshNode(Context context) {
		this.context = context;
	}

	/**
	 * Reads the next record, or returns null at the end of the data.
	 */
	public static MeshNode read(BitReader br, MeshNode oldNode, MeshNode previousNode) throws ReadException {
		if (br.available() <= 0)
			return null;
		Context c = oldNode.context;
		MeshNode node = new MeshNode(c);
		// Seconds are turned into milliseconds in long arithmetic, so values up to 2^32 seconds
		// fit.
		node.time = new Date(readLong(br, c.timeBits) * 1000L);
		int k = c.positionBits / 2;
		// For example, positionBits 44 gives k 22 and scale 4194304. A value of 2^21 then gives
		// latitude 0.
		double scale = (double) (1L << k);
		node.latitude = readLong(br, k) / scale * 180.0d - 90.0d;
		node.longitude = readLong(br, k) / scale * (2 * 180.0d) - 180.0d;
		// This skips the padding to a byte boundary. For example, 44 or 52 bits skip 4, and 48
		// bits skip 0.
		br.readBits((8 - c.positionBits % 8) % 8);
		if (c.altitudeBits > 0) {
			long h = readLong(br, c.altitudeBits);
			// The altitude is two's complement. For example, 16 bits of 0xFFFF give -1.
			if (h >= 1L << (c.altitudeBits - 1))
				h -= 1L << c.altitudeBits;
			node.height = h;
		}
		return node;
	}

	/** reads an unsigned value of up to 62 bits, first bit highest */
	private static long readLong(BitReader br, int bits) throws ReadException {
		long value = 0;
		while (bits > 0) {
			// The value is read in chunks of at most 16 bits, so readBits never sees more.
			int n = Math.min(bits, 16);
			value = (value << n) | br.readBits(n);
			bits -= n;
		}
		return value;
	}

}
