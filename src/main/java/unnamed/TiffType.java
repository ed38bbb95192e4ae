package unnamed;

/**
 * The field type of an IFD entry (TIFF 6.0: BYTE, ASCII, SHORT, LONG, RATIONAL, ...).
 */
final class TiffType {
    // bytes per element of types 0 to 13; unknown types count 1
    private static final int[] SIZES = {1, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8, 4};

    public int value = 0;

    public TiffType() {
    }

    public TiffType(int value) {
        this.value = value;
    }

    public final int size() {
        // For example, type 5 gives 8 bytes, while types outside 0 to 13, negative ones included,
        // give 1.
        return (value >= 0 && value < SIZES.length) ? SIZES[value] : 1;
    }

    public final boolean isAscii() {
        return value == 2;
    }

    public final boolean isRational() {
        // Types 5 and 10 are the unsigned and signed rationals, each made of two 32-bit values.
        return value == 5 || value == 10;
    }

    public final boolean isShort() {
        return value == 3;
    }

    public final boolean matches(int n) {
        return value == n;
    }

    @Override
    public final String toString() {
        return Integer.toString(value);
    }
}
