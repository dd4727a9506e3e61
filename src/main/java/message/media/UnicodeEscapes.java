/*
 * Converts text between raw characters and an ampersand escape form that stores emoji and other
 * symbol code points as lowercase hex. encodeEmojiEscapes walks the string by code point and
 * replaces each one that isEmojiCodePoint accepts with "&", the hex length, "u:" and the hex
 * digits. decodeEmojiEscapes reverses that form and also accepts a shorter "&u" form followed by
 * four hex digits. Anything that does not parse as an escape is copied through unchanged.
 */
package message.media;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class UnicodeEscapes {

    /**
     * Matches a backslash, "u" and four letters or digits, capturing those four characters.
     */
    public static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9a-zA-Z]{4})");

    /**
     * The 0xD800 to 0xDFFF test only catches a surrogate that codePointAt returns unpaired, and
     * every value from 0x10000 up counts.
     */
    public static boolean isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x2600 && codePoint <= 0x27BF)
            || codePoint == 0x303D
            || codePoint == 0x2049
            || codePoint == 0x203C
            || (codePoint >= 0x2000 && codePoint <= 0x200F)
            || (codePoint >= 0x2028 && codePoint <= 0x202F)
            || codePoint == 0x205F
            || (codePoint >= 0x2065 && codePoint <= 0x206F)
            || (codePoint >= 0x2100 && codePoint <= 0x214F)
            || (codePoint >= 0x2300 && codePoint <= 0x23FF)
            || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
            || (codePoint >= 0x2900 && codePoint <= 0x297F)
            || (codePoint >= 0x3200 && codePoint <= 0x32FF)
            || (codePoint >= 0xD800 && codePoint <= 0xDFFF)
            || (codePoint >= 0xE000 && codePoint <= 0xF8FF)
            || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
            || codePoint >= 0x10000;
    }

    public static String decodeEmojiEscapes(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        int index = 0;
		char[] chars = str.toCharArray();
        while (index < chars.length) {
            if (chars[index] == '&') {
                // At least six characters from the '&' onward are needed for either escape form;
                // shorter tails are copied as text.
                if (index + 5 < chars.length){
                    // Accepts lengths '4' to '6' only and checks that the hex digits end within
                    // the array. Example: "&5u:1f600" gives length 5 and code point 0x1F600, and
                    // index advances by 9.
                    if (chars[index + 1] >= 52 && chars[index + 1] <= 54 && chars[index + 2] == 'u' && chars[index + 3] == ':'
                            && index + 4 + (chars[index + 1] - '0') <= chars.length) {
                        int length = Integer.parseInt(String.valueOf(chars[index + 1]));
                        char[] codeChars = new char[length];
                        boolean valid = true;
                        for (int j = 0; j < length; j++) {
                            char emojiChar = chars[index + 4 + j];
                            // Only lowercase hex is accepted; on any other character just the '&'
                            // is copied and scanning resumes at the next character, so the rest
                            // comes out as plain text.
                            if ((emojiChar < '0' || emojiChar > '9') && (emojiChar < 'a' || emojiChar > 'f')) {
                                sb.append(chars[index]);
                                index++;
                                valid = false;
                                break;
                            } else {
                                codeChars[j] = emojiChar;
                            }

                        }
                        if (valid) {
                            String code = new String(codeChars);
                            int codePoint = Integer.parseInt(code, 16);
                            // A value above 0x10FFFF, such as "&6u:ffffff", is not a code point,
                            // so the '&' is copied as-is like on a bad digit.
                            if (!Character.isValidCodePoint(codePoint)) {
                                sb.append(chars[index]);
                                index++;
                            } else {
                                sb.append(Character.toChars(codePoint));
                                index += 4 + length;
                            }
                        }
                    } else if (chars[index + 1] == 'u') {
                        char[] codeChars = new char[4];
                        boolean valid = true;
                        for (int j = 0; j < 4; j++) {
                            char emojiChar = chars[index + 2 + j];
                            if ((emojiChar < '0' || emojiChar > '9') && (emojiChar < 'a' || emojiChar > 'f')) {
                                sb.append(chars[index]);
                                index++;
                                valid = false;
                                break;
                            } else {
                                codeChars[j] = emojiChar;
                            }
                        }
                        if (valid) {
                            String code = String.valueOf(codeChars);
                            int codePoint = Integer.parseInt(code, 16);
                            sb.append(Character.toChars(codePoint));
                            index += 6;
                        }
                    } else {
                        sb.append(chars[index++]);
                    }
                } else {
                        sb.append(chars[index]);
                        index++;
                }
            } else {
                sb.append(chars[index]);
                index++;
            }
        }
        return sb.toString();

    }

    public static String encodeEmojiEscapes(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        int index = 0;
        // start is always 0; end is the char index where the last code point begins, so the loop
        // stops after that code point.
        int start = str.offsetByCodePoints(0, 0);
        int end = str.offsetByCodePoints(0, str.codePointCount(0, str.length()) - 1);
        StringBuilder sb = new StringBuilder(str.length());

        while (index >= start && index <= end) {
            int currentChar = str.codePointAt(index);
            if (isEmojiCodePoint(currentChar)) {
                // Hex digits of the code point, e.g. 0x1F600 gives "1f600" and the escape
                // "&5u:1f600"; BMP values flagged here have four digits, so they skip nothing
                // below.
                String utf8Code = Integer.toHexString(currentChar);

                sb.append('&');
                sb.append(utf8Code.length());
                sb.append('u');
                sb.append(':');
                sb.append(utf8Code);
                // skip the low surrogate of a supplementary code point
                index += (utf8Code.length()- 1) /4;
            } else {
                // Casting is exact because every code point at 0x10000 or above takes the escape
                // branch.
                sb.append((char) currentChar);
            }
            index++;
        }
        return sb.toString();
    }

}
