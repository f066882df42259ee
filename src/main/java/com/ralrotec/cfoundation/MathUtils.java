package com.ralrotec.cfoundation;

/**
 * Static helpers for double comparison and inverse hyperbolic functions.
 */
public abstract class MathUtils
{
	/**
	 * Compares two values for equality with Double#equals, treating 0.0 and -0.0 as equal.
	 * @param left Left side of the comparison
	 * @param right Right side of the comparison
	 * @return True if both values are equal
	 */
	public static boolean safeEquals(final double left, final double right)
    {
        // Double.equals compares bit patterns: without the zero test, 0.0 and −0.0 would differ.
        // NaN equals NaN here.
        Double toCompare = right;
        Double leftSide = left;
        return  (
                        (toCompare.equals(0.0) || toCompare.equals(-0.0))
                                && (leftSide.equals(0.0) || leftSide.equals(-0.0))
                )
                || leftSide.equals(right);
    }

	public static double asinh(double val)
	{
		if (val < 0)
			return -asinh(-val);
		return Math.log(val + Math.sqrt(val*val + 1));
	}

	public static double acosh(double val)
	{
		// Real only for val >= 1; smaller values give NaN.
		return Math.log(val + Math.sqrt(val*val - 1));
	}

	public static double atanh(double val)
	{
		// Finite only for |val| < 1; val = 1 gives infinity.
		return Math.log((val + 1.0)/(1.0 - val))/2.0;
	}
}
