package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.ListUnaryBinaryFunction;

import java.util.ArrayList;

/**
 * Two-variable statistics and resistant lines over MCList data. Every method returns an MCObject,
 * and failures are returned as status-carrying MCObject values rather than thrown.
 */
public abstract class Regression
{
    /**
     * Adapter for list statistics. A single list goes to oneVarStats, while a second list is taken
     * as the frequencies for weightedStats.
     */
    public static ListUnaryBinaryFunction oneVarStatsFns = new ListUnaryBinaryFunction()
    {
        @Override
        public MCObject applyListUnary(MCObject.MCList list)
        {
            return Regression.oneVarStats(list);
        }

        @Override
        public MCObject applyListBinary(MCObject.MCList values, MCObject.MCList frequencies)
        {
            return Regression.weightedStats(values, frequencies);
        }
    };

    /**
     * Builds the frequency-weighted two-variable summary of paired x and y lists. All three lists
     * must be non-empty and of equal length, every frequency must be non-negative, and their total
     * must be non-zero.
     */
    public static MCObject weightedSummary(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList freqList)
    {
        // Emptiness is tested before lengths, so an empty list yields INVALID_DIM even when the
        // lengths also differ.
        if(xList.getList().size() >= 1 && yList.getList().size() >= 1 && freqList.getList().size() >= 1)
        {
            if(yList.getList().size() == xList.getList().size() && freqList.getList().size() == xList.getList().size() && freqList.getList().size() == yList.getList().size())
            {
                for(int i = 0; i < xList.getList().size(); ++i)
                {
                    MCObject x = xList.getList().get(i);
                    MCObject y = yList.getList().get(i);
                    MCObject freq = freqList.getList().get(i);
                    // Numeric values that are not real are rejected. Values for which isNumeric is
                    // false pass this test.
                    if(x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal() || freq.isNumeric() && !freq.isReal())
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    // Frequencies may be zero but not negative. The checks run element by element,
                    // so the first offending index decides between a data-type error and a stat
                    // error.
                    if(freq.Number.toDouble() < 0.0D)
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_STAT);
                    }
                }

                MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
                // If summing the frequencies fails, its status is passed on unchanged.
                MCObject total = ListStatistics.sum(freqList);
                if(total.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                {
                    return MCObject.fromStatusCode(total.Status);
                }

                // A zero total frequency is reported as division by zero before any weighted
                // statistic is computed. Negative entries were refused above, so the total is zero
                // only when every frequency is zero.
                if(total.Number.toDouble() == 0.0D)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                }

                try
                {
                    MCObject value = ListStatistics.weightedMean(xList, freqList);
                    // Keys are Unicode labels: x with a combining overline, ȳ, Σ, σ and a
                    // superscript two. Lookups must use the same code points.
                    dictionary.getDictionary().put("x\u0305", value.copy());
                    value = ListStatistics.weightedMean(yList, freqList);
                    dictionary.getDictionary().put("\u0233", value.copy());
                    value = ListStatistics.dotProduct(xList, freqList);
                    dictionary.getDictionary().put("\u03a3x", value.copy());
                    value = ListStatistics.dotProduct(yList, freqList);
                    dictionary.getDictionary().put("\u03a3y", value.copy());
                    MCObject products = MathFunctions.dotProduct(xList, yList);
                    if(products.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                    {
                        dictionary.getDictionary().put("\u03a3xy", MCObject.fromStatusCode(products.Status));
                    }

                    value = ListStatistics.dotProduct((MCObject.MCList)products, freqList);
                    dictionary.getDictionary().put("\u03a3xy", value.copy());
                    MCObject squares = MathFunctions.squareList(xList);
                    if(squares.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                    {
                        dictionary.getDictionary().put("\u03a3x\u00b2", MCObject.fromStatusCode(squares.Status));
                    }

                    value = ListStatistics.dotProduct((MCObject.MCList)squares, freqList);
                    dictionary.getDictionary().put("\u03a3x\u00b2", value.copy());
                    squares = MathFunctions.squareList(yList);
                    if(squares.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                    {
                        dictionary.getDictionary().put("\u03a3y\u00b2", MCObject.fromStatusCode(squares.Status));
                    }

                    value = ListStatistics.dotProduct((MCObject.MCList)squares, freqList);
                    dictionary.getDictionary().put("\u03a3y\u00b2", value.copy());
                    value = ListStatistics.weightedStandardDeviation(xList, freqList);
                    dictionary.getDictionary().put("Sx", value.copy());
                    value = ListStatistics.weightedStandardDeviation(yList, freqList);
                    dictionary.getDictionary().put("Sy", value.copy());
                    value = ListStatistics.weightedPopulationStandardDeviation(xList, freqList);
                    dictionary.getDictionary().put("\u03c3x", value.copy());
                    value = ListStatistics.weightedPopulationStandardDeviation(yList, freqList);
                    dictionary.getDictionary().put("\u03c3y", value.copy());
                    value = ListStatistics.sum(freqList);
                    // n is the total of the frequencies, not the number of points: frequencies {2,
                    // 3} give n = 5.
                    dictionary.getDictionary().put("n", value.copy());
                    // Minimum and maximum ignore the frequencies, so a point with frequency 0
                    // still counts toward minX, maxX, minY and maxY.
                    value = ListStatistics.minimumOfList(xList);
                    dictionary.getDictionary().put("minX", value.copy());
                    value = ListStatistics.minimumOfList(yList);
                    dictionary.getDictionary().put("minY", value.copy());
                    value = ListStatistics.maximumOfList(xList);
                    dictionary.getDictionary().put("maxX", value.copy());
                    value = ListStatistics.maximumOfList(yList);
                    dictionary.getDictionary().put("maxY", value.copy());
                } catch (CloneNotSupportedException e)
                {
                    // A failed copy is reported as a data-type error.
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                // The order list fixes the sequence of the sixteen keys: the x statistics, then n,
                // the y statistics and Σxy, then the min/max of x and of y. Every key put above
                // appears here exactly once.
                dictionary.getOrder().add("x\u0305");
                dictionary.getOrder().add("\u03a3x");
                dictionary.getOrder().add("\u03a3x\u00b2");
                dictionary.getOrder().add("Sx");
                dictionary.getOrder().add("\u03c3x");
                dictionary.getOrder().add("n");
                dictionary.getOrder().add("\u0233");
                dictionary.getOrder().add("\u03a3y");
                dictionary.getOrder().add("\u03a3y\u00b2");
                dictionary.getOrder().add("Sy");
                dictionary.getOrder().add("\u03c3y");
                dictionary.getOrder().add("\u03a3xy");
                dictionary.getOrder().add("minX");
                dictionary.getOrder().add("maxX");
                dictionary.getOrder().add("minY");
                dictionary.getOrder().add("maxY");
                // Status becomes success only once every entry is in place. Each early return
                // above hands back its own error object instead.
                dictionary.Status = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                return dictionary;
            } else
            {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            }
        } else
        {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
    }

    /**
     * Sorts the pairs by x, splits them into three groups and summarises each group by the medians
     * of its x and y values. Returns a (slope), b (intercept), the three summary points and RESID.
     */
    public static MCObject resistantLine(MCObject.MCList xList, MCObject.MCList yList)
    {
        int count = xList.getList().size();
        // lower is a 1-based cursor into the sorted lists, shared by the left fill, the tie step
        // and the middle loop; lower - 1 is the 0-based index.
        int lower = 1;
        if(count >= 1 && yList.getList().size() >= 1)
        {
            if(yList.getList().size() != xList.getList().size())
            {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            } else
            {
                // Working copies are sorted so the caller's lists keep their order, which the
                // residual loop relies on.
                MCObject.MCList sortedX = new MCObject.MCList();
                MCObject.MCList sortedY = new MCObject.MCList();

                for(int i = 0; i < xList.getList().size(); ++i)
                {
                    MCObject x = xList.getList().get(i);
                    MCObject y = yList.getList().get(i);
                    if(x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal())
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    try
                    {
                        sortedX.getList().add(x.copy());
                        sortedY.getList().add(y.copy());
                    } catch (CloneNotSupportedException e)
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }

                MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
                ArrayList<MCObject.MCList> companions = new ArrayList<>();
                companions.add(sortedY);
                // y is passed as a companion so it is reordered together with x and each pair
                // stays matched.
                MCObject sortResult = ListStatistics.sortAscendingBy(sortedX, companions);
                if(sortResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                {
                    return MCObject.fromStatusCode(sortResult.Status);
                }

                MCObject.MCList leftX = new MCObject.MCList();
                MCObject.MCList leftY = new MCObject.MCList();
                MCObject.MCList middleX = new MCObject.MCList();
                MCObject.MCList middleY = new MCObject.MCList();
                MCObject.MCList rightX = new MCObject.MCList();
                MCObject.MCList rightY = new MCObject.MCList();

                try
                {
                    // Before ties are absorbed, the left and right groups each get Math.round(n /
                    // 3) points. For n = 7, 2.33 rounds to 2, giving groups of 2, 3 and 2. For n =
                    // 8, 2.67 rounds to 3, giving 3, 2 and 3.
                    double third = xList.getList().size() / 3.0D;

                    while(leftX.getList().size() < Math.round(third))
                    {
                        leftX.getList().add(sortedX.getList().get(lower - 1).copy());
                        leftY.getList().add(sortedY.getList().get(lower - 1).copy());
                        ++lower;
                    }

                    // Points sharing an x value stay in the same group
                    while(true)
                    {
                        // Index lower - 2 is the last point already in the left group and lower -
                        // 1 the next candidate. Ties are decided by exact double equality.
                        MCObject previous = sortedX.getList().get(lower - 2).copy();
                        MCObject current = sortedX.getList().get(lower - 1).copy();
                        if(previous.Number.toDouble() != current.Number.toDouble())
                        {
                            break;
                        }

                        leftX.getList().add(sortedX.getList().get(lower - 1).copy());
                        leftY.getList().add(sortedY.getList().get(lower - 1).copy());
                        ++lower;
                    }

                    // upper is also 1-based and moves down from the last point. After the right
                    // fill, positions lower to upper form the middle group.
                    int upper = xList.getList().size();

                    while(rightX.getList().size() < Math.round(third))
                    {
                        // Inserting at index 0 keeps the right group in ascending x order.
                        rightX.getList().add(0, sortedX.getList().get(upper - 1).copy());
                        rightY.getList().add(0, sortedY.getList().get(upper - 1).copy());
                        --upper;
                    }

                    // This mirrors the left tie step: index upper - 1 is the next candidate, and
                    // index upper is the lowest point already in the right group.
                    while(true)
                    {
                        MCObject current = sortedX.getList().get(upper - 1).copy();
                        MCObject next = sortedX.getList().get(upper).copy();
                        if(current.Number.toDouble() != next.Number.toDouble())
                        {
                            break;
                        }

                        rightX.getList().add(0, sortedX.getList().get(upper - 1).copy());
                        rightY.getList().add(0, sortedY.getList().get(upper - 1).copy());
                        --upper;
                    }

                    // Both bounds are inclusive. If the outer groups have met or crossed, the
                    // middle group stays empty.
                    for(; lower <= upper; ++lower)
                    {
                        middleX.getList().add(sortedX.getList().get(lower - 1).copy());
                        middleY.getList().add(sortedY.getList().get(lower - 1).copy());
                    }
                } catch (CloneNotSupportedException e)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                // An empty middle group is reported as a dimension mismatch. With two points of
                // distinct x, for example, round(2 / 3) = 1 puts one point on each side and none
                // in the middle.
                if(middleX.getList().size() <= 0)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                } else
                {
                    // A failing median returns the still-empty result dictionary carrying that
                    // status rather than a separate error object, so callers must test Status, not
                    // the kind of object returned.
                    MCObject median = ListStatistics.median(leftX);
                    if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                    {
                        dictionary.Status = median.Status;
                        return dictionary;
                    } else
                    {
                        double x1 = median.Number.toDouble();
                        median = ListStatistics.median(leftY);
                        if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                        {
                            dictionary.Status = median.Status;
                            return dictionary;
                        } else
                        {
                            double y1 = median.Number.toDouble();
                            median = ListStatistics.median(middleX);
                            if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                            {
                                dictionary.Status = median.Status;
                                return dictionary;
                            } else
                            {
                                double x2 = median.Number.toDouble();
                                median = ListStatistics.median(middleY);
                                if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                                {
                                    dictionary.Status = median.Status;
                                    return dictionary;
                                } else
                                {
                                    double y2 = median.Number.toDouble();
                                    median = ListStatistics.median(rightX);
                                    if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                                    {
                                        dictionary.Status = median.Status;
                                        return dictionary;
                                    } else
                                    {
                                        double x3 = median.Number.toDouble();
                                        median = ListStatistics.median(rightY);
                                        if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                                        {
                                            dictionary.Status = median.Status;
                                            return dictionary;
                                        } else
                                        {
                                            double y3 = median.Number.toDouble();
                                            double run = x3 - x1;
                                            // Equal outer x medians would leave the slope
                                            // undefined, so this case is reported as division by
                                            // zero.
                                            if(run == 0.0D)
                                            {
                                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                                            } else
                                            {
                                                // The slope uses only the outer summary points, and
                                                // the intercept averages y - a * x over all three.
                                                // Example: (1, 2), (3, 7) and (5, 6) give a = (6 -
                                                // 2) / (5 - 1) = 1 and b = (15 - 1 * 9) / 3 = 2.
                                                double slope = (y3 - y1) / run;
                                                double intercept = (y1 + y2 + y3 - (x1 + x2 + x3) * slope) / 3.0D;
                                                MCObject.MCList residuals = new MCObject.MCList();

                                                // Residuals read the original lists, so RESID
                                                // follows the caller's input order, not the sorted
                                                // order. Each residual is y minus the fitted a * x +
                                                // b.
                                                for(int i = 0; i < xList.getList().size(); ++i)
                                                {
                                                    MCObject x = xList.getList().get(i);
                                                    double residual = yList.getList().get(i).Number.toDouble() - (x.Number.toDouble() * slope + intercept);
                                                    residuals.getList().add(MCObject.wrapReal(residual));
                                                }

                                                dictionary.getDictionary().put("a", MCObject.fromReal(slope));
                                                dictionary.getDictionary().put("b", MCObject.fromReal(intercept));
                                                dictionary.getDictionary().put("x\u2081", MCObject.fromReal(x1));
                                                dictionary.getDictionary().put("y\u2081", MCObject.fromReal(y1));
                                                dictionary.getDictionary().put("x\u2082", MCObject.fromReal(x2));
                                                dictionary.getDictionary().put("y\u2082", MCObject.fromReal(y2));
                                                dictionary.getDictionary().put("x\u2083", MCObject.fromReal(x3));
                                                dictionary.getDictionary().put("y\u2083", MCObject.fromReal(y3));
                                                // RESID is stored in the dictionary but not added to
                                                // the order list, so it is reachable by key but
                                                // absent from the ordered keys.
                                                dictionary.getDictionary().put("RESID", residuals);
                                                dictionary.getOrder().add("a");
                                                dictionary.getOrder().add("b");
                                                dictionary.getOrder().add("x\u2081");
                                                dictionary.getOrder().add("y\u2081");
                                                dictionary.getOrder().add("x\u2082");
                                                dictionary.getOrder().add("y\u2082");
                                                dictionary.getOrder().add("x\u2083");
                                                dictionary.getOrder().add("y\u2083");
                                                return dictionary;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else
        {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
    }

    /**
     * Frequency-weighted form of resistantLine. Groups are cut by cumulative frequency, and each
     * group's summary values come from ListStatistics.percentile with that group's frequencies.
     */
    public static MCObject frequencyResistantLine(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList freqList)
    {
        if(xList.getList().size() >= 1 && yList.getList().size() >= 1 && freqList.getList().size() >= 1)
        {
            if(yList.getList().size() != xList.getList().size())
            {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            } else if(freqList.getList().size() != xList.getList().size())
            {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            } else if(freqList.getList().size() != yList.getList().size())
            {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            } else
            {
                MCObject.MCList sortedX = new MCObject.MCList();
                MCObject.MCList sortedY = new MCObject.MCList();
                MCObject.MCList sortedFreq = new MCObject.MCList();

                for(int i = 0; i < xList.getList().size(); ++i)
                {
                    MCObject x = xList.getList().get(i);
                    MCObject y = yList.getList().get(i);
                    MCObject freq = freqList.getList().get(i);
                    if(x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal() || freq.isNumeric() && !freq.isReal())
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    try
                    {
                        sortedX.getList().add(x.copy());
                        sortedY.getList().add(y.copy());
                        sortedFreq.getList().add(freq.copy());
                    } catch (CloneNotSupportedException e)
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }
                }

                MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
                ArrayList<MCObject.MCList> companions = new ArrayList<>();
                companions.add(sortedY);
                companions.add(sortedFreq);
                // y and the frequencies are both companions, so they follow x through the sort.
                MCObject sortResult = ListStatistics.sortAscendingBy(sortedX, companions);
                if(sortResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                {
                    return MCObject.fromStatusCode(sortResult.Status);
                }

                // Running totals of the sorted frequencies. The last entry is the overall total,
                // and both group cuts compare against these totals.
                MCObject cumulative = ListStatistics.cumulativeSum(sortedFreq);
                if(cumulative.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                {
                    return MCObject.fromStatusCode(cumulative.Status);
                }

                MCObject.MCList cumulativeFreq = (MCObject.MCList)cumulative;
                MCObject total = cumulativeFreq.getList().get(cumulativeFreq.getList().size() - 1);
                MCObject.MCList leftX = new MCObject.MCList();
                MCObject.MCList leftY = new MCObject.MCList();
                MCObject.MCList leftFreq = new MCObject.MCList();
                MCObject.MCList middleX = new MCObject.MCList();
                MCObject.MCList middleY = new MCObject.MCList();
                MCObject.MCList middleFreq = new MCObject.MCList();
                MCObject.MCList rightX = new MCObject.MCList();
                MCObject.MCList rightY = new MCObject.MCList();
                MCObject.MCList rightFreq = new MCObject.MCList();

                try
                {
                    // Example with six points of frequency 1 and distinct x: the running totals
                    // are 1 to 6, the total is 6 and third is 2. The left group takes points whose
                    // running total is at most ceil(2) = 2, and the right group takes those at
                    // least floor(4) = 4, so the split is 2, 1 and 3 points. Fractional
                    // frequencies work the same way, since ceil and floor act on the thresholds,
                    // not on the frequencies.
                    double third = total.Number.toDouble() / 3.0D;
                    int lower = 1;

                    // Groups are split by cumulative frequency rather than by point count
                    while(cumulativeFreq.getList().get(lower - 1).Number.toDouble() <= Math.ceil(third))
                    {
                        leftX.getList().add(sortedX.getList().get(lower - 1).copy());
                        leftY.getList().add(sortedY.getList().get(lower - 1).copy());
                        leftFreq.getList().add(sortedFreq.getList().get(lower - 1).copy());
                        ++lower;
                    }

                    // Points sharing an x value stay in the same group
                    while(true)
                    {
                        MCObject previous = sortedX.getList().get(lower - 2).copy();
                        MCObject current = sortedX.getList().get(lower - 1).copy();
                        if(previous.Number.toDouble() != current.Number.toDouble())
                        {
                            break;
                        }

                        leftX.getList().add(sortedX.getList().get(lower - 1).copy());
                        leftY.getList().add(sortedY.getList().get(lower - 1).copy());
                        leftFreq.getList().add(sortedFreq.getList().get(lower - 1).copy());
                        ++lower;
                    }

                    int upper = xList.getList().size();

                    // A point joins the right group while its own running total, which already
                    // includes its frequency, is at least floor(2 * third). The point whose total
                    // reaches exactly that value therefore goes right.
                    while(cumulativeFreq.getList().get(upper - 1).Number.toDouble() >= Math.floor(third * 2.0D))
                    {
                        rightX.getList().add(0, sortedX.getList().get(upper - 1).copy());
                        rightY.getList().add(0, sortedY.getList().get(upper - 1).copy());
                        rightFreq.getList().add(0, sortedFreq.getList().get(upper - 1).copy());
                        --upper;
                    }

                    while(true)
                    {
                        MCObject current = sortedX.getList().get(upper - 1).copy();
                        MCObject next = sortedX.getList().get(upper).copy();
                        if(current.Number.toDouble() != next.Number.toDouble())
                        {
                            break;
                        }

                        rightX.getList().add(0, sortedX.getList().get(upper - 1).copy());
                        rightY.getList().add(0, sortedY.getList().get(upper - 1).copy());
                        rightFreq.getList().add(0, sortedFreq.getList().get(upper - 1).copy());
                        --upper;
                    }

                    for(; lower <= upper; ++lower)
                    {
                        middleX.getList().add(sortedX.getList().get(lower - 1).copy());
                        middleY.getList().add(sortedY.getList().get(lower - 1).copy());
                        middleFreq.getList().add(sortedFreq.getList().get(lower - 1).copy());
                    }
                } catch (CloneNotSupportedException e)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                // An empty middle group is again a dimension mismatch. Here it also happens when
                // the two thresholds leave no point between them, as with sorted frequencies 2, 1,
                // 3, 1, 2.
                if(middleX.getList().size() <= 0)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                } else
                {
                    // Each group keeps its own frequencies, so these values are weighted within
                    // the group. As in resistantLine, a failure returns the empty dictionary with
                    // that status.
                    MCObject median = ListStatistics.percentile(leftX, leftFreq);
                    if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                    {
                        dictionary.Status = median.Status;
                        return dictionary;
                    } else
                    {
                        double x1 = median.Number.toDouble();
                        median = ListStatistics.percentile(leftY, leftFreq);
                        if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                        {
                            dictionary.Status = median.Status;
                            return dictionary;
                        } else
                        {
                            double y1 = median.Number.toDouble();
                            median = ListStatistics.percentile(middleX, middleFreq);
                            if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                            {
                                dictionary.Status = median.Status;
                                return dictionary;
                            } else
                            {
                                double x2 = median.Number.toDouble();
                                median = ListStatistics.percentile(middleY, middleFreq);
                                if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                                {
                                    dictionary.Status = median.Status;
                                    return dictionary;
                                } else
                                {
                                    double y2 = median.Number.toDouble();
                                    median = ListStatistics.percentile(rightX, rightFreq);
                                    if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                                    {
                                        dictionary.Status = median.Status;
                                        return dictionary;
                                    } else
                                    {
                                        double x3 = median.Number.toDouble();
                                        median = ListStatistics.percentile(rightY, rightFreq);
                                        if(median.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                                        {
                                            dictionary.Status = median.Status;
                                            return dictionary;
                                        } else
                                        {
                                            double y3 = median.Number.toDouble();
                                            double run = x3 - x1;
                                            if(run == 0.0D)
                                            {
                                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                                            } else
                                            {
                                                double slope = (y3 - y1) / run;
                                                double intercept = (y1 + y2 + y3 - (x1 + x2 + x3) * slope) / 3.0D;
                                                MCObject.MCList residuals = new MCObject.MCList();

                                                // There is one residual per input point, in input
                                                // order; frequencies neither repeat nor weight the
                                                // residuals.
                                                for(int i = 0; i < xList.getList().size(); ++i)
                                                {
                                                    MCObject x = xList.getList().get(i);
                                                    double residual = yList.getList().get(i).Number.toDouble() - (x.Number.toDouble() * slope + intercept);
                                                    residuals.getList().add(MCObject.wrapReal(residual));
                                                }

                                                dictionary.getDictionary().put("a", MCObject.fromReal(slope));
                                                dictionary.getDictionary().put("b", MCObject.fromReal(intercept));
                                                dictionary.getDictionary().put("x\u2081", MCObject.fromReal(x1));
                                                dictionary.getDictionary().put("y\u2081", MCObject.fromReal(y1));
                                                dictionary.getDictionary().put("x\u2082", MCObject.fromReal(x2));
                                                dictionary.getDictionary().put("y\u2082", MCObject.fromReal(y2));
                                                dictionary.getDictionary().put("x\u2083", MCObject.fromReal(x3));
                                                dictionary.getDictionary().put("y\u2083", MCObject.fromReal(y3));
                                                dictionary.getDictionary().put("RESID", residuals);
                                                dictionary.getOrder().add("a");
                                                dictionary.getOrder().add("b");
                                                dictionary.getOrder().add("x\u2081");
                                                dictionary.getOrder().add("y\u2081");
                                                dictionary.getOrder().add("x\u2082");
                                                dictionary.getOrder().add("y\u2082");
                                                dictionary.getOrder().add("x\u2083");
                                                dictionary.getOrder().add("y\u2083");
                                                return dictionary;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else
        {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
    }
}
