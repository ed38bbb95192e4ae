package unnamed;

/**
 * Reed-Solomon decoder of one QR block over GF(256) with the polynomial 0x11D, generator roots alpha^0 to
 * alpha^(2t-1): syndromes, Berlekamp-Massey, Chien search and Forney.
 */
public class ErrorCorrector {
	private static final int[] EXP = new int[512];
	private static final int[] LOG = new int[256];

	static {
		int v = 1;
		for (int i = 0; i < 255; i++) {
			EXP[i] = v;
			LOG[v] = i;
			v <<= 1;
			// Multiplying by alpha = 2; an overflow past 8 bits is reduced by 0x11D.
			if (v >= 256)
				v ^= 0x11D;
		}
		// EXP is doubled so that LOG[a] + LOG[b], at most 508, needs no modulo; 200 + 100 reads
		// EXP[300] = EXP[45].
		for (int i = 255; i < 512; i++)
			EXP[i] = EXP[i - 255];
	}

	private final int t;

	/** t: the number of errors a block can hold, half its error correction codewords */
	public ErrorCorrector(int t) {
		this.t = t;
	}

	private static int mul(int a, int b) {
		return (a == 0 || b == 0) ? 0 : EXP[LOG[a] + LOG[b]];
	}

	private static int div(int a, int b) {
		// b must be nonzero; every caller passes a value already known not to be zero.
		return a == 0 ? 0 : EXP[LOG[a] + 255 - LOG[b]];
	}

	/** the value at x of the polynomial c[0] + c[1] x + ... */
	private static int eval(int[] c, int x) {
		int r = 0;
		for (int i = c.length - 1; i >= 0; i--)
			r = mul(r, x) ^ c[i];
		return r;
	}

	/** syndrome k: the block (block[0] the highest degree) at alpha^k */
	private static int[] syndromes(int[] block, int count) {
		int[] s = new int[count];
		for (int k = 0; k < count; k++) {
			// EXP[k] holds for k < 255 only, so 2t must stay below 255.
			int x = EXP[k];
			int r = 0;
			for (int i = 0; i < block.length; i++)
				r = mul(r, x) ^ block[i];
			s[k] = r;
		}
		return s;
	}

	/**
	 * Corrects the block (data then error correction codewords) in place. Returns the number of codewords
	 * corrected, 0 for a clean block, or -1 when the block cannot be corrected (it is then left unchanged).
	 */
	public int correct(int[] block) {
		int n = block.length;
		int nsym = 2 * t;
		int[] s = syndromes(block, nsym);
		boolean clean = true;
		for (int k = 0; k < nsym; k++)
			if (s[k] != 0)
				clean = false;
		if (clean)
			return 0;

		// Berlekamp-Massey: the error locator c
		int[] c = new int[nsym + 1];
		int[] b = new int[nsym + 1];
		c[0] = b[0] = 1;
		int l = 0, m = 1, lastD = 1;
		for (int r = 0; r < nsym; r++) {
			int d = s[r];
			for (int i = 1; i <= l; i++)
				d ^= mul(c[i], s[r - i]);
			if (d == 0) {
				m++;
				continue;
			}
			int[] old = c.clone();
			int coef = div(d, lastD);
			// c = c - (d / lastD) x^m b; subtraction is XOR in GF(256).
			for (int i = 0; i + m <= nsym; i++)
				c[i + m] ^= mul(coef, b[i]);
			// The locator grows only when 2L <= r, and L becomes r + 1 - L.
			if (2 * l <= r) {
				l = r + 1 - l;
				b = old;
				lastD = d;
				m = 1;
			} else {
				m++;
			}
		}
		// More than t roots cannot be corrected.
		if (l == 0 || l > t)
			return -1;

		// Chien search: position i of the block stands for the power n - 1 - i
		int[] positions = new int[l];
		int found = 0;
		for (int i = 0; i < n; i++) {
			int power = n - 1 - i;
			// An error at power p is a root at alpha^-p; p = 3 gives EXP[252], and p = 0 gives
			// EXP[0] = 1.
			if (eval(c, EXP[(255 - power % 255) % 255]) == 0) {
				if (found == l)
					return -1;
				positions[found++] = i;
			}
		}
		if (found != l)
			return -1;

		// Forney: omega = s * c mod x^nsym, e = X * omega(1/X) / c'(1/X)
		int[] omega = new int[nsym];
		for (int i = 0; i < nsym; i++)
			for (int j = 0; j <= i && j <= l; j++)
				omega[i] ^= mul(s[i - j], c[j]);
		int[] derivative = new int[l];
		// In characteristic 2 the even terms of the derivative vanish, so only odd coefficients
		// are kept.
		for (int i = 1; i <= l; i += 2)
			derivative[i - 1] = c[i];
		// The work is done on a copy so that a failed correction leaves the block unchanged.
		int[] fixed = block.clone();
		for (int k = 0; k < l; k++) {
			int power = n - 1 - positions[k];
			int x = EXP[power % 255];
			int xInv = EXP[(255 - power % 255) % 255];
			int denominator = eval(derivative, xInv);
			if (denominator == 0)
				return -1;
			fixed[positions[k]] ^= mul(x, div(eval(omega, xInv), denominator));
		}
		// The syndromes are checked again so that a wrong correction is never written back.
		for (int v : syndromes(fixed, nsym))
			if (v != 0)
				return -1;
		System.arraycopy(fixed, 0, block, 0, n);
		return l;
	}
}
