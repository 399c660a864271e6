/*
 * Static string helpers for Korean initial-consonant indexing, capitalizing, number formatting and
 * lenient parsing, joining arrays or collections, SQL IN lists, unicode escapes and byte/hex text.
 * The static initializer fills charIndexList according to the default locale and then builds
 * csCodeMap, which getChoseong reads. Both run at class load, so getChoseong needs no setup call.
 * The parse helpers print the stack trace and return 0 on bad input, while the byte converters
 * throw instead.
 */
package kr.pe.syyeop.android.util;

import android.nfc.FormatException;
import android.util.Log;
import android.util.SparseIntArray;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kr.pe.syyeop.android.util.core.SySimpleUtil;

/**
 * Every member is static; the only shared state is charIndexList and csCodeMap, both public and
 * mutable, filled once at class load.
 */
@SuppressWarnings("unused")
public class SyStringUtil {
    public static final char ETC_INDEX = '#';
    public static final int ALPHABET_BA = 'A';
    public static final int ALPHABET_BZ = 'Z';
    /**
     * Base code for the lowercase letters in charIndexList: adding 0..25 gives 'a'..'z'.
     */
    public static final int ALPHABET_SA = 'a';
    public static final int ALPHABET_SZ = 'z';
    public static final int ALPHABET_COUNT = 26;

    private static final String TAG = "StringUtil";

    /**
     * With HANGUAL_END this bounds the precomposed syllable range that getChoseong splits by
     * arithmetic.
     */
    private static final int HANGUAL_BEGIN = 0xAC00;

    private static final int HANGUAL_END = 0xD7A3;

    /**
     * 0xD7A3 - 0xAC00 + 1 = 11172, which equals 19 × 21 × 28 from the three counts below.
     */
    private static final int HANGUAL_SYLLABLE_COUNT = (HANGUAL_END - HANGUAL_BEGIN + 1);

    private static final int HANGUAL_CS_COUNT = 19;

    /**
     * 21 × 28 = 588 consecutive syllables share one initial consonant; getChoseong divides by this
     * product.
     */
    private static final int HANGUAL_JUS_COUNT = 21;

    private static final int HANGUAL_JOS_COUNT = 28;

    // 26 alphabet letters, 14 Korean consonant indices and ETC_INDEX
    public static char[] charIndexList = new char[41];

    public static SparseIntArray csCodeMap;

    static {
        // These 14 codes are also the first entries of the rows in makeCsCodeMap, so each mapped
        // output of getChoseong is one of them.
        char[] koIndics = new char[]{
                0x3131, 0x3134, 0x3137, 0x3139,
                0x3141, 0x3142, 0x3145, 0x3147,
                0x3148, 0x314A, 0x314B, 0x314C,
                0x314D, 0x314E
        };
        // Under a Korean default locale the consonants fill slots 0..13 and the letters 14..39;
        // otherwise the letters fill 0..25 and the consonants 26..39. Slot 40 holds ETC_INDEX in
        // both cases.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
            System.arraycopy(koIndics, 0, charIndexList, 0, koIndics.length);
            int nextIndex = koIndics.length;

            for (int i = 0; i < ALPHABET_COUNT; i++) {
                charIndexList[nextIndex + i] = (char) (i + SyStringUtil.ALPHABET_SA);
            }
        } else {
            for (int i = 0; i < ALPHABET_COUNT; i++) {
                charIndexList[i] = (char) (i + SyStringUtil.ALPHABET_SA);
            }

            System.arraycopy(koIndics, 0, charIndexList, ALPHABET_COUNT, koIndics.length);
        }

        charIndexList[charIndexList.length - 1] = ETC_INDEX;

