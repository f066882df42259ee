/*
 * Models the conic A x² + B xy + C y² + D x + E y + F = 0. setCoefficients stores the six
 * coefficients, classifies the curve from a Matrix3 built from them, and then computes either the
 * parabola vertex or the center. getSpecPoints uses that cached state to list the center and the
 * axis vertices. intersect hands two full-rank conics to RootSolver; otherwise it splits the
 * rank-deficient one with principalAxes and intersects the resulting arrays with the other conic.
 */
package com.ralrotec.conic;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.PointD;

import java.io.Closeable;
import java.util.LinkedList;

public class Conic implements  Closeable {

	public final LinkedList<PointD>	intersect(Conic cn) {
		Matrix3 left = Matrix(), right = cn.Matrix();
		int lRank = left.rank(), rRank = right.rank();
		if (lRank == 3 && rRank == 3)
			return RootSolver.intersectConics(new Matrix3(left), new Matrix3(right));

		LinkedList<PointD> result;
		double[] lines = new double[] { 0.0, 0.0, 0.0 }, xIntersect1 = new double[] { 0.0, 0.0, 0.0 },
				yIntersect1 = new double[] { 0.0, 0.0, 0.0 }, xIntersect2 = new double[] { 0.0, 0.0, 0.0 },
				yIntersect2 = new double[] { 0.0, 0.0, 0.0 }, defaultLine = new double[] { 0.0, 0.0, 0.0 };

		// Reaching here means at least one rank is below 3; when the right rank is 3, the left one
		// must be deficient, so it is the one split.
		if (rRank < 3) {
			right.principalAxes(defaultLine, lines);
			left.lineIntersections(lines, xIntersect1, yIntersect1);
			left.lineIntersections(defaultLine, xIntersect2, yIntersect2);
		} else {
			left.principalAxes(defaultLine, lines);
			right.lineIntersections(lines, xIntersect1, yIntersect1);
			right.lineIntersections(defaultLine, xIntersect2, yIntersect2);
		}
		result = RootSolver.collectPoints(xIntersect1, yIntersect1, xIntersect2, yIntersect2);
		return result;
	}

	public final void setCoefficients(double A, double B, double C, double D, double E, double F) {
		this.coefA = A;
		this.coefB = B;
		this.coefC = C;
		this.coefD = D;
		this.coefE = E;
		this.coefF = F;

		// classify must run after the coefficients are stored, and its type decides which of the
		// two geometric routines follows.
		this.classify();
		this.error = EConicError.EConic_OK;
		// The four cache indices are set back to −1 on each new set of coefficients.
		this.firstCacheIndex = this.secondCacheIndex = this.thirdCacheIndex = this.fourthCacheIndex = -1;
		if (this.type == EConicType.EConicType_PARABOLA)
			this.computeParabolaVertex();
		else
			this.computeCenter();
	}

