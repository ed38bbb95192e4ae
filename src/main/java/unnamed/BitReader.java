package unnamed;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Vector;

/**
 * Reads a byte array as a stream of bits, most significant bit of each byte first (the same order
 * as the big-endian timestamp).
 */
public final class BitReader extends InputStream {

	private final byte[] data;
	/** number of bits that may be read */
	private final long bitCount;
	/** next bit to read */
	private long position = 0;

	public BitReader(byte[] bytes) {
		if (bytes == null)
			throw new InvalidParameterException("no data");
		data = bytes;
		// 8L keeps the count in long, so arrays past 268 million bytes do not overflow int.
		bitCount = 8L * bytes.length;
	}

	/**
	 * Joins the bits not yet read of each reader, in index order (the segments of one trip, whose
	 * headers were read already).
	 */
	public BitReader(Object[] readers) {
		if (readers == null)
			throw new InvalidParameterException("no readers");
		long total = 0;
		for (int i = 0; i < readers.length; i++) {
			if (!(readers[i] instanceof BitReader))
				throw new InvalidParameterException("element " + i + " is not a BitReader");
			// Only the unread bits of each reader count, from its current position.
			total += ((BitReader) readers[i]).remaining();
		}
		// Rounded up to whole bytes; bitCount keeps the exact total, so padding bits in the last
		// byte are never read.
		data = new byte[(int) ((total + 7) / 8)];
		bitCount = total;
		long out = 0;
		for (int i = 0; i < readers.length; i++) {
			BitReader r = (BitReader) readers[i];
			// The source readers are only read here; their positions do not move.
			for (long p = r.position; p < r.bitCount; p++, out++) {
				if (r.bit(p))
					data[(int) (out >> 3)] |= 0x80 >> (out & 7);
			}
		}
	}

	/**
	 * Joins byte chunks (byte[]) in order.
	 */
	public BitReader(Vector chunks) {
		if (chunks == null)
			throw new InvalidParameterException("no chunks");
		int length = 0;
		for (int i = 0; i < chunks.size(); i++) {
			if (!(chunks.elementAt(i) instanceof byte[]))
				throw new InvalidParameterException("element " + i + " is not a byte array");
			length += ((byte[]) chunks.elementAt(i)).length;
		}
		data = new byte[length];
		int off = 0;
		for (int i = 0; i < chunks.size(); i++) {
			byte[] chunk = (byte[]) chunks.elementAt(i);
			System.arraycopy(chunk, 0, data, off, chunk.length);
			off += chunk.length;
		}
		bitCount = 8L * length;
	}

	private boolean bit(long p) {
		// Bit p is counted from the top of its byte: p=10 tests byte 1 with mask 0x20.
		return (data[(int) (p >> 3)] & (0x80 >> (p & 7))) != 0;
	}

	private long remaining() {
		return bitCount - position;
	}

	/**
	 * Reads n bits (0 to 31) as an unsigned value, first bit highest.
	 */
	public int readBits(int n) throws ReadException {
		// At most 31 so the result stays a non-negative int.
		if (n < 0 || n > 31)
			throw new ReadException("cannot read " + n + " bits");
		// Checked before any bit is taken, so a failed read leaves the position unchanged.
		if (n > remaining())
			throw new ReadException("end of data");
		int value = 0;
		for (int i = 0; i < n; i++)
			value = (value << 1) | (bit(position++) ? 1 : 0);
		return value;
	}

	/**
	 * Same as readBits: the value is taken as unsigned, as the name says.
	 */
	public int readBitsUnsigned(int n) throws ReadException {
		return readBits(n);
	}

	public boolean readBit() throws ReadException {
		return readBits(1) == 1;
	}

	/**
	 * A string is an 8-bit length followed by that many bytes of UTF-8, read at any bit offset
	 * (self-delimiting, as headers are skipped again with it).
	 */
	public String readString() throws ReadException {
		// The length is 0 to 255; 0 gives an empty string.
		int length = readBits(8);
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) readBits(8);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * The whole backing array, from its first byte, whatever was read already.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * The next 8 bits as 0 to 255, or -1 when fewer than 8 bits are left.
	 */
	public int read() {
		// With fewer than 8 bits left nothing is consumed, so trailing bits stay unread.
		if (remaining() < 8)
			return -1;
		int value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 1) | (bit(position++) ? 1 : 0);
		return value;
	}

	/**
	 * Whole bytes left to read.
	 */
	public int available() {
		// Rounded down: 13 bits left give 1.
		return (int) (remaining() / 8);
	}

}
