/*
 * Converts bytes to and from a Base64-style text form that uses the alphabet "./0-9A-Za-z" and has
 * no padding. encode packs each 3 bytes into a 24-bit number, and writeSextets emits it as 4
 * characters, lowest 6 bits first. decode reads characters back through readSextets in the same
 * order and unpacks the bytes high byte first, so decoding encode's output returns the original
 * bytes.
 */
package codec;

public class Base64Codec
{
    public final static char[] alphabet =
        "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    public final static long readSextets(byte[] array, int start, int number)
    {
        int bits = 0;
        long ch = 0;

        while (number > 0)
        {
            number--;
            int temp = array[start++];
            long bytat;

            // '/' maps to 1, digits to 2–11, upper case to 12–37 and lower case to 38–63; '.' or
            // any other byte maps to 0.
            if (temp == 47) { bytat = 1; } else { bytat = 0; }

            if (temp >= 48 && temp <= (48 + 9)) { bytat = (temp - 48) + 2; }
            if (temp >= 65 && temp <= (65 + 25)) { bytat = (temp - 65) + 12; }
            if (temp >= 97 && temp <= (97 + 25)) { bytat = (temp - 97) + 38; }

            // The first character fills the lowest 6 bits, which matches the order writeSextets
            // uses.
            ch = ch + (bytat << bits);
            bits = bits + 6;
        }

        return ch;
    }

    public static String encode(byte[] array)
    {
        StringBuffer out = new StringBuffer(((array.length + 2) / 3) * 4);
        int int1 = array.length;
        int tempInt;
        int offset = 0;

        // Bytes {0,0,1} pack to the number 1, which writes '/' followed by three '.', giving
        // "/...".
        while (int1 >= 3)
        {
            tempInt = (array[offset] & 0xFF) << 16 |
                    (array[(offset + 1)] & 0xFF) << 8 | (array[(offset + 2)] & 0xFF);
            out.append(writeSextets(tempInt, 4));
            offset += 3;
            int1 -= 3;
        }

        // A leftover of 2 bytes becomes 3 characters and a leftover of 1 byte becomes 2, so n
        // bytes give ceil(4n/3) characters.
        if (int1 == 2)
        {
            tempInt = (array[offset] & 0xFF) << 8 | (array[(offset + 1)] & 0xFF);
            out.append(writeSextets(tempInt, 3));
        }

        if (int1 == 1)
        {
            tempInt = (array[offset] & 0xFF);
            out.append(writeSextets(tempInt,  2));
        }

        return out.toString();
    }

    public static byte[] decode(String string)
    {
        // getBytes uses the platform default charset, which keeps the alphabet's ASCII characters
        // at one byte each.
        byte [] array = string.getBytes();
        int gotCount = 0;
        int int1 = array.length;
        // Output length is the character count times 3/4, rounded down; an empty string yields an
        // empty array.
        byte[] buffer = new byte[int1 * 3 / 4];
        int offset = 0;
        // position in the output buffer
        int written = 0;

        // Full 4-character groups are read while at least 4 characters remain; "/..." decodes back
        // to the bytes 0,0,1.
        while (gotCount < int1 - 3)
        {
            int sextetCount = 4;
            int byteCount = 3;
            long sextetValue = readSextets(array, offset, sextetCount);
            gotCount = gotCount + sextetCount;
            offset = offset + sextetCount;
            for (int i = byteCount - 1; i >= 0; i--)
            {
                buffer[written + i] = (byte)(sextetValue & 0xFF);
                sextetValue = sextetValue >> 8;
            }
            written = written + byteCount;
        }

        // A tail of 3 characters gives 2 bytes and a tail of 2 gives 1; a single leftover
        // character matches neither branch and is dropped.
        if (gotCount == int1 - 3)
        {
            int sextetCount = 3;
            int byteCount = 2;
            long sextetValue = readSextets(array, offset, sextetCount);
            gotCount = gotCount + sextetCount;
            offset = offset + sextetCount;
            for (int i = byteCount - 1; i >= 0; i--)
            {
                buffer[written + i] = (byte)(sextetValue & 0xFF);
                sextetValue = sextetValue >> 8;
            }
        }

        if (gotCount == int1 - 2)
        {
            int sextetCount = 2;
            long sextetValue = readSextets(array, offset, sextetCount);
            buffer[written] = (byte)(sextetValue & 0xFF);
        }

        return buffer;
    }

    public final static String writeSextets(long number, int sextets)
    {
        StringBuffer out = new StringBuffer(sextets);

        while (sextets > 0)
        {
            sextets--;
            long bytat = number & 63;
            out.append(alphabet[(int) bytat]);
            number = number >> 6;
        }

        return out.toString();
    }

}
