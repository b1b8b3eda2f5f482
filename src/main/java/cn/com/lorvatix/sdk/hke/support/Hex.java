/*
 * Uppercase hex encoding through two 256-entry lookup tables built from HEX_DIGITS, plus a table
 * from character code to digit value.
 */
package cn.com.lorvatix.sdk.hke.support;

public final class Hex {

    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    public static final char[] HEX_HIGH_CHARS;
    public static final char[] HEX_LOW_CHARS;

    static {
        HEX_HIGH_CHARS = new char[256];
        HEX_LOW_CHARS = new char[256];
        for (int i = 0; i < 256; ++i) {
            // For i below 256, (i >> 4) is 0 to 15, so the index stays in range; e.g. i = 0xAB
            // gives 'A' high and 'B' low.
            HEX_HIGH_CHARS[i] = HEX_DIGITS[(i >> 4) & 0xff];
            HEX_LOW_CHARS[i] = HEX_DIGITS[i & 0xf];
        }
    }

    /**
     * Indexed by character code up to 'f' (102). -1 marks non-hex characters, '0' to '9' map to 0
     * to 9, and both 'A' to 'F' and 'a' to 'f' map to 10 to 15. It is filled by the second static
     * block.
     */
    public final static byte[] DECODE_TABLE;

    public static String toHexString(byte[] bytes){
        // The output is exactly twice the input length, and empty input gives "".
        char[] dest = new char[bytes.length * 2];
        int outNdx = 0;
        for (byte b : bytes) {
            // Masking turns negative bytes into 0 to 255 so they can index the tables; e.g. byte
            // -1 becomes 255 and encodes as "FF".
            int ndx = ((int) b  & 0xff);
            dest[outNdx++] = HEX_HIGH_CHARS[ndx];
            dest[outNdx++] = HEX_LOW_CHARS[ndx];
        }
        return new String(dest, 0, outNdx);
    }

    static {
        DECODE_TABLE = new byte[103];
        for (int i = 0; i <= 102; i++)
            DECODE_TABLE[i] = (byte) -1;
        for (byte i = 0; i < 10; i++)
            DECODE_TABLE[i + 48] = i;
        for (byte i = 0; i < 6; i++) {
            DECODE_TABLE[i + 65] = (byte) (10 + i);
            DECODE_TABLE[i + 97] = (byte) (10 + i);
        }
    }
}
