/*
 * Performs time-value-of-money, cash-flow, amortization, rate-conversion and day-count
 * calculations for a calculator's finance functions. The TVM solvers and amortization routines
 * read a CUtility.ViewWindow whose fields hold the TVM variables as createTvm lays them out: xMin
 * = n, xMax = i (percent), yMin = PV, yMax = PMT, xScale = FV, yScale = P_Y, thetaMin = C_Y,
 * thetaMax = end flag. The amortization routines build on solvePayment, balanceAfterPayments and
 * cumulativeInterest. The two internal-rate searches repeatedly call the matching
 * net-present-value method. Failures are reported through an error condition on the returned
 * Result.RealResult or MCObject.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.Iterator;

/**
 * Has only static members and no instance state, so every method works from its arguments and the
 * ViewWindow passed in.
 */
public abstract class FinancialMath {
    /**
     * Wraps nominalRate as a two-argument real function (effective percent rate, compoundings per
     * year) so it can be passed wherever an MCFunctions.RealBinaryFunction is applied.
     */
    public static MCFunctions.RealBinaryFunction nominalRateFn = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double x, double y) {
            return nominalRate(x, y);
        }
    };
    /**
     * Wraps effectiveRate the same way, taking the nominal percent rate and the compoundings per
     * year.
     */
    public static MCFunctions.RealBinaryFunction effectiveRateFn = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double x, double y) {
            return effectiveRate(x, y);
        }
    };
    /**
     * Wraps daysBetweenDates the same way, taking a start and an end date in either of the encoded
     * date formats it accepts.
     */
    public static MCFunctions.RealBinaryFunction dayCountFn = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double x, double y) {
            return daysBetweenDates(x, y);
        }
    };

    /**
     * Sets n, i, PV, PMT and FV to 0, P_Y and C_Y to 1 and the end flag to 1, so the solvers' zero
     * checks on C_Y and P_Y pass from the start.
     */
    public static CUtility.ViewWindow createDefaultTvm() {
        CUtility.ViewWindow Tvm = createTvm(0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
        return Tvm;
    }

    /**
     * Packs the eight TVM variables into the window fields the solvers read; every solver here
     * looks them up only by these field names, so this mapping must stay in step with them.
     */
    public static CUtility.ViewWindow createTvm(double n, double i, double PV, double PMT, double FV, double P_Y, double C_Y, double end) {
        CUtility.ViewWindow Tvm = new CUtility.ViewWindow();
        Tvm.xMin = n;
        Tvm.xMax = i;
        Tvm.yMin = PV;
        Tvm.yMax = PMT;
        Tvm.xScale = FV;
        Tvm.yScale = P_Y;
        Tvm.thetaMin = C_Y;
        Tvm.thetaMax = end;
        return Tvm;
    }

    /**
     * Solves for PMT from n, i, PV and FV. The per-compounding rate is dI = i/100/C_Y and one
     * payment period grows money by g = (1+dI)^(C_Y/P_Y); the result is −(FV + PV·g^n) divided by
     * the annuity factor (g^n − 1)/(g − 1), or by n when dI is 0. Example: n = 12, i = 12, PV =
     * 1000, FV = 0, P_Y = C_Y = 12 and end flag 1 give dI = 0.01, numerator 1126.83, factor
     * 12.6825 and PMT = −88.85.
     */
    public static Result.RealResult solvePayment(CUtility.ViewWindow v) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // A C_Y or P_Y of 0 would divide by zero in the rate or the exponent, so that case returns
        // NaN with TI_ERROR_DIVIDE_BY_0.
        if (v.thetaMin != 0.0 && v.yScale != 0.0) {
            double dI = v.xMax / 100.0 / v.thetaMin;
            // With dPV = −PV, the subtraction below yields FV + PV·g^n, the amount the payments
            // must offset at the end of n periods.
            double dPV = -v.yMin;
            double dNumeratorPV = dPV * Math.pow((1.0 + dI), v.xMin * v.thetaMin / v.yScale);
            double dNumerator = v.xScale - dNumeratorPV;
            // At dI = 0 the annuity factor would be 0/0, so the plain payment count n is used
            // instead.
            double dDenominator = dI == 0.0 ? v.xMin : (Math.pow(Math.pow(1.0 + dI, v.thetaMin / v.yScale), v.xMin) - 1.0) / (Math.pow(1.0 + dI, v.thetaMin / v.yScale) - 1.0);
            // End flag 0 multiplies the factor by one more g, so each payment earns one extra
            // period of growth, as when paid at the start of its period. Any other flag value
            // leaves the factor unchanged.
            if (v.thetaMax == 0.0) {
                dDenominator *= Math.pow(1.0 + dI, v.thetaMin / v.yScale);
            }

            fRet.setValue(-dNumerator / dDenominator);
            return fRet;
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return fRet;
        }
    }

    /**
     * Finds the rate numerically: it calls MathEvaluator.solve for the variable "i" with the same
     * numeric arguments on every branch, and picks the evaluator by which of PMT, PV and FV are
     * zero. PMT of 0 takes the first branch whatever PV and FV are. A nonzero PV with FV 0 takes
     * the second, and a nonzero FV with PV 0 takes the third. Anything else, including PV and FV
     * both nonzero or both zero, uses the amortized-balance evaluator.
     */
    public static Result.RealResult solveRate(CUtility.ViewWindow v) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Same C_Y and P_Y zero guard as the other solvers; it runs before any evaluator is
        // called.
        if (v.thetaMin != 0.0 && v.yScale != 0.0) {
            if (v.yMax == 0.0) {
                return MathEvaluator.solve(MathFunctions2.futureValueEvaluator, v, "i", 0.0, -1.0E307, 1.0E307);
            } else if (v.yMin != 0.0 && v.xScale == 0.0) {
                return MathEvaluator.solve(MathFunctions2.presentValueEvaluator, v, "i", 0.0, -1.0E307, 1.0E307);
            } else if (v.xScale != 0.0 && v.yMin == 0.0) {
                return MathEvaluator.solve(MathFunctions2.futureAnnuityEvaluator, v, "i", 0.0, -1.0E307, 1.0E307);
            } else {
                return MathEvaluator.solve(MathFunctions2.amortizedBalanceEvaluator, v, "i", 0.0, -1.0E307, 1.0E307);
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return fRet;
        }
    }

    /**
     * Solves for PV as −FV/g^n plus −PMT times the present-value factor (1 − g^−n)/(g − 1), or n
     * when dI is 0, with dI and g as in solvePayment. Example: n = 12, i = 12, PMT = −88.85, FV =
     * 0 and P_Y = C_Y = 12 give dI = 0.01, factor 11.2551 and PV ≈ 1000.0.
     */
    public static Result.RealResult solvePresentValue(CUtility.ViewWindow v) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (v.thetaMin == 0.0 || v.yScale == 0.0) {
            fRet.setValue(Double.NaN);
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        double dI = v.xMax / 100.0 / v.thetaMin;
        double dFV = -v.xScale;
        double dFutureValuePV = dFV / Math.pow(1.0 + dI, v.xMin * v.thetaMin / v.yScale);
        double dPMT = -v.yMax;
        double dDenominator = 1.0 - Math.pow(1.0 / Math.pow(1.0 + dI, v.thetaMin / v.yScale), v.xMin);
        dDenominator = dI == 0.0 ? v.xMin : dDenominator / (Math.pow(1.0 + dI, v.thetaMin / v.yScale) - 1.0);
        double dPaymentPV = dDenominator * dPMT;
        // Payments at the start of each period (end flag 0) are each discounted one period less,
        // so their total is multiplied by g.
        if (v.thetaMax == 0.0) {
            dPaymentPV *= Math.pow(1.0 + dI, v.thetaMin / v.yScale);
        }

        double dPresentValue = dFutureValuePV + dPaymentPV;
        fRet.setValue(dPresentValue);
        return fRet;
    }

    /**
     * Solves for n. With a nonzero PMT, the count is the sum of a term from FV and a term from PV,
     * each a logarithm in base g. With PMT of 0, only PV and FV grow into each other, so n =
     * ln(−FV/PV)/ln(1+dI). That count of compounding periods is then converted to payment periods
     * by P_Y/C_Y.
     */
    public static Result.RealResult solvePeriods(CUtility.ViewWindow v) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (v.thetaMin != 0.0 && v.yScale != 0.0) {
            double dI = v.xMax / 100.0 / v.thetaMin;
            double dPeriods;
            double dPeriods2;
            double dNumerator;
            // Each term solves the annuity relation for its own cash amount. When PV and FV are
            // both 0, both terms stay 0 and n is 0.
            if (v.yMax != 0.0) {
                dPeriods = 0.0;
                if (v.xScale != 0.0) {
                    // FV term: ln(1 + (−FV/PMT)(g − 1))/ln g. When payments fall at the start of
                    // each period, the ratio is first divided by g.
                    dNumerator = -v.xScale / v.yMax * (Math.pow(1.0 + dI, v.thetaMin / v.yScale) - 1.0);
                    if (v.thetaMax == 0.0) {
                        dNumerator /= Math.pow(1.0 + dI, v.thetaMin / v.yScale);
                    }

                    dPeriods2 = Math.log(dNumerator + 1.0);
                    dPeriods = dPeriods2 / Math.log(Math.pow(1.0 + dI, v.thetaMin / v.yScale));
                }

                dPeriods2 = 0.0;
                if (v.yMin != 0.0) {
                    // PV term: −ln(1 − (−PV/PMT)(g − 1))/ln g. Example: PV = 1000, PMT = −88.85,
                    // FV = 0, dI = 0.01 and P_Y = C_Y give ratio 0.11255, −ln(0.88745) = 0.11942
                    // and n = 0.11942/0.00995 ≈ 12.
                    dNumerator = -v.yMin / v.yMax * (Math.pow(1.0 + dI, v.thetaMin / v.yScale) - 1.0);
                    if (v.thetaMax == 0.0) {
                        dNumerator /= Math.pow(1.0 + dI, v.thetaMin / v.yScale);
                    }

                    dPeriods2 = -Math.log(1.0 - dNumerator);
                    dPeriods2 /= Math.log(Math.pow(1.0 + dI, v.thetaMin / v.yScale));
                }

                dPeriods += dPeriods2;
                // At dI = 0, g is 1 and both log terms come out as 0/0. The linear count −(FV +
                // PV)/PMT replaces them; for example PV = 1200, FV = 0 and PMT = −100 give 12.
                fRet.setValue(dI == 0.0 ? -(v.xScale + v.yMin) / v.yMax : dPeriods);
            } else {
                // With PMT of 0, the log of −FV/PV is real only when FV and PV have opposite
                // signs; otherwise Math.log gives NaN. Example: PV = −100, FV = 200, i = 10 and
                // P_Y = C_Y = 1 give ln 2/ln 1.1 ≈ 7.27.
                dNumerator = Math.log(-v.xScale / v.yMin) / Math.log(1.0 + dI);
                dPeriods = dNumerator * v.yScale / v.thetaMin;
                fRet.setValue(dPeriods);
            }

            return fRet;
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return fRet;
        }
    }

    /**
     * Solves for FV as −PV·g^n minus PMT times the annuity factor (g^n − 1)/(g − 1), or n at dI =
     * 0, scaled by g for start-of-period payments. Example: PV = 1000, PMT = −88.85, n = 12, i =
     * 12 and P_Y = C_Y = 12 give −1126.83 + 1126.84, so FV ≈ 0, matching solvePayment.
     */
    public static Result.RealResult solveFutureValue(CUtility.ViewWindow v) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (v.thetaMin != 0.0 && v.yScale != 0.0) {
            double dI = v.xMax / 100.0 / v.thetaMin;
            double dPV = -v.yMin;
            double dPV1 = dPV * Math.pow(1.0 + dI, v.xMin * v.thetaMin / v.yScale);
            double dPMT = -v.yMax;
            double dDenominator = dI == 0.0 ? v.xMin : (Math.pow(Math.pow(1.0 + dI, v.thetaMin / v.yScale), v.xMin) - 1.0) / (Math.pow(1.0 + dI, v.thetaMin / v.yScale) - 1.0);
            if (v.thetaMax == 0.0) {
                dDenominator *= Math.pow(1.0 + dI, v.thetaMin / v.yScale);
            }

            double dPV2 = dPMT * dDenominator;
            double dFutureValue = dPV1 + dPV2;
            fRet.setValue(dFutureValue);
            return fRet;
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return fRet;
        }
    }

    /**
     * Returns CF0 plus each later cash flow discounted by (1 + i/100)^−t, with t counting 1, 2, …
     * along the list, so i is a percent per period. Example: i = 10, CF0 = −100 and list {110}
     * give −100 + 110/1.1 = 0. A list outside 1 to 1000 entries gives TI_ERROR_INVALID_DIM. A
     * non-real numeric entry gives TI_ERROR_DOMAIN and a non-numeric one TI_ERROR_DATA_TYPE. A
     * failed power returns its status.
     */
    public static MCObject netPresentValue(MCObject i, MCObject CF0, MCObject.MCList CFTList) {
        if (!i.isReal() || !CF0.isReal()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else if (CFTList.getList().size() >= 1 && CFTList.getList().size() <= 1000) {
            double NetPresentValue = CF0.Number.doubleValue();
            double dI = i.Number.doubleValue() / 100.0;
            // Period counter for the discount exponent. It advances only after a real entry is
            // added, because any other entry ends the method.
            long lPeriod = 1L;
            Iterator iterator = CFTList.getList().iterator();

            while (iterator.hasNext()) {
                MCObject CFT = (MCObject) iterator.next();
                if (CFT.isReal()) {
                    Result.RealResult fDiscountFactor = MathFunctions.realPower(1.0 + dI, -lPeriod);
                    if (fDiscountFactor.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        return MCObject.fromStatusCode(fDiscountFactor.getErrorCode());
                    }

                    double dDiscountedCFT = CFT.Number.doubleValue() * fDiscountFactor.getValue();
                    NetPresentValue += dDiscountedCFT;
                    ++lPeriod;
                } else {
                    if (CFT.isNumeric()) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                    }

                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
            }

            return MCObject.wrapReal(NetPresentValue);
        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
    }

    /**
     * Net present value when cash flow k is repeated Ni[k] times in a row. Group k starts after S
     * periods, the sum of the earlier frequencies. Its value is CF·(1+r)^−S·(1 − (1+r)^−N)/r: the
     * present value of N equal payments, moved back S more periods. Both lists need 1 to 1000
     * entries, else TI_ERROR_INVALID_DIM, and equal lengths, else TI_ERROR_DIM_MISMATCH.
     */
    public static MCObject netPresentValueDual(MCObject i, MCObject CF0, MCObject.MCList CFTList, MCObject.MCList NiList) {
        if (!i.isReal() || !CF0.isReal()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else if (CFTList.getList().size() >= 1 && CFTList.getList().size() <= 1000 && NiList.getList().size() >= 1 && NiList.getList().size() <= 1000) {
            if (CFTList.getList().size() != NiList.getList().size()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            } else {
                // The leading 0 shifts the running totals by one, so entry k of the sums is the
                // number of periods before group k. For example, frequencies {2, 3} become {0, 2,
                // 3}, whose totals begin 0, 2.
                MCObject.MCList WorkingNiList = new MCObject.MCList();
                WorkingNiList.getList().add(MCObject.wrapReal(0.0));
                Iterator iterator = NiList.getList().iterator();

                while (iterator.hasNext()) {
                    MCObject Ni = (MCObject) iterator.next();

                    try {
                        // A frequency that cannot be copied ends the calculation with
                        // TI_ERROR_DATA_TYPE.
                        WorkingNiList.getList().add(Ni.copy());
                    } catch (CloneNotSupportedException e) {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }

                // Running totals of the frequencies, starting at 0
                MCObject SumNiList = ListStatistics.cumulativeSum(WorkingNiList);
                // An error status from the running sum is returned unchanged.
                if (SumNiList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                    return SumNiList;
                } else {
                    MCObject.MCList SumNiValues = (MCObject.MCList) SumNiList;
                    double NetPresentValue = CF0.Number.doubleValue();
                    double dI = i.Number.doubleValue() / 100.0;

                    // Example: i = 10, CF0 = 0, flows {100, 200} and frequencies {2, 3}. Group 0
                    // gives 100·1·1.7355 = 173.55 and group 1 gives 200·0.8264·2.4869 = 411.05,
                    // for a total of 584.60.
                    for (int ii = 0; ii < CFTList.getList().size(); ++ii) {
                        MCObject CFT = CFTList.getList().get(ii);
                        MCObject Ni = NiList.getList().get(ii);
                        MCObject SumNi = SumNiValues.getList().get(ii);
                        Result.RealResult fDiscountFactor = MathFunctions.realPower(1.0 + dI, -SumNi.Number.doubleValue());
                        if (fDiscountFactor.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.fromStatusCode(fDiscountFactor.getErrorCode());
                        }

                        Result.RealResult fAnnuityFactor = MathFunctions.realPower(1.0 + dI, -Ni.Number.doubleValue());
                        if (fAnnuityFactor.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return MCObject.fromStatusCode(fAnnuityFactor.getErrorCode());
                        }

                        double dDiscountedCFT = CFT.Number.doubleValue() * fDiscountFactor.getValue() * (1.0 - fAnnuityFactor.getValue()) / dI;
                        NetPresentValue += dDiscountedCFT;
                    }

                    return MCObject.wrapReal(NetPresentValue);
                }
            }
        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
    }

    /**
     * Finds, by halving an interval, a percent rate at which netPresentValue of the flows is zero.
     * Only rates from 1e-9 to 99.999999999 percent are searched. The loop stops after 1000
     * evaluations or as soon as an NPV lies strictly between 0 and 1e-9. It returns the rate that
     * met that test, or else the midpoint produced by the final step.
     */
    public static MCObject internalRateOfReturn(MCObject CF0, MCObject.MCList CFTList) {
        if (!CF0.isReal()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            // Each cash flow must be real; the first one that is not gives TI_ERROR_DOMAIN before
            // any search starts. List size is checked later, inside netPresentValue.
            Iterator iterator = CFTList.getList().iterator();

            while (iterator.hasNext()) {
                MCObject CFT = (MCObject) iterator.next();
                if (!CFT.isReal()) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                }
            }

            // The first evaluation is at the lower bound 1e-9. dMidIi always holds the rate just
            // evaluated, so the bound updates below move that rate into the lower or upper bound.
            int i = 0;
            double dUpperIi = 99.999999999;
            double dIi = 1.0E-9;
            double dHelpLowNetPresentValue = 0.0;
            double dLastNetPresentValue = 0.0;
            double dMidIi = 1.0E-9;
            double dLowerIi = 1.0E-9;

            // Bisection search for the rate at which the net present value reaches zero
            while (i < 1000) {
                MCObject NetPresentValue = netPresentValue(MCObject.wrapReal(dIi), CF0, CFTList);
                // Any NPV error, such as a list size outside 1 to 1000, stops the search and is
                // returned.
                if (NetPresentValue.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                    return NetPresentValue;
                } else {
                    double dNetPresentValue = NetPresentValue.Number.doubleValue();
                    if (dNetPresentValue > 0.0 && dNetPresentValue < 1.0E-9) {
                        break;
                    }

                    // Holds the NPV of the previous step. On the first pass there is none, so it
                    // takes the current value; it is reset to the current value only while it is
                    // exactly 0.
                    if (dHelpLowNetPresentValue == 0.0) {
                        dHelpLowNetPresentValue = dNetPresentValue;
                    } else {
                        dHelpLowNetPresentValue = dLastNetPresentValue;
                    }

                    // From the second evaluation on, the change from the previous NPV and the
                    // signs pick the side. A rise with both values negative, or a fall or tie with
                    // either value at or below 0, makes the rate just tried the upper bound;
                    // otherwise it becomes the lower bound. Example: CF0 = −100, flows {110}: 50%
                    // gives −26.67 (upper 50), 25% gives −12 (upper 25), 12.5% gives −2.22 (upper
                    // 12.5), 6.25% gives 3.53 (lower 6.25), closing on 10%.
                    if (i > 0) {
                        if (dHelpLowNetPresentValue < dNetPresentValue) {
                            if (dHelpLowNetPresentValue < 0.0 && dNetPresentValue < 0.0) {
                                dUpperIi = dMidIi;
                            } else {
                                dLowerIi = dMidIi;
                            }
                        } else if (dHelpLowNetPresentValue > 0.0 && dNetPresentValue > 0.0) {
                            dLowerIi = dMidIi;
                        } else {
                            dUpperIi = dMidIi;
                        }
                    }

                    dMidIi = (dLowerIi + dUpperIi) / 2.0;
                    ++i;
                    dLastNetPresentValue = dNetPresentValue;
                    dIi = dMidIi;
                }
            }

            if (dIi == 0.0) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            } else {
                return MCObject.wrapReal(dIi);
            }
        }
    }

    /**
     * Runs the same bracketed search as internalRateOfReturn, but over netPresentValueDual, so
     * each cash flow counts with its frequency. The size and length checks on the frequency list
     * happen inside that call, on the first evaluation.
     */
    public static MCObject internalRateOfReturnFreq(MCObject CF0, MCObject.MCList CFTList, MCObject.MCList NiList) {
        if (!CF0.isReal()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            Iterator iterator = CFTList.getList().iterator();

            while (iterator.hasNext()) {
                MCObject CFT = (MCObject) iterator.next();
                if (!CFT.isReal()) {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                }
            }

            int i = 0;
            double dUpperIi = 99.999999999;
            double dIi = 1.0E-9;
            double dHelpLowNetPresentValue = 0.0;
            double dLastNetPresentValue = 0.0;
            double dMidIi = 1.0E-9;
            double dLowerIi = 1.0E-9;

            // Bisection search for the rate at which the net present value reaches zero
            while (i < 1000) {
                // Errors from netPresentValueDual, including a length mismatch between the two
                // lists, are returned at once.
                MCObject NetPresentValue = netPresentValueDual(MCObject.wrapReal(dIi), CF0, CFTList, NiList);
                if (NetPresentValue.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                    return NetPresentValue;
                } else {
                    double dNetPresentValue = NetPresentValue.Number.doubleValue();
                    if (dNetPresentValue > 0.0 && dNetPresentValue < 1.0E-9) {
                        break;
                    }

                    if (dHelpLowNetPresentValue == 0.0) {
                        dHelpLowNetPresentValue = dNetPresentValue;
                    } else {
                        dHelpLowNetPresentValue = dLastNetPresentValue;
                    }

                    if (i > 0) {
                        if (dHelpLowNetPresentValue < dNetPresentValue) {
                            if (dHelpLowNetPresentValue < 0.0 && dNetPresentValue < 0.0) {
                                dUpperIi = dMidIi;
                            } else {
                                dLowerIi = dMidIi;
                            }
                        } else if (dHelpLowNetPresentValue > 0.0 && dNetPresentValue > 0.0) {
                            dLowerIi = dMidIi;
                        } else {
                            dUpperIi = dMidIi;
                        }
                    }

                    dMidIi = (dLowerIi + dUpperIi) / 2.0;
                    ++i;
                    dLastNetPresentValue = dNetPresentValue;
                    dIi = dMidIi;
                }
            }

            if (dIi == 0.0) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            } else {
                return MCObject.wrapReal(dIi);
            }
        }
    }

    /**
     * Steps the balance forward one payment period at a time, starting from PV, for dPeriods
     * periods. dPeriods must be a whole number ≥ 0, or TI_ERROR_DOMAIN is returned; 0 periods
     * returns PV unchanged. A solvePayment error, such as a zero C_Y or P_Y, is passed on; the
     * loop itself adds the PMT stored in yMax.
     */
    public static Result.RealResult balanceAfterPayments(CUtility.ViewWindow v, double dPeriods) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (CUtility.isInteger(dPeriods) && !(dPeriods < 0.0)) {
            Result.RealResult PaymentResult = solvePayment(v);
            if (PaymentResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                fRet.setErrorCode(PaymentResult.getErrorCode());
                return fRet;
            } else {
                double fPayment = v.yMax;
                fRet.setValue(v.yMin);

                for (int i = 0; (double) i < dPeriods; ++i) {
                    // The handlers pass xMax already divided by P_Y. Each step grows the balance by
                    // one payment period, (1 + i/100/C_Y)^(C_Y/P_Y), and adds the stored PMT. For
                    // example, PV = 1000, i = 1, P_Y = C_Y = 1 and PMT = −88.85 give 921.15.
                    fRet.setValue(fRet.getValue() * Math.pow(1.0 + v.xMax * v.yScale / 100.0 / v.thetaMin, v.thetaMin / v.yScale) + fPayment);
                }

                return fRet;
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }

    /**
     * Returns the balance left after dPeriods payments, like balanceAfterPayments. The difference
     * is that the stored payment and each period's opening balance are rounded before the growth
     * step, so the result follows a schedule kept to fixed decimals. Example: PV = 1000, PMT =
     * −88.85, 1% per period and rounding 2 give 1000·1.01 − 88.85 = 921.15 after one period.
     */
    public static Result.RealResult cumulativeInterest(CUtility.ViewWindow v, double dPeriods, double dRounding) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (CUtility.isInteger(dPeriods) && !(dPeriods < 0.0)) {
            Result.RealResult PaymentResult = solvePayment(v);
            if (PaymentResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                fRet.setErrorCode(PaymentResult.getErrorCode());
                return fRet;
            } else {
                // The stored payment and the running balance are rounded to dRounding truncated to a
                // whole number. The final rounding uses dRounding as given.
                long lRounding = (long) dRounding;
                Result.RealResult RoundingResult = CoreMath.roundDecimals(v.yMax, (double) lRounding);
                if (RoundingResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    fRet.setErrorCode(RoundingResult.getErrorCode());
                    return fRet;
                } else {
                    double fRoundedPayment = RoundingResult.getValue();
                    fRet.setValue(v.yMin);

                    for (int i = 0; (double) i < dPeriods; ++i) {
                        RoundingResult = CoreMath.roundDecimals(fRet.getValue(), (double) lRounding);
                        // The rounding result replaces fRet along with its error condition, so a
                        // failed rounding is returned at once.
                        fRet = new Result.MutableRealResult(RoundingResult);
                        if (fRet.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                            return fRet;
                        }

                        fRet.setValue(fRet.getValue() * Math.pow(1.0 + v.xMax * v.yScale / 100.0 / v.thetaMin, v.thetaMin / v.yScale) + fRoundedPayment);
                    }

                    // The last grown balance has not been rounded inside the loop; it is rounded
                    // here with dRounding as given.
                    RoundingResult = CoreMath.roundDecimals(fRet.getValue(), dRounding);
                    return RoundingResult;
                }
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }

    /**
     * Returns the rounded balance after dEndPeriod minus the rounded balance after dStartPeriod −
     * 1, so both end periods fall inside the span. A start of 0 passes −1 to cumulativeInterest,
     * which rejects it with TI_ERROR_DOMAIN, so the start must be at least 1.
     */
    public static Result.RealResult cumulativeInterestRounded(CUtility.ViewWindow v, double dStartPeriod, double dEndPeriod, double dRounding) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (CUtility.isInteger(dStartPeriod) && !(dStartPeriod < 0.0) && CUtility.isInteger(dEndPeriod) && !(dEndPeriod < 0.0)) {
            Result.RealResult dInterestPaidPriorToPeriodResult = cumulativeInterest(v, dStartPeriod - 1.0, dRounding);
            if (dInterestPaidPriorToPeriodResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                fRet.setErrorCode(dInterestPaidPriorToPeriodResult.getErrorCode());
                return fRet;
            } else {
                Result.RealResult dInterestPaidThroughPeriodResult = cumulativeInterest(v, dEndPeriod, dRounding);
                if (dInterestPaidThroughPeriodResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    fRet.setErrorCode(dInterestPaidThroughPeriodResult.getErrorCode());
                    return fRet;
                } else {
                    fRet.setValue(dInterestPaidThroughPeriodResult.getValue() - dInterestPaidPriorToPeriodResult.getValue());
                    return fRet;
                }
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }

    /**
     * Principal change over periods dStartPeriod to dEndPeriod inclusive: the unrounded balance
     * after the end period minus the balance before the start. Example: PV = 1000, PMT = −88.85,
     * 1% per period, periods 1 to 1 give 921.15 − 1000 = −78.85. As in cumulativeInterestRounded,
     * a start of 0 fails with TI_ERROR_DOMAIN.
     */
    public static Result.RealResult cumulativePrincipal(CUtility.ViewWindow v, double dStartPeriod, double dEndPeriod) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (CUtility.isInteger(dStartPeriod) && !(dStartPeriod < 0.0) && CUtility.isInteger(dEndPeriod) && !(dEndPeriod < 0.0)) {
            Result.RealResult dBalancePriorToPeriodResult = balanceAfterPayments(v, dStartPeriod - 1.0);
            if (dBalancePriorToPeriodResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                fRet.setErrorCode(dBalancePriorToPeriodResult.getErrorCode());
                return fRet;
            } else {
                Result.RealResult dBalanceThroughPeriodResult = balanceAfterPayments(v, dEndPeriod);
                if (dBalanceThroughPeriodResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    fRet.setErrorCode(dBalanceThroughPeriodResult.getErrorCode());
                    return fRet;
                } else {
                    fRet.setValue(dBalanceThroughPeriodResult.getValue() - dBalancePriorToPeriodResult.getValue());
                    return fRet;
                }
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }

    /**
     * Subtracts the rounded balance change over the span from the total of the rounded payments
     * made in it. The span holds dEndPeriod − dStartPeriod + 1 payments, for example 3 for periods
     * 3 to 5.
     */
    public static Result.RealResult cumulativePrincipalRounded(CUtility.ViewWindow v, double dStartPeriod, double dEndPeriod, double dRounding) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (CUtility.isInteger(dStartPeriod) && !(dStartPeriod < 0.0) && CUtility.isInteger(dEndPeriod) && !(dEndPeriod < 0.0)) {
            Result.RealResult PaymentResult = solvePayment(v);
            if (PaymentResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                fRet.setErrorCode(PaymentResult.getErrorCode());
                return fRet;
            } else {
                // Unlike cumulativeInterest, which truncates dRounding to a whole number first,
                // this rounds the payment with dRounding as given.
                Result.RealResult RoundingResult = CoreMath.roundDecimals(v.yMax, dRounding);
                if (RoundingResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    fRet.setErrorCode(RoundingResult.getErrorCode());
                    return fRet;
                } else {
                    double fRoundedPayment = RoundingResult.getValue();
                    RoundingResult = cumulativeInterestRounded(v, dStartPeriod, dEndPeriod, dRounding);
                    if (RoundingResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                        fRet.setErrorCode(RoundingResult.getErrorCode());
                        return fRet;
                    } else {
                        double fInterest = RoundingResult.getValue();
                        fRet.setValue((dEndPeriod - dStartPeriod + 1.0) * fRoundedPayment - fInterest);
                        return fRet;
                    }
                }
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }

    /**
     * Interest over the span, computed as the payments made minus the principal change: count·PMT
     * − cumulativePrincipal. Example: PV = 1000, PMT = −88.85, 1% per period, period 1 only:
     * −88.85 − (−78.85) = −10.00, one period's interest on 1000.
     */
    public static Result.RealResult interestFromPayments(CUtility.ViewWindow v, double dStartPeriod, double dEndPeriod) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (CUtility.isInteger(dStartPeriod) && !(dStartPeriod < 0.0) && CUtility.isInteger(dEndPeriod) && !(dEndPeriod < 0.0)) {
            Result.RealResult RoundingResult = solvePayment(v);
            if (RoundingResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                fRet.setErrorCode(RoundingResult.getErrorCode());
                return fRet;
            } else {
                double fPayment = v.yMax;
                RoundingResult = cumulativePrincipal(v, dStartPeriod, dEndPeriod);
                if (RoundingResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    fRet.setErrorCode(RoundingResult.getErrorCode());
                    return fRet;
                } else {
                    double fPrincipal = RoundingResult.getValue();
                    fRet.setValue((dEndPeriod - dStartPeriod + 1.0) * fPayment - fPrincipal);
                    return fRet;
                }
            }
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }

    /**
     * Converts an effective percent rate into the nominal rate compounded dCompounding times:
     * C·100·(root − 1), where root is MathEvaluator.realRoot of C and 1 + eff/100. Example: eff =
     * 12.6825 and C = 12 give root 1.01 and 12·100·0.01 = 12. A C of 0 or less gives
     * TI_ERROR_DOMAIN; a failed root is returned as it is.
     */
    public static Result.RealResult nominalRate(double dEffective, double dCompounding) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (dCompounding <= 0.0) {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        } else {
            Result.MutableRealResult RaiseResult = new Result.MutableRealResult(MathEvaluator.realRoot(dCompounding, 1.0 + dEffective / 100.0));
            if (RaiseResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return RaiseResult;
            } else {
                double dResult = dCompounding;
                dResult *= 100.0;
                dResult *= RaiseResult.getValue() - 1.0;
                RaiseResult.setValue(dResult);
                return RaiseResult;
            }
        }
    }

    /**
     * Inverse of nominalRate: 100·((1 + nom/100/C)^C − 1). Example: nom = 12 and C = 12 give
     * 1.01^12 = 1.126825 and an effective rate of 12.6825. C must be above 0, and a failed power
     * is returned with its own error.
     */
    public static Result.RealResult effectiveRate(double dNominal, double dCompounding) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (dCompounding <= 0.0) {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        } else {
            Result.MutableRealResult RaiseResult = new Result.MutableRealResult(MathFunctions.realPower(1.0 + dNominal / 100.0 / dCompounding, dCompounding));
            if (RaiseResult.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                return RaiseResult;
            } else {
                double dResult = RaiseResult.getValue();
                --dResult;
                dResult *= 100.0;
                RaiseResult.setValue(dResult);
                return RaiseResult;
            }
        }
    }

    /**
     * Counts the days from the start date to the end date; the result is negative when the end is
     * earlier. Each date becomes a day number: 365 per year, plus the day of the month, plus the
     * days of earlier months from a non-leap table, plus the leap days y/4 − y/100 + y/400. The
     * result is the difference of the two day numbers.
     */
    public static Result.RealResult daysBetweenDates(double dStartDate, double dEndDate) {
        Result.MutableRealResult fRet = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        long lNumberOfDays = 0L;
        long lStartNumberOfDays = 0L;
        long lEndNumberOfDays = 0L;
        long lStartYearsInDays = 0L;
        long lEndYearsInDays = 0L;
        int[] DaysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        CUtility.CalendarDate StartDate = new CUtility.CalendarDate();
        CUtility.CalendarDate EndDate = new CUtility.CalendarDate();
        // Both values must lie in 1.0101–12.3199 to be read as MM.DDYY; for example, 3.1524 scales
        // to 31524, giving year 24, day 15, month 3. Rounding the scaled value rather than
        // truncating it keeps a binary fraction just below a whole number from losing a digit.
        if (dStartDate >= 1.0101 && dStartDate <= 12.3199 && dEndDate >= 1.0101 && dEndDate <= 12.3199) {
            // MM.DDYY
            int iDummy = (int) Math.round(dStartDate * 10000.0);
            StartDate.year = iDummy % 100;
            iDummy /= 100;
            StartDate.day = iDummy % 100;
            StartDate.month = iDummy / 100;
            iDummy = (int) Math.round(dEndDate * 10000.0);
            EndDate.year = iDummy % 100;
            iDummy /= 100;
            EndDate.day = iDummy % 100;
            EndDate.month = iDummy / 100;
        } else {
            // Otherwise both values must lie in 101.01–3112.99 and are read as DDMM.YY; for
            // example, 1503.24 gives 150324, so year 24, month 3, day 15. A pair in different
            // formats, or any value outside both ranges, gives TI_ERROR_DOMAIN.
            if (!(dStartDate >= 101.01) || !(dStartDate <= 3112.99) || !(dEndDate >= 101.01) || !(dEndDate <= 3112.99)) {
                fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
                return fRet;
            }

            // DDMM.YY
            int iDummy = (int) Math.round(dStartDate * 100.0);
            StartDate.year = iDummy % 100;
            iDummy /= 100;
            StartDate.month = iDummy % 100;
            StartDate.day = iDummy / 100;
            iDummy = (int) Math.round(dEndDate * 100.0);
            EndDate.year = iDummy % 100;
            iDummy /= 100;
            EndDate.month = iDummy % 100;
            EndDate.day = iDummy / 100;
        }

        // Two-digit years 00–49 map to 2000–2049 and 50–99 to 1950–1999.
        if (StartDate.year < 50) {
            StartDate.year += 2000;
        } else {
            StartDate.year += 1900;
        }

        if (EndDate.year < 50) {
            EndDate.year += 2000;
        } else {
            EndDate.year += 1900;
        }

        // Dates rejected by CUtility.isValidDate give TI_ERROR_DOMAIN. The month table holds 28
        // for February, so a leap day enters only through the leap-day count.
        if (CUtility.isValidDate(StartDate) && CUtility.isValidDate(EndDate)) {
            lStartNumberOfDays = (long) (365 * StartDate.year + StartDate.day);

            for (int i = 0; i < StartDate.month - 1; ++i) {
                lStartNumberOfDays += (long) DaysInMonth[i];
            }

            // Leap days up to this date
            lStartYearsInDays = (long) StartDate.year;
            // Before March, the current year's 29 February has not yet passed, so leap days are
            // counted only up to the previous year.
            if (StartDate.month <= 2) {
                --lStartYearsInDays;
            }

            lStartNumberOfDays += lStartYearsInDays / 4L - lStartYearsInDays / 100L + lStartYearsInDays / 400L;
            lEndNumberOfDays = (long) (365 * EndDate.year + EndDate.day);

            for (int i = 0; i < EndDate.month - 1; ++i) {
                lEndNumberOfDays += (long) DaysInMonth[i];
            }

            lEndYearsInDays = (long) EndDate.year;
            if (EndDate.month <= 2) {
                --lEndYearsInDays;
            }

            lEndNumberOfDays += lEndYearsInDays / 4L - lEndYearsInDays / 100L + lEndYearsInDays / 400L;
            // Example: 1.0124 to 3.0124. Start is 365·2024 + 1 + 490 leap days and end is 365·2024
            // + 1 + 59 + 491, a difference of 60: the days of January and February 2024.
            lNumberOfDays = lEndNumberOfDays - lStartNumberOfDays;
            fRet.setValue((double) lNumberOfDays);
            return fRet;
        } else {
            fRet.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            return fRet;
        }
    }
}
