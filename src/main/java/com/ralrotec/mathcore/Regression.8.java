package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCDictionary;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.Matrix2;

public abstract class Regression {

    // Calculate a logistic curve best fitting the data.
    public static MCObject fitLogistic(MCList xCoordinates, MCList yCoordinates) {
        // Both lists must hold 1 to 99 entries and the same count, with at least 4 points; an
        // empty list reports INVALID_DIM before any length mismatch is checked.
        int sampleCount = xCoordinates.getList().size();

        if (sampleCount >= 1 && yCoordinates.getList().size() >= 1) {
            if (yCoordinates.getList().size() > 99 || sampleCount > 99) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
            }
        } else {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (yCoordinates.getList().size() != sampleCount) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        if (sampleCount < 4) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_SINGULAR_MAT);
        }

        for (int i = 0; i < sampleCount; i++) {

            MCObject xMember = (MCObject) xCoordinates.getList().get(i);
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);

            // Only numeric entries with a nonzero imaginary part are rejected here; non-numeric
            // entries pass this check.
            if (xMember.isNumeric() && !xMember.isReal()
                    || yMember.isNumeric() && !yMember.isReal())
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        MCDictionary dictionary = new MCDictionary();

        double maxY = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();
        double maxX = ((MCObject) xCoordinates.getList().get(0)).Number.getRealPart();
        double minX = ((MCObject) xCoordinates.getList().get(0)).Number.getRealPart();
        double minY = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();
        double sum = 0;

        for (int i = 1; i < sampleCount; i++) {

            MCObject xMember = (MCObject) xCoordinates.getList().get(i);
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);
            if (yMember.Number.getRealPart() > maxY) {
                maxY = yMember.Number.getRealPart();
            }
            if (xMember.Number.getRealPart() > maxX) {
                maxX = xMember.Number.getRealPart();
            }
            if (yMember.Number.getRealPart() < minY) {
                minY = yMember.Number.getRealPart();
            }
            if (xMember.Number.getRealPart() < minX) {
                minX = xMember.Number.getRealPart();
            }
            sum += yMember.Number.getRealPart();
        }

        double yAvg = sum / (double) xCoordinates.getList().size();

        MCList modifiedYCoordinates = new MCList();

        for (int i = 0; i < sampleCount; i++) {
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);

            // Each y is divided by the largest y so the peak becomes 1, e.g. maxY = 8 turns y = 2
            // into 0.25. A maxY of 0 makes these values infinite or NaN.
            modifiedYCoordinates.getList().add(MCObject.wrapReal(yMember.Number.getRealPart() / maxY));
        }

        double modifiedYAvg = yAvg / maxY;

        double sstot = 0;

        for (int i = 1; i < sampleCount; i++) {
            MCObject yMember = (MCObject) modifiedYCoordinates.getList().get(i);

            sstot += (yMember.Number.getRealPart() - modifiedYAvg) * (yMember.Number.getRealPart() - modifiedYAvg);
        }

        double b = 0;
        double c = 0;
        double a = 0;
        double maxR2 = 0;

        // Tries 81 starting values for c1, from 1.5 (j = 10) up to 5.5 (j = 90) in steps of 0.05.
        // Each one is refined separately, and the best r² over all runs is kept.
        for (long j = 10; j <= 90; j++) {

            double c1 = 1.0 + (double) j * 0.05;

            MCList yLinearCoordinates = new MCList();

            for (int i = 0; i < sampleCount; i++) {
                MCObject yMember = (MCObject) modifiedYCoordinates.getList().get(i);

                // Under y = c/(1+a·e^(-bx)), ln(c/y − 1) = ln a − b·x. A straight-line fit of
                // these values therefore seeds a1 and b1, which is why "b" is negated and "a"
                // exponentiated below. With y = 0.5 and c1 = 1.5 the value is ln 2 ≈ 0.693.
                yLinearCoordinates.getList().add(MCObject.wrapReal(Math.log((c1 / yMember.Number.getRealPart()) - 1)));
            }

            MCObject linearRegressionResults = linearRegression(xCoordinates, yLinearCoordinates);

            // Any failure from the linear fit ends the whole logistic fit with that error.
            if (linearRegressionResults.Status != ErrorCondition.TI_SUCCESS.getValue())
                return linearRegressionResults;

            MCDictionary linearRegressionResultsDictionary = (MCDictionary) linearRegressionResults;

            double b1 = -((MCObject) linearRegressionResultsDictionary.getDictionary().get("b")).Number.getRealPart();
            double a1 = Math.exp(((MCObject) linearRegressionResultsDictionary.getDictionary().get("a")).Number.getRealPart());

            double r2 = 0;
            double lastR2 = 0;

            // Up to 40 damped least-squares steps per starting value.
            for (long k = 0; k < 40; k++) {

                MCMatrix jMatrix = new MCMatrix(xCoordinates.getList().size(), 1);
                sum = 0;

                for (int i = 0; i < sampleCount; i++) {
                    MCObject xMember = (MCObject) xCoordinates.getList().get(i);
                    MCObject yMember = (MCObject) modifiedYCoordinates.getList().get(i);

                    // The residual is model minus data. This sign matches the negated derivative
                    // columns below, which is why delta is added rather than subtracted.
                    double residual = -(yMember.Number.getRealPart()
                            - (c1 / (1 + a1 * Math.exp(-b1 * xMember.Number.getRealPart()))));

                    sum += residual * residual;

                    jMatrix.getElements().set(i, MCObject.wrapReal(residual));
                }

                r2 = 1.0 - sum / sstot;

                // Stops when r² changes by less than 1e-12. lastR2 starts at 0, so the first pass
                // stops only if r² is itself about 0.
                if (Math.abs(r2 - lastR2) < 1.0e-12)
                    break;

                // Records the starting parameters before any step is taken, so an unrefined start
                // can still win.
                if (r2 > maxR2 && !Double.isNaN(a1) && !Double.isNaN(b1) && !Double.isNaN(c1)) {
                    maxR2 = r2;
                    a = a1;
                    b = b1;
                    c = c1;
                }

                // One row per point, holding the negated partial derivatives of c·e/(a+e), with e
                // = exp(b·x), with respect to a, b and c in that order.
                MCMatrix textureX = new MCMatrix(sampleCount, 3);

                for (int i = 0; i < xCoordinates.getList().size(); i++) {
                    MCObject xMember = (MCObject) xCoordinates.getList().get(i);

                    double x = xMember.Number.getRealPart();
                    double e = Math.exp(b1 * x);
                    double ea = a1 + e;

                    textureX.getElements().set(i * 3 + 0, MCObject.wrapReal(c1 * e / ea / ea));
                    textureX.getElements().set(i * 3 + 1, MCObject.wrapReal(-a1 * c1 * x * e / ea / ea));
                    textureX.getElements().set(i * 3 + 2, MCObject.wrapReal(-e / ea));
                }

                MCObject transposeReturn = MatrixOperations.transpose(textureX);

                if (transposeReturn.Status != ErrorCondition.TI_SUCCESS.getValue())
                    return transposeReturn;

                MCMatrix textureXT = (MCMatrix) transposeReturn;

                // The matrices are copied into Matrix2<Complex> with zero imaginary parts because
                // the multiply and invert below work on that type.
                Matrix2<Complex> textureXT2 = new Matrix2<Complex>(textureXT.getRowCount(), textureXT.getColCount(), Matrix2.complexOps);

                for (int i = 0; i < textureXT.getRowCount(); i++) {
                    for (int j2 = 0; j2 < textureXT.getColCount(); j2++) {
                        MCObject value = (MCObject) textureXT.getElements().get(i * textureXT.getColCount() + j2);

                        textureXT2.set(i, j2, new Complex(value.Number.getRealPart()));
                    }
                }

                Matrix2<Complex> textureX2 = new Matrix2<Complex>(textureX.getRowCount(), textureX.getColCount(), Matrix2.complexOps);

                for (int i = 0; i < textureX.getRowCount(); i++) {
                    for (int j2 = 0; j2 < textureX.getColCount(); j2++) {
                        MCObject value = (MCObject) textureX.getElements().get(i * textureX.getColCount() + j2);

                        textureX2.set(i, j2, new Complex(value.Number.getRealPart()));
                    }
                }

                Matrix2<Complex> jMatrix2 = new Matrix2<Complex>(jMatrix.getRowCount(), jMatrix.getColCount(), Matrix2.complexOps);

                for (int i = 0; i < jMatrix.getRowCount(); i++) {
                    for (int j2 = 0; j2 < jMatrix.getColCount(); j2++) {
                        MCObject value = (MCObject) jMatrix.getElements().get(i * jMatrix.getColCount() + j2);

                        jMatrix2.set(i, j2, new Complex(value.Number.getRealPart()));
                    }
                }

                Matrix2<Complex> textureX2Inverse = Matrix2.multiply(textureXT2, textureX2);

                for (int i = 0; i < textureX2Inverse.getRows(); i++) {
                    // Adding 0.01 to the diagonal damps the step and keeps XᵀX invertible when
                    // columns are nearly dependent; a diagonal entry of 4 becomes 4.01.
                    textureX2Inverse.set(i, i, textureX2Inverse.get(i, i).add(1.0e-2));
                }

                textureX2Inverse.invert();
                // delta = (XᵀX + 0.01·I)⁻¹·Xᵀ·r, a 3×1 column whose rows correspond to a, b and c.
                Matrix2<Complex> delta = Matrix2.multiply(Matrix2.multiply(textureX2Inverse, textureXT2), jMatrix2);

                a1 += delta.get(0, 0).getRealPart();
                b1 += delta.get(1, 0).getRealPart();
                c1 += delta.get(2, 0).getRealPart();

                // && binds tighter than ||. The loop stops when all three steps are below 1e-12,
                // when any parameter has become NaN, or when r² is negative.
                if (Math.abs(delta.get(0, 0).getRealPart()) < 1e-12 &&
                        Math.abs(delta.get(1, 0).getRealPart()) < 1e-12 &&
                        Math.abs(delta.get(2, 0).getRealPart()) < 1e-12 ||
                        Double.isNaN(a1) || Double.isNaN(b1) || Double.isNaN(c1) ||
                        r2 < 0) {
                    break;
                }

                if (r2 > maxR2 && !Double.isNaN(a1) && !Double.isNaN(b1) && !Double.isNaN(c1)) {
                    a = a1;
                    b = b1;
                    c = c1;
                    maxR2 = r2;
                }

                lastR2 = r2;
            }
        }

        MCList residuals = new MCList();
        for (int i = 0; i < sampleCount; i++) {

            MCObject xMember = (MCObject) xCoordinates.getList().get(i);
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);
            // c was fitted on scaled y, so it is multiplied back by maxY here.
            double y = c * maxY / (1 + a * Math.exp(-b * xMember.Number.getRealPart()));
            double residual = yMember.Number.getRealPart() - y;
            residuals.getList().add(MCObject.wrapReal(residual));
        }

        dictionary.getDictionary().put("a", MCObject.fromReal(a));
        dictionary.getDictionary().put("b", MCObject.fromReal(b));
        // Only c carries the y scaling; a and b are unchanged by it. For example, c = 1.2 with
        // maxY = 50 reports 60.
        dictionary.getDictionary().put("c", MCObject.fromReal(c * maxY));
        dictionary.getDictionary().put("r²", MCObject.fromReal(maxR2));
        dictionary.getDictionary().put("RESID", residuals);

        // RESID is stored but left out of the order list.
        dictionary.getOrder().add("a");
        dictionary.getOrder().add("b");
        dictionary.getOrder().add("c");
        dictionary.getOrder().add("r²");

        return dictionary;
    }

    public static MCObject fitSine(MCList xCoordinates, MCList yCoordinates) {
        // n = 1000 allows up to 10000 iterations; highest = 0 makes the period come from the data.
        return fitSineCustom(MCObject.wrapReal(1000.0), xCoordinates, yCoordinates, MCObject.wrapReal(0.0));
    }

    /**
     * n caps the iteration count at n·10. When highest is positive it is used as the starting
     * period.
     */
    public static MCObject fitSineCustom(MCObject n, MCList xCoordinates, MCList yCoordinates, MCObject highest) {
        int sampleCount = xCoordinates.getList().size();

        if (sampleCount >= 1 && yCoordinates.getList().size() >= 1) {
            if (yCoordinates.getList().size() > 99 || sampleCount > 99) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
            }
        } else {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (yCoordinates.getList().size() != sampleCount) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        if (sampleCount < 4) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_SINGULAR_MAT);
        }

        for (int i = 0; i < sampleCount; i++) {

            MCObject xMember = (MCObject) xCoordinates.getList().get(i);
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);

            if (xMember.isNumeric() && !xMember.isReal()
                    || yMember.isNumeric() && !yMember.isReal())
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // n must lie in [0, 10000], so at most 100000 iterations run; n = 0 runs none.
        if (n.Number.getRealPart() < 0 || n.Number.getRealPart() > 10000) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
        }

        // A negative value is rejected. Zero means the period is derived from the positions of the
        // largest and smallest y.
        if (highest.Number.getRealPart() < 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
        }

        MCDictionary dictionary = new MCDictionary();

        double maxY = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();
        double xMax = 0.0, xMin = 0.0;
        double sum = 0.0;

        double minY = maxY;

        for (int i = 1; i < xCoordinates.getList().size(); i++) {

            MCObject yi = (MCObject) yCoordinates.getList().get(i);
            MCObject xi = (MCObject) xCoordinates.getList().get(i);

            if (yi.Number.getRealPart() > maxY) {
                maxY = yi.Number.getRealPart();
                xMax = xi.Number.getRealPart();
            }

            if (yi.Number.getRealPart() < minY) {

                minY = yi.Number.getRealPart();
                xMin = xi.Number.getRealPart();
            }

            sum += yi.Number.getRealPart();
        }

        double yMean = sum / (double) xCoordinates.getList().size();

        double sumT = 0.0;

        for (int i = 1; i < xCoordinates.getList().size(); i++) {

            MCObject yi = (MCObject) yCoordinates.getList().get(i);

            sumT += (yi.Number.getRealPart() - yMean) * (yi.Number.getRealPart() - yMean);
        }

        // Truncated toward zero, e.g. n = 2.55 gives 25 iterations.
        long k = (long) (n.Number.getRealPart() * 10.0);

        // a1: vertical offset, a2: amplitude, a3: angular frequency, b: phase
        double b = 0.0, r2 = 0.0, a1 = (maxY + minY) / 2.0, a2 = (maxY - minY) / 2.0, a3 = (2.0 * Math.PI) /
                (highest.Number.getRealPart() > 0.0 ? highest.Number.getRealPart() : Math.abs(xMax - xMin) * 2.0);
        double a3Final = 0.0, lastR2 = 0.0, rMax = 1e10, a1Final = 0.0, a2Final = 0.0, bFinal = b;

        b = (-xMax + Math.PI / 2.0) * a3;

        for (long j = 0; j < k; j++) {

            MCMatrix jMatrix = new MCMatrix(xCoordinates.getList().size(), 1);
            sum = 0;

            for (int i = 0; i < xCoordinates.getList().size(); i++) {

                MCObject xi = (MCObject) xCoordinates.getList().get(i);
                MCObject yi = (MCObject) yCoordinates.getList().get(i);

                // Residual as model minus data.
                double dx = Math.sin(xi.Number.getRealPart() * a3 + b) * a2 + a1 - yi.Number.getRealPart();

                sum += dx * dx;

                jMatrix.getElements().set(i, MCObject.wrapReal(dx));
            }

            r2 = 1.0 - sum / sumT;

            if (Math.abs(r2 - lastR2) < 1.0e-9)
                break;

            if (r2 > rMax && !Double.isNaN(a2) && !Double.isNaN(a3) && !Double.isNaN(b))
            {
                rMax = r2;
                a1Final = a1;
                a2Final = a2;
                bFinal = a3;
                a3Final = b;
            }

            // Columns are the true partial derivatives of a2·sin(a3·x + b) + a1 with respect to
            // a2, a3, b and a1, in that order. Because the residual is model minus data, the step
            // is subtracted.
            MCMatrix textureX = new MCMatrix(xCoordinates.getList().size(), 4);

            for (int i = 0; i < xCoordinates.getList().size(); i++) {

                MCObject xi = (MCObject) xCoordinates.getList().get(i);

                double dMx1 = Math.sin(xi.Number.getRealPart() * a3 + b);
                double dMx2 = Math.cos(xi.Number.getRealPart() * a3 + b) * (xi.Number.getRealPart() * a2);
                double dMx3 = Math.cos(xi.Number.getRealPart() * a3 + b) * a2;

                textureX.getElements().set(i * 4 + 0, MCObject.wrapReal(dMx1));
                textureX.getElements().set(i * 4 + 1, MCObject.wrapReal(dMx2));
                textureX.getElements().set(i * 4 + 2, MCObject.wrapReal(dMx3));
                textureX.getElements().set(i * 4 + 3, MCObject.wrapReal(1.0));
            }

            MCObject transposeReturn = MatrixOperations.transpose(textureX);

            if (transposeReturn.Status != ErrorCondition.TI_SUCCESS.getValue())
                return transposeReturn;

            MCMatrix textureXT = (MCMatrix) transposeReturn;

            Matrix2<Complex> textureXT2 = new Matrix2<Complex>(textureXT.getRowCount(), textureXT.getColCount(), Matrix2.complexOps);

            for (int i = 0; i < textureXT.getRowCount(); i++) {
                for (int j2 = 0; j2 < textureXT.getColCount(); j2++) {
                    MCObject value = (MCObject) textureXT.getElements().get(i * textureXT.getColCount() + j2);

                    textureXT2.set(i, j2, new Complex(value.Number.getRealPart()));
                }
            }

            Matrix2<Complex> textureX2 = new Matrix2<Complex>(textureX.getRowCount(), textureX.getColCount(), Matrix2.complexOps);

            for (int i = 0; i < textureX.getRowCount(); i++) {
                for (int j2 = 0; j2 < textureX.getColCount(); j2++) {
                    MCObject value = (MCObject) textureX.getElements().get(i * textureX.getColCount() + j2);

                    textureX2.set(i, j2, new Complex(value.Number.getRealPart()));
                }
            }

            Matrix2<Complex> jMatrix2 = new Matrix2<Complex>(jMatrix.getRowCount(), jMatrix.getColCount(), Matrix2.complexOps);

            for (int i = 0; i < jMatrix.getRowCount(); i++) {
                for (int j2 = 0; j2 < jMatrix.getColCount(); j2++) {
                    MCObject value = (MCObject) jMatrix.getElements().get(i * jMatrix.getColCount() + j2);

                    jMatrix2.set(i, j2, new Complex(value.Number.getRealPart()));
                }
            }

            Matrix2<Complex> textureX2Inverse = Matrix2.multiply(textureXT2, textureX2);

            for (int i = 0; i < textureX2Inverse.getRows(); i++) {
                // Diagonal damping of 0.001 keeps the 4×4 normal matrix invertible.
                textureX2Inverse.set(i, i, textureX2Inverse.get(i, i).add(1.0e-3));
            }

            textureX2Inverse.invert();
            Matrix2<Complex> delta = Matrix2.multiply(Matrix2.multiply(textureX2Inverse, textureXT2), jMatrix2);

            // Delta rows follow the derivative column order: a2, a3, b, a1.
            a2 += -delta.get(0, 0).getRealPart();
            a3 += -delta.get(1, 0).getRealPart();
            b += -delta.get(2, 0).getRealPart();
            a1 += -delta.get(3, 0).getRealPart();

            // Stops only when all four steps are below 1e-9.
            if (Math.abs(delta.get(0, 0).getRealPart()) < 1e-9 &&
                    Math.abs(delta.get(1, 0).getRealPart()) < 1e-9 &&
                    Math.abs(delta.get(2, 0).getRealPart()) < 1e-9 &&
                    Math.abs(delta.get(3, 0).getRealPart()) < 1e-9)
                break;

            if (r2 < rMax && !Double.isNaN(a1) && !Double.isNaN(a2) && !Double.isNaN(a3) && !Double.isNaN(b)) {
                rMax = r2;
                a1Final = a1;
                a2Final = a2;
                bFinal = a3;
                a3Final = b;
            }

            lastR2 = r2;
        }

        // An infinite value cannot be wrapped into a phase range, so it is reported as overflow.
        if (Double.isInfinite(a3Final)) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_OVERFLOW);
        }

        // Java's % keeps the sign of the dividend, so 7.0 becomes about 0.717 and −7.0 becomes
        // about −0.717.
        if (a3Final >= 2 * Math.PI || a3Final <= -2 * Math.PI) {
            a3Final = a3Final % (2 * Math.PI);
        }

        // This holds for every negative value, moving it into (0, 2π). The next check then maps
        // anything above π back down, so the result lies in (−π, π]. For example, 4.0 becomes
        // about −2.283.
        if (a3Final < 0 && a3Final < -a3Final + 2 * Math.PI) {
            a3Final += 2 * Math.PI;
        }

        if (a3Final > 0 && a3Final > -a3Final + 2 * Math.PI) {
            a3Final -= 2 * Math.PI;
        }

        MCList resid = new MCList();

        for (int i = 0; i < xCoordinates.getList().size(); i++) {

            MCObject xi = (MCObject) xCoordinates.getList().get(i);
            MCObject yi = (MCObject) yCoordinates.getList().get(i);

            double residual = yi.Number.getRealPart() - (Math.sin(xi.Number.getRealPart() * a3 + b) * a2 + a1);
            resid.getList().add(MCObject.wrapReal(residual));
        }

        dictionary.getDictionary().put("a", MCObject.fromReal(a2Final));
        dictionary.getDictionary().put("b", MCObject.fromReal(bFinal));
        dictionary.getDictionary().put("c", MCObject.fromReal(a3Final));
        dictionary.getDictionary().put("d", MCObject.fromReal(a1Final));
        dictionary.getDictionary().put("r²", MCObject.fromReal(r2));
        dictionary.getDictionary().put("RESID", resid);
        // RESID is stored but left out of the order list.
        dictionary.getOrder().add("a");
        dictionary.getOrder().add("b");
        dictionary.getOrder().add("c");
        dictionary.getOrder().add("d");
        dictionary.getOrder().add("r²");

        return dictionary;
    }

}
