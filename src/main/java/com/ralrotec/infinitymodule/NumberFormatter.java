/*
 * Formats BigDecimal values as text in several ways. toBaseGrouped produces base 2 to 9 or base
 * 16, optionally split into digit groups. toDegreesMinutesSeconds produces degrees, minutes and
 * seconds. ScientificFormat parses a value once into a digit string and an exponent and can then
 * print it with any chosen power of ten. The binary, octal, hex and plain toBase methods all
 * delegate to toBaseGrouped, and both scientific methods build a ScientificFormat.
 */
package com.ralrotec.infinitymodule;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Locale;

public class NumberFormatter {
    /**
     * Read backwards, with index 15 minus the digit, so 10 maps to index 5 ('A') and 15 maps to
     * index 0 ('F').
     */
    public static final char[] HEX_DIGITS = new char[] { 'F','E','D','C','B','A' };
    /**
     * Bases 10 to 15 are absent, so toBaseGrouped rejects them.
     */
    public static final int[] SUPPORTED_BASES  = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 16 };

    public static String toBinary( BigDecimal value ) {
        return toBase(2, value);
    }

    public static String toOctal( BigDecimal value ) {
        return toBase(8, value);
    }

    public static String toHex( BigDecimal value ) {
        return toBase(16, value);
    }

    public static String toBase ( int base, BigDecimal value ) {
        return toBaseGrouped(base, value, false);
    }

    /**
     * The sign and the fraction are handled apart from the integer part. Example: -2.5 in base 2
     * gives integer "10", the sign added in front and fraction ".1", so the result is "-10.1".
     */
    public static String toBaseGrouped ( int base, BigDecimal value, boolean groupAndSeparate ) {
        if ( ! isSupportedBase(base) ) {
            throw new InvalidParameterException("Invalid base!");
        }

        StringBuilder sb = new StringBuilder(100);

        // The integer part is truncated from the absolute value, leaving a non-negative fraction
        // below 1.
        BigInteger intPart = value.abs().toBigInteger();
        BigDecimal decPart = value.abs().subtract(new BigDecimal(intPart));

        // integer conversion
        int groupSize = groupAndSeparate ? groupSizeForBase(base) : 0;
        int outLen = 0;
        int digitValue = 0;
        BigInteger cVal = intPart;
        BigInteger bVal = BigInteger.valueOf(base);

        // Each pass takes the lowest digit with mod and then divides it away, so digits are
        // inserted at the front. Example: 6 in base 2 yields 0, 1, 1, giving "110".
        while ( cVal.compareTo(BigInteger.ZERO) == 1 ) {
            // A space goes in front once every groupSize digits. Example: 0x1234 in base 16 with
            // grouping (size 2) gives "12 34".
            if ( groupSize > 0 && outLen > 0 && outLen % groupSize == 0 ) {
                sb.insert(0, " ");
            }
            digitValue = cVal.mod(bVal).intValue();
            if ( digitValue > 9 ) {
                sb.insert(0, HEX_DIGITS[15 - digitValue]);
            } else {
                sb.insert(0, digitValue);
            }
            cVal = cVal.divide(bVal);
            outLen++;
        }

        // An integer part of zero skips the loop, so a single 0 is written instead.
        if ( sb.length() == 0 ) { sb.append(0); }

        // sign for negative values
        if ( value.compareTo(BigDecimal.ZERO) < 0 ) {
            // The sign comes from the original value, so -0.25 keeps its minus sign even though
            // its integer part is 0.
            sb.insert(0, "-");
        }

        // if no decimal part - return the value for int part
        if ( decPart.compareTo(BigDecimal.ZERO) == 0 ) {
            // For integer input no radix point is written.
            return sb.toString();
        }

        outLen = 0;
        // maxLength is 64/base*2 with integer division, capped at 32. Base 2 gives 64, capped to
        // 32; base 8 gives 16; base 16 gives 8.
        int sig = 0;

        // fractional conversion
        int maxLength = 64/base*2;
        // constrain maxLength to 32 places
        if ( maxLength > 32 ) { maxLength = 32; }

        BigDecimal bVal2 = BigDecimal.valueOf(base);
        BigDecimal newVal;
        sb.append(".");

        // Each pass multiplies the remaining fraction by the base. The integer part of the product
        // is the next digit and the rest carries over. Example: 0.75 in base 2 gives 1.5 (digit 1,
        // rest 0.5), then 1.0 (digit 1, rest 0), so the fraction is ".11".
        do {
            outLen++;
            // Fraction spaces go before digit groupSize+1, 2*groupSize+1 and so on, counting from
            // the radix point.
            if ( groupSize > 0 && outLen > 1 && (outLen - 1) % groupSize == 0 ) {
                sb.append(" ");
            }
            newVal = decPart.multiply(bVal2);
            digitValue = newVal.intValue();

            // Counts nonzero digits so far, including the leading zeros' absence; it decides
            // whether a long run of zeros gets more room.
            if ( digitValue != 0 ) { sig += 1; }
            // If the limit is reached with fewer than 4 nonzero digits, the limit grows by 4, up
            // to 64, so small fractions keep some significant digits. In that case no rounding
            // happens at this position.
            if ( outLen == maxLength && sig < 4 ) {
                // value begins close to zero - extend representation
                maxLength += 4;
                if ( maxLength > 64 ) { maxLength = 64; }
            }

            // The last allowed digit is rounded from the full product rather than truncated. A
            // result that rounds up to the base is clamped to base-1 and is not carried into the
            // earlier digits.
            if ( outLen == maxLength ) {
                // need to round digit up/down
                digitValue = (int)Math.round(newVal.doubleValue());
                if ( digitValue >= base ) {
                    // we were closer to the next value
                    digitValue = base - 1;
                }
            }

            if ( digitValue > 9 ) {
                sb.append(HEX_DIGITS[15 - digitValue]);
            } else {
                sb.append(digitValue);
            }

            // The carried remainder always drops the truncated integer part of the product, even
            // when the digit written was rounded. The loop stops when the remainder is zero or the
            // limit is reached.
            decPart = newVal.subtract(BigDecimal.valueOf(newVal.intValue()));

        } while ( decPart.compareTo(BigDecimal.ZERO) != 0 && outLen != maxLength );

        return sb.toString();
    }

    /**
     * A linear scan over SUPPORTED_BASES.
     */
    protected static boolean isSupportedBase ( int base ) {

        for(int i: SUPPORTED_BASES) {
            if ( i == base ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Bytes for binary, four digits for octal, two for hex and three for every other supported
     * base.
     */
    protected static int groupSizeForBase(int base) {
        switch ( base ) {
            case 2: return 8;
            case 8: return 4;
            case 16: return 2;
            default:
                return 3;
        }
    }

    /**
     * Example: 1.5 gives "1° 30' 0.00000\"", and -1.5 gives the same text with a leading minus.
     */
    public static String toDegreesMinutesSeconds ( BigDecimal value ) {
        StringBuilder sb = new StringBuilder(100);

        // sign for negative values
        if ( value.compareTo(BigDecimal.ZERO) == -1 ) {
            sb.insert(0, "-");
        }

        BigInteger intPart = value.abs().toBigInteger();
        BigDecimal decPart = value.abs().subtract(new BigDecimal(intPart));
        BigDecimal multiplier = BigDecimal.valueOf(60);

        // The degrees are the truncated integer part of the absolute value.
        sb.append(intPart).append('°');
        BigDecimal newVal = decPart.multiply(multiplier);
        // The minutes are the integer part of 60 times the fraction. Locale.US keeps the output
        // free of locale-specific digits and separators.
        sb.append(String.format(Locale.US, " %d'", newVal.intValue()));
        // What remains after the whole minutes is multiplied by 60 again to give seconds.
        newVal = newVal.subtract(new BigDecimal(newVal.toBigInteger())).multiply(multiplier);
        // The seconds keep their fractional part and are printed with five decimal places.
        sb.append(String.format(Locale.US, " %.05f\"", newVal));

        return sb.toString();
    }

    public static String toScientific ( BigDecimal value ) {
        ScientificFormat format = new ScientificFormat(value);
        return format.toScientificString();
    }

    public static String toScientificDigits ( BigDecimal value, int digits ) {
        ScientificFormat format = new ScientificFormat(value);
        return format.formatWithDigits(digits);
    }

    /**
     * Stores a value as sign, significant digits and exponent, meaning 0.digits x 10^exponent.
     * Example: 123.4 gives digits "1234" and exponent 3.
     */
    public static class ScientificFormat {
        protected boolean negative;
        protected String digits;
        protected int exponent;

        public ScientificFormat ( BigDecimal value ) {
            // A value beyond double range, or one that converts to NaN, is stored as digits "0"
            // with exponent 1 and no sign.
            if( Double.isInfinite(value.doubleValue()) || Double.isNaN(value.doubleValue()) ) {
                digits = "0";
                exponent = 1;
                return;
            }

            negative = value.compareTo(BigDecimal.ZERO) == -1;
            int idx1, idx2;

            // Formats with 30 decimal places in E notation, for example 1.234000...000E+02. The
            // text is then cut into digits and exponent.
            StringBuilder sb = new StringBuilder(String.format(Locale.US, "%.30E", value));

            // remove radix
            if ((idx1 = sb.indexOf(".")) >= 0 && idx1 < sb.length()) {
                // Removing the point leaves all mantissa digits side by side, and removing the
                // minus sign leaves only digits before the E.
                sb.deleteCharAt(idx1);
            }

            // remove sign character
            if ( negative ) { sb.deleteCharAt(sb.indexOf("-")); }

            // strip trailing zeros, keeping at least one digit
            idx1 = sb.indexOf("E");
            // The scan stops at index 0, so zero keeps a single "0". The digits end at the last
            // nonzero digit before the E. The exponent after the E goes up by one because the
            // mantissa is now read as 0.digits. Example: E+02 becomes 3.
            for(idx2 = idx1 - 1; idx2 > 0 && sb.charAt(idx2) == '0'; idx2--);

            // extract digits
            digits = sb.substring(0, idx2 + 1);

            // extract exponent
            exponent = Integer.parseInt(sb.substring(idx1 + 1)) + 1;
        }

        /**
         * Puts exactly one digit before the point. Example: digits "1234" with exponent 3 gives
         * "1.234E2".
         */
        public String toScientificString() {
            return formatWithDigits(exponent - 1);
        }

        /**
         * The digits are written with the point at position exponent - digitsAfterRadix, followed
         * by "E" and digitsAfterRadix, so the text times 10^digitsAfterRadix equals the value.
         */
        public String formatWithDigits ( int digitsAfterRadix ) {

            StringBuilder sb = new StringBuilder(100);

            // sign for negative values
            if ( negative ) {
                sb.append("-");
            }

            // insert radix in correct places
            int dot = exponent - digitsAfterRadix;

            // When the point falls past the last digit, zeros are padded in and no point is
            // written. Example: digits "12", exponent 5, argument 0 gives "12000E0".
            if ( dot > 0 ) {
                // radix goes in the middle, before partial digits
                int maxLen = digits.length() > dot ? digits.length() : dot;
                // The loop runs to whichever is longer, the digits or the point position, so every
                // digit is written and any gap before the point is padded with zeros.
                for(int i = 0; i < maxLen; i++) {
                    if ( i == dot ) { sb.append("."); }
                    if ( i < digits.length() ) {
                        sb.append(digits.charAt(i));
                    } else {
                        sb.append("0");
                    }
                }
            } else {
                // need 0. prefix
                sb.append("0.");
                // A point position of zero or less needs that many zeros after "0.". Example:
                // digits "1234", exponent 3, argument 5 gives dot -2, so the output is
                // "0.001234E5".
                for ( int i = 0; i > dot; i--) {
                    sb.append("0");
                }
                sb.append(digits);
            }

            // The power written is the requested argument, not the stored exponent.
            return sb.append('E').append(digitsAfterRadix).toString();
        }
    }
}
