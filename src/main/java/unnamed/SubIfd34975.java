package unnamed;

/**
 * The sub-IFD that private tag 34975 points to, read like any other directory; toString names
 * only its tag.
 */
final class SubIfd34975 extends ImageFileDirectory {
}
