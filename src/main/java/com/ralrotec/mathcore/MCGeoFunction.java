/*
 * Solves plane figures (triangle, rectangle, square, parallelogram, trapezoid, circle, ellipse,
 * circular sector, elliptic sector, ring) from whatever measurements the caller supplies, filling
 * in the rest. Each figure follows one path: a handler calls its create method, which fills a
 * fresh GeoState through the matching parse method, then the build method runs the figure's solve
 * step up to fifty times. Each step derives what it can from the known fields and returns how many
 * it filled, and the loop stops after three zero-progress passes in a row. A field holding zero
 * means the value is not known, so every step reads and writes the same shared state in place.
 * When the figure's key values were found, the builder returns an ordered dictionary of results
 * and may store the state in the caller's HashMap; otherwise it returns a bad-guess error.
 */
package com.ralrotec.mathcore;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Result.MutableRealResult;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;
import java.util.HashMap;

public class MCGeoFunction{
    /**
     * Lists all six orderings of the indices 0, 1 and 2. The triangle solver uses it to try each
     * way of assigning three cubic roots to sides a, b and c, stopping at the first ordering that
     * agrees with the values already known.
     */
    public static final int[][] PERMUTATIONS = new int[][] {
        new int[] {0, 1, 2}, new int[] {0, 2, 1}, new int[] {1, 0, 2},
        new int[] {1, 2, 0}, new int[] {2, 0, 1}, new int[] {2, 1, 0} };

    /**
     * Tags a GeoState with the figure a builder solved; each builder sets the type before
     * iterating, and getValue exposes a stable integer from 0 to 10 for each constant.
     */
    public enum MCGeoType
    {
        MCGeoType_None(0),
        MCGeoType_Triangle(1),
        MCGeoType_Rectangle(2),
        MCGeoType_Square(3),
        MCGeoType_Parallelogram(4),
        MCGeoType_Trapezoid(5),
        MCGeoType_Circle(6),
        MCGeoType_Ellipse(7),
        MCGeoType_SectorCircle(8),
        MCGeoType_SectorEllipse(9),
        MCGeoType_Ring(10);

        private int intValue;
        MCGeoType(int value) {
            intValue = value;
        }
        public int getValue() {
            return intValue;
        }
    }

	/**
	 * Unwraps the RealResult from MathFunctions.sine and keeps only its value, so the solvers see
	 * a plain double and any error condition in the result does not reach them.
	 */
	public static double sin(double x)
	{
		return MathFunctions.sine(x).getValue();
	}
	public static double cos(double x)
	{
		return MathFunctions.cosine(x).getValue();
	}
	public static double tan(double x)
	{
		return MathFunctions.tangent(x).getValue();
	}
	public static double asin(double x)
	{
		return MathFunctions.arcSine(x).getValue();
	}
	public static double acos(double x)
	{
		return MathFunctions.arcCosine(x).getValue();
	}
	/**
	 * Delegates to MathFunctions.powerOfTwo and keeps only the value; every sqrt(...) call in the
	 * solvers below goes through this wrapper rather than Math.sqrt.
	 */
	public static double sqrt(double x)
	{
		return MathFunctions.powerOfTwo(x).getValue();
	}

	/**
	 * Reads argument index as a double for the parse methods. An index past the end of the list
	 * yields 0, which the solvers treat as unknown, so callers may leave off trailing arguments. A
	 * non-real argument throws NullPointerException, which each parse method catches and turns
	 * into TI_ERROR_DATA_TYPE.
	 */
	private static double valueAt(ArrayList<MCObject> args, int index) throws NullPointerException
	{
		if(args.size() > index)
		{
			if(args.get(index).isReal())
			{
				return args.get(index).Number.doubleValue();
			}
			else
			{
				throw new NullPointerException();
			}
		}
		return 0;
	}
	
	// term of the series used for the ellipse perimeter
	private static double seriesTerm(double n)
	{
		// Computes combination(2n, n) / (1 − 2n) / (−4)^n for the perimeter loop in
		// solveEllipseStep. The sign contributed by (1 − 2n) and (−4)^n does not matter there,
		// because the caller squares the value before using it.
		return ProbabilityMath.combination(2 * n, n).getValue() / (1 - 2 * n) / Math.pow(-4, n);
	}

    /**
     * Holds every measurement any figure can have, and each solver reads and fills it in place.
     * Fields are shared across figures: sideA and sideB are the semi-axes of an ellipse, sideC its
     * signed focal distance, circumradius doubles as a circle's radius and a ring's outer radius,
     * inradius as a ring's inner radius, and thetaStart as a sector's central angle. Angle fields
     * are in radians while a solver runs.
     */
    public static class GeoState{
        /**
         * Copied from the mode settings by each builder, so whoever reads the stored state knows
         * which unit the angle fields were converted back into.
         */
        public MCBase.MCAngleUnit angleUnit;
        public MCGeoType type;
        protected double sideA;
        protected double sideB;
        protected double sideC;
        protected double extraLength;
        public double angleA;
        public double angleB;
        public double angleC;
        public double diagonal;
        public double diagonalOne;
        public double diagonalTwo;
        public double thetaStart;
        public double thetaEnd;
        public double arcLength;
        public double chordLength;
        public double segmentArea;
        public double heightA;
        public double heightB;
        public double heightC;
        public double trapezoidHeight;
        public double perimeter;
        public double area;
        public double medianA;
        public double medianB;
        public double medianC;
        public double bisectorA;
        public double bisectorB;
        public double bisectorC;
        public double inradius;
        public double circumradius;
        /**
         * Set to 1 when angle A is, or must be, above π/2. The triangle solver sets it when a
         * known angle exceeds π/2 and reads it to choose π − asin(...) over the acute asin result;
         * conflictsWith uses it to reject a candidate whose angle A is acute.
         */
        public double obtuseAngleA;    //bool
        public double obtuseAngleB;    //bool
        public double obtuseAngleC;    //bool

		/**
		 * Sides are protected so other classes set them through a solver or parse method here, but
		 * can read them through these getters.
		 */
		public double getSideA()
		{
			return this.sideA;
		}

		public double getSideB()
		{
			return this.sideB;
		}

		public double getSideC()
		{
			return this.sideC;
		}

        /**
         * Returns true when target disagrees with this state on any field that both have set,
         * using differs for each numeric field. An angle this state marks as obtuse also conflicts
         * when target has that angle below π/2. Once Result turns true, the !Result guards skip
         * the remaining comparisons.
         */
        public boolean conflictsWith(GeoState target, int flag) {
            boolean Result = false;
            if (differs(this.angleA, target.angleA)) { Result = true; }
            if (!Result && differs(this.angleB, target.angleB)) { Result = true; }
            if (!Result && differs(this.angleC, target.angleC)) { Result = true; }
            if (!Result && differs(this.diagonal, target.diagonal)) { Result = true; }
            if (!Result && differs(this.sideA, target.sideA)) { Result = true; }
            if (!Result && differs(this.sideB, target.sideB)) { Result = true; }
            if (!Result && differs(this.sideC, target.sideC)) { Result = true; }
            if (!Result && differs(this.extraLength, target.extraLength)) { Result = true; }
            if (!Result && differs(this.diagonalOne, target.diagonalOne)) { Result = true; }
            if (!Result && differs(this.diagonalTwo, target.diagonalTwo)) { Result = true; }
            if (!Result && differs(this.thetaStart, target.thetaStart)) { Result = true; }
            if (!Result && differs(this.thetaEnd, target.thetaEnd)) { Result = true; }
            if (!Result && differs(this.arcLength, target.arcLength)) { Result = true; }
            if (!Result && differs(this.chordLength, target.chordLength)) { Result = true; }
            if (!Result && differs(this.segmentArea, target.segmentArea)) { Result = true; }
            if (!Result && differs(this.heightA, target.heightA)) { Result = true; }
            if (!Result && differs(this.heightB, target.heightB)) { Result = true; }
            if (!Result && differs(this.heightC, target.heightC)) { Result = true; }
            if (!Result && differs(this.trapezoidHeight, target.trapezoidHeight)) { Result = true; }
            if (!Result && differs(this.perimeter, target.perimeter)) { Result = true; }
            if (!Result && differs(this.area, target.area)) { Result = true; }
            if (!Result && differs(this.medianA, target.medianA)) { Result = true; }
            if (!Result && differs(this.medianB, target.medianB)) { Result = true; }
            if (!Result && differs(this.medianC, target.medianC)) { Result = true; }
            if (!Result && differs(this.bisectorA, target.bisectorA)) { Result = true; }
            if (!Result && differs(this.bisectorB, target.bisectorB)) { Result = true; }
            if (!Result && differs(this.bisectorC, target.bisectorC)) { Result = true; }
            if (!Result && differs(this.circumradius, target.circumradius)) { Result = true; }
            if (!Result && differs(this.inradius, target.inradius)) { Result = true; }
            // A zero obtuse flag imposes nothing; a non-zero flag needs target's angle to be at
            // least π/2, so a candidate triangle with an acute angle there is rejected.
            if (!Result && this.obtuseAngleA != 0f) {
                if (target.angleA < Math.PI / 2f) { Result = true; }
            }
            if (!Result && this.obtuseAngleB != 0f) {
                if (target.angleB < Math.PI / 2f) { Result = true; }
            }
            if (!Result && this.obtuseAngleC != 0f) {
                if (target.angleC < Math.PI / 2f) { Result = true; }
            }
            return Result;
        }
        /**
         * Treats zero on either side as unknown, so an unknown value never differs from anything.
         * Otherwise the gap must exceed 1e-12 times the magnitude of the smaller value: 3.0
         * against 3.0000000000001 differ by 1e-13, under the 3e-12 bound, so they match; 3.0
         * against 3.001 differ.
         */
        public static boolean differs(double value1, double value2) {
            boolean Result = false;
            if ( value1 != 0f && value2 != 0f) {
                if (Math.abs(value1 - value2) > (Math.abs(Math.min(value1, value2)) * 1e-12)) {
                    Result = true;
                }
            } 
            return Result;
        }
        /**
         * Copies every non-zero numeric field of source into this state, replacing values already
         * present, and returns how many of those fields were zero here before. The returned count
         * is added to the progress of the triangle step that called it.
         */
        public int mergeFrom(GeoState source) {
            int Result = 0;
            if (source.angleA != 0) {
                if (this.angleA == 0f) { Result++; }
                this.angleA = source.angleA;
            }
            if (source.angleB != 0) {
                if (this.angleB == 0f) { Result++; }
                this.angleB = source.angleB;
            }
            if (source.angleC != 0) {
                if (this.angleC == 0f) { Result++; }
                this.angleC = source.angleC;
            }
            if (source.diagonal != 0) {
                if (this.diagonal == 0f) { Result++; }
                this.diagonal = source.diagonal;
            }
            if (source.sideA != 0) {
                if (this.sideA == 0f){ Result++; }
                this.sideA = source.sideA;
            }
            if (source.sideB != 0) {
                if (this.sideB == 0f){ Result++; }
                this.sideB = source.sideB;
            }
            if (source.sideC != 0) {
                if (this.sideC == 0f){ Result++; }
                this.sideC = source.sideC;
            }
            if (source.extraLength != 0) {
                if (this.extraLength == 0f) { Result++; }
                this.extraLength = source.extraLength;
            }
            if (source.diagonalOne != 0) {
                if (this.diagonalOne == 0f) { Result++; }
                this.diagonalOne = source.diagonalOne;
            }
            if (source.diagonalTwo != 0) {
                if (this.diagonalTwo == 0f) { Result++; }
                this.diagonalTwo = source.diagonalTwo;
            }
            if (source.thetaStart != 0) {
                if (this.thetaStart == 0f) { Result++; }
                this.thetaStart = source.thetaStart;
            }
            if (source.thetaEnd != 0) {
                if (this.thetaEnd == 0f) { Result++; }
                this.thetaEnd = source.thetaEnd;
            }
            if (source.arcLength != 0) {
                if (this.arcLength == 0f){ Result++; }
                this.arcLength = source.arcLength;
            }
            if (source.chordLength != 0) {
                if (this.chordLength == 0f){ Result++; }
                this.chordLength = source.chordLength;
            }
            if (source.segmentArea != 0) {
                if (this.segmentArea == 0f){ Result++; }
                this.segmentArea = source.segmentArea;
            }
            if (source.heightA != 0) {
                if (this.heightA == 0f){ Result++; }
                this.heightA = source.heightA;
            }
            if (source.heightB != 0) {
                if (this.heightB == 0f){ Result++; }
                this.heightB = source.heightB;
            }
            if (source.heightC != 0) {
                if (this.heightC == 0f){ Result++; }
                this.heightC = source.heightC;
            }
            if (source.trapezoidHeight != 0) {
                if (this.trapezoidHeight == 0f) { Result++; }
                this.trapezoidHeight = source.trapezoidHeight;
            }
            if (source.area != 0) {
                if (this.area == 0f){ Result++; }
                this.area = source.area;
            }
            if (source.perimeter != 0) {
                if (this.perimeter == 0f){ Result++; }
                this.perimeter = source.perimeter;
            }
            if (source.medianA != 0) {
                if (this.medianA == 0f){ Result++; }
                this.medianA = source.medianA;
            }
            if (source.medianB != 0) {
                if (this.medianB == 0f){ Result++; }
                this.medianB = source.medianB;
            }
            if (source.medianC != 0) {
                if (this.medianC == 0f){ Result++; }
                this.medianC = source.medianC;
            }
            if (source.bisectorA != 0) {
                if (this.bisectorA == 0f){ Result++; }
                this.bisectorA = source.bisectorA;
            }
            if (source.bisectorB != 0) {
                if (this.bisectorB == 0f){ Result++; }
                this.bisectorB = source.bisectorB;
            }
            if (source.bisectorC != 0) {
                if (this.bisectorC == 0f){ Result++; }
                this.bisectorC = source.bisectorC;
            }
            if (source.inradius != 0) {
                if (this.inradius == 0f){ Result++; }
                this.inradius = source.inradius;
            }
            if (source.circumradius != 0) {
                if (this.circumradius == 0f){ Result++; }
                this.circumradius = source.circumradius;
            }
            // The obtuse flags are copied whether or not they are set, so a zero flag in source
            // clears a flag held here.
            this.obtuseAngleA = source.obtuseAngleA;
            this.obtuseAngleB = source.obtuseAngleB;
            this.obtuseAngleC = source.obtuseAngleC;
            return Result;
        }
        
    }