        // Running here means csCodeMap is ready before any caller can reach getChoseong.
        makeCsCodeMap();
    }

    private static void __Kor_Choseong______________________________________________________() {}

    /**
     * The null check makes every later call a no-op unless csCodeMap has been set back to null.
     */
    public static void makeCsCodeMap() {
        if (csCodeMap == null) {
            csCodeMap = new SparseIntArray();
            // first entry is the index consonant, the rest are the codes mapped to it
            int[][] codeMap = new int[][]{
                    {0x3131, 0x1100, 0x1101, 0x3131, 0x3132},
                    {0x3134, 0x1102, 0x3134},
                    {0x3137, 0x1103, 0x1104, 0x3137, 0x3138},
                    {0x3139, 0x1105, 0x3139},
                    {0x3141, 0x1106, 0x3141},
                    {0x3142, 0x1107, 0x1108, 0x3142, 0x3143},
                    {0x3145, 0x1109, 0x110A, 0x3145, 0x3146},
                    {0x3147, 0x110B, 0x3147},
                    {0x3148, 0x110C, 0x110D, 0x3148, 0x3149},
                    {0x314A, 0x110E, 0x314A},
                    {0x314B, 0x110F, 0x314B},
                    {0x314C, 0x1110, 0x314C},
                    {0x314D, 0x1111, 0x314D},
                    {0x314E, 0x1112, 0x314E}
            };
            // Each row maps every code after the first to the first; the first code also appears
            // in its own tail, so an index consonant maps to itself.
            for (int[] currCode : codeMap) {
                final int value = currCode[0];
                for (int j = 1; j < currCode.length; j++) {
                    csCodeMap.append(currCode[j], value);
                }
            }
        }
    }

    /**
     * Returns one char per non-space input char: letters lowercased, Korean consonants and
     * syllables replaced by their index consonant, everything else copied. Null gives "".
     */
    public static String getChoseong(String target) {
        if(target != null) {
            // Only the ASCII space is removed, so output positions do not match input positions
            // once spaces occur; tabs and other whitespace stay.
            target = target.replaceAll(" ", "");
        } else {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < target.length(); i++) {
            int ch = target.charAt(i);
            // Folding A..Z to lowercase lets letters match the lowercase entries of charIndexList;
            // lowercase letters and digits fall through unchanged.
            if (ch >= 0x41 && ch <= 0x5A) {
                ch = Character.toLowerCase(ch);
            } else if ((ch >= 0x3131 && ch <= 0x314E) || (ch >= 0x1100 && ch <= 0x1112)) {
                // SparseIntArray.get returns 0 for a missing key, so codes in this range without a
                // row are logged and copied unchanged.
                final int indexCode = csCodeMap.get(ch);
                if (indexCode == 0) {
                    Log.e("", "invalid ch:0x" + Integer.toHexString(ch));
                } else {
                    ch = indexCode;
                }
            } else if (ch >= HANGUAL_BEGIN && ch <= HANGUAL_END) {
                // Example: 0xB098 gives begin 1176, 1176 / 588 = 2, cho 0x1102, which the map
                // sends to 0x3134. The quotient stays within 0..18, so cho lies in 0x1100..0x1112,
                // and every one of those is a key.
                final int begin = ch - HANGUAL_BEGIN;
                final int cho = begin / (HANGUAL_JUS_COUNT * HANGUAL_JOS_COUNT) + 0x1100;
                final int indexCode = csCodeMap.get(cho);
                if (indexCode == 0) {
                    Log.e("", "invalid choseong:0x" + Integer.toHexString(ch));
                } else {
                    ch = indexCode;
                }
            }

            sb.append((char)ch);
        }
        return sb.toString();
    }

    private static void __Eng______________________________________________________() {}

    /**
     * Only the first char changes; "hello" gives "Hello", and a first char that is already
     * uppercase or has no case leaves s unchanged.
     */
    public static String capitalizeFirstChar(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        final char first = s.charAt(0);
        if (!Character.isUpperCase(first)) {
            if (s.length() == 1) {
                s = Character.toUpperCase(first) + "";
            } else {
                s = Character.toUpperCase(first) + s.substring(1);
            }
        }

        return s;
    }

    private static void __Format______________________________________________________() {}

    /**
     * Groups digits by three: 1234567 gives "1,234,567". The grouping separator comes from the
     * default locale.
     */
    public static String intToStringWithComma(long src) {
        DecimalFormat myFormatter = new DecimalFormat("#,###");

        return myFormatter.format(src);
    }

    /**
     * The fixed locale controls digits and separators in numeric conversions, regardless of the
     * device locale.
     */
    public static String formatKor(String format, Object... args) {
        return String.format(Locale.KOREAN, format, args);
    }

    public static String formatUs(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * Commas become dots so "3,5" parses as 3.5, but "1,234.5" becomes "1.234.5" and fails.
     * Failure, null and empty all return 0, the same as a real "0".
     */
    public static double parseDouble(String str) {
        double ret = 0;

        if (str != null && str.length() > 0) {
            try {
                ret = Double.parseDouble(str.replace(",", "."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static float parseFloat(String str) {
        float ret = 0;

        if (str != null && str.length() > 0) {
            try {
                ret = Float.parseFloat(str.replace(",", "."));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Unlike the floating versions, no comma replacement: "1,000" fails and gives 0.
     */
    public static long parseLong(String str) {
        long ret = 0;

        if (str != null && str.length() > 0) {
            try {
                ret = Long.parseLong(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static int parseInt(String str) {
        int ret = 0;

        if (str != null && str.length() > 0) {
            try {
                ret = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Example: ("ff", 16) gives 255; a value outside the int range fails and gives 0.
     */
    public static int parseInt(String str, int radix) {
        int ret = 0;

        if (str != null && str.length() > 0) {
            try {
                ret = Integer.parseInt(str, radix);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private static void __Concatenate______________________________________________________() {}

    /**
     * Skips empty strings and joins the rest with nothing between; a null element throws
     * NullPointerException at length().
     */
    public static String connectStrings(String[] strings) {
        StringBuilder sb = new StringBuilder();

        for (String str : strings) {
            if (str.length() > 0) {
                sb.append(str);
            }
        }

        return sb.toString();
    }

    public static String connectStrings(Collection<String> strings) {
        StringBuilder sb = new StringBuilder();

        for (String str : strings) {
            if (str.length() > 0) {
                sb.append(str);
            }
        }

        return sb.toString();
    }

    /**
     * Appends the separator after each non-empty string, then trims the last one: ["a", "", "b"]
     * with "," gives "a,b".
     */
    public static String connectStrings(String[] strings, String separator) {
        if (separator == null || separator.length() == 0) {
            return connectStrings(strings);
        }

        StringBuilder sb = new StringBuilder();

        for (String str : strings) {
            if (str.length() > 0) {
                sb.append(str).append(separator);
            }
        }

        // This is false only when nothing was appended, because any appended string brings at
        // least one separator with it.
        if (sb.length() >= separator.length()) {
            sb.delete(sb.length() - separator.length(), sb.length());
        }

        return sb.toString();
    }

    public static String connectStrings(Collection<String> strings, String separator) {
        if (separator == null || separator.length() == 0) {
            return connectStrings(strings);
        }

        StringBuilder sb = new StringBuilder();

        for (String str : strings) {
            if (str.length() > 0) {
                sb.append(str).append(separator);
            }
        }

        if (sb.length() >= separator.length()) {
            sb.delete(sb.length() - separator.length(), sb.length());
        }

        return sb.toString();
    }

    /**
     * Unlike connectStrings, nothing is skipped, and a null element appends "null".
     */
    public static String connectIntegers(Integer[] integers) {
        StringBuilder sb = new StringBuilder();

        for (Integer i : integers) {
            sb.append(i);
        }

        return sb.toString();
    }

    public static String connectIntegers(Collection<Integer> integers) {
        StringBuilder sb = new StringBuilder();

        for (Integer i : integers) {
            sb.append(i);
        }

        return sb.toString();
    }

    /**
     * Example: [1, 2, 3] with "-" gives "1-2-3"; an empty array leaves sb empty, and the guard
     * below skips the trim.
     */
    public static String connectIntegers(Integer[] integers, String separator) {
        if (separator == null || separator.length() == 0) {
            return connectIntegers(integers);
        }

        StringBuilder sb = new StringBuilder();

        for (Integer i : integers) {
            sb.append(i).append(separator);
        }

        if (sb.length() >= separator.length()) {
            sb.delete(sb.length() - separator.length(), sb.length());
        }

        return sb.toString();
    }

    public static String connectIntegers(Collection<Integer> integers, String separator) {
        if (separator == null || separator.length() == 0) {
            return connectIntegers(integers);
        }

        StringBuilder sb = new StringBuilder();

        for (Integer i : integers) {
            sb.append(i).append(separator);
        }

        if (sb.length() >= separator.length()) {
            sb.delete(sb.length() - separator.length(), sb.length());
        }

        return sb.toString();
    }

    /**
     * Same joining rules as connectIntegers, applied to Long values.
     */
    public static String connectLongs(Long[] longs) {
        StringBuilder sb = new StringBuilder();

        for (Long l : longs) {
            sb.append(l);
        }

        return sb.toString();
    }

    public static String connectLongs(Collection<Long> longs) {
        StringBuilder sb = new StringBuilder();

        for (Long l : longs) {
            sb.append(l);
        }

        return sb.toString();
    }

    public static String connectLongs(Long[] longs, String separator) {
        if (separator == null || separator.length() == 0) {
            return connectLongs(longs);
        }

        StringBuilder sb = new StringBuilder();

        for (Long l : longs) {
            sb.append(l).append(separator);
        }

        if (sb.length() >= separator.length()) {
            sb.delete(sb.length() - separator.length(), sb.length());
        }

        return sb.toString();
    }

    public static String connectLongs(Collection<Long> longs, String separator) {
        if (separator == null || separator.length() == 0) {
            return connectLongs(longs);
        }

        StringBuilder sb = new StringBuilder();

        for (Long l : longs) {
            sb.append(l).append(separator);
        }

        if (sb.length() >= separator.length()) {
            sb.delete(sb.length() - separator.length(), sb.length());
        }

        return sb.toString();
    }

    private static void __DB______________________________________________________() {}

    /**
     * Builds the comma list for an SQL IN clause: [3, 1, 3] with distinct and needSort gives
     * "1,3". Null or empty input gives "" with a warning.
     */
    public static String makeSqlInString(Long[] array, boolean distinct, boolean needSort) {
        if (array == null || array.length == 0) {
            Log.w(TAG, "array empty");
            return "";
        }

        if (distinct) {
            // The HashSet drops duplicates but not order, so without needSort the output order is
            // whatever the set yields.
            Set<Long> longSet = new HashSet<>(Arrays.asList(array));
            array = new Long[longSet.size()];
            array = longSet.toArray(array);
        }

        if (needSort) {
            Arrays.sort(array);
        }

        StringBuilder sb = new StringBuilder();

        for (Long tLong : array) {
            sb.append(tLong).append(",");
        }

        // The array is non-empty here, so sb always ends with the comma this removes.
        int lastIndex = sb.length() - 1;
        if (sb.charAt(lastIndex) == ',') {
            sb.deleteCharAt(lastIndex);
        }

        return sb.toString();
    }

    /**
     * Reverses makeSqlInString into a set, so duplicates and order are lost. Tokens that fail to
     * parse print a stack trace and are skipped, and an empty input gives an empty set.
     */
    public static Set<Long> parseSqlInString(String sqlInString) {
        Set<Long> ret = new HashSet<>();
        if (SySimpleUtil.isEmpty(sqlInString)) {
            Log.w(TAG, "target empty");
        } else {
            // split drops trailing empty tokens, and empty tokens inside are skipped below; " 1"
            // with a space fails Long.parseLong and is dropped.
            String[] idStrArray = sqlInString.split(",");
            if (idStrArray.length != 0) {
                for (String idStr : idStrArray) {
                    if (!SySimpleUtil.isEmpty(idStr)) {
                        try {
                            ret.add(Long.parseLong(idStr));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ret;
    }

    private static void __Etc______________________________________________________() {}

    /**
     * Backslashes not followed by 'u' are copied as they are; a null argument throws
     * NullPointerException at length().
     */
    public static String stringWithUnicodeStr(String uniCodeStr) {
        StringBuilder sb = new StringBuilder();

        int len = uniCodeStr.length();
        for (int i = 0; i < len; i++) {
            char ch = uniCodeStr.charAt(i);
            // An escape is a backslash, 'u' and exactly four hex digits. i += 5 plus the loop
            // increment skips all six chars. Digits that do not parse give char 0, because
            // parseInt returns 0 on failure. One cut short at the end is kept as it is.
            if (ch == '\\' && i + 5 < len && uniCodeStr.charAt(i + 1) == 'u') {
                ch = (char) parseInt(uniCodeStr.substring(i + 2, i + 6), 16);
                sb.append(ch);

                i += 5;
            } else {
                sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * Parses separated numeric tokens into bytes: ("10,255", ",", 10) gives {10, -1}. A null
     * argument throws NumberFormatException; FormatException is never thrown here.
     */
    public static byte[] bytesFromBytesString(String bytesString, String seperater, int radix)
            throws FormatException, NumberFormatException {

        if (bytesString == null || seperater == null) {
            throw new NumberFormatException();
        }

        // The separator is a regular expression, so "." or "|" must be escaped by the caller.
        String[] splits = bytesString.split(seperater);

        byte[] ret = new byte[splits.length];

        for (int i = 0; i < ret.length; i++) {
            String token = splits[i];
            // Short.parseShort accepts up to 32767, and the mask keeps the low eight bits: "256"
            // gives 0, "-1" gives -1. An empty token, such as one from a leading separator, throws
            // NumberFormatException.
            ret[i] = (byte) (Short.parseShort(token, radix) & 0xff);
        }

        return ret;
    }

    /**
     * Requires an even length of at least 2, otherwise FormatException; a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] bytesFromHexString(String hex) throws FormatException, NumberFormatException {
        if (hex == null || hex.length() < 2 || hex.length() % 2 != 0) {
            throw new FormatException();
        }

        int len = hex.length() / 2;

        byte[] buffer = new byte[len];

        for (int i = 0; i < len; i++) {
            final int baseIndex = i * 2;
            // Each two-char pair is parsed in base 16 and narrowed: "0aff" gives {10, -1}.
            buffer[i] = (byte) Integer.parseInt(hex.substring(baseIndex, baseIndex + 2), 16);
        }

        return buffer;
    }

    /**
     * Writes two lowercase hex digits per byte: {10, -1} gives "0aff"; null gives "".
     */
    public static String hexStringFromBytes(byte[] buf) {
        if (buf == null) {
            return "";
        }

        int len = buf.length;

        String hexString;
        StringBuffer result = new StringBuffer(buf.length * 2);

        for (byte tByte : buf) {
            // The mask keeps the value in 0..255, so the hex text always has one or two digits and
            // single digits get a leading zero.
            hexString = Integer.toHexString(tByte & 0xff);
            if (hexString.length() == 1) {
                result.append("0").append(hexString);
            } else if (hexString.length() != 2) {
                Log.e(TAG, "invalid:" + hexString);
                result.setLength(0);
                break;
            } else {
                result.append(hexString);
            }
        }

        return result.toString();
    }

    /**
     * Debug text: {10, -1} gives "hex(len:2) [0]0a:[1]ff:" or "decimal(len:2) [0]10:[1]-1:". Null
     * or empty gives "hex(len:0)" or "decimal(len:0)".
     */
    public static String toStringFromByteArray(byte[] values, boolean hexical) {
        StringBuilder ret = new StringBuilder(hexical ? "hex" : "decimal");

        if (values != null && values.length > 0) {
            ret.append("(len:").append(values.length).append(") ");

            String format;
            if (hexical) {
                format = "%02x";
            } else {
                format = "%d";
            }

            byte val;
            for (int i = 0; i < values.length; i++) {
                val = values[i];
                ret.append(String.format(Locale.US, "[%d]", i));
                // For a Byte, %02x prints a negative value as its unsigned form, so -1 becomes
                // "ff", while %d keeps the sign.
                ret.append(String.format(Locale.US, format, val)).append(":");
            }
        } else {
            ret.append("(len:0)");
        }

        return ret.toString();
    }

    /**
     * Converts only the first len bytes; a buffer shorter than len is converted whole, and len 0
     * gives "". A negative len throws NegativeArraySizeException when the buffer is created.
     */
    public static String hexStringFromBytes(byte[] buf, int len) {
        if (buf == null) {
            return "";
        } else if (buf.length < len) {
            return hexStringFromBytes(buf);
        }

        String hexString;
        StringBuffer result = new StringBuffer(len * 2);

        for (int i = 0; i < len; i++) {
            byte tByte = buf[i];
            hexString = Integer.toHexString(tByte & 0xff);
            if (hexString.length() == 1) {
                result.append("0").append(hexString);
            } else if (hexString.length() != 2) {
                Log.e(TAG, "invalid:" + hexString);
                result.setLength(0);
                break;
            } else {
                result.append(hexString);
            }
        }

        return result.toString();
    }

    /**
     * Example: ('-', 3) gives "---"; zero or negative counts give "".
     */
    public static String repeatWithChar(char ch, int repeatCount) {
        if (repeatCount <= 0) {
            return "";
        } else {
            char[] repeat = new char[repeatCount];
            Arrays.fill(repeat, ch);
            return new String(repeat);
        }
    }
}
