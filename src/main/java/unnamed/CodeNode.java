/*
 * Builds and walks a binary trie of prefix codes. Each inserted CodeEntry is stored at the node
 * reached by following its bits. Each inner node tests one bit through its mask, and insertion can
 * walk the bits most-significant first or least-significant first. find walks the same masks
 * against an input word and stops at the first node holding an entry.
 */
package unnamed;

final class CodeNode {
    /**
     * Each node tests a single bit. The mask depends only on the node's depth, so the first
     * insertion through a node fixes it for every later code.
     */
    private int mask = 0xffff;
    private CodeNode zeroChild = null;
    private CodeNode oneChild = null;
    CodeEntry entry = null;

    @Override
    public final String toString() {
        StringBuffer s = new StringBuffer();
        String n = QrCodeUtils.toBinaryString(this.mask, 16);
        int i = this.mask != 0xffff ? n.indexOf("1") : this.entry.codeLength;
        s.append("\n");
        while (i > 0) {
            i--;
            s.append(" ");
        }

        s.append("{");
        s.append(n);
        s.append(",");
        s.append(this.zeroChild);
        s.append(",");
        s.append(this.oneChild);
        s.append(",");
        s.append(this.entry);
        s.append("}");
        return s.toString();
    }

    public final void insertMsbFirst(int n, CodeEntry code) {
        CodeNode node = this;
        for (; ; ) {
            // n counts the bits already consumed, so the walk ends at depth codeLength.
            if (n == code.codeLength) {
                node.entry = code;
                return;
            }
            n += 1;
            if (node.mask == 0xffff) // 0xffff marks a mask not yet set
                node.mask = 1 << (16 - n);
            // The code is left-aligned in 16 bits before the mask test. Code 101 of length 3
            // becomes 0xA000. The root then tests 0x8000 (1), the next node 0x4000 (0) and the
            // next 0x2000 (1), and the entry sits at depth 3.
            if ((code.code << (16 - code.codeLength) & node.mask) == 0) {
                if (node.zeroChild == null)
                    node.zeroChild = new CodeNode();
                node.zeroChild.insertMsbFirst(n, code);
                return;
            }
            if (node.oneChild == null)
                node.oneChild = new CodeNode();
            node = node.oneChild;
        }
    }

    public final void insertLsbFirst(int n, CodeEntry code) {
        CodeNode node = this;
        for (; ; ) {
            if (n == code.codeLength) {
                node.entry = code;
                return;
            }
            if (node.mask == 0xffff) // 0xffff marks a mask not yet set
                node.mask = 1 << n;
            n += 1;
            // Bits are taken from bit 0 upward. Code 101 of length 3 tests 0x1, then 0x2, then
            // 0x4.
            if ((code.code & node.mask) == 0) {
                if (node.zeroChild == null)
                    node.zeroChild = new CodeNode();
                node.zeroChild.insertLsbFirst(n, code);
                return;
            }
            if (node.oneChild == null)
                node.oneChild = new CodeNode();
            node = node.oneChild;
        }
    }

    /**
     * The code must be aligned the same way the tree was built. A node with no mask and no entry,
     * or a missing child, yields null.
     */
    public final CodeNode find(int code) {
        if (this.entry != null)
            return this;
        if (this.mask != 0xffff) {
            if ((this.mask & code) == 0) {
                if (this.zeroChild != null)
                    return this.zeroChild.find(code);
            } else {
                if (this.oneChild != null)
                    return this.oneChild.find(code);
            }
            return null;
        }
        return null;
    }
}