    /**
     * Residual for finding semi-axis a of an ellipse from its perimeter, with x as a and
     * state.sideB as b: π(3(a+b) − √((3a+b)(a+3b))) − P, the well-known Ramanujan perimeter
     * approximation minus the stored perimeter. Its root is the a whose approximate perimeter
     * equals P. For a = b = 1, k = 16 and the bracket is 6 − 4 = 2, giving 2π − P, which is zero
     * when P = 2π.
     */
    public static CUtility.ScalarFunction sideASolver = new CUtility.ScalarFunction() {
        @Override
        public RealResult evaluate(Object Info, String Expr, double x, Object Ans) {
            MutableRealResult Result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
            GeoState state = (GeoState)Info;
            double k = (3 * x + state.sideB) * (x + 3 * state.sideB);
            // A negative product would make the square root non-real, so the result carries
            // TI_ERROR_NONREAL_ANS with its NaN value instead.
            if (k < 0f) {
                Result.setErrorCondition(ErrorCondition.TI_ERROR_NONREAL_ANS);
            }
            else
            {
                Result.setValue((3 * (x + state.sideB) - Math.sqrt(k)) * Math.PI - state.perimeter);
            }
            return Result;
        }
    };
    /**
     * Mirror of sideASolver: x is semi-axis b and state.sideA supplies a, so the root is the b
     * that reproduces the stored perimeter.
     */
    public static CUtility.ScalarFunction sideBSolver = new CUtility.ScalarFunction() {
        @Override
        public RealResult evaluate(Object Info, String Expr, double x, Object Ans) {
            MutableRealResult Result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
            GeoState state = (GeoState)Info;
            double k = (3 * state.sideA + x) * (state.sideA + 3 * x);
            if (k < 0f) {
                Result.setErrorCondition(ErrorCondition.TI_ERROR_NONREAL_ANS);
            }
            else
            {
                Result.setValue((3 * (state.sideA + x) - Math.sqrt(k)) * Math.PI - state.perimeter);
            }
            return Result;
        }
    };

