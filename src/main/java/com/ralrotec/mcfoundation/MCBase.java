/*
 * Holds enums for a number part, an angle unit and a comparison result, with each constant storing
 * an int code; only MCAngleUnit offers a lookup from an int back to its constant.
 */
package com.ralrotec.mcfoundation;

public class MCBase {
    public static enum MCNumType {
        MCNumREAL(0),
        MCNumIMAG(1);

        private int Value;
        MCNumType(int value) {this.Value=value;}
    }

    public static enum MCAngleUnit {
        MCAngleUnitRAD(0),
        MCAngleUnitDEG(1);

        private int Value;
        MCAngleUnit(int value) {this.Value=value;}
        /**
         * Looks up by position in values(), so fromValue(1) gives DEG, and any code outside 0..1
         * falls back to RAD.
         */
        public static MCAngleUnit fromValue(int value) {
            if (value >= 0 && value < MCAngleUnit.values().length) {
                return MCAngleUnit.values()[value];
            } else {
                return MCAngleUnitRAD;
            }
        }
    }

    public static enum MCObjectComparison {
        MCObjectLess(-1),
        MCObjectEqual(0),
        MCObjectGreat(1),
        MCObjectDifferent(999);

        private int Value;
        MCObjectComparison(int value) {this.Value=value;}
    }


}
