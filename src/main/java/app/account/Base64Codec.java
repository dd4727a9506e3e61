/*
 * Encodes bytes as standard Base64 text with "=" padding, using a 64-character table built in the
 * static block. encode works through the input in 3-byte groups, and any 1 or 2 leftover bytes get
 * one or two padding characters. decodeTable maps ASCII characters back to their 6-bit values,
 * with -1 for characters outside the alphabet.
 */
package app.account;

/**
 * 此类是对内部调用的base64编码。
 */
public class Base64Codec {
    public static String encode(byte[] src) {
        if (src == null) {
            return null;
        }

        int nbits = src.length * 8;
        if (nbits == 0) {
            return "";
        }
        // Output length is 4 × ceil(n/3); 4 bytes give 32 bits, one full group plus 8 bits left,
        // so 8 characters.
        int nbytes = nbits / 24;
        int leftBits = nbits % 24;
        char dstEnc[] = new char[4 * (leftBits != 0 ? nbytes + 1 : nbytes)];

        byte b0, b1, b2;
        int i = 0, srcCursor = 0, dstCursor = 0;

        while (i < nbytes) {
            // Fetch src
            b0 = src[srcCursor++];
            b1 = src[srcCursor++];
            b2 = src[srcCursor++];

            // Compute position
            byte low1 = (byte) (b1 & 0xf);
            byte low0 = (byte) (b0 & 3);
            // A negative byte sign-extends when shifted, and the XOR clears those extra bits.
            // Example: -1 >> 2 ^ 0xc0 cast to byte gives 63.
            byte high0 = (byte) ((b0 & ~0x7f) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xc0);
            byte high1 = (byte) ((b1 & ~0x7f) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xf0);
            byte high2 = (byte) ((b2 & ~0x7f) == 0 ? b2 >> 6 : b2 >> 6 ^ 0xfc);

            // Set as cipher text
            dstEnc[dstCursor++] = encodeTable[high0];
            // Example "Man": 77, 97, 110 give indexes 19, 22, 5, 46, which encode as "TWFu".
            dstEnc[dstCursor++] = encodeTable[low0 << 4 | high1];
            dstEnc[dstCursor++] = encodeTable[low1 << 2 | high2];
            dstEnc[dstCursor++] = encodeTable[b2 & 0x3f];
            i++;
        }

        // A single leftover byte gives two characters and "==".
        if (leftBits == 8) {
            b0 = src[srcCursor];
            byte low0 = (byte) (b0 & 3);
            byte high0 = (byte) ((b0 & ~0x7f) != 0 ? b0 >> 2 ^ 0xc0 : b0 >> 2);

            dstEnc[dstCursor++] = encodeTable[high0];
            dstEnc[dstCursor++] = encodeTable[low0 << 4];
            dstEnc[dstCursor++] = '=';
            dstEnc[dstCursor++] = '=';
        } else if (leftBits == 16) {
            b0 = src[srcCursor++];
            b1 = src[srcCursor];
            byte low1 = (byte) (b1 & 0xf);
            byte low0 = (byte) (b0 & 3);
            byte high0 = (byte) ((b0 & ~0x7f) != 0 ? b0 >> 2 ^ 0xc0 : b0 >> 2);
            byte high1 = (byte) ((b1 & ~0x7f) != 0 ? b1 >> 4 ^ 0xf0 : b1 >> 4);

            dstEnc[dstCursor++] = encodeTable[high0];
            dstEnc[dstCursor++] = encodeTable[high1 | low0 << 4];
            dstEnc[dstCursor++] = encodeTable[low1 << 2];
            dstEnc[dstCursor++] = '=';
        }
        return new String(dstEnc);
    }

    public static final char encodeTable[] = new char[64];
    public static final byte decodeTable[] = new byte[128];

    static {
        for (int i = 0; i < 128; i++) {
            // Any character outside the alphabet maps to -1.
            decodeTable[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (i + 'A');
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) (j + 'a');
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) (j + '0');
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }
}
