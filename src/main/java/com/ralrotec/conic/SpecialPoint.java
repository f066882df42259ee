/*
 * Holds a point's type and x, y coordinates; clone and copy both return a new point carrying the
 * same three values.
 */
package com.ralrotec.conic;

public class SpecialPoint implements Cloneable {
    public SPECIAL_POINT_TYPE type;
    public double x;
    public double y;

    @Override
    public SpecialPoint clone() {
        return copy();
    }

    public SpecialPoint copy() {
        SpecialPoint newPoint = null;
        try {
            newPoint = (SpecialPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // A failed super.clone leaves newPoint null, so a plain instance is built and the fields
        // below fill it.
        if (newPoint == null) {
            newPoint = new SpecialPoint();
        }
        newPoint.x = this.x;
        newPoint.y = this.y;
        newPoint.type = this.type;
        return newPoint;
    }
}