    /**
     * Runs one pass of the triangle solver over the state and returns, as its value, the number of
     * fields it filled. It first rejects impossible input, then works through angles A, B, C,
     * sides a, b, c, heights, perimeter, area, medians, bisectors, inradius and circumradius in
     * that order, so a value found early in a pass is used by the blocks after it. Angles are in
     * radians. A final block recovers all three sides from perimeter, inradius and circumradius.
     */
    public static RealResult solveTriangleStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        // Steps numbered 100 or more return zero progress without touching the state, which the
        // calling loops count as a pass with nothing new.
        if (step >= 100f) {
            return Result;
        }     
        else if (state.angleA < 0f || state.angleB < 0f || state.angleC < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if ((state.angleA > 0f && state.angleB > 0f && state.angleC > 0f) && Math.abs(state.angleA + state.angleB + state.angleC - Math.PI) > 1e-12) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }     
        else if (state.sideA > 0f && state.sideB > 0f && state.sideC > 0f) {
            if (state.sideA + state.sideB <= state.sideC)
            {
                return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
            }
            else if (state.sideA + state.sideC <= state.sideB)
            {
                return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
            }
            else if (state.sideB + state.sideC <= state.sideA)
            {
                return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
            }
        }
        // Marks that the angle came from asin, which yields only the acute value in [0, π/2]. For
        // those results alone the obtuse flag replaces the angle by π minus it. For example, with
        // b = c = 1 and area 0.25, asin(0.5) gives π/6; if angle A is flagged obtuse it becomes
        // 5π/6, which has the same sine and so the same area.
        boolean k = false;
        // Sources are tried in a fixed order: the angle sum, then the law of cosines from three
        // sides, then the law of sines, then area = ½·b·c·sin A, then the heights onto b and c.
        // Only the first source whose inputs are known is used.
        if (state.angleA == 0f) {
            k = false;
            if (state.angleB != 0f && state.angleC != 0f) {
                state.angleA = Math.PI - state.angleB - state.angleC;
            }         
            else if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                // Law of cosines for A. For sides 3, 4, 5 the argument is (16 + 25 − 9) / (2·4·5)
                // = 0.8, so A = acos(0.8) ≈ 0.6435 rad.
                state.angleA = acos((state.sideB * state.sideB + state.sideC * state.sideC - state.sideA * state.sideA) / (state.sideB * 2f * state.sideC));
            }         
            else if (state.sideA != 0f && state.angleB != 0f && state.sideB != 0f) {
                // Law of sines, sin A = a·sin B / b; a ratio above 1 gives NaN from asin, which
                // the check below resets to 0.
                state.angleA = asin((state.sideA * sin(state.angleB)) / state.sideB);
                k = true;
            }         
            else if (state.sideA != 0f && state.angleC != 0f && state.sideC != 0f) {
                state.angleA = asin((state.sideA * sin(state.angleC)) / state.sideC);
                k = true;
            }         
            else if (state.area > 0f && state.sideB != 0f && state.sideC != 0f) {
                state.angleA = asin((state.area * 2f) / (state.sideB * state.sideC));
                k = true;
            }         
            else if (state.heightB > 0f && state.sideC != 0f) {
                // The height onto side b equals c·sin A, so the ratio heightB / sideC is sin A.
                state.angleA = asin(state.heightB / state.sideC);
                k = true;
            }         
            else if (state.heightC > 0f && state.sideB != 0f) {
                state.angleA = asin(state.heightC / state.sideB);
                k = true;
            }
            if (k) {
                if (state.obtuseAngleA == 1f && state.angleA < Math.PI / 2f) {
                    state.angleA = Math.PI - state.angleA;
                }
            }
            // Only a positive angle counts as progress; zero, a negative value or a NaN from an
            // out-of-range acos or asin fails the test and is reset to 0, so the angle stays
            // unknown and later passes may try again.
            if (state.angleA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.angleA = 0f;                
            }
        }     
        else if (state.angleA > Math.PI / 2f) {
            state.obtuseAngleA = 1f;
        }
        k = false;
        // Same scheme as angle A with the roles turned, and it can already use an angle A found
        // earlier in this pass.
        if (state.angleB == 0f) {
            if (state.angleA != 0f && state.angleC != 0f) {
                state.angleB = Math.PI - state.angleA - state.angleC;
            }         
            else if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                state.angleB = acos((state.sideA * state.sideA + state.sideC * state.sideC - state.sideB * state.sideB) / (state.sideA * 2f * state.sideC));
            }         
            else if (state.sideB != 0f && state.angleA != 0f && state.sideA != 0f) {
                state.angleB = asin((state.sideB * sin(state.angleA)) / state.sideA);
                k = true;
            }         
            else if (state.sideB != 0f && state.angleC != 0f && state.sideC != 0f) {
                state.angleB = asin((state.sideB * sin(state.angleC)) / state.sideC);
                k = true;
            }         
            else if (state.area > 0f && state.sideA != 0f && state.sideC != 0f) {
                state.angleB = asin((state.area * 2f) / (state.sideA * state.sideC));
                k = true;
            }         
            else if (state.heightC > 0f && state.sideA != 0f) {
                state.angleB = asin(state.heightC / state.sideA);
                k = true;
            }         
            else if (state.heightA > 0f && state.sideC != 0f) {
                state.angleB = asin(state.heightA / state.sideC);
                k = true;
            }
            if (k) {
                if (state.obtuseAngleB == 1f && state.angleB < Math.PI / 2f) {
                    state.angleB = Math.PI - state.angleB;
                }
            }
            if (state.angleB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.angleB = 0f;                
            }
        }     
        else if (state.angleB > Math.PI / 2f) {
            state.obtuseAngleB = 1f;
        }
        k = false;
        // Same scheme again for angle C; once A and B are known the angle sum decides it before
        // any other source.
        if (state.angleC == 0f) {
            if (state.angleA != 0f && state.angleB != 0f) {
                state.angleC = Math.PI - state.angleA - state.angleB;
            }         
            else if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                state.angleC = acos((state.sideA * state.sideA + state.sideB * state.sideB - state.sideC * state.sideC) / (state.sideA * 2f * state.sideB));
            }         
            else if (state.sideC != 0f && state.angleA != 0f && state.sideA != 0f) {
                state.angleC = asin((state.sideC * sin(state.angleA)) / state.sideA);
                k = true;
            }         
            else if (state.sideC != 0f && state.angleB != 0f && state.sideB != 0f) {
                state.angleC = asin((state.sideC * sin(state.angleB)) / state.sideB);
                k = true;
            }         
            else if (state.area > 0f && state.sideA != 0f && state.sideB != 0f) {
                state.angleC = asin((state.area * 2f) / (state.sideA * state.sideB));
                k = true;
            }         
            else if (state.heightA > 0f && state.sideB != 0f) {
                state.angleC = asin(state.heightA / state.sideB);
                k = true;
            }         
            else if (state.heightB > 0f && state.sideA != 0f) {
                state.angleC = asin(state.heightB / state.sideA);
                k = true;
            }
            if (k) {
                if (state.obtuseAngleC == 1f && state.angleC < Math.PI / 2f) {
                    state.angleC = Math.PI - state.angleC;
                }
            }
            if (state.angleC > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.angleC = 0f;                
            }
        }     
        else if (state.angleC > Math.PI / 2f) {
            state.obtuseAngleC = 1f;
        }
        // Derives side a from the first source whose inputs are known: the law of sines, the law
        // of cosines, the perimeter less the other sides, area relations, medians, the inradius,
        // the circumradius with a height, or a height over the sine of an angle.
        if (state.sideA == 0f) {
            if (state.sideB != 0f && state.angleA != 0f && state.angleB != 0f) {
                // Law of sines, a = b·sin A / sin B. With b = 4, A ≈ 0.6435 and B ≈ 0.9273 the
                // sines are 0.6 and 0.8, so a = 4·0.6 / 0.8 = 3.
                state.sideA = (state.sideB * sin(state.angleA)) / sin(state.angleB);
            }         
            else if (state.sideC != 0f && state.angleA != 0f && state.angleC != 0f) {
                state.sideA = (state.sideC * sin(state.angleA)) / sin(state.angleC);
            }         
            else if (state.sideB != 0f && state.sideC != 0f && state.angleA != 0f) {
                state.sideA = sqrt(state.sideB * state.sideB + state.sideC * state.sideC - state.sideB * 2f * state.sideC * cos(state.angleA));
            }         
            else if (state.perimeter > state.sideB + state.sideC && state.sideB != 0f && state.sideC != 0f) {
                state.sideA = state.perimeter - state.sideB - state.sideC;
            }         
            else if (state.area > 0f && state.sideB != 0f && state.angleC != 0f) {
                // From area = ½·a·b·sin C, a = 2S / b / sin C.
                state.sideA = ((state.area * 2f) / state.sideB) / sin(state.angleC);
            }         
            else if (state.area > 0f && state.sideC != 0f && state.angleB != 0f) {
                state.sideA = ((state.area * 2f) / state.sideC) / sin(state.angleB);
            }         
            else if (state.area > 0f && state.heightA > 0f) {
                state.sideA = (state.area * 2f) / state.heightA;
            }         
            else if (state.medianA > 0f && state.medianB > 0f && state.medianC > 0f) {
                // Side from all three medians, a = (2/3)·√(2m_b² + 2m_c² − m_a²). For the 3-4-5
                // triangle m_a² = 18.25, m_b² = 13 and m_c = 2.5, so the root is √(−18.25 + 26 +
                // 12.5) = 4.5 and a = 3.
                state.sideA = sqrt(-(state.medianA * state.medianA) + (state.medianB * 2f * state.medianB) + (state.medianC * 2f * state.medianC)) * (2d / 3d);
            }         
            else if (state.medianA > 0f && state.sideB != 0f && state.sideC != 0f) {
                // Inverts the median formula: a² = 2(b² + c²) − 4m_a². For b = 4, c = 5 and m_a² =
                // 18.25 this is 82 − 73 = 9, so a = 3.
                state.sideA = sqrt((state.sideB * state.sideB + state.sideC * state.sideC) * 2f - state.medianA * 4f * state.medianA);
            }         
            else if (state.medianB > 0f && state.sideB != 0f && state.sideC != 0f) {
                state.sideA = sqrt(state.sideB * state.sideB * 0.5d - state.sideC * state.sideC + state.medianB * 2f * state.medianB);
            }         
            else if (state.medianC > 0f && state.sideB != 0f && state.sideC != 0f) {
                state.sideA = sqrt(state.sideC * state.sideC * 0.5d - state.sideB * state.sideB + state.medianC * 2f * state.medianC);
            }         
            else if (state.inradius > 0f && state.angleB != 0f && state.angleC != 0f) {
                // Side a is the sum of the tangent lengths from vertices B and C, r / tan(B/2) + r
                // / tan(C/2). For the 3-4-5 triangle, r = 1, tan(B/2) = 0.5 and tan(C/2) = 1,
                // giving 2 + 1 = 3.
                state.sideA = (state.inradius / tan(state.angleB * 0.5d)) + (state.inradius / tan(state.angleC * 0.5d));
            }         
            else if (state.circumradius > 0f && state.heightC > 0f && state.sideB != 0f) {
                // Because the height onto c is a·sin B and b = 2R·sin B, the product 2R·h_c
                // divided by b leaves a.
                state.sideA = ((state.circumradius * 2f) * state.heightC) / state.sideB;
            }         
            else if (state.circumradius > 0f && state.heightB > 0f && state.sideC != 0f) {
                state.sideA = ((state.circumradius * 2f) * state.heightB) / state.sideC;
            }         
            else if (state.angleB != 0f && state.heightC > 0f) {
                // The height onto c equals a·sin B, so dividing by sin B gives a.
                state.sideA = state.heightC / sin(state.angleB);
            }         
            else if (state.angleC != 0f && state.heightB > 0f) {
                state.sideA = state.heightB / sin(state.angleC);
            }
            // Accepts only a positive, finite value; the self-comparison rejects NaN and the bound
            // rejects infinity from a zero sine. Anything else is reset to 0 so the side stays
            // unknown.
            if (state.sideA > 0f && state.sideA == state.sideA && state.sideA < Double.POSITIVE_INFINITY) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.sideA = 0f;                
            }
        }
        // Side b uses the same sources as side a with the roles turned, and can use a side a found
        // earlier in this pass.
        if (state.sideB == 0f) {
            if (state.sideA != 0f && state.angleB != 0f && state.angleA != 0f) {
                state.sideB = (state.sideA * sin(state.angleB)) / sin(state.angleA);
            }         
            else if (state.sideC != 0f && state.angleB != 0f && state.angleC != 0f) {
                state.sideB = (state.sideC * sin(state.angleB)) / sin(state.angleC);
            }         
            else if (state.sideA != 0f && state.sideC != 0f && state.angleB != 0f) {
                state.sideB = sqrt(state.sideA * state.sideA + state.sideC * state.sideC - state.sideA * 2f * state.sideC * cos(state.angleB));
            }         
            else if (state.perimeter > state.sideA + state.sideC && state.sideA != 0f && state.sideC != 0f) {
                state.sideB = state.perimeter - state.sideA - state.sideC;
            }         
            else if (state.area > 0f && state.sideA != 0f && state.angleC != 0f) {
                state.sideB = ((state.area * 2f) / state.sideA) / sin(state.angleC);
            }         
            else if (state.area > 0f && state.sideC != 0f && state.angleA != 0f) {
                state.sideB = ((state.area * 2f) / state.sideC) / sin(state.angleA);
            }         
            else if (state.area > 0f && state.heightB > 0f) {
                state.sideB = (state.area * 2f) / state.heightB;
            }         
            else if (state.medianB > 0f && state.medianC > 0f && state.medianA > 0f) {
                state.sideB = sqrt(-(state.medianB * state.medianB) + (state.medianA * 2f * state.medianA) + (state.medianC * 2f * state.medianC)) * (2d / 3d);
            }         
            else if (state.medianB > 0f && state.sideA != 0f && state.sideC != 0f) {
                state.sideB = sqrt((state.sideA * state.sideA + state.sideC * state.sideC) * 2f - state.medianB * 4f * state.medianB);
            }         
            else if (state.medianA > 0f && state.sideA != 0f && state.sideC != 0f) {
                state.sideB = sqrt(state.sideA * state.sideA * 0.5d - state.sideC * state.sideC + state.medianA * 2f * state.medianA);
            }         
            else if (state.medianC > 0f && state.sideA != 0f && state.sideC != 0f) {
                state.sideB = sqrt(state.sideC * state.sideC * 0.5d - state.sideA * state.sideA + state.medianC * 2f * state.medianC);
            }         
            else if (state.inradius > 0f && state.angleA != 0f && state.angleC != 0f) {
                state.sideB = (state.inradius / tan(state.angleA * 0.5d)) + (state.inradius / tan(state.angleC * 0.5d));
            }         
            else if (state.circumradius > 0f && state.heightC > 0f && state.sideA != 0f) {
                state.sideB = ((state.circumradius * 2f) * state.heightC) / state.sideA;
            }         
            else if (state.circumradius > 0f && state.heightA > 0f && state.sideC != 0f) {
                state.sideB = ((state.circumradius * 2f) * state.heightA) / state.sideC;
            }         
            else if (state.angleC != 0f && state.heightA > 0f) {
                state.sideB = state.heightA / sin(state.angleC);
            }         
            else if (state.angleA != 0f && state.heightC > 0f) {
                state.sideB = state.heightC / sin(state.angleA);
            }
            if (state.sideB > 0f && state.sideB == state.sideB && state.sideB < Double.POSITIVE_INFINITY) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.sideB = 0f;                
            }
        }
        // Side c mirrors the two blocks above; after it runs, a pass that had enough data has all
        // three sides.
        if (state.sideC == 0f) {
            if (state.sideA != 0f && state.angleC != 0f && state.angleA != 0f) {
                state.sideC = (state.sideA * sin(state.angleC)) / sin(state.angleA);
            }         
            else if (state.sideB != 0f && state.angleC != 0f && state.angleB != 0f) {
                state.sideC = (state.sideB * sin(state.angleC)) / sin(state.angleB);
            }         
            else if (state.sideA != 0f && state.sideB != 0f && state.angleC != 0f) {
                state.sideC = sqrt(state.sideA * state.sideA + state.sideB * state.sideB - state.sideA * 2f * state.sideB * cos(state.angleC));
            }         
            else if (state.perimeter > state.sideA + state.sideB && state.sideA != 0f && state.sideB != 0f) {
                state.sideC = state.perimeter - state.sideA - state.sideB;
            }         
            else if (state.area > 0f && state.sideB != 0f && state.angleA != 0f) {
                state.sideC = ((state.area * 2f) / state.sideB) / sin(state.angleA);
            }         
            else if (state.area > 0f && state.sideA != 0f && state.angleB != 0f) {
                state.sideC = ((state.area * 2f) / state.sideA) / sin(state.angleB);
            }         
            else if (state.area > 0f && state.heightC > 0f) {
                state.sideC = (state.area * 2f) / state.heightC;
            }         
            else if (state.medianC > 0f && state.medianA > 0f && state.medianB > 0f) {
                state.sideC = sqrt(-(state.medianC * state.medianC) + (state.medianB * 2f * state.medianB) + (state.medianA * 2f * state.medianA)) * (2d / 3d);
            }         
            else if (state.medianC > 0f && state.sideA != 0f && state.sideB != 0f) {
                state.sideC = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) * 2f - state.medianC * 4f * state.medianC);
            }         
            else if (state.medianB > 0f && state.sideA != 0f && state.sideB != 0f) {
                state.sideC = sqrt(state.sideB * state.sideB * 0.5d - state.sideA * state.sideA + state.medianB * 2f * state.medianB);
            }         
            else if (state.medianA > 0f && state.sideA != 0f && state.sideB != 0f) {
                state.sideC = sqrt(state.sideA * state.sideA * 0.5d - state.sideB * state.sideB + state.medianA * 2f * state.medianA);
            }         
            else if (state.inradius > 0f && state.angleA != 0f && state.angleB != 0f) {
                state.sideC = (state.inradius / tan(state.angleA * 0.5d)) + (state.inradius / tan(state.angleB * 0.5d));
            }         
            else if (state.circumradius > 0f && state.heightA > 0f && state.sideB != 0f) {
                state.sideC = ((state.circumradius * 2f) * state.heightA) / state.sideB;
            }         
            else if (state.circumradius > 0f && state.heightB > 0f && state.sideA != 0f) {
                state.sideC = ((state.circumradius * 2f) * state.heightB) / state.sideA;
            }         
            else if (state.angleA != 0f && state.heightB > 0f) {
                state.sideC = state.heightB / sin(state.angleA);
            }         
            else if (state.angleB != 0f && state.heightA > 0f) {
                state.sideC = state.heightA / sin(state.angleB);
            }
            if (state.sideC > 0f && state.sideC == state.sideC && state.sideC < Double.POSITIVE_INFINITY) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.sideC = 0f;                
            }
        }
        // Unlike the angle and side blocks, these test for a value at or below zero, so a negative
        // height is also recomputed. The first source is h_a = 2S / a; the second solves 1/r =
        // 1/h_a + 1/h_b + 1/h_c for h_a.
        if (state.heightA <= 0f) {
            if (state.area > 0f && state.sideA != 0f) {
                state.heightA = (state.area * 2f) / state.sideA;
            }         
            else if (state.inradius > 0f && state.heightB > 0f && state.heightC > 0f) {
                // Rearranging 1/h_a = 1/r − 1/h_b − 1/h_c over one denominator gives r·h_b·h_c /
                // (h_b·h_c − r·h_b − r·h_c).
                state.heightA = (state.inradius * state.heightB * state.heightC) / (state.heightB * state.heightC - state.inradius * state.heightB - state.inradius * state.heightC);
            }
            if (state.heightA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.heightB <= 0f) {
            if (state.area > 0f && state.sideB != 0f) {
                state.heightB = (state.area * 2f) / state.sideB;
            }         
            else if (state.inradius > 0f && state.heightA > 0f && state.heightC > 0f) {
                state.heightB = (state.inradius * state.heightA * state.heightC) / (state.heightA * state.heightC - state.inradius * state.heightA - state.inradius * state.heightC);
            }
            if (state.heightB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.heightC <= 0f) {
            if (state.area > 0f && state.sideC != 0f) {
                state.heightC = (state.area * 2f) / state.sideC;
            }         
            else if (state.inradius > 0f && state.heightA > 0f && state.heightB > 0f) {
                state.heightC = (state.inradius * state.heightA * state.heightB) / (state.heightA * state.heightB - state.inradius * state.heightA - state.inradius * state.heightB);
            }
            if (state.heightC > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Perimeter is the sum of the sides, or 2S / r, since area = r·P/2. The 3-4-5 triangle
        // gives 12 either way.
        if (state.perimeter <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                state.perimeter = state.sideA + state.sideB + state.sideC;
            }         
            else if (state.area > 0f && state.inradius > 0f) {
                state.perimeter = (state.area * 2f) / state.inradius;
            }
            if (state.perimeter > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Area sources in order: Heron's formula, two sides with the included angle, a side with
        // its height, the three heights, two heights with an angle, the three medians, and the
        // inradius with the perimeter.
        if (state.area <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                double s = (state.sideA + state.sideB + state.sideC) * 0.5d;
                // Heron's formula; for sides 3, 4, 5, s = 6 and 6·3·2·1 = 36, so the area is 6.
                state.area = sqrt(s * (s - state.sideA) * (s - state.sideB) * (s - state.sideC));
            }         
            else if (state.sideA != 0f && state.sideB != 0f && state.angleC != 0f) {
                state.area = (state.sideA * 0.5d) * state.sideB * sin(state.angleC);
            }         
            else if (state.sideB != 0f && state.sideC != 0f && state.angleA != 0f) {
                state.area = (state.sideB * 0.5d) * state.sideC * sin(state.angleA);
            }         
            else if (state.sideA != 0f && state.sideC != 0f && state.angleB != 0f) {
                state.area = (state.sideA * 0.5d) * state.sideC * sin(state.angleB);
            }         
            else if (state.sideA != 0f && state.heightA > 0f) {
                state.area = (state.sideA * 0.5d) * state.heightA;
            }         
            else if (state.sideB != 0f && state.heightB > 0f) {
                state.area = (state.sideB * 0.5d) * state.heightB;
            }         
            else if (state.sideC != 0f && state.heightC > 0f) {
                state.area = (state.sideC * 0.5d) * state.heightC;
            }         
            else if (state.heightA > 0f && state.heightB > 0f && state.heightC > 0f) {
                // Heron's formula applied to the reciprocal heights: area = 1 / (4·√(s'(s' −
                // 1/h_a)(s' − 1/h_b)(s' − 1/h_c))). For the 3-4-5 triangle the heights are 4, 3
                // and 2.4, the reciprocals sum to 1 so s' = 0.5, the product is about 0.001736,
                // its root about 0.04167, and 0.25 / 0.04167 = 6.
                double  s = (1f / state.heightA + 1f / state.heightB + 1f / state.heightC) * 0.5d;
                state.area = 0.25d / sqrt(s * (s - 1f / state.heightA) * (s - 1f / state.heightB) * (s - 1f / state.heightC));
            }         
            else if (state.heightA > 0f && state.heightB > 0f && state.angleC != 0f) {
                // With h_a = b·sin C and h_b = a·sin C, ½·a·b·sin C equals h_a·h_b / (2·sin C).
                state.area = (state.heightA * state.heightB) / (sin(state.angleC) * 2f);
            }         
            else if (state.heightB > 0f && state.heightC > 0f && state.angleA != 0f) {
                state.area = (state.heightB * state.heightC) / (sin(state.angleA) * 2f);
            }         
            else if (state.heightA > 0f && state.heightC > 0f && state.angleB != 0f) {
                state.area = (state.heightA * state.heightC) / (sin(state.angleB) * 2f);
            }         
            else if (state.medianA != 0f && state.medianB != 0f && state.medianC != 0f) {
                double s = (state.medianA + state.medianB + state.medianC) * 0.5d;
                state.area = sqrt(s * (s - state.medianA) * (s - state.medianB) * (s - state.medianC)) * (4d / 3d);
            }         
            else if (state.inradius > 0f && state.perimeter > 0f) {
                state.area = (state.inradius * state.perimeter) * 0.5d;
            }
            if (state.area > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Median lengths from the three sides, m_a = ½·√(2b² + 2c² − a²); for 3-4-5, m_c = ½·√(18
        // + 32 − 25) = 2.5.
        if (state.medianA <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                state.medianA = (sqrt((state.sideB * 2f * state.sideB + state.sideC * 2f * state.sideC) - state.sideA * state.sideA)) * 0.5d;
            }
            if (state.medianA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.medianB <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                state.medianB = (sqrt((state.sideA * 2f * state.sideA + state.sideC * 2f * state.sideC) - state.sideB * state.sideB)) * 0.5d;
            }
            if (state.medianB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.medianC <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                state.medianC = (sqrt((state.sideA * 2f * state.sideA + state.sideB * 2f * state.sideB) - state.sideC * state.sideC)) * 0.5d;
            }
            if (state.medianC > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Bisector length t_a = 2bc / (b + c)·cos(A/2). For the 3-4-5 triangle with its right
        // angle at C, t_c = 24/7·cos(π/4) ≈ 2.424.
        if (state.bisectorA <= 0f) {
            if (state.sideB != 0f && state.sideC != 0f && state.angleA != 0f) {
                state.bisectorA = ((state.sideB * 2f * state.sideC) / (state.sideB + state.sideC)) * cos(state.angleA * 0.5d);
            }
            if (state.bisectorA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.bisectorB <= 0f) {
            if (state.sideA != 0f && state.sideC != 0f && state.angleB != 0f) {
                state.bisectorB = ((state.sideA * 2f * state.sideC) / (state.sideA + state.sideC)) * cos(state.angleB * 0.5d);
            }
            if (state.bisectorB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.bisectorC <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.angleC != 0f) {
                state.bisectorC = ((state.sideA * 2f * state.sideB) / (state.sideA + state.sideB)) * cos(state.angleC * 0.5d);
            }
            if (state.bisectorC > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Inradius is area over the semi-perimeter, taken from Heron when all sides are known,
        // else from P and S, else from r = R·(cos A + cos B + cos C − 1). For 3-4-5 all three give
        // 1: 6 / 6, and 2.5·(0.8 + 0.6 + 0 − 1) = 1.
        if (state.inradius <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                double s = (state.sideA + state.sideB + state.sideC) * 0.5d;
                state.inradius = sqrt(s * (s - state.sideA) * (s - state.sideB) * (s - state.sideC)) / s;
            }         
            else if (state.perimeter > 0f && state.area > 0f) {
                state.inradius = state.area / (state.perimeter * 0.5d);
            }         
            else if (state.circumradius > 0f && state.angleA != 0f && state.angleB != 0f && state.angleC != 0f) {
                state.inradius = (cos(state.angleA) + cos(state.angleB) + cos(state.angleC) - 1f) * state.circumradius;
            }
            if (state.inradius > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Circumradius R = abc / (4S), which is 60 / 24 = 2.5 for 3-4-5, or the cosine relation
        // above solved for R.
        if (state.circumradius <= 0f) {
            if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
                double s = (state.sideA + state.sideB + state.sideC) * 0.5d;
                double  a = sqrt(s * (s - state.sideA) * (s - state.sideB) * (s - state.sideC));
                state.circumradius = (state.sideA * state.sideB * state.sideC) / (a * 4f);
            }         
            else if (state.inradius > 0f && state.angleA != 0f && state.angleB != 0f && state.angleC != 0f) {
                state.circumradius = state.inradius / (cos(state.angleA) + cos(state.angleB) + cos(state.angleC) - 1f);
            }
            if (state.circumradius > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Runs only when perimeter, area and both radii are known but at most one side is. The
        // sides are then the roots of x³ − 2s·x² + (s² + r² + 4Rr)·x − 4Rrs, because their sum is
        // 2s, the sum of their pairwise products is s² + r² + 4Rr, and their product is 4Rrs. For
        // 3-4-5, s = 6, r = 1 and R = 2.5 give 12, 47 and 60.
        if (state.circumradius > 0f && state.inradius > 0f && state.area > 0f && state.perimeter > 0f && (state.sideA != 0f ? 1:0)+(state.sideB != 0f ? 1:0)+(state.sideC != 0f ? 1:0) <= 1)
        {
            // Candidate completion in isSameSolution runs steps 50 to 59, so this limit stops the
            // cubic block from running again inside that completion.
            if (step < 50)
            {
                // the sides are the roots of a cubic built from perimeter, inradius and circumradius
                MutableDouble a = new MutableDouble(0.0);
                MutableDouble b = new MutableDouble(0.0);
                MutableDouble c = new MutableDouble(0.0);
                MutableDouble d = new MutableDouble(0.0);
                MutableDouble e = new MutableDouble(0.0);
                double s = state.perimeter / 2f;
                int num = EquationSolver.solveCubic(1, -s * 2f, (s * s + state.inradius * 4f * state.circumradius + state.inradius * state.inradius), (-state.inradius * 4f * s * state.circumradius), a, b, c, d, e);
                // The roots are taken from d, b and a. They are used only when the solver returns
                // a non-zero count and leaves c and e at zero.
                double[] arr = new double[] {d.value,b.value,a.value };
                if (num != 0 && c.value == 0 && e.value == 0)
                {
                    // Each ordering builds a candidate holding only the three sides.
                    // isSameSolution completes it and returns false when it does not conflict with
                    // what this state already holds; the first such ordering is merged and the
                    // search stops.
                    for (int i = 0; i < 6; i++)
                    {
                        GeoState Temp = new GeoState();
                        Temp.sideA = arr[PERMUTATIONS[i][0]];
                        Temp.sideB = arr[PERMUTATIONS[i][1]];
                        Temp.sideC = arr[PERMUTATIONS[i][2]];
                        if (!isSameSolution(state, Temp))
                        {
                            // mergeFrom copies the completed candidate into the state, obtuse
                            // flags included, and its count of newly filled fields is added to
                            // this pass's progress.
                            Result.setValue(Result.getValue() + state.mergeFrom(Temp));
                            break;
                        }
                    }
                }
            }
        }
        return Result;
    }
    /**
     * Delegates to the three-argument form with step 0.
     */
    protected static boolean isSameSolution(GeoState reference, GeoState test)
    {
        return isSameSolution(reference, test, 0);
    }
    // completes the candidate, then returns true when it conflicts with the known values
    protected static boolean isSameSolution(GeoState reference, GeoState test, int step)
    {
        // Completes the candidate with up to ten solver passes numbered 50 to 59, stopping after
        // two zero-progress passes in a row. A solver error returns false at once, before any
        // conflict check.
        int num = 0;
        for (int i = 0; i < 10; i++)
        {
            RealResult result = solveTriangleStep(test, i + 50);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) { return false; }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 2) { break; }
        }
        if (reference.conflictsWith(test, 0)) {
            return true;
        }
        return false;
    }

    /**
     * Converts degree input to radians, runs the triangle step until three passes in a row find
     * nothing (or fifty passes), then converts the angles back. Success needs all three sides. A
     * step error becomes MCObject.fromStatus with that error code, and missing sides give
     * TI_ERROR_BAD_GUESS.
     */
    public static MCObject buildTriangle(GeoState state, MCObject.ModeSettings settings, Object Ans) {

        state.type = MCGeoType.MCGeoType_Triangle;
        state.angleUnit = settings.angleUnit;
        // Degree inputs become radians, so 90 becomes π/2 ≈ 1.5708; angles in any other unit are
        // used as given.
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.angleA = state.angleA * Math.PI / 180f;
            state.angleB = state.angleB * Math.PI / 180f;
            state.angleC = state.angleC * Math.PI / 180f;
        }
        int num = 0;
        // num counts consecutive passes with zero progress and resets on any progress, so one late
        // discovery restarts the count.
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveTriangleStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        // Success depends only on the sides; other fields that could not be derived stay 0 in the
        // output.
        if (state.sideA != 0f && state.sideB != 0f && state.sideC != 0f) {
            MCObject Result;
            // Converting back before the dictionary is built means both the output and any state
            // stored in Ans hold degrees.
            if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                state.angleA = (state.angleA * 180f) / Math.PI;
                state.angleB = (state.angleB * 180f) / Math.PI;
                state.angleC = (state.angleC * 180f) / Math.PI;
            }
            // Each entry is added both to the map and to the order list, and the list fixes the
            // display order: angles, sides, heights, perimeter, area, medians, bisectors, radii,
            // then the obtuse flags.
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Triangle";
            {
                d.getDictionary().put("A", MCObject.fromReal(state.angleA));
                d.getOrder().add("A");                
            }
            {
                d.getDictionary().put("B", MCObject.fromReal(state.angleB));
                d.getOrder().add("B");                
            }
            {
                d.getDictionary().put("C", MCObject.fromReal(state.angleC));
                d.getOrder().add("C");                
            }
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("b", MCObject.fromReal(state.sideB));
                d.getOrder().add("b");                
            }
            {
                d.getDictionary().put("c", MCObject.fromReal(state.sideC));
                d.getOrder().add("c");                
            }
            {
                d.getDictionary().put("ha", MCObject.fromReal(state.heightA));
                d.getOrder().add("ha");                
            }
            {
                d.getDictionary().put("hb", MCObject.fromReal(state.heightB));
                d.getOrder().add("hb");                
            }
            {
                d.getDictionary().put("hc", MCObject.fromReal(state.heightC));
                d.getOrder().add("hc");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            {
                d.getDictionary().put("ma", MCObject.fromReal(state.medianA));
                d.getOrder().add("ma");                
            }
            {
                d.getDictionary().put("mb", MCObject.fromReal(state.medianB));
                d.getOrder().add("mb");                
            }
            {
                d.getDictionary().put("mc", MCObject.fromReal(state.medianC));
                d.getOrder().add("mc");                
            }
            {
                d.getDictionary().put("bA", MCObject.fromReal(state.bisectorA));
                d.getOrder().add("bA");                
            }
            {
                d.getDictionary().put("bB", MCObject.fromReal(state.bisectorB));
                d.getOrder().add("bB");                
            }
            {
                d.getDictionary().put("bC", MCObject.fromReal(state.bisectorC));
                d.getOrder().add("bC");                
            }
            {
                d.getDictionary().put("r", MCObject.fromReal(state.inradius));
                d.getOrder().add("r");                
            }
            {
                d.getDictionary().put("R", MCObject.fromReal(state.circumradius));
                d.getOrder().add("R");                
            }
            {
                d.getDictionary().put("ObA", MCObject.fromReal(state.obtuseAngleA));
                d.getOrder().add("ObA");                
            }
            {
                d.getDictionary().put("ObB", MCObject.fromReal(state.obtuseAngleB));
                d.getOrder().add("ObB");                
            }
            {
                d.getDictionary().put("ObC", MCObject.fromReal(state.obtuseAngleC));
                d.getOrder().add("ObC");                
            }

            Result = d;
            // The state is stored only when the caller passes a HashMap that already maps
            // "GeometryObject" to a non-null value, so callers opt in by seeding that key.
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Reads up to 22 positional values: angles A to C, sides a to c, heights, perimeter, area,
     * medians, bisectors, inradius, circumradius and the three obtuse flags. Fewer than two
     * arguments gives TI_ERROR_ARGUMENT, a non-real argument gives TI_ERROR_DATA_TYPE, and null
     * means the state was filled.
     */
    public static MCObject parseTriangleArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.angleA = valueAt(args, 0);
                state.angleB = valueAt(args, 1);
                state.angleC = valueAt(args, 2);
                state.sideA = valueAt(args, 3);
                state.sideB = valueAt(args, 4);
                state.sideC = valueAt(args, 5);
                state.heightA = valueAt(args, 6);
                state.heightB = valueAt(args, 7);
                state.heightC = valueAt(args, 8);
                state.perimeter = valueAt(args, 9);
                state.area = valueAt(args, 10);
                state.medianA = valueAt(args, 11);
                state.medianB = valueAt(args, 12);
                state.medianC = valueAt(args, 13);
                state.bisectorA = valueAt(args, 14);
                state.bisectorB = valueAt(args, 15);
                state.bisectorC = valueAt(args, 16);
                state.inradius = valueAt(args, 17);
                state.circumradius = valueAt(args, 18);
                state.obtuseAngleA = valueAt(args, 19);
                state.obtuseAngleB = valueAt(args, 20);
                state.obtuseAngleC = valueAt(args, 21); 
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        } 
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    /**
     * Each call uses a fresh GeoState, so nothing carries over between calls except through the
     * Ans map. A null parse result, or one whose condition is TI_SUCCESS, goes on to the builder;
     * any other result is returned as the error.
     */
    public static MCObject createTriangle(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseTriangleArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildTriangle(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the rectangle solver. It rejects negative values and inconsistent side, diagonal
     * and perimeter data, keeps circumradius and diagonal in step (R = D/2), fills sides and
     * derived values, and then tries three pairs of totals that fix both sides through a
     * quadratic. Each of those pairs returns as soon as it sets the sides.
     */
    public static RealResult solveRectangleStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if ((state.sideA < 0f || state.sideB < 0f) || state.diagonal < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if ((state.perimeter < 0f || state.area < 0f) || state.circumradius < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.sideA > 0f && state.sideB > 0f && state.diagonal > 0f && state.sideA + state.sideB <= state.diagonal) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }     
        else if (state.sideA > 0f && state.sideB > 0f && state.perimeter > 0f && state.perimeter > (state.sideA + state.sideB) * 2f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }     
        else if (state.circumradius <= 0f && state.diagonal > 0f) {
            state.circumradius = state.diagonal * 0.5d;
        }     
        else if (state.circumradius > 0f && state.diagonal <= 0f) {
            state.diagonal = state.circumradius * 2f;
        }
        if (state.sideA == 0f) {
            if (state.perimeter > 0f && state.sideB > 0f) {
                // Half the perimeter less b gives a: P = 14 and b = 4 give a = 3.
                state.sideA = (state.perimeter * 0.5d) - state.sideB;
            }         
            else if (state.diagonal > 0f && state.sideB > 0f && state.diagonal > state.sideB) {
                // Pythagorean relation: D² − b² goes through MathFunctions.powerOfTwo, the same
                // call the sqrt wrapper above makes. The guard D > b keeps the difference
                // positive.
                state.sideA = MathFunctions.powerOfTwo(state.diagonal * state.diagonal - state.sideB * state.sideB).getValue();
            }         
            else if (state.area > 0f && state.sideB > 0f) {
                state.sideA = state.area / state.sideB;
            }
            if (state.sideA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.sideB == 0f) {
            if (state.perimeter > 0f && state.sideA > 0f) {
                state.sideB = (state.perimeter * 0.5d) - state.sideA;
            }         
            else if (state.diagonal > 0f && state.sideA > 0f && state.diagonal > state.sideA) {
                state.sideB = MathFunctions.powerOfTwo(state.diagonal * state.diagonal - state.sideA * state.sideA).getValue();
            }         
            else if (state.area > 0f && state.sideA > 0f) {
                state.sideB = state.area / state.sideA;
            }
            if (state.sideB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // These fills need both sides; each one found adds to the pass's progress.
        if (state.diagonal == 0f && state.sideA > 0f && state.sideB > 0f) {
            state.diagonal = MathFunctions.powerOfTwo(state.sideA * state.sideA + state.sideB * state.sideB).getValue();
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.perimeter == 0f && state.sideA > 0f && state.sideB > 0f) {
            state.perimeter = 2f * (state.sideA + state.sideB);
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.area == 0f && state.sideA > 0f && state.sideB > 0f) {
            state.area = state.sideA * state.sideB;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.circumradius == 0f && state.sideA > 0f && state.sideB > 0f) {
            state.circumradius = 0.5d * MathFunctions.powerOfTwo(state.sideA * state.sideA + state.sideB * state.sideB).getValue();
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.diagonal > 0f && state.circumradius == 0f) {
            state.circumradius = state.diagonal * 0.5d;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.circumradius > 0f && state.diagonal == 0f) {
            state.diagonal = 2f * state.circumradius;
            Result.setValue(Result.getValue() + 1f);
        }
        // Given area S and perimeter P, the sides are the roots of x² − (P/2)x + S = 0, and the
        // smaller root is tried first. With P = 14 and S = 12: a = −7, the discriminant is 49 − 48
        // = 1, c = (7 − 1)/2 = 3 and d = 12/3 = 4.
        if (state.area > 0f && state.perimeter > 0f) {
            double a = -state.perimeter * 0.5d;
            double b = (a * a) - 4f * state.area;
            if (b >= 0f) {
                double c = (-a - Math.sqrt(b)) / 2f;
                double  d = state.area / c;
                if (c > 0f && d > 0f)
                {
                    state.sideA = c;
                    state.sideB = d;
                    Result.setValue(Result.getValue() + 1f);
                    return Result;
                }
                c = (-a + Math.sqrt(b)) / 2f;
                d = state.area / c;
                if (c > 0f && d > 0f)
                {
                    state.sideA = c;
                    state.sideB = d;
                    Result.setValue(Result.getValue() + 1f);
                    return Result;
                }
            }
        }
        // Given S and D, side² solves u² − D²u + S² = 0, from a²b² = S² and a² + b² = D². With D =
        // 5 and S = 12: e = −25, f = 625 − 576 = 49, g = (25 + 7)/2 = 16, whose root is 4, and h =
        // 12/4 = 3, so a = 3 and b = 4.
        if (state.area > 0f && state.diagonal > 0f) {
            double e = -state.diagonal * state.diagonal;
            double  f = (e * e) - 4f * (state.area * state.area);
            if (f >= 0f) {
                double g = (-e + Math.sqrt(f)) / 2f;
                if (g > 0f) {
                    g = Math.sqrt(g);
                }
                double  h = state.area / g;
                if (h > 0f && g > 0f)
                {
                    state.sideA = h;
                    state.sideB = g;
                    Result.setValue(Result.getValue() + 1f);
                    return Result;
                }
                // The other root is tried when the first does not give two positive sides.
                g = (-e - Math.sqrt(f)) / 2f;
                if (g > 0f) {
                    g = Math.sqrt(g);
                }
                h = state.area / g;
                if (h > 0f && g > 0f)
                {
                    state.sideA = h;
                    state.sideB = g;
                    Result.setValue(Result.getValue() + 1f);
                    return Result;
                }
            }
        }
        // Given D and P, a solves 2a² − P·a + (P²/4 − D²) = 0, from a + b = P/2 and a² + b² = D².
        // With P = 14 and D = 5: j = 196 − 8·(49 − 25) = 4, k = (14 − 2)/4 = 3 and l = 7 − 3 = 4.
        if (state.diagonal > 0f && state.perimeter > 0f) {
            double i = -state.perimeter;
            double  j = (i * i) - 8f * ((state.perimeter * state.perimeter) / 4f - state.diagonal * state.diagonal);
            if (j >= 0f) {
                double k = (-i - Math.sqrt(j)) / 4f;
                double  l = (state.perimeter * 0.5d) - k;
                if (k > 0f && l > 0f)
                {
                    state.sideA = k;
                    state.sideB = l;
                    Result.setValue(Result.getValue() + 1f);
                    return Result;
                }
                k = (-i + Math.sqrt(j)) / 4f;
                l = (state.perimeter * 0.5d) - k;
                if (k > 0f && l > 0f)
                {
                    state.sideA = k;
                    state.sideB = l;
                    Result.setValue(Result.getValue() + 1f);
                    return Result;
                }
            }
        }
        return Result;
    }

    /**
     * Same iteration as the triangle builder, without angle conversion, since a rectangle carries
     * no angle fields. Success needs both sides.
     */
    public static MCObject buildRectangle(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Rectangle;
        state.angleUnit = settings.angleUnit;
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveRectangleStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.sideA != 0f && state.sideB != 0f) {
            Object Result;

            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Rectangle";
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("b", MCObject.fromReal(state.sideB));
                d.getOrder().add("b");                
            }
            {
                d.getDictionary().put("D", MCObject.fromReal(state.diagonal));
                d.getOrder().add("D");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            {
                d.getDictionary().put("R", MCObject.fromReal(state.circumradius));
                d.getOrder().add("R");                
            }
            Result = d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: side a, side b, diagonal, perimeter, area, circumradius. Fewer than two arguments
     * gives TI_ERROR_ARGUMENT.
     */
    public static MCObject parseRectangleArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.sideA = valueAt(args, 0);
                state.sideB = valueAt(args, 1);
                state.diagonal = valueAt(args, 2);
                state.perimeter = valueAt(args, 3);
                state.area = valueAt(args, 4);
                state.circumradius = valueAt(args, 5);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    /**
     * Same flow as createTriangle, with a fresh state for each call.
     */
    public static MCObject createRectangle(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseRectangleArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildRectangle(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the square solver. A diagonal of at least twice the side is rejected, and a
     * perimeter must equal 4a within an absolute 1e-12. Side a comes from the first of perimeter,
     * diagonal, area or inradius that is known, and the diagonal, perimeter, area and both radii
     * then follow from a.
     */
    public static RealResult solveSquareStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }    
        else if ((state.sideA < 0f || state.diagonal < 0f) || state.perimeter < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if ((state.area < 0f || state.circumradius < 0f) || state.inradius < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.sideA > 0f && state.diagonal > 0f && state.sideA + state.sideA <= state.diagonal) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }     
        else if (state.sideA > 0f && state.perimeter > 0f && Math.abs(state.sideA * 4f - state.perimeter) > 1e-12) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }     
        else if (state.circumradius <= 0f && state.diagonal > 0f) {
            state.circumradius = state.diagonal * 0.5d;
        }     
        else if (state.circumradius > 0f && state.diagonal <= 0f) {
            state.diagonal = 2f * state.circumradius;
        }
        // With perimeter 12 the side is 3, and the fills below then give area 9, inradius 1.5 and
        // perimeter left as given.
        if (state.sideA == 0f) {
            if (state.perimeter > 0f) {
                state.sideA = state.perimeter / 4f;
            }         
            else if (state.diagonal > 0f) {
                // D²/2 goes through MathFunctions.powerOfTwo, as in the sqrt wrapper, to give the
                // side from the diagonal.
                state.sideA = MathFunctions.powerOfTwo((state.diagonal * state.diagonal) / 2f).getValue();
            }         
            else if (state.area > 0f) {
                state.sideA = MathFunctions.powerOfTwo(state.area).getValue();
            }         
            else if (state.inradius > 0f) {
                state.sideA = 2f * state.inradius;
            }
            if (state.sideA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.diagonal == 0f && state.sideA > 0f) {
            state.diagonal = MathFunctions.powerOfTwo(2f * state.sideA * state.sideA).getValue();
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.perimeter == 0f && state.sideA > 0f) {
            state.perimeter = state.sideA * 4f;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.area == 0f && state.sideA > 0f) {
            state.area = state.sideA * state.sideA;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.circumradius == 0f && state.sideA > 0f) {
            // Half of the side times MathFunctions.powerOfTwo(2); the same value the diagonal
            // formula gives, halved.
            state.circumradius = state.sideA * MathFunctions.powerOfTwo(2f).getValue() * 0.5d;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.inradius == 0f && state.sideA > 0f) {
            state.inradius = state.sideA * 0.5d;
            Result.setValue(Result.getValue() + 1f);
        }
        return Result;
    }
    /**
     * Same iteration as the other builders; success needs only side a, since every other square
     * value follows from it.
     */
    public static MCObject buildSquare(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Square;
        state.angleUnit = settings.angleUnit;
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveSquareStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.sideA != 0f) {
            Object Result;

            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Square";
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("D", MCObject.fromReal(state.diagonal));
                d.getOrder().add("D");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            {
                d.getDictionary().put("r", MCObject.fromReal(state.inradius));
                d.getOrder().add("r");                
            }
            {
                d.getDictionary().put("R", MCObject.fromReal(state.circumradius));
                d.getOrder().add("R");                
            }
            Result = d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: side, diagonal, perimeter, area, inradius, circumradius; at least two arguments
     * are required.
     */
    public static MCObject parseSquareArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.sideA = valueAt(args, 0);
                state.diagonal = valueAt(args, 1);
                state.perimeter = valueAt(args, 2);
                state.area = valueAt(args, 3);
                state.inradius = valueAt(args, 4);
                state.circumradius = valueAt(args, 5);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createSquare(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseSquareArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildSquare(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the parallelogram solver. Angles A and B must be supplementary, and sides with a
     * perimeter must satisfy P = 2(a + b) within 1e-12. It fills the angles, the sides, both
     * diagonals from the law of cosines or the parallelogram law, the heights, the perimeter and
     * the area.
     */
    public static RealResult solveParallelogramStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if (state.angleA < 0f || state.angleB < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if ((state.angleA > 0f && state.angleB > 0f) && Math.abs(state.angleA + state.angleB - Math.PI) > 1e-12) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }     
        else if (state.diagonalOne < 0f || state.diagonalTwo < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if ((state.sideA < 0f || state.sideB < 0f) || state.perimeter < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if ((state.area < 0f || state.circumradius < 0f) || state.inradius < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.sideA > 0f && state.sideB > 0f && state.perimeter > 0f && Math.abs(2f * (state.sideA + state.sideB) - state.perimeter) > 1e-12) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }
        // Each angle is π minus the other; a non-positive result is reset to 0 and not counted.
        if (state.angleA == 0f) {
            if (state.angleB > 0f) {
                state.angleA = Math.PI - state.angleB;
            }
            if (state.angleA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.angleA = 0f;                
            }
        }
        if (state.angleB == 0f) {
            if (state.angleA > 0f) {
                state.angleB = Math.PI - state.angleA;
            }
            if (state.angleB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.angleB = 0f;                
            }
        }
        if (state.sideA == 0f) {
            if (state.sideB > 0f && state.perimeter > 0f) {
                // Sides from the perimeter, or from area over height: since area = a·heightA,
                // heightA is the height onto side a.
                state.sideA = (state.perimeter * 0.5d) - state.sideB;
            }         
            else if (state.area > 0f && state.heightA > 0f) {
                state.sideA = state.area / state.heightA;
            }         
            else if (state.area > 0f && state.sideB > 0f && state.angleA > 0f) {
                state.sideA = (state.area / state.sideB) / sin(state.angleA);
            }
            if (state.sideA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.sideA = 0f;                
            }
        }
        if (state.sideB == 0f) {
            if (state.sideA > 0f && state.perimeter > 0f) {
                state.sideB = (state.perimeter * 0.5d) - state.sideA;
            }         
            else if (state.area > 0f && state.heightB > 0f) {
                state.sideB = state.area / state.heightB;
            }         
            else if (state.area > 0f && state.sideB > 0f && state.angleA > 0f) {
                state.sideB = (state.area / state.sideA) / sin(state.angleB);
            }
            if (state.sideB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.sideB = 0f;                
            }
        }
        // Diagonal one lies opposite angle A, so d1² = a² + b² − 2ab·cos A; with B = π − A the
        // plus form matches. With a = 3, b = 4 and A = π/3, d1² = 25 − 12 = 13, so d1 ≈ 3.606.
        if (state.diagonalOne <= 0f) {
            if (state.sideA > 0f && state.sideB > 0f && state.angleA > 0f) {
                state.diagonalOne = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) - (state.sideA * 2f) * state.sideB * cos(state.angleA));
            }         
            else if (state.sideA > 0f && state.sideB > 0f && state.angleB > 0f) {
                state.diagonalOne = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) + (state.sideA * 2f) * state.sideB * cos(state.angleB));
            }         
            else if (state.sideA > 0f && state.sideB > 0f && state.diagonalTwo > 0f) {
                // Parallelogram law, d1² + d2² = 2(a² + b²); in the example above d2² = 50 − 13 =
                // 37.
                state.diagonalOne = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) * 2f - state.diagonalTwo * state.diagonalTwo);
            }
            // The self-comparison excludes NaN from a negative root argument; a failed value stays
            // at or below zero, so a later pass tries again.
            if (state.diagonalOne == state.diagonalOne && state.diagonalOne > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Diagonal two uses the opposite sign: with a = 3, b = 4 and A = π/3, d2² = 25 + 12 = 37,
        // so d2 ≈ 6.083.
        if (state.diagonalTwo <= 0f) {
            if (state.sideA > 0f && state.sideB > 0f && state.angleA > 0f) {
                state.diagonalTwo = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) + (state.sideA * 2f) * state.sideB * cos(state.angleA));
            }         
            else if (state.sideA > 0f && state.sideB > 0f && state.angleB > 0f) {
                state.diagonalTwo = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) - (state.sideA * 2f) * state.sideB * cos(state.angleB));
            }         
            else if (state.sideA > 0f && state.sideB > 0f && state.diagonalOne > 0f) {
                state.diagonalTwo = sqrt((state.sideA * state.sideA + state.sideB * state.sideB) * 2f - state.diagonalOne * state.diagonalOne);
            }
            if (state.diagonalTwo == state.diagonalTwo && state.diagonalTwo > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // heightA = b·sin A and heightB = a·sin A, so a·heightA and b·heightB both equal a·b·sin
        // A.
        if (state.heightA <= 0f) {
            if (state.sideB != 0f && state.angleA > 0f) {
                state.heightA = state.sideB * sin(state.angleA);
            }
            if (state.heightA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.heightB <= 0f) {
            if (state.sideA != 0f && state.angleA > 0f) {
                state.heightB = state.sideA * sin(state.angleA);
            }
            if (state.heightB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.perimeter == 0f && state.sideA > 0f && state.sideB > 0f) {
            state.perimeter = 2f * (state.sideA + state.sideB);
            Result.setValue(Result.getValue() + 1f);
        }
        // Both forms give a·b·sin A; when both apply, the second assignment wins.
        if (state.area == 0f) {
            if (state.sideB > 0f && state.heightB > 0f) {
                state.area = state.sideB * state.heightB;
            }
            if (state.sideA > 0f && state.heightA > 0f) {
                state.area = state.sideA * state.heightA;
            }
            if (state.area > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        return Result;
    }
    /**
     * Converts the two angles to radians for solving and back afterwards. Success needs both sides
     * and angle A; a step error ends the build with its status.
     */
    public static MCObject buildParallelogram(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Parallelogram;
        state.angleUnit = settings.angleUnit;
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.angleA = state.angleA * Math.PI / 180f;
            state.angleB = state.angleB * Math.PI / 180f;
        }
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveParallelogramStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.sideA != 0f && state.sideB != 0f && state.angleA != 0f) {
            Object Result;
            if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                state.angleA = (state.angleA * 180f) / Math.PI;
                state.angleB = (state.angleB * 180f) / Math.PI;
            }
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Parallelogram";
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("b", MCObject.fromReal(state.sideB));
                d.getOrder().add("b");                
            }
            {
                d.getDictionary().put("A", MCObject.fromReal(state.angleA));
                d.getOrder().add("A");                
            }
            {
                d.getDictionary().put("B", MCObject.fromReal(state.angleB));
                d.getOrder().add("B");                
            }
            {
                d.getDictionary().put("D1", MCObject.fromReal(state.diagonalOne));
                d.getOrder().add("D1");                
            }
            {
                d.getDictionary().put("D2", MCObject.fromReal(state.diagonalTwo));
                d.getOrder().add("D2");                
            }
            {
                d.getDictionary().put("ha", MCObject.fromReal(state.heightA));
                d.getOrder().add("ha");                
            }
            {
                d.getDictionary().put("hb", MCObject.fromReal(state.heightB));
                d.getOrder().add("hb");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            Result = d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: sides a and b, angles A and B, diagonals one and two, heights onto a and b,
     * perimeter, area.
     */
    public static MCObject parseParallelogramArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.sideA = valueAt(args, 0);
                state.sideB = valueAt(args, 1);
                state.angleA = valueAt(args, 2);
                state.angleB = valueAt(args, 3);
                state.diagonalOne = valueAt(args, 4);
                state.diagonalTwo = valueAt(args, 5);
                state.heightA = valueAt(args, 6);
                state.heightB = valueAt(args, 7);
                state.perimeter = valueAt(args, 8);
                state.area = valueAt(args, 9);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createParallelogram(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseParallelogramArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildParallelogram(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the trapezoid solver from the single relation S = h(a + b)/2, filling whichever
     * of the two bases, the height or the area is missing once the other three are known. With a =
     * 3, b = 5 and h = 2, S = 8; given S = 8, b = 5 and h = 2, a = 16/2 − 5 = 3.
     */
    public static RealResult solveTrapezoidStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if (((state.sideA < 0f || state.sideB < 0f) || state.area < 0f) || state.trapezoidHeight < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sideA == 0f && (state.sideB > 0f && state.trapezoidHeight > 0f) && state.area > 0f) {
            state.sideA = (state.area * 2f) / state.trapezoidHeight - state.sideB;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.sideB == 0f && (state.sideA > 0f && state.trapezoidHeight > 0f) && state.area > 0f) {
            state.sideB = (state.area * 2f) / state.trapezoidHeight - state.sideA;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.trapezoidHeight == 0f && (state.sideA > 0f && state.sideB > 0f) && state.area > 0f) {
            state.trapezoidHeight = (state.area * 2f) / (state.sideA + state.sideB);
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.area == 0f && (state.sideA > 0f && state.sideB > 0f) && state.trapezoidHeight > 0f) {
            state.area = (state.trapezoidHeight * (state.sideA + state.sideB)) / 2f;
            Result.setValue(Result.getValue() + 1f);
        }
        return Result;
    }

    /**
     * Same iteration as the other builders; success needs both bases and the height.
     */
    public static MCObject buildTrapezoid(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Trapezoid;
        state.angleUnit = settings.angleUnit;
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveTrapezoidStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.sideA != 0f && state.sideB != 0f && state.trapezoidHeight != 0f) {
            Object Result;
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Trapezoid";
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("b", MCObject.fromReal(state.sideB));
                d.getOrder().add("b");                
            }
            {
                d.getDictionary().put("h", MCObject.fromReal(state.trapezoidHeight));
                d.getOrder().add("h");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            Result = d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: base a, base b, height, area.
     */
    public static MCObject parseTrapezoidArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.sideA = valueAt(args, 0);
                state.sideB = valueAt(args, 1);
                state.trapezoidHeight = valueAt(args, 2);
                state.area = valueAt(args, 3);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createTrapezoid(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseTrapezoidArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildTrapezoid(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the circle solver: the radius comes from the area as √(S/π), else from the
     * perimeter as P/(2π), and then the missing perimeter and area follow. The perimeter is read
     * only when the area left the radius at zero, so the area wins when both are given; S = π
     * gives R = 1, then P = 2π.
     */
    public static RealResult solveCircleStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }    
        else if ((state.circumradius < 0f || state.perimeter < 0f) || state.area < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.circumradius == 0f && state.area > 0f) {
            state.circumradius = sqrt(state.area / Math.PI);
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.circumradius == 0f && state.perimeter > 0f) {
            state.circumradius = (state.perimeter / 2f) / Math.PI;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.perimeter == 0f && state.circumradius != 0f) {
            state.perimeter = state.circumradius * (2 * Math.PI);
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.area == 0f && state.circumradius != 0f) {
            state.area = state.circumradius * Math.PI * state.circumradius;
            Result.setValue(Result.getValue() + 1f);
        }
        return Result;
    }

    /**
     * Same iteration; success needs the radius.
     */
    public static MCObject buildCircle(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Circle;
        state.angleUnit = settings.angleUnit;
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveCircleStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.circumradius != 0f) {
            Object Result;

            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Circle";
            {
                d.getDictionary().put("R", MCObject.fromReal(state.circumradius));
                d.getOrder().add("R");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }

            Result= (MCObject)d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: radius, perimeter, area; at least two arguments are required even though a radius
     * alone would fix the circle.
     */
    public static MCObject parseCircleArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.circumradius = valueAt(args, 0);
                state.perimeter = valueAt(args, 1);
                state.area = valueAt(args, 2);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createCircle(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseCircleArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildCircle(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the ellipse solver. sideA and sideB are the semi-axes, and sideC is a signed
     * focal distance: √(a² − b²) when a ≥ b, and −√(b² − a²) when b > a. Missing semi-axes come
     * from the other axis with c, with the area, or with the perimeter through a numeric root
     * search, then c, the perimeter and the area are filled.
     */
    public static RealResult solveEllipseStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if (((state.sideA < 0f || state.sideB < 0f) || state.perimeter < 0f) || state.area < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sideA == 0f) {
            if (state.sideB > 0f && state.sideC != 0f) {
                // The sign of c says which axis is larger: a negative c means b > a, so a² = b² −
                // c²; otherwise a² = b² + c².
                if (state.sideC < 0f) {
                    state.sideA = sqrt(Math.abs(state.sideB * state.sideB - state.sideC * state.sideC));
                }
                else {
                    state.sideA = sqrt(Math.abs(state.sideB * state.sideB + state.sideC * state.sideC));
                }
            }         
            // These are plain ifs, not an else chain, so a later source replaces an earlier one:
            // area over the focal distance, and the perimeter search over both.
            if (state.area > 0f && state.sideB > 0f) {
                state.sideA = (state.area / Math.PI) / state.sideB;
            }         
            if (state.perimeter > 0f && state.sideB > 0f) {
                // The state is passed as the Info that sideASolver casts back. Result is replaced
                // by the solver's outcome: on failure this step returns that error and the builder
                // stops with it; on success the value it carries is the root, to which the
                // increment below adds.
                Result = new MutableRealResult(MathEvaluator.solveBounded(sideASolver, state, "", 0d, 1e-300, 1e300));
                if (Result.getErrorCondition() == ErrorCondition.TI_SUCCESS) {
                    state.sideA = Result.getValue();
                }
            }
            if (state.sideA > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        if (state.sideB == 0f) {
            if (state.sideA > 0f && state.sideC != 0f) {
                // Mirror of the side a case: c ≥ 0 means a ≥ b, so b² = a² − c²; a negative c
                // gives b² = a² + c².
                if (state.sideC >= 0f) {
                    state.sideB = sqrt(Math.abs(state.sideA * state.sideA - state.sideC * state.sideC));
                }
                else {
                    state.sideB = sqrt(Math.abs(state.sideA * state.sideA + state.sideC * state.sideC));
                }
            }         
            if (state.area > 0f && state.sideA > 0f) {
                state.sideB = (state.area / Math.PI) / state.sideA;
            }         
            if (state.perimeter > 0f && state.sideA > 0f) {
                Result = new MutableRealResult(MathEvaluator.solveBounded(sideBSolver, state, "", 0d, 1e-300, 1e300));
                if (Result.getErrorCondition() == ErrorCondition.TI_SUCCESS) {
                    state.sideB = Result.getValue();
                }
            }
            if (state.sideB > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Stores the signed focal distance; a = 5 and b = 3 give 25 − 9 = 16 and c = 4, while a =
        // 3 and b = 5 give c = −4.
        if (state.sideC == 0f && (state.sideA > 0f && state.sideB > 0f)) {
            state.sideC = state.sideA * state.sideA - state.sideB * state.sideB;
            state.sideC = (state.sideC < 0f) ? -sqrt(-state.sideC) : sqrt(state.sideC);
            Result.setValue(Result.getValue() + 1f);
        }
        // Perimeter from the series π(a + b)·(1 + h/4 + Σ term(i)²·h^i), with h = (a − b)² / (a +
        // b)². c holds h^i and is multiplied before each use, so i = 2 uses h². For a = 3 and b =
        // 1, h = 0.25 and the first two terms give 1.0625·4π ≈ 13.35; later terms are squares
        // times powers of h, so each adds a small non-negative amount.
        if (state.perimeter == 0f && (state.sideA != 0f && state.sideB != 0f)) {
            double a = (state.sideA - state.sideB) * (state.sideA - state.sideB);
            a /= (state.sideA + state.sideB) * (state.sideA + state.sideB);
            double b = 1f + a * 0.25d;
            double  c = a;
            for (double i = 2; i < 120f; i++)
            {
                double  d = seriesTerm(i);
                c *= a;
                double  e = d * d * c;
                // Stops at the first NaN or infinite term, which can occur when the terms grow too
                // large to hold; terms up to i = 119 are tried.
                if (e != e || Math.abs(e) >= Double.POSITIVE_INFINITY) { break; }
                b += e;
            }
            state.perimeter = b * Math.PI * (state.sideA + state.sideB);
            Result.setValue(Result.getValue() + 1f);
        }
        // Area of an ellipse, π·a·b; a = 3 and b = 1 give 3π.
        if (state.area == 0f && (state.sideA != 0f && state.sideB != 0f)) {
            state.area = state.sideA * Math.PI * state.sideB;
            Result.setValue(Result.getValue() + 1f);
        }
        return Result;
    }

    /**
     * Same iteration; success needs both semi-axes and the area.
     */
    public static MCObject buildEllipse(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Ellipse;
        state.angleUnit = settings.angleUnit;
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveEllipseStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.sideA != 0f && state.sideB != 0f && state.area != 0f) {
            Object Result;
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Ellipse";
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("b", MCObject.fromReal(state.sideB));
                d.getOrder().add("b");                
            }
            {
                d.getDictionary().put("c", MCObject.fromReal(state.sideC));
                d.getOrder().add("c");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }

            Result= (MCObject)d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: semi-axis a, semi-axis b, signed focal distance, perimeter, area.
     */
    public static MCObject parseEllipseArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.sideA = valueAt(args, 0);
                state.sideB = valueAt(args, 1);
                state.sideC = valueAt(args, 2);
                state.perimeter = valueAt(args, 3);
                state.area = valueAt(args, 4);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createEllipse(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseEllipseArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildEllipse(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the circular-sector solver, with thetaStart the central angle θ in radians and
     * circumradius the radius R. The relations used are arc = Rθ, P = Rθ + 2R, S = ½R²θ, chord =
     * 2R·sin(θ/2) and segment = ½R²(θ − sin θ). R and θ are found first, and the remaining lengths
     * and areas follow.
     */
    public static RealResult solveSectorCircleStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if (((state.circumradius < 0f || state.thetaStart < 0f) || state.perimeter < 0f) || state.area < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.thetaStart > 2f * Math.PI) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }
        // Every applicable source assigns R in turn, so the last one applies: arc, perimeter,
        // area, chord, segment, then perimeter with arc. With θ = 1 and arc 2, R = 2.
        if (state.circumradius == 0f) {
            if (state.arcLength > 0f && state.thetaStart > 0f) {
                state.circumradius = state.arcLength / state.thetaStart;
            }
            if (state.perimeter > 0f && state.thetaStart > 0f) {
                state.circumradius = state.perimeter / (state.thetaStart + 2f);
            }
            if (state.area > 0f && state.thetaStart > 0f) {
                state.circumradius = sqrt(state.area / 0.5d / state.thetaStart);
            }
            if (state.chordLength > 0f && state.thetaStart > 0f) {
                state.circumradius = (state.chordLength / 2f) / sin(state.thetaStart * 0.5d);
            }
            if (state.segmentArea > 0f && state.thetaStart > 0f) {
                state.circumradius = sqrt(state.segmentArea / ((state.thetaStart - sin(state.thetaStart)) * 0.5d));
            }
            if (state.perimeter > 0f && state.arcLength > 0f && state.perimeter > state.arcLength) {
                state.circumradius = (state.perimeter - state.arcLength) / 2f;
            }
            if (state.circumradius != 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // Each applicable source assigns θ in turn, so later ones win. With area and perimeter
        // both known, eliminating R from P = R(θ + 2) and S = ½R²θ gives 2S·θ² + (8S − P²)·θ + 8S
        // = 0, solved below.
        if (state.thetaStart == 0f) {
            if (state.arcLength > 0f && state.circumradius > 0f) {
                state.thetaStart = state.arcLength / state.circumradius;
            }
            if (state.perimeter > 0f && state.circumradius > 0f) {
                state.thetaStart = (state.perimeter - state.circumradius * 2f) / state.circumradius;
            }
            if (state.area > 0f && state.circumradius > 0f) {
                state.thetaStart = state.area / (state.circumradius * 0.5d * state.circumradius);
            }
            if (state.area != 0f && state.perimeter != 0f) {
                // a, b and c are the quadratic's coefficient, middle coefficient and discriminant.
                // For R = 2 and θ = 1, P = 6 and S = 2, so a = 4, b = −20 and c = 400 − 256 = 144;
                // the roots are 4 and 1, and the + root, 4, is tried first. It also fits, since R
                // = 6/6 = 1 and S = ½·1·4 = 2.
                double  a = state.area * 2f;
                double  b = state.area * 8f - (state.perimeter * state.perimeter);
                double  c = b * b - 4f * a * (state.area * 8f);
                if (c >= 0f) {
                    double d = -b;
                    double e = Math.sqrt(c) + d;
                    double f = a * 2f;
                    double  g = e / f;
                    // The − root is used only when the + root is negative, and a third form only
                    // when that is negative too.
                    if (g < 0f) {
                        g = (d - Math.sqrt(c)) / f;
                    }

                    if (g < 0f) {
                        e = d + Math.sqrt(c);
                        g = -e / f;
                    }
                    state.thetaStart = g;
                }
            }
            // With area and arc known, R = 2S / arc replaces the radius found earlier, since S =
            // ½·R·arc.
            if (state.area > 0f && state.arcLength > 0f) {
                state.circumradius = (state.area * 2f) / state.arcLength;
            }
            // θ counts as found only when it is non-zero and finite; NaN fails the
            // self-comparison.
            if (state.thetaStart != 0f && state.thetaStart == state.thetaStart && Math.abs(state.thetaStart) < Double.POSITIVE_INFINITY) {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        // The chord is filled but not added to the progress count.
        if (state.chordLength <= 0f && (state.thetaStart != 0f && state.circumradius != 0f)) {
            state.chordLength = state.circumradius * 2f * sin(state.thetaStart * 0.5d);
        }
        if (state.segmentArea <= 0f && (state.thetaStart != 0f && state.circumradius != 0f)) {
            // Segment area is the sector less its triangle, ½R²(θ − sin θ); R = 2 and θ = π give
            // 2π.
            state.segmentArea = ((state.thetaStart - sin(state.thetaStart)) * 0.5d) * state.circumradius * state.circumradius;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.arcLength <= 0f && (state.thetaStart != 0f && state.circumradius != 0f)) {
            state.arcLength = state.thetaStart * state.circumradius;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.perimeter <= 0f && (state.thetaStart != 0f && state.circumradius != 0f)) {
            state.perimeter = state.thetaStart * state.circumradius + state.circumradius * 2f;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.area <= 0f && (state.thetaStart != 0f && state.circumradius != 0f)) {
            state.area = (state.circumradius * 0.5d) * state.circumradius * state.thetaStart;
            Result.setValue(Result.getValue() + 1f);
        }
        return Result;
    }

    /**
     * Converts θ to radians for solving and back afterwards. Success needs both R and θ; the
     * output key for the angle is the Greek letter theta.
     */
    public static MCObject buildSectorCircle(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_SectorCircle;
        state.angleUnit = settings.angleUnit;
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.thetaStart = state.thetaStart * Math.PI / 180f;
        }
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveSectorCircleStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.circumradius != 0f && state.thetaStart != 0f) {
            Object Result;
            if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                state.thetaStart = (state.thetaStart * 180f) / Math.PI;
            }
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Sector Circle";
            {
                d.getDictionary().put("R", MCObject.fromReal(state.circumradius));
                d.getOrder().add("R");                
            }
            {
                d.getDictionary().put("\u03B8", MCObject.fromReal(state.thetaStart));
                d.getOrder().add("\u03B8");                
            }
            {
                d.getDictionary().put("ArcL", MCObject.fromReal(state.arcLength));
                d.getOrder().add("ArcL");                
            }
            {
                d.getDictionary().put("ChordL", MCObject.fromReal(state.chordLength));
                d.getOrder().add("ChordL");                
            }
            {
                d.getDictionary().put("Segment", MCObject.fromReal(state.segmentArea));
                d.getOrder().add("Segment");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            Result= (MCObject)d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: radius, central angle, arc, chord, segment area, perimeter, area.
     */
    public static MCObject parseSectorCircleArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.circumradius = valueAt(args, 0);
                state.thetaStart = valueAt(args, 1);
                state.arcLength = valueAt(args, 2);
                state.chordLength = valueAt(args, 3);
                state.segmentArea = valueAt(args, 4);
                state.perimeter = valueAt(args, 5);
                state.area = valueAt(args, 6);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createSectorCircle(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseSectorCircleArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildSectorCircle(state,settings,Ans);
        }
        return parse;
    }


    /**
     * One pass of the elliptic-sector solver. It fills the signed focal distance as the ellipse
     * solver does, and the area as ½·a·b times the gap between the two angles after each is
     * reduced modulo 2π. With a = 2, b = 1, θ0 = 0 and θ1 = π/2 the area is 1·π/2 ≈ 1.571.
     */
    public static RealResult solveSectorEllipseStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if (((((state.circumradius < 0f || state.thetaStart < 0f) || state.thetaEnd < 0f) || state.perimeter < 0f) || state.area < 0f)) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.thetaStart > 2f * Math.PI) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.thetaEnd > 2f * Math.PI) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (state.sideC == 0f && (state.sideA > 0f && state.sideB > 0f)) {
            state.sideC = state.sideA * state.sideA - state.sideB * state.sideB;
            state.sideC = (state.sideC < 0f) ? -sqrt(-state.sideC) : sqrt(state.sideC);
            Result.setValue(Result.getValue() + 1f);
        }
        // Equal angles leave the area unknown, since the gap would be zero.
        if (state.area == 0f && (state.sideA > 0f && state.sideB > 0f) && state.thetaStart != state.thetaEnd) {
            // Java's % keeps the sign of the dividend; negative angles were already rejected, so
            // each reduced angle lies in [0, 2π) and an angle of exactly 2π becomes 0.
            double  a = state.thetaStart % (2f * Math.PI);
            double  b = state.thetaEnd % (2f * Math.PI);
            state.area = (state.sideA * 0.5d * state.sideB) * (Math.max(a,b) - Math.min(a,b));
            // The area counts only when it is non-zero and finite.
            if (state.area != 0f
                && state.area == state.area
                && Math.abs(state.area) < Double.POSITIVE_INFINITY)
            {
                Result.setValue(Result.getValue() + 1f);
            }
        }
        return Result;
    }

    /**
     * Converts both angles to radians for solving and back afterwards. Success needs only the two
     * semi-axes, so the area may be 0 in the output when the angles match.
     */
    public static MCObject buildSectorEllipse(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_SectorEllipse;
        state.angleUnit = settings.angleUnit;
        if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
            state.thetaStart = state.thetaStart * Math.PI / 180f;
            state.thetaEnd = state.thetaEnd * Math.PI / 180f;
        }
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveSectorEllipseStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.sideA != 0f && state.sideB != 0f) {
            Object Result;
            if (settings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
                state.thetaStart = (state.thetaStart * 180f) / Math.PI;
                state.thetaEnd = (state.thetaEnd * 180f) / Math.PI;
            }
            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Sector Ellipse";
            {
                d.getDictionary().put("a", MCObject.fromReal(state.sideA));
                d.getOrder().add("a");                
            }
            {
                d.getDictionary().put("b", MCObject.fromReal(state.sideB));
                d.getOrder().add("b");                
            }
            {
                d.getDictionary().put("c", MCObject.fromReal(state.sideC));
                d.getOrder().add("c");                
            }
            {
                d.getDictionary().put("\u03B8\u2080", MCObject.fromReal(state.thetaStart));
                d.getOrder().add("\u03B8\u2080");                
            }
            {
            d.getDictionary().put("\u03B8\u2081", MCObject.fromReal(state.thetaEnd));
            d.getOrder().add("\u03B8\u2081");                
        }
        {
            d.getDictionary().put("S", MCObject.fromReal(state.area));
            d.getOrder().add("S");                
        }

            Result = d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: semi-axis a, semi-axis b, signed focal distance, start angle, end angle, area.
     */
    public static MCObject parseSectorEllipseArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.sideA = valueAt(args, 0);
                state.sideB = valueAt(args, 1);
                state.sideC = valueAt(args, 2);
                state.thetaStart = valueAt(args, 3);
                state.thetaEnd = valueAt(args, 4);
                state.area = valueAt(args, 5);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createSectorEllipse(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseSectorEllipseArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildSectorEllipse(state,settings,Ans);
        }
        return parse;
    }

    /**
     * One pass of the ring solver, with circumradius the outer radius R and inradius the inner
     * radius r, using S = π(R² − r²) and P = 2π(R + r), so both the outer and inner circles count
     * toward the perimeter. An outer radius smaller than the inner one is invalid.
     */
    public static RealResult solveRingStep(GeoState state, int step)
    {
        MutableRealResult Result = new MutableRealResult(0.0, ErrorCondition.TI_SUCCESS);
        if (step >= 100f) {
            return Result;
        }     
        else if (state.circumradius < 0f || state.inradius < 0f) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_DOMAIN);
        }     
        else if (state.circumradius > 0f && state.inradius > 0f && state.circumradius < state.inradius) {
            return new RealResult(0.0, ErrorCondition.TI_ERROR_INVALID);
        }
        // Later sources replace earlier ones, so area with perimeter wins. From S/P = (R − r)/2
        // and P/(2π) = R + r, R = (P² + 4πS) / (4πP); with R = 2 and r = 1, P = 6π, S = 3π and R =
        // 48π² / 24π² = 2.
        if (state.circumradius == 0f) {
            if (state.area > 0f && state.inradius > 0f) {
                state.circumradius = sqrt((state.area + Math.PI * state.inradius * state.inradius) / Math.PI);
            }
            if (state.perimeter > 0f && state.inradius > 0f && state.perimeter > (2f * Math.PI) * state.inradius) {
                state.circumradius = (state.perimeter - (2f * Math.PI) * state.inradius) / (2f * Math.PI);
            }
            if (state.area > 0f && state.perimeter > 0f) {
                state.circumradius = (state.perimeter * state.perimeter + (4f * Math.PI) * state.area) / (state.perimeter * (4f * Math.PI));
            }
            if (state.circumradius > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.circumradius = 0f;                
            }
        }
        // r = √(R² − S/π), guarded so the argument stays positive, or r = (P − 2πR)/(2π) when the
        // perimeter exceeds the outer circumference; a non-positive result is reset to 0.
        if (state.inradius == 0f) {
            if (state.area > 0f && state.circumradius > 0f && (state.circumradius * Math.PI) * state.circumradius > state.area) {
                state.inradius = sqrt((state.circumradius * Math.PI * state.circumradius - state.area) / Math.PI);
            }
            if (state.perimeter > 0f && state.circumradius > 0f && state.perimeter > (2f * Math.PI) * state.circumradius) {
                state.inradius = (state.perimeter - (2f * Math.PI) * state.circumradius) / (2f * Math.PI);
            }
            if (state.inradius > 0f) {
                Result.setValue(Result.getValue() + 1f);
            }
            else {
                state.inradius = 0f;                
            }
        }
        if (state.area == 0f && (state.circumradius > 0f && state.inradius > 0f)) {
            state.area = (state.circumradius * state.circumradius - state.inradius * state.inradius) * Math.PI;
            Result.setValue(Result.getValue() + 1f);
        }
        if (state.perimeter == 0f && (state.circumradius > 0f && state.inradius > 0f)) {
            state.perimeter = (2f * Math.PI) * state.circumradius + (2f * Math.PI) * state.inradius;
            Result.setValue(Result.getValue() + 1f);
        }
        return Result;
    }

    /**
     * Same iteration; success needs both radii.
     */
    public static MCObject buildRing(GeoState state, MCObject.ModeSettings settings, Object Ans) {
        state.type = MCGeoType.MCGeoType_Ring;
        state.angleUnit = settings.angleUnit;
        int num = 0;
        for (int i = 0; i < 50; i++)
        {
            RealResult result = solveRingStep(state, i);
            if (result.getErrorCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(result.getErrorCode());
            }
            if (result.getValue() == 0f) {
                num++;
            }
            else {
                num = 0;
            }
            if (num >= 3) { break; }
        }

        if (state.circumradius != 0f && state.inradius != 0f) {
            Object Result;

            MCObject.MCDictionary d = new MCObject.MCDictionary();
            d.Title = "Ring";
            {
                d.getDictionary().put("R", MCObject.fromReal(state.circumradius));
                d.getOrder().add("R");                
            }
            {
                d.getDictionary().put("r", MCObject.fromReal(state.inradius));
                d.getOrder().add("r");                
            }
            {
                d.getDictionary().put("P", MCObject.fromReal(state.perimeter));
                d.getOrder().add("P");                
            }
            {
                d.getDictionary().put("S", MCObject.fromReal(state.area));
                d.getOrder().add("S");                
            }
            Result= (MCObject)d;
            if (Ans instanceof HashMap)
            {
                HashMap m = (HashMap)Ans;
                if (m.get("GeometryObject") != null)
                {
                    m.put("GeometryObject", state);
                }
            }
            return (MCObject) Result;
        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_BAD_GUESS);
    }
    /**
     * Positions: outer radius, inner radius, perimeter, area.
     */
    public static MCObject parseRingArgs(GeoState state, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        if (args.size() >= 2)
        {
            try{
                state.circumradius = valueAt(args, 0);
                state.inradius = valueAt(args, 1);
                state.perimeter = valueAt(args, 2);
                state.area = valueAt(args, 3);
                return null;
            }catch (NullPointerException ex) { return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_DATA_TYPE); }

        }
        return MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_ARGUMENT);
    }
    public static MCObject createRing(ArrayList<MCObject> args, MCObject.ModeSettings settings, Object Ans) {
        GeoState state = new GeoState();
        MCObject parse = parseRingArgs(state, args, settings, Ans);
        if (parse == null || parse.getErrorCondition() == ErrorCondition.TI_SUCCESS)
        {
            return MCGeoFunction.buildRing(state,settings,Ans);
        }
        return parse;
    }

    /**
     * Adapts the MCFunctions interface to createTriangle; the info argument is not passed on. The
     * nine handlers below follow the same pattern, one for each figure's create method.
     */
    public static MCFunctions triangleHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createTriangle(args, settings, ans);
        }
    };
    public static MCFunctions rectangleHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createRectangle(args, settings, ans);
        }
    };
    public static MCFunctions squareHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createSquare(args, settings, ans);
        }
    };
    public static MCFunctions parallelogramHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createParallelogram(args, settings, ans);
        }
    };
    public static MCFunctions trapezoidHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createTrapezoid(args, settings, ans);
        }
    };
    public static MCFunctions circleHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createCircle(args, settings, ans);
        }
    };
    public static MCFunctions ellipseHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createEllipse(args, settings, ans);
        }
    };
    public static MCFunctions sectorCircleHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createSectorCircle(args, settings, ans);
        }
    };
    public static MCFunctions sectorEllipseHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createSectorEllipse(args, settings, ans);
        }
    };
    public static MCFunctions ringHandler = new MCFunctions() {
        @Override
        public MCObject applyFunction(Object info, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object ans) {
            return MCGeoFunction.createRing(args, settings, ans);
        }
    };
}