	public final LinkedList<SpecialPoint> getSpecPoints() {
		LinkedList<SpecialPoint> result = new LinkedList<SpecialPoint>();

		SpecialPoint roots = new SpecialPoint();

		// The error starts as NOT_INITIALIZED, so the list stays empty until setCoefficients runs;
		// imaginary ellipses and degenerate conics also give an empty list.
		if (error != EConicError.EConic_OK || isNonDegenerate() == false)
			return result;

		switch (type) {
		case EConicType_ELLIPSE:
		case EConicType_CIRCLE:
		case EConicType_HYPERBOLA: {
			roots.x = center.xCoord;
			roots.y = center.yCoord;
			roots.type = SPECIAL_POINT_TYPE.CONIC_CENTER;
			// roots is one scratch object, refilled and cloned for each appended entry.
			result.addLast(roots.clone());
			double a1, b1, c1;
			int nRoots;
			// With B = 0 the axes run parallel to x and y; fixing x at the center leaves C y² + E
			// y + (A cx² + D cx + F). For x² + y² − 1 this gives y = ±1 and then x = ±1, so four
			// vertices follow the center.
			if (coefB == 0.0) {
				a1 = coefC;
				b1 = coefE;
				c1 = coefA * center.xCoord * center.xCoord + coefD * center.xCoord + coefF;
				MutableDouble x1 = new MutableDouble(0.0);
				MutableDouble x2 = new MutableDouble(0.0);
				nRoots = RootSolver.solveQuadratic(a1, b1, c1, x1, x2);
				a1 = x2.value;
				b1 = x1.value;
				if (nRoots == 2) {
					roots.x = center.xCoord;
					roots.y = b1;
					roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
					result.addLast(roots.clone());
					roots.x = center.xCoord;
					roots.y = a1;
					roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
					result.addLast(roots.clone());
				}

				a1 = coefA;
				b1 = coefD;
				c1 = coefC * center.yCoord * center.yCoord + coefE * center.yCoord + coefF;
				x1 = new MutableDouble(0.0);
				x2 = new MutableDouble(0.0);
				nRoots = RootSolver.solveQuadratic(a1, b1, c1, x1, x2);
				a1 = x2.value;
				b1 = x1.value;
				if (nRoots == 2) {
					roots.y = center.yCoord;
					roots.x = b1;
					roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
					result.addLast(roots.clone());
					roots.y = center.yCoord;
					roots.x = a1;
					roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
					result.addLast(roots.clone());
				}
				break;
			}
			// These are the eigenvalues of [[A, B/2], [B/2, C]], i.e. (A + C ± √(B² + (A − C)²)) /
			// 2.
			double lambda1 = (coefA + coefC + Math.sqrt(coefB * coefB + (coefA - coefC) * (coefA - coefC))) / 2.0;
			double lambda2 = (coefA + coefC - Math.sqrt(coefB * coefB + (coefA - coefC) * (coefA - coefC))) / 2.0;
			// The eigenvector slope is (B/2) / (λ − C); because B ≠ 0 here, the root exceeds |A −
			// C|, so neither λ − C is zero.
			double slope1 = coefB / 2.0 / (lambda1 - coefC);
			double intercept1 = center.yCoord - center.xCoord * slope1;
			// Substituting y = m x + k into the conic gives these quadratic coefficients in x,
			// whose two roots are the vertices on that axis.
			a1 = coefA + coefB * slope1 + coefC * slope1 * slope1;
			b1 = coefB * intercept1 + coefC * 2.0 * slope1 * intercept1 + coefD + coefE * slope1;
			c1 = coefC * intercept1 * intercept1 + coefE * intercept1 + coefF;
			MutableDouble x1 = new MutableDouble(0.0);
			MutableDouble x2 = new MutableDouble(0.0);
			nRoots = RootSolver.solveQuadratic(a1, b1, c1, x1, x2);
			a1 = x2.value;
			b1 = x1.value;
			if (nRoots == 2) {
				roots.y = slope1 * b1 + intercept1;
				roots.x = b1;
				roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
				result.addLast(roots.clone());
				roots.y = slope1 * a1 + intercept1;
				roots.x = a1;
				roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
				result.addLast(roots.clone());
			}
			// roots along the first axis seed the solver for the second axis
			double firstRoot = b1, secondRoot = a1;
			double slope2 = coefB / 2.0 / (lambda2 - coefC);
			double intercept2 = center.yCoord - center.xCoord * slope2;
			a1 = coefA + coefB * slope2 + coefC * slope2 * slope2;
			b1 = coefB * intercept2 + coefC * 2.0 * slope2 * intercept2 + coefD + coefE * slope2;
			c1 = coefC * intercept2 * intercept2 + coefE * intercept2 + coefF;
			x1 = new MutableDouble(firstRoot);
			x2 = new MutableDouble(secondRoot);
			nRoots = RootSolver.solveQuadratic(a1, b1, c1, x1, x2);
			a1 = x2.value;
			b1 = x1.value;
			if (nRoots == 2) {
				roots.y = slope2 * b1 + intercept2;
				roots.x = b1;
				roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
				result.addLast(roots.clone());
				roots.y = slope2 * a1 + intercept2;
				roots.x = a1;
				roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
				result.addLast(roots.clone());
			}
			break;
		}
		case EConicType_PARABOLA: {
			roots.x = vertexX;
			roots.y = vertexY;
			roots.type = SPECIAL_POINT_TYPE.CONIC_VERTEX;
			result.addLast(roots.clone());
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * True only for circle, parabola, ellipse and hyperbola.
	 */
	public final boolean isNonDegenerate() {
		return (type == EConicType.EConicType_CIRCLE || type == EConicType.EConicType_PARABOLA
				|| type == EConicType.EConicType_ELLIPSE || type == EConicType.EConicType_HYPERBOLA);
	}
	/**
	 * Builds the matrix of this conic from its coefficients.
	 * 
	 * @return a Matrix3 object
	 */
	private Matrix3 Matrix() {
		return new Matrix3(coefA, coefB, coefC, coefD, coefE, coefF);
	}

	private void classify() {
		double det, dis;
		Matrix3 mat = this.Matrix();
		// The determinant and the top-left minor are cached in fields and decide the type below.
		det = mat.determinant();
		dis = mat.topLeftMinor();
		this.determinant = det;
		this.discriminant = dis;
		// Only an exactly zero determinant counts as degenerate; tiny nonzero values are
		// classified normally.
		if (det == 0.0) {
			type = EConicType.EConicType_DEGENERATE;
		} else {
			if (dis < 0.0) {
				type = EConicType.EConicType_HYPERBOLA;
			} else if (dis == 0.0) {
				type = EConicType.EConicType_PARABOLA;
			} else if ((coefA + coefC) * det > 0.0) {
				type = EConicType.EConicType_IMAGINARY_ELLIPSE;
			} else if (coefA == coefC && coefB == 0.0) {
				type = EConicType.EConicType_CIRCLE;
			} else {
				type = EConicType.EConicType_ELLIPSE;
			}
		}
	}

	// Vertex of a parabola; for B != 0 it is computed in rotated coordinates and rotated back
	private void computeParabolaVertex() {
		if (coefB == 0.0) {
			// With B = 0 and A = 0 the curve is x = −(C y² + E y + F) / D, whose vertex is at y =
			// −E / 2C; substituting that y gives the x expression.
			if (coefA == 0.0) {
				vertexY = -coefE / 2.0 / coefC;
				vertexX = -coefF / coefD + coefE * coefE / coefD / 4.0 / coefC;
			} else {
				vertexX = -coefD / 2.0 / coefA;
				vertexY = -coefF / coefE + coefD * coefD / coefE / 4.0 / coefA;
			}
		} else {
			double x0, y0, solution, sSin, cCos;
			// sSin and cCos come from the ratio C/B, with their signs chosen by the sign of C/B.
			if (coefC / coefB > 0.0) {
				sSin = coefC * 2.0 / coefB / Math.sqrt(coefC * 4.0 * coefC / coefB / coefB + 1.0);
				cCos = 1.0 / Math.sqrt(coefC * 4.0 * coefC / coefB / coefB + 1.0);
			} else {
				sSin = coefC * -2.0 / coefB / Math.sqrt(coefC * 4.0 * coefC / coefB / coefB + 1.0);
				cCos = -1.0 / Math.sqrt(coefC * 4.0 * coefC / coefB / coefB + 1.0);
			}

			solution = -(coefD * cCos + coefE * sSin) / 2.0
					/ (coefA * cCos * cCos + coefB * cCos * sSin + coefC * sSin * sSin);
			y0 = coefF / (coefE * cCos - coefD * sSin) - (coefD * cCos + coefE * sSin) * (coefD * cCos + coefE * sSin)
					/ 4.0 / (coefA * cCos * cCos + coefB * cCos * sSin + coefC * sSin * sSin) / (coefE * cCos - coefD * sSin);
			x0 = solution;
			vertexX = y0 * sSin + x0 * cCos;
			vertexY = x0 * sSin - y0 * cCos;
		}
	}

	private void computeCenter() {
		// Solves 2A x + B y + D = 0 and B x + 2C y + E = 0 by Cramer's rule. The denominator 4AC −
		// B² is zero for a parabola, which is why parabolas are routed elsewhere.
		center.xCoord = (coefB * coefE - coefC * 2.0 * coefD) / (coefA * 4.0 * coefC - coefB * coefB);
		center.yCoord = (coefB * coefD - coefA * 2.0 * coefE) / (coefA * 4.0 * coefC - coefB * coefB);
	}

	public double coefA;
	public double coefB;
	public double coefC;
	public double coefD;
	public double coefE;
	public double coefF;

	private PointD center = new PointD(0.0, 0.0);
	public EConicType type;
	// parabola vertex
	private double vertexX;
	private double vertexY;

	private double determinant;
	private double discriminant;

	private int firstCacheIndex = -1;
	private int secondCacheIndex = -1;
	private int thirdCacheIndex = -1;
	private int fourthCacheIndex = -1;

	public EConicError error = EConicError.EConic_NOT_INITIALIZED;
	private Object tag = null;

	@Override
	public final void close() {
	}
}
