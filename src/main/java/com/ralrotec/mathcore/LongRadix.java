/*
 * Converts between long values and digit strings in radixes 2 to 16, with overflow checks for
 * multiplication and addition. formatSigned picks a byte width with byteWidth, builds digits with
 * toUnsignedRadix, toSignedRadix or Long's two's complement helpers, then spaces them with
 * groupDigits. parseRadix works the other way and uses canMultiply and canAdd to detect overflow.
 * It reports errors through the static fields overflowed and syntaxError instead of throwing.
 */
package com.ralrotec.mathcore;

import android.util.MutableBoolean;

public class LongRadix {
    /**
     * Set to true by parseRadix when a product or sum overflows; nothing in this class sets it
     * back to false.
     */
    public static boolean overflowed = false;
    /**
     * Subtracting this from a letter's char code maps 'A' (65) to 10 and 'F' (70) to 15, while
     * lowercase 'a' (97) becomes 42, which is out of range for any radix up to 16.
     */
    public static int letterOffset = 'A' - 10;
    /**
     * Cleared to 0 at the start of each parseRadix call and set to 1 when a minus sign appears
     * anywhere but the first position.
     */
    public static int syntaxError = 0;

    // Returns false when first * second would overflow a long.
    public static boolean canMultiply(long first, long second) {
        boolean result = true;
        if (first != 0 && second != 0) {
            if (first > second) {
                long swap = first;
                first = second;
                second = swap;
            }

            // This case is caught before the sign flip below, because negating MIN_VALUE gives
            // MIN_VALUE again.
            if (first == Long.MIN_VALUE && second == -1) {
                return false;
            }

            // Once the pair is ordered so that first <= second, a negative second means both
            // factors are negative. Their product equals that of their negations, so the pair
            // becomes two positives and only two sign cases remain.
            if (second < 0) {
                first = -first;
                second = -second;
            }

            // When first is positive, the product overflows if second exceeds MAX_VALUE / first:
            // for 3_000_000_000 and 4_000_000_000 that quotient is 3_074_457_345, so the result is
            // false. When first is negative, it overflows if first is below MIN_VALUE / second:
            // for -3 and 4 that quotient is far below -3, so the pair passes.
            if (first > 0 ? Long.MAX_VALUE / first < second : Long.MIN_VALUE / second > first) {
                result = false;
            }
        }

        return result;
    }

    // Splits a digit string into space separated groups, counted from the right.
    public static String groupDigits(String digits, int radix, boolean twosComplement) {
        // Groups are 3 digits for decimal, 2 for hex, 4 for binary up to 16 digits and 8 for
        // longer binary. Any other radix gets the string back ungrouped, and twosComplement does
        // not affect the result.
        int groupSize = 2;
        if (radix == 10) {
            groupSize = 3;
        }
        else if (radix == 2) {
            if (digits.length() <= 16) {
                groupSize = 4;
            }
            else {
                groupSize = 8;
            }
        }
        else if (radix != 16) {
            return digits;
        }

        int end = digits.length();
        String result = "";
        while (end > 0) {
            end -= groupSize;
            // The leftmost group may be short, so groupSize shrinks by the overshoot and the
            // substring starts at 0: "1234567" in radix 10 yields 567, then 234, then 1, giving "1
            // 234 567".
            if (end < 0) {
                groupSize += end;
                end = 0;
            }

            // Only a group with digits still to its left gets a leading space, so the result never
            // starts with one. An empty input skips the loop and returns an empty string.
            if (end > 0) {
                result = new StringBuilder().append(" ").append(digits.substring(end, groupSize + end)).append(result).toString();
            }
            else {
                result = new StringBuilder().append(digits.substring(end, groupSize + end)).append(result).toString();
            }
        }

        return result;
    }

    public static String formatSigned(long value, int radix, boolean twosComplement, long widthReference) {
        if (value == 0) {
            return "0";
        }

        boolean negative = false;
        // A nonzero widthReference fixes the width; otherwise the value's own byteWidth is used.
        // The width only matters in the two's complement branch.
        int byteCount = LongRadix.byteWidth(widthReference == 0 ? value : widthReference);
        String digits;
        // Two's complement applies only to binary and hex. For other radixes the flag is ignored
        // and the sign is printed.
        if (twosComplement && (radix == 2 || radix == 16)) {
            if (value > 0) {
                digits = LongRadix.toUnsignedRadix(value, radix);
            }
            else {
                // Long's binary and hex helpers print a negative value as its full 64-bit pattern
                // (64 or 16 digits), which the trim below shortens.
                digits = radix == 2 ? Long.toBinaryString(value) : Long.toHexString(value).toUpperCase();
            }

            int digitCount;
            if (radix == 2) {
                digitCount = byteCount * 8;
            }
            else {
                digitCount = byteCount * 2;
            }

            // Only the low digitCount digits are kept, and shorter strings are not padded. For -1
            // in hex with no reference, byteWidth is 1 and digitCount 2, so "FFFFFFFFFFFFFFFF"
            // becomes "FF", while 5 stays "5".
            if (digits.length() - digitCount >= 0) {
                digits = digits.substring(digits.length() - digitCount, digits.length());
            }
        }
        else {
            if (value < 0) {
                negative = true;
                value = -value;
            }

            digits = LongRadix.toSignedRadix(value, radix);
            // Binary is padded to whole bytes and hex to whole byte pairs: 5 in binary becomes
            // 00000101, which groupDigits turns into "0000 0101".
            while (radix == 2 && digits.length() % 8 != 0) {
                digits = new StringBuilder().append("0").append(digits).toString();
            }

            while (radix == 16 && digits.length() % 2 != 0) {
                digits = new StringBuilder().append("0").append(digits).toString();
            }
        }

        String grouped = LongRadix.groupDigits(digits, radix, twosComplement);
        // Sign-and-magnitude output puts "- " before the groups, so -300 in radix 10 gives "-
        // 300".
        if (negative) {
            grouped = new StringBuilder().append("- ").append(grouped).toString();
        }

        return grouped;
    }

