package unnamed;

/**
 * The sub-IFD that private tag 33884 points to, read like any other directory; toString names
 * only its tag.
 */
final class SubIfd33884 extends ImageFileDirectory {
}
