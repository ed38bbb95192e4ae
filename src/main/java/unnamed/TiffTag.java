package unnamed;

/**
 * The tag number of an IFD entry.
 */
final class TiffTag {
    /**
     * The tag number as read, 0 until it is set.
     */
    public int value = 0;

    public TiffTag() {
    }

    public final boolean matches(int n) {
        return value == n;
    }

    @Override
    public final String toString() {
        return Integer.toString(value);
    }
}