    /**
     * Expects value >= 0, because a negative remainder would make the charAt index negative and
     * throw; formatSigned calls it only with a positive value. Radixes outside 2 to 16 return an
     * empty string.
     */
    public static String toUnsignedRadix(long value, int radix) {
        char[] buffer = new char[128];
        if (radix < 2) {
            return "";
        }

        if (radix > 16) {
            return "";
        }

        int count = 0;
        while (value != 0) {
            buffer[count] = "0123456789ABCDEF".charAt((int) (value % (long) radix));
            value /= (long) radix;
            ++count;
        }

        // The terminator sits past count and is not copied into the String. The 128 slots cover
        // the at most 63 base-2 digits of a positive long.
        buffer[count] = '\0';

        // Digits were produced least significant first; reverse them.
        int last = count - 1;
        for (int first = 0; first < last; ++first, --last) {
            char swap = buffer[first];
            buffer[first] = buffer[last];
            buffer[last] = swap;
        }

        // Zero produces no digits in the loop, so the empty result is replaced by "0".
        String result = new String(buffer, 0, count);
        if (result.equals("")) {
            result = "0";
        }

        return result;
    }

    /**
     * Radix 2 goes to Long.toBinaryString, which prints a negative value as 64 two's complement
     * bits with no minus sign. Radixes 3 to 16 convert the magnitude and prefix "-".
     */
    public static String toSignedRadix(long value, int radix) {
        char[] buffer = new char[128];
        if (radix < 2) {
            return "";
        }

        if (radix == 2) {
            return Long.toBinaryString(value);
        }

        if (radix > 16) {
            return "";
        }

        long remaining = Math.abs(value);
        int count = 0;
        while (remaining != 0) {
            buffer[count] = "0123456789ABCDEF".charAt((int) (remaining % (long) radix));
            remaining /= (long) radix;
            ++count;
        }

        buffer[count] = '\0';

        // Digits were produced least significant first; reverse them.
        int last = count - 1;
        for (int first = 0; first < last; ++first, --last) {
            char swap = buffer[first];
            buffer[first] = buffer[last];
            buffer[last] = swap;
        }

        String result;
        if (value < 0) {
            result = new StringBuilder().append("-").append(new String(buffer, 0, count)).toString();
        }
        else {
            result = new String(buffer, 0, count);
        }

        if (result.equals("")) {
            result = "0";
        }

        return result;
    }

    /**
     * Reads text from the last character to the first, adding each digit times placeValue, which
     * grows by radix each step: "1F" in radix 16 gives 15 + 1*16 = 31. Overflow does not stop the
     * scan; it sets overflowed and the wrapped total is returned.
     */
    public static long parseRadix(String text, int radix, MutableBoolean invalidDigit) {
        LongRadix.syntaxError = 0;
        invalidDigit.value = false;
        long placeValue = 1;
        long total = 0;
        for (int index = text.length() - 1; index >= 0; --index) {
            int code = text.charAt(index);
            // A '-' (code 45) ends the scan. At the start it negates the total, so "-12" gives
            // -12; anywhere else it sets syntaxError and returns the digits to its right
            // unnegated, so "1-2" gives 2.
            if (code == 45) {
                if (index == 0) {
                    total = -total;
                }
                else {
                    LongRadix.syntaxError = 1;
                }

                return total;
            }

            // Codes 48 to 57 are '0' to '9'; any other char is treated as a letter through
            // letterOffset.
            if (48 <= code && code <= 57) {
                code -= 48;
            }
            else {
                code -= LongRadix.letterOffset;
            }

            // Negative codes wrap to large chars and are rejected as invalid digits.
            char digit = (char) code;
            // An out-of-range digit sets invalidDigit and returns 0 at once. Empty text never
            // enters the loop and returns 0, with invalidDigit and syntaxError cleared.
            if (digit >= radix) {
                invalidDigit.value = true;
                return 0;
            }

            long digitValue = digit;
            long term = placeValue * digitValue;
            if (!LongRadix.canMultiply(placeValue, digitValue) || !LongRadix.canAdd(total, term)) {
                LongRadix.overflowed = true;
            }

            total += term;
            long base = radix;
            placeValue *= base;
            // Tests whether the place value can grow once more. A character that would use that
            // larger place exists only when index > 1.
            if (!LongRadix.canMultiply(placeValue, base) && index > 1) {
                LongRadix.overflowed = true;
            }
        }

        return total;
    }

    /**
     * Returns the smallest signed width in bytes that holds the value: 200 and -129 need 2, 40000
     * needs 4, and anything beyond int range needs 8.
     */
    public static int byteWidth(long value) {
        if (-128L <= value && value <= 127L) {
            return 1;
        }

        if (-32768L <= value && value <= 32767L) {
            return 2;
        }

        if (Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE) {
            return 4;
        }

        return 8;
    }

    // Returns false when value + addend would overflow a long.
    public static boolean canAdd(long value, long addend) {
        // For addend <= 0 the sum can only fall, and MIN_VALUE - addend cannot itself overflow.
        // For a positive addend, canAdd(MAX_VALUE - 1, 2) fails because MAX_VALUE - 2 < MAX_VALUE
        // - 1.
        if (addend < 1) {
            return Long.MIN_VALUE - addend <= value;
        }

        return Long.MAX_VALUE - addend >= value;
    }
}
