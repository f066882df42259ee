package com.ralrotec.cfoundation;

import android.util.SizeF;

/**
 * Immutable width and height with double precision.
 */
public final class SizeD {
    private final double width;
    private final double height;

    /**
     * Create a new immutable SizeD instance.
     *
     * @param width The width of the size, in units
     * @param height The height of the size, in units
     */
    public SizeD(double width, double height)
    {
        this.width = width;
        this.height = height;
    }


    public double getWidth()
    {
        return width;
    }

    public double getHeight()
    {
        return height;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (this == obj)
        {
            return true;
        }
        // A SizeF matches only when its floats, widened to double, are exactly equal, so
        // SizeD(0.1, 0.1) does not match SizeF(0.1f, 0.1f).
        if (obj instanceof SizeF)
        {
            SizeF other = (SizeF) obj;
            return width == other.getWidth() && height == other.getHeight();
        }
        else if (obj instanceof SizeD)
        {
            SizeD other = (SizeD) obj;
            return width == other.width && height == other.height;
        }
        return false;
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }

    @Override
    public int hashCode()
    {
        // Equal width and height always hash to 0, e.g. 2x2.
        return (int) (Double.doubleToLongBits(width) ^ Double.doubleToLongBits(height));
    }

}
