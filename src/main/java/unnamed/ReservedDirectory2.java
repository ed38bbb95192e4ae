package unnamed;

/**
 * A private sub-IFD, read like any other directory; toString names only its tag.
 */
final class ReservedDirectory2 extends ImageFileDirectory {
}
