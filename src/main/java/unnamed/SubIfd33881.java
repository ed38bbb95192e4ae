package unnamed;

/**
 * The sub-IFD that private tag 33881 points to, read like any other directory; toString names
 * only its tag.
 */
final class SubIfd33881 extends ImageFileDirectory {
}
