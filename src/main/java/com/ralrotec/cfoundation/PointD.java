/*
 * Mutable point with public double coordinates that can travel through an Android Parcel.
 * writeToParcel writes x then y, and CREATOR builds an empty point and reads them back in that
 * order. Equality uses Double.compare on each coordinate.
 */
package com.ralrotec.cfoundation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable point with double-precision coordinates.
 */
public class PointD implements Parcelable
{
    public double xCoord;
    public double yCoord;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.xCoord = x;
        this.yCoord = y;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointD point = (PointD) o;

        // Double.compare makes NaN equal to NaN and treats 0.0 and −0.0 as different.
        if (Double.compare(point.xCoord, xCoord) != 0) return false;
        if (Double.compare(point.yCoord, yCoord) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        int yBits;
        int xBits;
        // Only the low 32 bits of each double feed the hash; −0.0 compares equal to +0.0 here, so
        // both zeros hash to 0.
        xBits = xCoord != +0.0f ? (int)Double.doubleToLongBits(xCoord) : 0;
        yBits = yCoord != +0.0f ? (int) Double.doubleToLongBits(yCoord) : 0;
        result = 31 * xBits + yBits;
        return result;
    }

    @Override
    public String toString()
    {
        return "PointD(" + xCoord + ", " + yCoord + ")";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match readFromParcel, which reads x first.
        dest.writeDouble(xCoord);
        dest.writeDouble(yCoord);
    }

    public void readFromParcel(Parcel source)
    {
        xCoord = source.readDouble();
        yCoord = source.readDouble();
    }

    public static final Creator<PointD> CREATOR = new Creator<PointD>()
    {
        @Override
        public PointD createFromParcel(Parcel in)
        {
            // A point built by the empty constructor is filled from the parcel in write order.
            PointD r = new PointD();
            r.readFromParcel(in);
            return r;
        }

        @Override
        public PointD[] newArray(int size)
        {
            return new PointD[size];
        }
    };
}
