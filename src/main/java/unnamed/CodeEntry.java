/*
 * Holds one prefix code: the value it decodes to, the code bits, and how many low bits of code are
 * used. The three-int constructor takes them in that order.
 */
package unnamed;

final class CodeEntry {
    public int value = 0;
    public int code = 0;
    public int codeLength = 0;

    public CodeEntry() {

    }

    public CodeEntry(int[] triplet) {
        // An array of any other length leaves all three fields zero instead of throwing.
        if (triplet.length == 3) {
            this.value = triplet[0];
            this.code = triplet[1];
            this.codeLength = triplet[2];
        } else {
            this.value = 0;
            this.code = 0;
            this.codeLength = 0;
        }
    }

    @Override
    public final String toString() {
        StringBuffer s = new StringBuffer();
        s.append("{");
        s.append(this.value);
        s.append(",");
        s.append(this.codeLength);
        s.append(",");
        // The code is printed as exactly codeLength binary digits, after the value and the length.
        s.append(QrCodeUtils.toBinaryString(this.code, this.codeLength));
        s.append("}");
        return s.toString();
    }
}
