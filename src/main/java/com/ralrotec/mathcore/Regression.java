/*
 * Computes list statistics and curve fits over parallel MCList columns of x values, y values and
 * optional frequencies or weights. Each call returns either an error object or an MCDictionary
 * whose map holds the named results and whose order list sets which keys are shown and in what
 * order. The static function-object fields at the top bind one-, two- or three-list call shapes to
 * these routines, so a caller picks the behaviour by how many lists it passes. Each routine checks
 * sizes and element types, builds sums and means through ListStatistics and MathFunctions, and
 * checks each returned Status, stopping at the first failure. Coefficients come from closed-form
 * moment formulas, from Cramer's rule on normal equations, or from damped iterative refinement for
 * the logistic and sine models, and most fits add a RESID list of residuals in input order.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.mcfunction.MCFunctions;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject.MCDictionary;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.Matrix2;

/**
 * Declared abstract and holding only static members, so callers use its fields and methods
 * directly and the class itself cannot be instantiated.
 */
public abstract class Regression
{
  /**
   * Clearing entry point: the single-list form empties that list and returns it, while the
   * variadic form empties the first list, every extra list, and the container that held the
   * extras.
   */
  public static MCFunctions.ListVariadicUnaryFunction clearFns = new MCFunctions.ListVariadicUnaryFunction() {
    @Override
    public MCObject applyListUnary(MCObject.MCList l) { return clearList(l); }

    @Override
    public MCObject applyListVariadic(MCObject.MCList l, ArrayList<MCObject.MCList> args) { return clearLists(l, args); }
  };
  
  /**
   * One list gives plain one-variable statistics; a second list is passed to weightedStats as
   * per-element weights, which changes the meaning of "n" and the sums.
   */
  public static MCFunctions.ListUnaryBinaryFunction oneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {
    @Override
    public MCObject applyListUnary(MCObject.MCList l) { return Regression.oneVarStats(l); }

    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return weightedStats(l1, l2); }
  };
  
  /**
   * Same single-list behaviour as oneVarStatsFns, but the two-list form goes through
   * extendedStats, which adds mode, range and a further deviation, and returns an all-zero
   * dictionary instead of an error.
   */
  public static MCFunctions.ListUnaryBinaryFunction freqOneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {
    @Override
    public MCObject applyListUnary(MCObject.MCList l) { return Regression.oneVarStats(l); }

    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return extendedStats(l1, l2); }
  };
  
  /**
   * Two lists give unweighted two-variable statistics; a third list is treated as per-point
   * frequencies by weightedSummary.
   */
  public static MCFunctions.ListBinaryTernaryFunction twoVarStatsFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.twoVarStats(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return weightedSummary(l1, l2, l3); }
  };
  
  /**
   * Both forms split the x-sorted points into three groups and draw a line through the group
   * medians; the ternary form weights the split and the medians by the third list.
   */
  public static MCFunctions.ListBinaryTernaryFunction weightedTwoVarFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return resistantLine(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return frequencyResistantLine(l1, l2, l3); }
  };
  
  /**
   * Binary calls fit y = a·x + b by least squares; ternary calls do the same with the third list
   * as weights.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossSumFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.linearRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedLinearRegression(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the quadratic least-squares fit, weighted when a third list is supplied.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossMeanFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.quadraticRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedQuadraticRegression(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the cubic fit solved by Cramer's rule; the weighted form needs a third list of
   * non-negative weights.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossDevFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return fitCubic(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return fitWeightedCubic(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the quartic fit; the unweighted form needs at least five points and the weighted
   * form at least six.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossRangeFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return fitQuartic(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return fitWeightedQuartic(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the linear fit whose result swaps "a" and "b", so "a" holds the intercept and
   * "b" the slope.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossQuartileFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.swappedRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedSwappedRegression(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the fit of y = a + b·ln x, which rejects any real x at or below zero.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossMedianFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.logRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedLogRegression(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the fit of y = a·b^x, done as a straight-line fit of ln y against x.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossModeFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.exponentialRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedExponentialRegression(l1, l2, l3); }
  };
  
  /**
   * Dispatches to the fit of y = a·x^b, done as a straight-line fit of ln y against ln x.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossSumSqFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.powerRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedPowerRegression(l1, l2, l3); }
  };
  
  /**
   * Binary calls fit the logistic curve directly; ternary calls first repeat each point by its
   * integer frequency and then fit the logistic curve to the expanded lists.
   */
  public static MCFunctions.ListBinaryTernaryFunction crossSumXFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.fitLogistic(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.frequencyRegression(l1, l2, l3); }
  };
  
  /**
   * Only a two-list form exists; it runs the sine fit with the default iteration setting and no
   * period hint.
   */
  public static MCFunctions.ListBinaryFunction regressionFn = new MCFunctions.ListBinaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return fitSine(l1, l2); }
  };
  
  /**
   * Empties the list in place and returns the same object, so any other holder of this list also
   * sees it empty.
   */
  public static MCObject clearList(MCObject.MCList list) {
    list.getList().clear();
    // The returned object is the input list itself, so its status is reset to success to mark the
    // result as usable.
    list.Status = ErrorCondition.TI_SUCCESS.getValue();
    return list;
  }
  
  /**
   * Empties list0 and every list in lists, then empties the ArrayList container too, so the
   * caller's collection ends with no entries.
   */
  public static MCObject clearLists(MCObject.MCList list0, ArrayList<MCObject.MCList> lists) {
    list0.getList().clear();
    for (MCObject.MCList l : lists) { l.getList().clear(); }
    
    // Done after the loop so the loop can still reach each list; afterwards the caller cannot
    // reach the cleared lists through this container.
    lists.clear();
    
    // Returns a plain success value, not one of the lists, unlike clearList.
    return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
  }
  
  /**
   * Builds the one-variable summary for a single list; an empty list is rejected with an
   * invalid-dimension error before any statistic is computed.
   */
  public static MCObject oneVarStats(MCObject.MCList list0) {
    if (list0.getList().size() < 1) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM); }

    // data type check
    int i0;
    // Only numeric elements that are not real are rejected here; elements that are not numeric
    // pass this check and are left to the statistics calls.
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      if (e0.isNumeric() && !e0.isReal()) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    }

    // Values are copied into the dictionary so the stored results are separate objects from the
    // temporaries returned by the statistics calls.
    MCObject.MCDictionary ret = new MCObject.MCDictionary();
    try {
      MCObject value0 = ListStatistics.mean(list0);
      ret.getDictionary().put("x\u0305", value0.copy());
      
      value0 = ListStatistics.sum(list0);
      ret.getDictionary().put("\u03a3x", value0.copy());
      
      // The list of squares is summed on the next lines to give the sum of squares, e.g. {1,2,3}
      // squares to {1,4,9} and sums to 14.
      value0 = MathFunctions.squareList(list0);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3x\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3x\u00B2", value0.copy());

      // Sx uses the sample standard deviation and the next key the population one, so both spreads
      // are offered side by side.
      value0 = ListStatistics.standardDeviation(list0);
      ret.getDictionary().put("Sx", value0.copy());

      value0 = ListStatistics.populationStandardDeviation(list0);
      ret.getDictionary().put("\u03C3x", value0.copy());

      // n is the element count as a real; unlike the weighted form it does not depend on any
      // weights.
      value0 = MCObject.fromReal((double)(list0.getList().size()));
      ret.getDictionary().put("n", value0.copy());

      value0 = ListStatistics.minimumOfList(list0);
      ret.getDictionary().put("minX", value0.copy());

      // The quartiles and median are each taken from the full list by their own ListStatistics
      // calls, in ascending key order Q1, Med, Q3.
      value0 = ListStatistics.firstQuartile(list0);
      ret.getDictionary().put("Q\u2081", value0.copy());

      value0 = ListStatistics.median(list0);
      ret.getDictionary().put("Med", value0.copy());

      value0 = ListStatistics.thirdQuartile(list0);
      ret.getDictionary().put("Q\u2083", value0.copy());

      value0 = ListStatistics.maximumOfList(list0);
      ret.getDictionary().put("maxX", value0.copy());

    }
    catch (CloneNotSupportedException e) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    // The order list is filled separately from the map and sets the display sequence; a key
    // missing here would stay in the map but not be listed.
    ret.getOrder().add("x\u0305");
    ret.getOrder().add("\u03a3x");
    ret.getOrder().add("\u03a3x\u00B2");
    ret.getOrder().add("Sx");
    ret.getOrder().add("\u03C3x");
    ret.getOrder().add("n");
    ret.getOrder().add("minX");
    ret.getOrder().add("Q\u2081");
    ret.getOrder().add("Med");
    ret.getOrder().add("Q\u2083");
    ret.getOrder().add("maxX");
    ret.Status = ErrorCondition.TI_SUCCESS.getValue();

    return ret;
  }
  
  /**
   * Weighted one-variable summary where list1 holds a weight per element of list0; both must be
   * non-empty and of equal size.
   */
  public static MCObject weightedStats(MCObject.MCList list0, MCObject.MCList list1) {
    if ((list0.getList().size() < 1) || (list1.getList().size() < 1)) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM); }
    if (list1.getList().size() != list0.getList().size()) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH); }
    
    // data type and value check
    int i0;
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      MCObject e1 = (MCObject)list1.getList().get(i0);
      if ((e0.isNumeric() && !e0.isReal()) || (e1.isNumeric() && !e1.isReal())) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
      // Any negative weight stops the summary with a statistics error; zero weights are allowed
      // per element.
      if (e1.Number.getReal() < 0) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_STAT); }
    }
    
    MCObject.MCDictionary ret = new MCObject.MCDictionary();
    // The weights are totalled first so that a zero total can be refused before any weighted mean
    // divides by it.
    MCObject value0 = ListStatistics.sum(list1);
    if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { return MCObject.fromStatusCode(value0.Status); }
    // For example weights {0,0} total zero and give a divide-by-zero error, while {0,1} are
    // accepted.
    if (value0.Number.getReal() == 0) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

    try {
      value0 = ListStatistics.weightedMean(list0, list1);
      ret.getDictionary().put("x\u0305", value0.copy());
      
      // The dot product of values and weights gives the weighted sum Σw·x, e.g. x={1,2} with
      // w={3,1} gives 5.
      value0 = ListStatistics.dotProduct(list0, list1);
      ret.getDictionary().put("\u03a3x", value0.copy());
      
      // Squares of the values are weighted the same way on the next lines to give Σw·x², e.g.
      // x={1,2}, w={3,1} gives 3+4=7.
      value0 = MathFunctions.squareList(list0);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3x\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.dotProduct((MCObject.MCList)value0, list1);
      ret.getDictionary().put("\u03a3x\u00B2", value0.copy());

      value0 = ListStatistics.weightedStandardDeviation(list0, list1);
      ret.getDictionary().put("Sx", value0.copy());

      value0 = ListStatistics.weightedPopulationStandardDeviation(list0, list1);
      ret.getDictionary().put("\u03C3x", value0.copy());

      // Here n is the total weight rather than the element count, so weights {3,1} report n = 4.
      value0 = ListStatistics.sum(list1);
      ret.getDictionary().put("n", value0.copy());

      value0 = ListStatistics.minimumOfList(list0);
      ret.getDictionary().put("minX", value0.copy());

      // The quartiles use the weighted ListStatistics forms, while the minimum and maximum ignore
      // weights and come from list0 alone.
      value0 = ListStatistics.firstQuartileWeighted(list0, list1);
      ret.getDictionary().put("Q\u2081", value0.copy());

      // The median comes from the two-list percentile in ListStatistics, which takes the weights
      // into account.
      value0 = ListStatistics.percentile(list0, list1);
      ret.getDictionary().put("Med", value0.copy());

      value0 = ListStatistics.thirdQuartileWeighted(list0, list1);
      ret.getDictionary().put("Q\u2083", value0.copy());

      value0 = ListStatistics.maximumOfList(list0);
      ret.getDictionary().put("maxX", value0.copy());

    }
    catch (CloneNotSupportedException e) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    ret.getOrder().add("x\u0305");
    ret.getOrder().add("\u03a3x");
    ret.getOrder().add("\u03a3x\u00B2");
    ret.getOrder().add("Sx");
    ret.getOrder().add("\u03C3x");
    ret.getOrder().add("n");
    ret.getOrder().add("minX");
    ret.getOrder().add("Q\u2081");
    ret.getOrder().add("Med");
    ret.getOrder().add("Q\u2083");
    ret.getOrder().add("maxX");
    ret.Status = ErrorCondition.TI_SUCCESS.getValue();
    
    return ret;
  }
  
  /**
   * Extends weightedStats: a successful dictionary gets three more keys, and a failed result is
   * replaced by a dictionary of zeros.
   */
  public static MCObject extendedStats(MCObject.MCList list0, MCObject.MCList list1) {
    MCObject ret = weightedStats(list0, list1);
    // Only a dictionary result means weightedStats succeeded; any other object carries an error
    // status.
    if ((ret instanceof MCObject.MCDictionary)) {
      try {
        MCObject.MCDictionary dict = (MCObject.MCDictionary)ret;
        // The mode is found from list0 with list1 as weights and added after the eleven keys
        // weightedStats already ordered.
        MCObject value0 = ListStatistics.mode(list0, list1);
        dict.getDictionary().put("ModeX", value0.copy());
        dict.getOrder().add("ModeX");
        MCObject e0 = (MCObject)dict.getDictionary().get("maxX");
        MCObject e1 = (MCObject)dict.getDictionary().get("minX");
        // The range is read back from the stored extremes, e.g. maxX 9 and minX 2 give 7.
        value0 = MCObject.fromReal(e0.getComplex().getReal() - e1.getComplex().getReal());
        dict.getDictionary().put("RangeX", value0.copy());
        dict.getOrder().add("RangeX");
        // The last added key comes from the checked weighted deviation in ListStatistics and is
        // appended after RangeX.
        value0 = ListStatistics.weightedStandardDeviationChecked(list0, list1);
        dict.getDictionary().put("σ₋₁x", value0.copy());
        dict.getOrder().add("σ₋₁x");
      }
      catch (Exception e) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_UNKNOWN); }
    }
    else { if (ret.Status != ErrorCondition.TI_SUCCESS.getValue()) {
      // on error, every statistic is reported as zero
      MCObject.MCDictionary tmp = new MCObject.MCDictionary();
      // ret points at tmp before tmp is filled, so every key put into tmp below is part of the
      // returned object.
      ret = tmp;
      tmp.getDictionary().put("x\u0305", MCObject.fromReal(0.0D));
      tmp.getOrder().add("x\u0305");
      tmp.getDictionary().put("\u03a3x", MCObject.fromReal(0.0D));
      tmp.getOrder().add("\u03a3x");
      tmp.getDictionary().put("\u03a3x\u00B2", MCObject.fromReal(0.0D));
      tmp.getOrder().add("\u03a3x\u00B2");
      tmp.getDictionary().put("Sx", MCObject.fromReal(0.0D));
      tmp.getOrder().add("Sx");
      tmp.getDictionary().put("\u03C3x", MCObject.fromReal(0.0D));
      tmp.getOrder().add("\u03C3x");
      tmp.getDictionary().put("n", MCObject.fromReal(0.0D));
      tmp.getOrder().add("n");
      tmp.getDictionary().put("minX", MCObject.fromReal(0.0D));
      tmp.getOrder().add("minX");
      tmp.getDictionary().put("Q\u2081", MCObject.fromReal(0.0D));
      tmp.getOrder().add("Q\u2081");
      tmp.getDictionary().put("Med", MCObject.fromReal(0.0D));
      tmp.getOrder().add("Med");
      tmp.getDictionary().put("Q\u2083", MCObject.fromReal(0.0D));
      tmp.getOrder().add("Q\u2083");
      tmp.getDictionary().put("maxX", MCObject.fromReal(0.0D));
      tmp.getOrder().add("maxX");
      tmp.getDictionary().put("ModeX", MCObject.fromReal(0.0D));
      tmp.getOrder().add("ModeX");
      tmp.getDictionary().put("RangeX", MCObject.fromReal(0.0D));
      tmp.getOrder().add("RangeX");
      tmp.getDictionary().put("σ₋₁x", MCObject.fromReal(0.0D));
      tmp.getOrder().add("σ₋₁x");
    }
    }
    return ret;
  }
  
  /**
   * Plain entry point that forwards unchanged to weightedPercentile.
   */
  public static MCObject percentile(MCObject.MCList list0, MCObject.MCList list1, MCObject number0) {
    return weightedPercentile(list0, list1, number0);
  }

  /**
   * Returns the value of list0 at which the cumulative weight share first reaches number0, given
   * as a percentage from 0 to 100.
   */
  public static MCObject weightedPercentile(MCObject.MCList list0, MCObject.MCList list1, MCObject number0) {
    MCObject value0; value0 = new MCObject();
    if ((list0.getList().size() < 1) || (list1.getList().size() < 1)) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM); }
    if (list1.getList().size() != list0.getList().size()) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH); }
    
    // data type and value check
    int i0;
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      MCObject e1 = (MCObject)list1.getList().get(i0);
      if ((e0.isNumeric() && !e0.isReal()) || (e1.isNumeric() && !e1.isReal())) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
      // A negative weight is a domain error here, unlike weightedStats which reports a statistics
      // error for the same input.
      if (e1.Number.getReal() < 0) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN); }
    }
    
    // The percentage must be present and real; a null argument is refused before its value is
    // read.
    if ((number0 == null) || (!number0.isReal())) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    // Values outside 0..100 inclusive are domain errors, so both 0 and 100 are accepted.
    if ((number0.getComplex().getReal() < 0.0D) || (number0.getComplex().getReal() > 100.0D)) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN); }
    // With one element the element object itself is returned without regard to its weight or the
    // percentage.
    if (list0.getList().size() == 1) { return (MCObject)list0.getList().get(0); }
    
    // total weight per distinct value, sorted by value
    TreeMap<Double, Double> map = new TreeMap<>();
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      // Despite its name, key holds the running weight total for this x value, starting from 0.0
      // when the value is first seen.
      Double key = map.get(Double.valueOf(e0.getComplex().getReal()));
      if (key == null) { key = 0.0D; }
      key = Double.valueOf(key.doubleValue() + ((MCObject)list1.getList().get(i0)).getComplex().getReal());
      map.put(Double.valueOf(e0.getComplex().getReal()), key);
    }
    
    // The weight total turns each value's weight into a share of 100 percent.
    value0 = ListStatistics.sum(list1);
    if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { return MCObject.fromStatusCode(value0.Status); }
    int i1 = 0;
    double lower = 0.0D;
    double upper = 0.0D;
    // walk the cumulative percentages until the requested one is reached
    for (Map.Entry<Double, Double> entry : map.entrySet()) {
      upper = ((Double)entry.getValue()).doubleValue() / value0.getComplex().getReal() * 100.0D + lower;
      // The bounds are inclusive and the walk is ascending, so a percentage on a boundary goes to
      // the lower value, e.g. 25 returns 1 in the example above.
      if ((lower <= number0.getComplex().getReal()) && (number0.getComplex().getReal() <= upper)) { if (i1 == 0) { return MCObject.fromDouble(((Double)entry.getKey()).doubleValue()); } return MCObject.fromDouble(((Double)entry.getKey()).doubleValue());
      }
      // The next value's range starts where this one ended, so the ranges run on without gaps.
      lower = upper;
      ((Double)entry.getKey()).doubleValue(); i1++;
    }
    
    // Reached when no range holds the percentage, for instance when the weights total zero and
    // every share becomes NaN, so every comparison is false.
    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_UNKNOWN);
  }
  
  /**
   * Builds the two-variable summary of paired lists: means, sums, sums of squares and products,
   * both deviations, the count and the extremes of each list.
   */
  public static MCObject twoVarStats(MCObject.MCList list0, MCObject.MCList list1) {
    if ((list0.getList().size() < 1) || (list1.getList().size() < 1)) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM); }
    if (list1.getList().size() != list0.getList().size()) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH); }
    
    // data type check
    int i0;
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      MCObject e1 = (MCObject)list1.getList().get(i0);
      if ((e0.isNumeric() && !e0.isReal()) || (e1.isNumeric() && !e1.isReal())) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    }
    
    MCObject.MCDictionary ret = new MCObject.MCDictionary();
    try {
      MCObject value0 = ListStatistics.mean(list0);
      ret.getDictionary().put("x\u0305", value0.copy());
      
      value0 = ListStatistics.mean(list1);
      ret.getDictionary().put("\u0233", value0.copy());
      
      value0 = ListStatistics.sum(list0);
      ret.getDictionary().put("\u03a3x", value0.copy());
      
      value0 = ListStatistics.sum(list1);
      ret.getDictionary().put("\u03a3y", value0.copy());
      
      // MathFunctions.dotProduct gives the list of pairwise products here; the next lines sum it
      // to Σxy, e.g. x={1,2}, y={3,4} gives {3,8} and 11.
      value0 = MathFunctions.dotProduct(list0, list1);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3xy", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3xy", value0.copy());
      
      value0 = MathFunctions.squareList(list0);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3x\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3x\u00B2", value0.copy());
      
      // The squares of the y list are summed the same way to give Σy².
      value0 = MathFunctions.squareList(list1);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3y\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3y\u00B2", value0.copy());

      value0 = ListStatistics.standardDeviation(list0);
      ret.getDictionary().put("Sx", value0.copy());
      
      value0 = ListStatistics.standardDeviation(list1);
      ret.getDictionary().put("Sy", value0.copy());
      
      value0 = ListStatistics.populationStandardDeviation(list0);
      ret.getDictionary().put("\u03C3x", value0.copy());
      
      value0 = ListStatistics.populationStandardDeviation(list1);
      ret.getDictionary().put("\u03C3y", value0.copy());

      // n is the pair count, since both lists were checked to be the same length.
      value0 = MCObject.fromReal((double)(list0.getList().size()));
      ret.getDictionary().put("n", value0.copy());

      value0 = ListStatistics.minimumOfList(list0);
      ret.getDictionary().put("minX", value0.copy());

      value0 = ListStatistics.minimumOfList(list1);
      ret.getDictionary().put("minY", value0.copy());

      value0 = ListStatistics.maximumOfList(list0);
      ret.getDictionary().put("maxX", value0.copy());

      value0 = ListStatistics.maximumOfList(list1);
      ret.getDictionary().put("maxY", value0.copy());

    }
    catch (CloneNotSupportedException e) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    // The display order groups all x statistics, then the y statistics, then Σxy, then the
    // extremes, which differs from the order the values were computed.
    ret.getOrder().add("x\u0305");
    ret.getOrder().add("\u03a3x");
    ret.getOrder().add("\u03a3x\u00B2");
    ret.getOrder().add("Sx");
    ret.getOrder().add("\u03C3x");
    ret.getOrder().add("n");
    ret.getOrder().add("\u0233");
    ret.getOrder().add("\u03a3y");
    ret.getOrder().add("\u03a3y\u00B2");
    ret.getOrder().add("Sy");
    ret.getOrder().add("\u03C3y");
    ret.getOrder().add("\u03a3xy");
    ret.getOrder().add("minX");
    ret.getOrder().add("maxX");
    ret.getOrder().add("minY");
    ret.getOrder().add("maxY");
    ret.Status = ErrorCondition.TI_SUCCESS.getValue();
    
    return ret;
  }


    /**
     * Weighted two-variable summary: each pair (x, y) counts with its entry in freqList, so sums,
     * means and deviations all use the frequencies.
     */
    public static MCObject weightedSummary(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList freqList)
    {
        if(xList.getList().size() >= 1 && yList.getList().size() >= 1 && freqList.getList().size() >= 1)
        {
            // All three lists must have the same length; any difference gives a dimension-mismatch
            // error from the else branch below.
            if(yList.getList().size() == xList.getList().size() && freqList.getList().size() == xList.getList().size() && freqList.getList().size() == yList.getList().size())
            {
                for(int i = 0; i < xList.getList().size(); ++i)
                {
                    MCObject x = xList.getList().get(i);
                    MCObject y = yList.getList().get(i);
                    MCObject freq = freqList.getList().get(i);
                    if(x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal() || freq.isNumeric() && !freq.isReal())
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                    }

                    // A negative frequency anywhere stops the summary with a statistics error
                    // before anything is computed.
                    if(freq.Number.toDouble() < 0.0D)
                    {
                        return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_STAT);
                    }
                }

                MCObject.MCDictionary dictionary = new MCObject.MCDictionary();
                // The frequency total is checked before the weighted means so that a zero total
                // gives divide-by-zero instead of a failed mean.
                MCObject total = ListStatistics.sum(freqList);
                if(total.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                {
                    return MCObject.fromStatusCode(total.Status);
                }

                if(total.Number.toDouble() == 0.0D)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                }

                try
                {
                    MCObject value = ListStatistics.weightedMean(xList, freqList);
                    dictionary.getDictionary().put("x\u0305", value.copy());
                    value = ListStatistics.weightedMean(yList, freqList);
                    dictionary.getDictionary().put("\u0233", value.copy());
                    // ListStatistics.dotProduct gives the scalar Σf·x, e.g. x={2,4} with f={1,3}
                    // gives 14.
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
                    // Squares are weighted by frequency on the following line to give Σf·x², and
                    // the same is repeated for y.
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
                    // Sample and population deviations both use the frequency-weighted
                    // ListStatistics forms.
                    value = ListStatistics.weightedStandardDeviation(xList, freqList);
                    dictionary.getDictionary().put("Sx", value.copy());
                    value = ListStatistics.weightedStandardDeviation(yList, freqList);
                    dictionary.getDictionary().put("Sy", value.copy());
                    value = ListStatistics.weightedPopulationStandardDeviation(xList, freqList);
                    dictionary.getDictionary().put("\u03c3x", value.copy());
                    value = ListStatistics.weightedPopulationStandardDeviation(yList, freqList);
                    dictionary.getDictionary().put("\u03c3y", value.copy());
                    // n is the frequency total, not the number of pairs, e.g. frequencies {1,3}
                    // report n = 4.
                    value = ListStatistics.sum(freqList);
                    dictionary.getDictionary().put("n", value.copy());
                    // The extremes ignore the frequencies, so a value with frequency 0 can still
                    // be minX or maxX.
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
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                // The order matches twoVarStats, so weighted and unweighted summaries list their
                // keys in the same sequence.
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
     * Fits a line through the medians of three x-sorted groups of points and reports the slope,
     * intercept, the three median points and residuals for every input point.
     */
    public static MCObject resistantLine(MCObject.MCList xList, MCObject.MCList yList)
    {
        int count = xList.getList().size();
        // lower is a 1-based index of the next sorted point not yet placed in a group.
        int lower = 1;
        if(count >= 1 && yList.getList().size() >= 1)
        {
            if(yList.getList().size() != xList.getList().size())
            {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
            } else
            {
                // The sort works on copies, so xList and yList keep their original order, which
                // the residual loop relies on.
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
                // The x copies are sorted ascending with sortedY passed as a companion list, so
                // each y stays paired with its x after sorting.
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
                    // Each outer group aims at round(n/3) points, e.g. n=7 gives 2.33, rounded to
                    // 2, so left and right get 2 and the middle 3; n=8 gives 2.67, rounded to 3,
                    // leaving 2 in the middle.
                    double third = xList.getList().size() / 3.0D;

                    // Takes the first round(n/3) sorted points into the left group, moving lower
                    // past each one.
                    while(leftX.getList().size() < Math.round(third))
                    {
                        leftX.getList().add(sortedX.getList().get(lower - 1).copy());
                        leftY.getList().add(sortedY.getList().get(lower - 1).copy());
                        ++lower;
                    }

                    // Points sharing an x value stay in the same group
                    while(lower >= 2 && lower <= sortedX.getList().size())
                    {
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

                    // upper is a 1-based index of the last point not yet placed, starting at the
                    // end of the sorted lists.
                    int upper = xList.getList().size();

                    // Fills the right group from the end; inserting at index 0 keeps the group in
                    // ascending x order.
                    while(rightX.getList().size() < Math.round(third))
                    {
                        rightX.getList().add(0, sortedX.getList().get(upper - 1).copy());
                        rightY.getList().add(0, sortedY.getList().get(upper - 1).copy());
                        --upper;
                    }

                    // Pulls earlier points into the right group while they share the x value of
                    // the point just after them, mirroring the left-group tie handling.
                    while(upper >= 1 && upper < sortedX.getList().size())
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

                    // Everything between the two groups goes to the middle group; if the outer
                    // groups met or overlapped, this loop adds nothing.
                    for(; lower <= upper; ++lower)
                    {
                        middleX.getList().add(sortedX.getList().get(lower - 1).copy());
                        middleY.getList().add(sortedY.getList().get(lower - 1).copy());
                    }
                } catch (CloneNotSupportedException e)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }

                // Each group must hold a point; for example n=2 gives round(0.67)=1 point on each
                // side and an empty middle, so it is refused with a dimension-mismatch error.
                if(leftX.getList().size() <= 0 || rightX.getList().size() <= 0 || middleX.getList().size() <= 0)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                } else
                {
                    // Each group median is checked in turn; a failure returns the still-empty
                    // dictionary carrying the failing status rather than an error value.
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
                                            // The slope runs between the outer medians, so equal
                                            // left and right median x values give a divide-by-zero
                                            // error.
                                            double run = x3 - x1;
                                            if(run == 0.0D)
                                            {
                                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                                            } else
                                            {
                                                // The intercept averages the three intercepts y −
                                                // slope·x; for medians (1,2), (3,5), (5,6) the slope
                                                // is 4/4 = 1 and the intercept is (13 − 9)/3 ≈
                                                // 1.333.
                                                double slope = (y3 - y1) / run;
                                                double intercept = (y1 + y2 + y3 - (x1 + x2 + x3) * slope) / 3.0D;
                                                MCObject.MCList residuals = new MCObject.MCList();

                                                // Residuals follow the original input order, not the
                                                // sorted order, so RESID lines up with the caller's
                                                // lists.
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
                                                // RESID is kept in the map but is not added to the
                                                // order list, so it is available by key without
                                                // being among the listed results.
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
     * Same three-group median line as resistantLine, except that groups are split by cumulative
     * frequency and each group median is weighted by its frequencies.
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

                // Copies of all three lists are taken so the sort can reorder them while the
                // inputs keep their order for the residuals.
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
                // Both y and the frequencies travel with x during the sort, so each point keeps
                // its y and its frequency.
                MCObject sortResult = ListStatistics.sortAscendingBy(sortedX, companions);
                if(sortResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
                {
                    return MCObject.fromStatusCode(sortResult.Status);
                }

                // The running totals of the sorted frequencies decide the group limits; the last
                // running total is the overall frequency used below.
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
                    // A third of the total frequency sets the limits, e.g. frequencies {1,2,1,3,2}
                    // give running totals {1,3,4,7,9}, total 9 and a third of 3.
                    double third = total.Number.toDouble() / 3.0D;
                    int lower = 1;

                    // Groups are split by cumulative frequency rather than by point count
                    while(lower <= sortedX.getList().size() && cumulativeFreq.getList().get(lower - 1).Number.toDouble() <= Math.ceil(third))
                    {
                        leftX.getList().add(sortedX.getList().get(lower - 1).copy());
                        leftY.getList().add(sortedY.getList().get(lower - 1).copy());
                        leftFreq.getList().add(sortedFreq.getList().get(lower - 1).copy());
                        ++lower;
                    }

                    // Points sharing an x value stay in the same group
                    while(lower >= 2 && lower <= sortedX.getList().size())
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

                    // Points join the right group from the end while their running total is at
                    // least floor(2·third); in the example 9 and 7 reach 6 but 4 does not, so the
                    // last two points go right and the third point is left for the middle.
                    while(upper >= 1 && cumulativeFreq.getList().get(upper - 1).Number.toDouble() >= Math.floor(third * 2.0D))
                    {
                        rightX.getList().add(0, sortedX.getList().get(upper - 1).copy());
                        rightY.getList().add(0, sortedY.getList().get(upper - 1).copy());
                        rightFreq.getList().add(0, sortedFreq.getList().get(upper - 1).copy());
                        --upper;
                    }

                    // As in the left group, points sharing the x value of their right neighbour
                    // are moved into the right group as well.
                    while(upper >= 1 && upper < sortedX.getList().size())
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

                // An empty group stops the fit with a dimension-mismatch error, which can happen
                // when one heavy frequency covers two of the limits.
                if(leftX.getList().size() <= 0 || rightX.getList().size() <= 0 || middleX.getList().size() <= 0)
                {
                    return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
                } else
                {
                    // Group medians come from the weighted percentile with the group's
                    // frequencies, so repeated points pull the median toward them.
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
                                            // The outer weighted medians must differ in x,
                                            // otherwise the slope would divide by zero.
                                            double run = x3 - x1;
                                            if(run == 0.0D)
                                            {
                                                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
                                            } else
                                            {
                                                double slope = (y3 - y1) / run;
                                                double intercept = (y1 + y2 + y3 - (x1 + x2 + x3) * slope) / 3.0D;
                                                MCObject.MCList residuals = new MCObject.MCList();

                                                // Residuals are taken for every original point, in
                                                // input order, without using the frequencies.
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

    /**
     * Linear and quadratic regression routines, plain and weighted, and the
     * shared function object that wraps the one-variable and extended statistics routines.
     */

    /**
     * Appliies linear regression (a*x+b)
     *
     * @param xList
     * @param yList
     * @return MCobject
     */
    public static MCObject linearRegression(MCObject.MCList xList, MCObject.MCList yList) {
        // Fits y = a·x + b by least squares from population moments, and also reports r, r² and
        // the residuals.
        MCObject mean;
        MCObject dotProductResult;
        MCObject squareXresult;
        MCObject squareYresult;
        MCObject meanResult;

        if (xList.getList().size() < 1 || yList.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (yList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Only numeric elements with an imaginary part are refused; the moment calls below receive
        // the lists as given.
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xVal = (MCObject) xList.getList().get(i);
            MCObject yVal = (MCObject) yList.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        meanResult = ListStatistics.mean(xList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // The real parts of the means are kept as doubles; the rest of the fit works in plain
        // double arithmetic.
        final double x_mean = meanResult.Number.getRealPart();

        meanResult = ListStatistics.mean(yList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_mean = meanResult.Number.getRealPart();

        squareXresult = MathFunctions.squareList(xList);
        if (squareXresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareXresult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) squareXresult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // x_sigma is the population variance E[x²] − x̄², not a standard deviation, e.g. x={1,2,3}
        // gives 14/3 − 4 ≈ 0.667.
        final double x_sigma = meanResult.Number.getRealPart() - x_mean * x_mean;

        squareYresult = MathFunctions.squareList(yList);
        if (squareYresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareYresult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) squareYresult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // The y variance is needed only for r; the slope and intercept use the x variance alone.
        final double y_sigma = meanResult.Number.getRealPart() - y_mean * y_mean;

        dotProductResult = MathFunctions.dotProduct(xList, yList);
        if (dotProductResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = dotProductResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) dotProductResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }

        final double xy_mean = meanResult.Number.getRealPart();
        // num is the population covariance E[xy] − x̄ȳ, e.g. x={1,2,3}, y={2,4,7} gives 31/3 −
        // 26/3 ≈ 1.667.
        final double num = (xy_mean - x_mean * y_mean);

        // Both the x variance and the product of the two deviations must be nonzero, so constant x
        // or constant y gives a divide-by-zero error.
        if (x_sigma != 0 && ((Math.sqrt(x_sigma) * Math.sqrt(y_sigma)) != 0)) {
            // Slope is cov/var and intercept ȳ − a·x̄; the example above gives a = 1.667/0.667 =
            // 2.5 and b = 4.333 − 5 ≈ −0.667.
            final double a = (num / x_sigma);
            final double b = (y_mean - x_mean * a);
            // r divides the covariance by both deviations, so r² = 1 only when every point lies on
            // the line.
            final double r = (num / (Math.sqrt(x_sigma) * Math.sqrt(y_sigma)));
            final double r2 = r * r;
            MCObject.MCList resid = new MCObject.MCList();

            // Residuals are y − (a·x + b) in input order; the example gives {0.167, −0.333,
            // 0.167}.
            for (int i = 0; i < xList.getList().size(); i++) {
                final MCObject tempx = (MCObject) xList.getList().get(i);
                final MCObject tempy = (MCObject) yList.getList().get(i);

                mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a + b));
                resid.getList().add(mean);
            }

            dict.getDictionary().put("a", MCObject.fromReal(a));
            dict.getDictionary().put("b", MCObject.fromReal(b));
            dict.getDictionary().put("r", MCObject.fromReal(r));
            dict.getDictionary().put("r\u00b2", MCObject.fromReal(r2));
            dict.getDictionary().put("RESID", resid);

            // The listing shows r² before r, and RESID is reachable only by key.
            dict.getOrder().add("a");
            dict.getOrder().add("b");
            dict.getOrder().add("r\u00b2");
            dict.getOrder().add("r");

        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        return dict;
    }

    /**
     * Applies weighted linear regresion ax + b
     *
     * @param xList
     * @param yList
     * @param freqList
     * @return MCObject
     */
    public static MCObject weightedLinearRegression(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList freqList) {
        // Weighted form of linearRegression: every mean becomes a weighted mean with freqList, so
        // a weight of 2 acts like the point appearing twice.
        MCObject mean;
        MCObject dotProductResult;
        MCObject squareXresult;
        MCObject squareYresult;
        MCObject meanResult;
        MCObject sumFreq;

        if (xList.getList().size() <= 0 || yList.getList().size() < 1 || freqList.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // The empty branch lets equal-size lists through; any size difference falls to the
        // dimension-mismatch error.
        if (yList.getList().size() == xList.getList().size() && freqList.getList().size() == xList.getList().size() && freqList.getList().size() == yList.getList().size()) //do nothing
        {
        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xVal = (MCObject) xList.getList().get(i);
            MCObject yVal = (MCObject) yList.getList().get(i);
            MCObject freqVal = (MCObject) freqList.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (freqVal.isNumeric() && !freqVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        // The weight total is computed first so a failing sum returns its status before any
        // weighted mean is attempted.
        sumFreq = ListStatistics.sum(freqList);
        if (sumFreq.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = sumFreq.Status;
            return dict;
        }

        meanResult = ListStatistics.weightedMean(xList, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double x_mean = meanResult.Number.getRealPart();

        meanResult = ListStatistics.weightedMean(yList, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_mean = meanResult.Number.getRealPart();

        squareXresult = MathFunctions.squareList(xList);
        if (squareXresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareXresult.Status;
            return dict;
        }
        // The weighted mean of x² minus the squared weighted mean gives the weighted population
        // variance used for the slope.
        meanResult = ListStatistics.weightedMean((MCObject.MCList) squareXresult, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double x_sigma = meanResult.Number.getRealPart() - x_mean * x_mean;

        squareYresult = MathFunctions.squareList(yList);
        if (squareYresult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareYresult.Status;
            return dict;
        }

        meanResult = ListStatistics.weightedMean((MCObject.MCList) squareYresult, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        final double y_sigma = meanResult.Number.getRealPart() - y_mean * y_mean;

        // Pairwise products x·y are formed unweighted and then averaged with the weights, giving
        // the weighted E[xy] for the covariance.
        dotProductResult = MathFunctions.dotProduct(xList, yList);
        if (dotProductResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = dotProductResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) dotProductResult, freqList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }

        final double xy_mean = meanResult.Number.getRealPart();
        final double num = (xy_mean - x_mean * y_mean);

        // As in the unweighted fit, zero weighted variance in x or in y gives a divide-by-zero
        // error.
        if (x_sigma != 0 && ((Math.sqrt(x_sigma) * Math.sqrt(y_sigma)) != 0)) {
            final double a = (num / x_sigma);
            final double b = (y_mean - x_mean * a);
            final double r = (num / (Math.sqrt(x_sigma) * Math.sqrt(y_sigma)));
            final double r2 = r * r;
            MCObject.MCList resid = new MCObject.MCList();

            // Residuals are unweighted differences y − (a·x + b) for every point, including points
            // with weight 0.
            for (int i = 0; i < xList.getList().size(); i++) {
                MCObject tempx = (MCObject) xList.getList().get(i);
                MCObject tempy = (MCObject) yList.getList().get(i);

                mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a + b));
                resid.getList().add(mean);
            }

            dict.getDictionary().put("a", MCObject.fromReal(a));
            dict.getDictionary().put("b", MCObject.fromReal(b));
            dict.getDictionary().put("r", MCObject.fromReal(r));
            dict.getDictionary().put("r\u00b2", MCObject.fromReal(r2));
            dict.getDictionary().put("RESID", resid);

            dict.getOrder().add("a");
            dict.getOrder().add("b");
            dict.getOrder().add("r\u00b2");
            dict.getOrder().add("r");

        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        return dict;
    }

    /**
     * Applies quadratic regression (ax^2+bx+c)
     *
     * @param lista
     * @param listb
     * @return MCObject
     */
    public static MCObject quadraticRegression(MCObject.MCList lista, MCObject.MCList listb) {
        // Fits y = a·x² + b·x + c by solving the centred normal equations for a and b, then
        // recovering c from the means.
        if (lista.getList().size() < 1 || listb.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (listb.getList().size() != lista.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int i = 0; i < lista.getList().size(); i++) {
            MCObject xVal = (MCObject) lista.getList().get(i);
            MCObject yVal = (MCObject) listb.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        // n is the point count as a double so the residual loop can compare it against the int
        // index.
        final double n;
        final double xmean, ymean, x2mean, sxx, sxy, sxxx, sxxxx, sxxy, f;
        double sstotal, ssres;
        final double a, b, c, r2;
        MCObject meanResult;
        MCObject squareResult;
        MCObject productList;

        n = lista.getList().size();
        meanResult = ListStatistics.mean(lista);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        xmean = meanResult.Number.getRealPart();
        meanResult = ListStatistics.mean(listb);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        ymean = meanResult.Number.getRealPart();

        // sxx = mean(x^2) - xmean^2
        squareResult = MathFunctions.squareList(lista);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) squareResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        x2mean = meanResult.Number.getRealPart();
        // sxx is the x variance; for x={0,1,2} it is 5/3 − 1 = 2/3.
        sxx = x2mean - xmean * xmean;

        // sxy = mean(x * y) - xmean * ymean
        productList = MathFunctions.dotProduct(lista, listb);
        if (productList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = productList.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) productList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // sxy is cov(x, y); for x={0,1,2}, y={1,2,5} it is 4 − 8/3 = 4/3.
        sxy = meanResult.Number.getRealPart() - xmean * ymean;

        // sxxx = mean(x^3) - xmean * mean(x^2)
        meanResult = MathFunctions.powerList(lista, new Complex(3.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) meanResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // sxxx is cov(x, x²); for x={0,1,2} it is 3 − 5/3 = 4/3.
        sxxx = meanResult.Number.getRealPart() - xmean * x2mean;

        // sxxxx = mean(x^4) - mean(x^2)^2
        meanResult = MathFunctions.powerList(lista, new Complex(4.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) meanResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // sxxxx is the variance of x²; for x={0,1,2} it is 17/3 − 25/9 = 26/9.
        sxxxx = meanResult.Number.getRealPart() - x2mean * x2mean;

        // sxxy = mean(x^2 * y) - mean(x^2) * ymean
        squareResult = MathFunctions.squareList(lista);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = MathFunctions.dotProduct((MCObject.MCList) squareResult, listb);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.mean((MCObject.MCList) meanResult);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // sxxy is cov(x², y); for the example it is 22/3 − 40/9 = 26/9.
        sxxy = meanResult.Number.getRealPart() - x2mean * ymean;

        // f is the determinant of the 2×2 system in a and b; the example gives (2/3)(26/9) −
        // (4/3)² = 4/27.
        f = (sxx * sxxxx - sxxx * sxxx);
        // A zero determinant, for instance with every x equal, leaves the system without a single
        // solution and gives a divide-by-zero error.
        if (f == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else {
            // Cramer's rule on the 2×2 system: the example gives a = (52/27 − 48/27)/(4/27) = 1
            // and b = 0.
            a = (sxx * sxxy - sxy * sxxx) / f;
            b = (sxy * sxxxx - sxxy * sxxx) / f;
            // c makes the curve pass through the mean point in x, x² and y; the example gives c =
            // 8/3 − 0 − 5/3 = 1, so y = x² + 1.
            c = ymean - b * xmean - x2mean * a;
        }

        // Sums the squared deviations from the mean and the squared residuals in one pass for R² =
        // 1 − SSres/SStot.
        sstotal = 0;
        ssres = 0;
        for (int i = 0; i < n; i++) {
            final double xval = ((MCObject) lista.getList().get(i)).Number.getRealPart();
            final double yval = ((MCObject) listb.getList().get(i)).Number.getRealPart();

            final double estimate;
            double diff;
            diff = yval - ymean;
            sstotal += diff * diff;
            estimate = a * xval * xval + b * xval + c;
            diff = yval - estimate;
            ssres += diff * diff;
        }

        // Constant y makes the total sum of squares zero, so R² cannot be formed and a
        // divide-by-zero error is returned.
        if (sstotal == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        r2 = 1.0 - ssres / sstotal;
        MCObject.MCList resid = new MCObject.MCList();

        // The residual list is rebuilt in input order with the same coefficients used for ssres,
        // so squaring and summing RESID gives ssres.
        for (int i = 0; i < lista.getList().size(); i++) {
            MCObject tempx = (MCObject) lista.getList().get(i);
            MCObject tempy = (MCObject) listb.getList().get(i);

            MCObject mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a * tempx.Number.getRealPart() + tempx.Number.getRealPart() * b + c));
            resid.getList().add(mean);
        }

        // The key is "R²" with a capital R, unlike the linear fits, which use "r²".
        dict.getDictionary().put("a", MCObject.fromReal(a));
        dict.getDictionary().put("b", MCObject.fromReal(b));
        dict.getDictionary().put("c", MCObject.fromReal(c));
        dict.getDictionary().put("R\u00b2", MCObject.fromReal(r2));
        dict.getDictionary().put("RESID", resid);

        dict.getOrder().add("a");
        dict.getOrder().add("b");
        dict.getOrder().add("c");
        dict.getOrder().add("R\u00b2");

        return dict;
    }

    /**
     * Applies weighted quadratic regression ax^2 + bx + c
     *
     * @param xList
     * @param yList
     * @param weightList
     * @return MCObject
     */
    public static MCObject weightedQuadraticRegression(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList weightList) {
        // Same as quadratic regression, but every mean is weighted by weightList.
        if (xList.getList().size() < 1 || yList.getList().size() < 1 || weightList.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        // x and y must match in length and the weight list must match x; together these make all
        // three lengths equal.
        if (yList.getList().size() != xList.getList().size() || weightList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xVal = (MCObject) xList.getList().get(i);
            MCObject yVal = (MCObject) yList.getList().get(i);
            MCObject freqVal = (MCObject) weightList.getList().get(i);

            if (xVal.isNumeric() && !xVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (yVal.isNumeric() && !yVal.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            // A negative weight is reported as a data-type error here, since it shares the check
            // with the type test.
            if ((freqVal.isNumeric() && !freqVal.isReal()) || freqVal.Number.getRealPart() < 0) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCObject.MCDictionary dict = new MCObject.MCDictionary();

        double f;
        double xmean, ymean, x2mean, sxx, sxy, sxxx, sxxxx, sxxy, a, b, c, r2;
        double sstotal, ssres;
        MCObject meanResult;
        MCObject squareResult;
        MCObject productList;
        // The total weight is summed only so that a failing sum returns its status early.
        MCObject totalFreq = ListStatistics.sum(weightList);
        if (totalFreq.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = totalFreq.Status;
            return dict;
        }

        meanResult = ListStatistics.weightedMean(xList, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        xmean = meanResult.Number.getRealPart();

        meanResult = ListStatistics.weightedMean(yList, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        ymean = meanResult.Number.getRealPart();

        // sxx = mean(x^2) - xmean^2
        squareResult = MathFunctions.squareList(xList);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) squareResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        // As in the unweighted fit, each moment is a weighted mean, so the centred sums below are
        // weighted variances and covariances.
        x2mean = meanResult.Number.getRealPart();
        sxx = x2mean - xmean * xmean;

        // sxy = mean(x * y) - xmean * ymean
        productList = MathFunctions.dotProduct(xList, yList);
        if (productList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = productList.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) productList, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxy = meanResult.Number.getRealPart() - xmean * ymean;

        // sxxx = mean(x^3) - xmean * mean(x^2)
        meanResult = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) meanResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxx = meanResult.Number.getRealPart() - xmean * x2mean;

        // sxxxx = mean(x^4) - mean(x^2)^2
        meanResult = MathFunctions.powerList(xList, new Complex(4.0, 0.0));
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) meanResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxxx = meanResult.Number.getRealPart() - x2mean * x2mean;

        // sxxy = mean(x^2 * y) - mean(x^2) * ymean
        squareResult = MathFunctions.squareList(xList);
        if (squareResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = squareResult.Status;
            return dict;
        }
        meanResult = MathFunctions.dotProduct((MCObject.MCList) squareResult, yList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        meanResult = ListStatistics.weightedMean((MCObject.MCList) meanResult, weightList);
        if (meanResult.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            dict.Status = meanResult.Status;
            return dict;
        }
        sxxy = meanResult.Number.getRealPart() - x2mean * ymean;

        // A zero weighted determinant gives a divide-by-zero error, just as in the unweighted
        // quadratic fit.
        f = (sxx * sxxxx - sxxx * sxxx);
        if (f == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        a = (sxx * sxxy - sxy * sxxx) / f;
        b = (sxy * sxxxx - sxxy * sxxx) / f;
        c = ymean - b * xmean - x2mean * a;

        sstotal = 0;
        ssres = 0;
        // SStot and SSres both weight each point, so a zero weight removes that point from R²
        // while it still gets a residual.
        for (int i = 0; i < xList.getList().size(); i++) {
            double freq = ((MCObject) weightList.getList().get(i)).Number.getRealPart();
            double xval = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            double yval = ((MCObject) yList.getList().get(i)).Number.getRealPart();

            double estimate;
            double diff;

            diff = yval - ymean;
            sstotal += diff * diff * freq;

            estimate = a * xval * xval + b * xval + c;
            diff = yval - estimate;
            ssres += diff * diff * freq;
        }

        if (sstotal == 0.0) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        r2 = 1.0 - ssres / sstotal;
        MCObject.MCList resid = new MCObject.MCList();

        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject tempx = (MCObject) xList.getList().get(i);
            MCObject tempy = (MCObject) yList.getList().get(i);

            MCObject mean = MCObject.wrapReal(tempy.Number.getRealPart() - (tempx.Number.getRealPart() * a * tempx.Number.getRealPart() + tempx.Number.getRealPart() * b + c));
            resid.getList().add(mean);
        }

        dict.getDictionary().put("a", MCObject.fromReal(a));
        dict.getDictionary().put("b", MCObject.fromReal(b));
        dict.getDictionary().put("c", MCObject.fromReal(c));
        dict.getDictionary().put("R\u00b2", MCObject.fromReal(r2));
        dict.getDictionary().put("RESID", resid);

        dict.getOrder().add("a");
        dict.getOrder().add("b");
        dict.getOrder().add("c");
        dict.getOrder().add("R\u00b2");

        return dict;
    }


    /**
     * Fits y = a·x³ + b·x² + c·x + d by building the 4×4 normal equations from raw power sums and
     * solving them by Cramer's rule.
     */
    public static MCObject fitCubic(MCList xList, MCList yList) {
        if (xList.getList().size() < 1 || yList.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // At least four points are needed for four coefficients; fewer, or unequal lengths, give a
        // dimension-mismatch error.
        if (xList.getList().size() < 4 || yList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int a = 0; a < xList.getList().size(); a++) {
            MCObject x = (MCObject) xList.getList().get(a);
            MCObject y = (MCObject) yList.getList().get(a);
            if ((x.isNumeric() && !x.isReal()) || (y.isNumeric() && !y.isReal())) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCDictionary result = new MCDictionary();
        // n is the point count and becomes the entry that multiplies d in the first equation.
        double n = xList.getList().size();
        MCObject yMeanObject = ListStatistics.mean(yList);
        if (yMeanObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMeanObject.Status;
            return result;
        }
        double yMean = yMeanObject.Number.getRealPart();
        MCObject sumXObject = ListStatistics.sum(xList);
        if (sumXObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sumXObject.Status;
            return result;
        }
        double sumX = sumXObject.Number.getRealPart();
        MCObject sumYObject = ListStatistics.sum(yList);
        if (sumYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sumYObject.Status;
            return result;
        }
        double sumY = sumYObject.Number.getRealPart();
        // Powers of x up to the sixth are summed because the normal equations of a cubic need Σx⁰
        // through Σx⁶.
        MCObject SumX2Object = MathFunctions.squareList(xList);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        SumX2Object = ListStatistics.sum((MCList) SumX2Object);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        double sumX2 = SumX2Object.Number.getRealPart();
        MCObject SumX3Object = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        SumX3Object = ListStatistics.sum((MCList) SumX3Object);
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        double sumX3 = SumX3Object.Number.getRealPart();
        MCObject SumX4Object = MathFunctions.powerList(xList, new Complex(4.0, 0.0));
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        SumX4Object = ListStatistics.sum((MCList) SumX4Object);
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        double sumX4 = SumX4Object.Number.getRealPart();
        MCObject SumX5Object = MathFunctions.powerList(xList, new Complex(5.0, 0.0));
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        SumX5Object = ListStatistics.sum((MCList) SumX5Object);
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        double sumX5 = SumX5Object.Number.getRealPart();
        MCObject SumX6Object = MathFunctions.powerList(xList, new Complex(6.0, 0.0));
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        SumX6Object = ListStatistics.sum((MCList) SumX6Object);
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        double sumX6 = SumX6Object.Number.getRealPart();
        // Σxy, Σx²y and Σx³y form the right-hand side; each is built as pairwise products then
        // summed.
        MCObject SumXYObject = MathFunctions.dotProduct(xList, yList);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        SumXYObject = ListStatistics.sum((MCList) SumXYObject);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        double sumXY = SumXYObject.Number.getRealPart();
        MCObject SumX2YObject = MathFunctions.squareList(xList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = MathFunctions.dotProduct((MCList) SumX2YObject, yList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = ListStatistics.sum((MCList) SumX2YObject);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        double sumX2y = SumX2YObject.Number.getRealPart();
        MCObject SumX3YObject = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = MathFunctions.dotProduct((MCList) SumX3YObject, yList);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = ListStatistics.sum((MCList) SumX3YObject);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        double sumX3y = SumX3YObject.Number.getRealPart();

        //Create the system of equations
        double[] resultColumn = {sumY, sumXY, sumX2y, sumX3y};
        // Row k is the normal equation obtained by multiplying the model by x^k and summing, with
        // columns in the order of the unknowns a, b, c, d; row 0 reads Σx³·a + Σx²·b + Σx·c + n·d
        // = Σy.
        double[][] data = {{sumX3, sumX2, sumX, n},
                           {sumX4, sumX3, sumX2, sumX},
                           {sumX5, sumX4, sumX3, sumX2},
                           {sumX6, sumX5, sumX4, sumX3}
        };
        // solution[k] receives the coefficient of column k, so its slots hold a, b, c, d in that
        // order.
        double[] solution = new double[4];
        // Rows are allocated one by one below before the entries are copied in from data.
        CUtility.RealMatrix systemArray = new CUtility.RealMatrix(4);
        for (int a = 0; a < 4; a++) {
            systemArray.data[a] = new double[4];
            for (int b = 0; b < 4; b++) {
                systemArray.data[a][b] = data[a][b];
            }
        }
        // The determinant is taken from a copy, which leaves systemArray as built for the four
        // cramerDeterminant calls that follow.
        CUtility.RealMatrix cloned = MatrixOperations.copyOfMatrix(systemArray);
        double systemDeterminant = MatrixOperations.realDeterminant(cloned);
        // A zero determinant, for example from fewer than four distinct x values, stops the fit
        // with a divide-by-zero error.
        if (systemDeterminant == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        for (int a = 0; a < 4; a++) {
            // Each call gets the matrix, the shared determinant, the right-hand side and the
            // column index, and its value is stored as that coefficient.
            double temp = MatrixOperations.cramerDeterminant(systemArray, systemDeterminant, resultColumn, a);
            solution[a] = temp;
        }
        double a = solution[0];
        double b = solution[1];
        double c = solution[2];
        double d = solution[3];
        double sumOfSquares = 0, total = 0;
        // Accumulates the residual sum of squares and the total sum of squares about the mean of y
        // for R².
        for (int i = 0; i < n; i++) {
            double x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            double y = ((MCObject) yList.getList().get(i)).Number.getRealPart();
            double yFit = a * x * x * x + b * x * x + x * c + d;
            double yError = y - yFit;
            sumOfSquares += yError * yError;
            total += (y - yMean) * (y - yMean);
        }
        // Constant y makes the total zero, so R² is refused with a divide-by-zero error.
        if (total == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        double rSq = 1 - sumOfSquares / total;
        MCList residualList = new MCList();
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject x = (MCObject) xList.getList().get(i);
            MCObject y = (MCObject) yList.getList().get(i);
            double curRes = y.Number.getRealPart() - (a * x.Number.getRealPart() * x.Number.getRealPart() * x.Number.getRealPart() + b * x.Number.getRealPart() * x.Number.getRealPart() + x.Number.getRealPart() * c + d);
            residualList.getList().add(MCObject.wrapReal(curRes));
        }
        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("R²", MCObject.fromReal(rSq));
        result.getDictionary().put("RESID", residualList);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("R²");
        return result;
    }

    /**
     * Weighted cubic fit: every power sum becomes a weighted sum and the point count is replaced
     * by the total weight.
     */
    public static MCObject fitWeightedCubic(MCList xList, MCList yList, MCList weightList) {
        if (xList.getList().size() < 1 || yList.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // Four points are required, and both y and weight lists must match x in length.
        if (xList.getList().size() < 4 || yList.getList().size() != xList.getList().size() || weightList.getList().size() != xList.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (int a = 0; a < xList.getList().size(); a++) {
            MCObject x = (MCObject) xList.getList().get(a);
            MCObject y = (MCObject) yList.getList().get(a);
            // weightList is indexed by the positions of xList; its size was compared above.
            MCObject weight = (MCObject) weightList.getList().get(a);
            // Negative weights are reported as a data-type error together with non-real values.
            if ((x.isNumeric() && !x.isReal()) || (y.isNumeric() && !y.isReal()) || (weight.isNumeric() && !weight.isReal()) || weight.Number.getRealPart() < 0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCDictionary result = new MCDictionary();
        double n;
        MCObject sumXObject = ListStatistics.sum(weightList);
        if (sumXObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sumXObject.Status;
            return result;
        }
        // n is the weight total, so it fills the n slot of the normal equations just as the count
        // does in fitCubic.
        n = sumXObject.Number.getRealPart();
        MCObject yMeanObject = ListStatistics.weightedMean(yList, weightList);
        if (yMeanObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMeanObject.Status;
            return result;
        }
        double yMean = yMeanObject.Number.getRealPart();
        // ListStatistics.dotProduct returns the scalar Σw·x here, which is read directly as a
        // number.
        MCObject dpObject = ListStatistics.dotProduct(xList, weightList);
        if (dpObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = dpObject.Status;
            return result;
        }
        double sumX = dpObject.Number.getRealPart();
        dpObject = ListStatistics.dotProduct(yList, weightList);
        if (dpObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = dpObject.Status;
            return result;
        }
        double sumY = dpObject.Number.getRealPart();
        MCObject SumX2Object = MathFunctions.squareList(xList);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        SumX2Object = ListStatistics.dotProduct((MCList) SumX2Object, weightList);
        if (SumX2Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2Object.Status;
            return result;
        }
        double sumX2 = SumX2Object.Number.getRealPart();
        MCObject SumX3Object = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        SumX3Object = ListStatistics.dotProduct((MCList) SumX3Object, weightList);
        if (SumX3Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3Object.Status;
            return result;
        }
        double sumX3 = SumX3Object.Number.getRealPart();
        MCObject SumX4Object = MathFunctions.powerList(xList, new Complex(4.0, 0.0));
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        SumX4Object = ListStatistics.dotProduct((MCList) SumX4Object, weightList);
        if (SumX4Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX4Object.Status;
            return result;
        }
        double sumX4 = SumX4Object.Number.getRealPart();
        MCObject SumX5Object = MathFunctions.powerList(xList, new Complex(5.0, 0.0));
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        SumX5Object = ListStatistics.dotProduct((MCList) SumX5Object, weightList);
        if (SumX5Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX5Object.Status;
            return result;
        }
        double sumX5 = SumX5Object.Number.getRealPart();
        MCObject SumX6Object = MathFunctions.powerList(xList, new Complex(6.0, 0.0));
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        SumX6Object = ListStatistics.dotProduct((MCList) SumX6Object, weightList);
        if (SumX6Object.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX6Object.Status;
            return result;
        }
        double sumX6 = SumX6Object.Number.getRealPart();
        // Pairwise products are built unweighted with MathFunctions, then weighted and summed by
        // ListStatistics, giving Σw·x·y.
        MCObject SumXYObject = MathFunctions.dotProduct(xList, yList);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        SumXYObject = ListStatistics.dotProduct((MCList) SumXYObject, weightList);
        if (SumXYObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumXYObject.Status;
            return result;
        }
        double sumXY = SumXYObject.Number.getRealPart();
        MCObject SumX2YObject = MathFunctions.squareList(xList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = MathFunctions.dotProduct((MCList) SumX2YObject, yList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        SumX2YObject = ListStatistics.dotProduct((MCList) SumX2YObject, weightList);
        if (SumX2YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX2YObject.Status;
            return result;
        }
        double sumX2y = SumX2YObject.Number.getRealPart();
        MCObject SumX3YObject = MathFunctions.powerList(xList, new Complex(3.0, 0.0));
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = MathFunctions.dotProduct((MCList) SumX3YObject, yList);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        SumX3YObject = ListStatistics.dotProduct((MCList) SumX3YObject, weightList);
        if (SumX3YObject.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = SumX3YObject.Status;
            return result;
        }
        double sumX3y = SumX3YObject.Number.getRealPart();

        //Create the system of equations
        double[] resultColumn = {sumY, sumXY, sumX2y, sumX3y};
        // Same layout as fitCubic with weighted sums, so setting every weight to 1 gives the same
        // system as the unweighted fit.
        double[][] data = {{sumX3, sumX2, sumX, n},
                           {sumX4, sumX3, sumX2, sumX},
                           {sumX5, sumX4, sumX3, sumX2},
                           {sumX6, sumX5, sumX4, sumX3}
        };
        double[] solution = new double[4];
        CUtility.RealMatrix systemArray = new CUtility.RealMatrix(4);
        for (int a = 0; a < 4; a++) {
            systemArray.data[a] = new double[4];
            for (int b = 0; b < 4; b++) {
                systemArray.data[a][b] = data[a][b];
            }
        }
        CUtility.RealMatrix cloned = MatrixOperations.copyOfMatrix(systemArray);
        double systemDeterminant = MatrixOperations.realDeterminant(cloned);
        if (systemDeterminant == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        for (int a = 0; a < 4; a++) {
            double temp = MatrixOperations.cramerDeterminant(systemArray, systemDeterminant, resultColumn, a);
            solution[a] = temp;
        }
        double a = solution[0];
        double b = solution[1];
        double c = solution[2];
        double d = solution[3];
        // Both sums of squares weight each term, so points with weight 0 do not affect R² while
        // still receiving residuals.
        double sumOfSquares = 0, total = 0;
        for (int i = 0; i < xList.getList().size(); i++) {
            double weight = ((MCObject) weightList.getList().get(i)).Number.getRealPart();
            double x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            double y = ((MCObject) yList.getList().get(i)).Number.getRealPart();
            double yFit = a * x * x * x + b * x * x + x * c + d;
            double yError = y - yFit;
            sumOfSquares += yError * yError * weight;
            total += (y - yMean) * (y - yMean) * weight;
        }
        if (total == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        double rSq = 1 - sumOfSquares / total;
        MCList residualList = new MCList();
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject x = (MCObject) xList.getList().get(i);
            MCObject y = (MCObject) yList.getList().get(i);
            double curRes = y.Number.getRealPart() - (a * x.Number.getRealPart() * x.Number.getRealPart() * x.Number.getRealPart() + b * x.Number.getRealPart() * x.Number.getRealPart() + x.Number.getRealPart() * c + d);
            residualList.getList().add(MCObject.wrapReal(curRes));
        }
        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("R²", MCObject.fromReal(rSq));
        result.getDictionary().put("RESID", residualList);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("R²");
        return result;
    }

    /**
     * Fits quartic to the given data. The result contains the coefficients "a", "b", "c", "d" and "e",
     * the coefficient of determination "R²" and the list "RESID" containing the differences between the original data and the
     * data calculated using the resulting coefficients.
     * @param xList a list of x-values where each numeric element has to be a real number
     * @param yList a list of y-values with the same size as the {@code xList} and where each numeric element has to be a real number
     * @return a dictionary containing the result of quartic regression
     */
    public static MCObject fitQuartic(MCObject.MCList xList, MCObject.MCList yList) {
        // correlationCoefficient ends up holding 1 − RSS/TSS, the coefficient of determination
        // reported as R².
        double correlationCoefficient;
        int i;
        if(xList.getList().size() < 1 || yList.getList().size() < 1)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        // Five coefficients need at least five points; fewer, or unequal lengths, give a
        // dimension-mismatch error.
        if(xList.getList().size() < 5 || yList.getList().size() != xList.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i), yElement = (MCObject) yList.getList().get(i);

            if((xElement.isNumeric() && !xElement.isReal()) || (yElement.isNumeric() && !yElement.isReal()))
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        MCObject.MCDictionary result = new MCObject.MCDictionary();
        // n is the point count and fills the entry that multiplies the constant e in the first
        // equation.
        double n = xList.getList().size();

        MCObject yMean = ListStatistics.mean(yList);
        if(yMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMean.Status;
            return result;
        }
        double yMeanDouble = yMean.Number.getRealPart();

        MCObject xSum = ListStatistics.sum(xList);
        if(xSum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xSum.Status;
            return result;
        }
        double xSumDouble = xSum.Number.getRealPart();

        MCObject ySum = ListStatistics.sum(yList);
        if(ySum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = ySum.Status;
            return result;
        }
        double ySumDouble = ySum.Number.getRealPart();

        MCObject x2List = MathFunctions.squareList(xList);
        if(x2List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2List.Status;
            return result;
        }
        MCObject temp = ListStatistics.sum((MCObject.MCList) x2List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x2SumDouble = temp.Number.getRealPart();

        MCObject x3List_ = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3List_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3List_.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x3List_);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x3SumDouble = temp.Number.getRealPart();

        // Powers up to the eighth are summed because the normal equations of a quartic need Σx⁰
        // through Σx⁸.
        MCObject x4List = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x4List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x4SumDouble = temp.Number.getRealPart();

        MCObject x5List = MathFunctions.powerList(xList, new Complex(5, 0));
        if(x5List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x5List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x5List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x5SumDouble = temp.Number.getRealPart();

        MCObject x6List = MathFunctions.powerList(xList, new Complex(6, 0));
        if(x6List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x6List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x6List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x6SumDouble = temp.Number.getRealPart();

        MCObject x7List = MathFunctions.powerList(xList, new Complex(7, 0));
        if(x7List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x7List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x7List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x7SumDouble = temp.Number.getRealPart();

        MCObject x8List = MathFunctions.powerList(xList, new Complex(8, 0));
        if(x8List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x8List.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) x8List);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x8SumDouble = temp.Number.getRealPart();

        // The right-hand side needs Σy through Σx⁴y, each built as pairwise products then summed.
        MCObject xyList = MathFunctions.dotProduct(xList, yList);
        if(xyList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xyList.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) xyList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double xySumDouble = temp.Number.getRealPart();

        MCObject x2Ylist = MathFunctions.squareList(xList);
        if(x2Ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2Ylist.Status;
            return result;
        }
        temp = MathFunctions.dotProduct((MCObject.MCList) x2Ylist, yList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) temp);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x2ySumDouble = temp.Number.getRealPart();

        MCObject x3YList = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3YList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3YList.Status;
            return result;
        }
        temp = MathFunctions.dotProduct((MCObject.MCList) x3YList, yList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) temp);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x3YSumDouble = temp.Number.getRealPart();

        MCObject x4YList = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4YList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4YList.Status;
            return result;
        }
        temp = MathFunctions.dotProduct((MCObject.MCList) x4YList, yList);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        temp = ListStatistics.sum((MCObject.MCList) temp);
        if(temp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp.Status;
            return result;
        }
        double x4YSumDouble = temp.Number.getRealPart();

        // b here is the right-hand side vector, which is why the x³ coefficient is named b_
        // further down.
        double[] b = {ySumDouble, xySumDouble, x2ySumDouble, x3YSumDouble, x4YSumDouble};
        // Row k multiplies the model by x^k and sums, with columns for a (x⁴), b_ (x³), c (x²), d
        // (x) and e (constant); row 0 reads Σx⁴·a + Σx³·b_ + Σx²·c + Σx·d + n·e = Σy.
        final double[][] sums = {{x4SumDouble, x3SumDouble, x2SumDouble, xSumDouble, n},
                            {x5SumDouble, x4SumDouble, x3SumDouble, x2SumDouble, xSumDouble},
                            {x6SumDouble, x5SumDouble, x4SumDouble, x3SumDouble, x2SumDouble},
                            {x7SumDouble, x6SumDouble, x5SumDouble, x4SumDouble, x3SumDouble},
                            {x8SumDouble, x7SumDouble, x6SumDouble, x5SumDouble, x4SumDouble}};
        double[] coefficients = new double[5];

        CUtility.RealMatrix matrix = new CUtility.RealMatrix(5);
        for(i = 0; i < 5; i++) {
            matrix.data[i] = new double[5];
            for(int j = 0; j < 5; j++)
                matrix.data[i][j] = sums[i][j];
        }

        // The determinant is taken from a copy, so matrix stays as built for the five Cramer
        // calls.
        double D = MatrixOperations.realDeterminant(MatrixOperations.copyOfMatrix(matrix));
        // A zero determinant, for example from fewer than five distinct x values, gives a
        // divide-by-zero error.
        if(D == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        for(i = 0; i < 5; i++) {
            coefficients[i] = MatrixOperations.cramerDeterminant(matrix, D, b, i);
        }

        double a = coefficients[0], b_ = coefficients[1], c = coefficients[2], d = coefficients[3], e = coefficients[4];

        double TSS = 0, RSS = 0;
        double x, y;
        // RSS and TSS are gathered in one pass; R² is 1 − RSS/TSS.
        for(i = 0; i < n; i++) {
            x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            y = ((MCObject) yList.getList().get(i)).Number.getRealPart();

            double yReg = (a * x * x * x * x) + (b_ * x * x * x) + (c * x * x) + (d * x) + e;

            RSS += (y - yReg) * (y - yReg);
            TSS += (y - yMeanDouble) * (y - yMeanDouble);
        }

        // All y equal makes TSS zero, so R² is refused with a divide-by-zero error.
        if(TSS == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        correlationCoefficient = 1 - (RSS / TSS);

        MCObject.MCList resid = new MCObject.MCList();
        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i);
            double yRes = ((MCObject) yList.getList().get(i)).Number.getRealPart() - ((a
                            * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart()) + (b_ * xElement.Number.getRealPart()
                            * xElement.Number.getRealPart() * xElement.Number.getRealPart()) + (c * xElement.Number.getRealPart() * xElement.Number.getRealPart())
                            + (d * xElement.Number.getRealPart()) + e);
            resid.getList().add(MCObject.wrapReal(yRes));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b_));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("e", MCObject.fromReal(e));
        result.getDictionary().put("R²", MCObject.fromReal(correlationCoefficient));
        result.getDictionary().put("RESID", resid);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("e");
        result.getOrder().add("R²");
        return result;
    }

    /**
     * Performs quartic regression on a weighted list of points.
     * @param xList a list of x-values
     * @param yList a list of y-values with the same size as the {@code xList}
     * @param wList a list of non-negative weights corresponding to points (x, y)
     * @return a dictionary containing the results of quartic regression
     */
    public static MCObject fitWeightedQuartic(MCObject.MCList xList, MCObject.MCList yList, MCObject.MCList wList) {
        // Weighted quartic fit: same 5×5 system as fitQuartic with weighted power sums and the
        // total weight in place of n.
        int i;
        if(xList.getList().size() < 1 || yList.getList().size() < 1 || wList.getList().size() < 1)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        // This check turns away five points or fewer, so at least six points are needed here, one
        // more than the unweighted quartic.
        if(xList.getList().size() <= 5 || yList.getList().size() != xList.getList().size() || wList.getList().size() != xList.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i), yElement = (MCObject) yList.getList().get(i), wElement = (MCObject) wList.getList().get(i);

            // Negative weights are reported as a data-type error together with non-real values.
            if((xElement.isNumeric() && !xElement.isReal()) || (yElement.isNumeric()
                    && !yElement.isReal()) || (wElement.isNumeric() && !wElement.isReal())
                    || wElement.Number.getRealPart() < 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        MCObject.MCDictionary result = new MCObject.MCDictionary();
        MCObject weight = ListStatistics.sum(wList);
        if(weight.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = weight.Status;
            return result;
        }
        // The weight total fills the constant-term slot of the first equation.
        double weightDouble = weight.Number.getRealPart();

        MCObject yMean = ListStatistics.weightedMean(yList, wList);
        if(yMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yMean.Status;
            return result;
        }
        double yMeanDouble = yMean.Number.getRealPart();

        MCObject xWSum = ListStatistics.dotProduct(xList, wList);
        if(xWSum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xWSum.Status;
            return result;
        }
        double xWSumDouble = xWSum.Number.getRealPart();

        MCObject yWSum = ListStatistics.dotProduct(yList, wList);
        if(yWSum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = yWSum.Status;
            return result;
        }
        double yWSumDouble = yWSum.Number.getRealPart();

        MCObject x2List = MathFunctions.squareList(xList);
        if(x2List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2List.Status;
            return result;
        }
        MCObject temp_ = ListStatistics.dotProduct((MCObject.MCList) x2List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x2wSumDouble = temp_.Number.getRealPart();

        MCObject x3List = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x3List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x3wSumDouble = temp_.Number.getRealPart();

        MCObject x4List = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x4List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x4wSumDouble = temp_.Number.getRealPart();

        MCObject x5List = MathFunctions.powerList(xList, new Complex(5, 0));
        if(x5List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x5List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x5List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x5wSumDouble = temp_.Number.getRealPart();

        MCObject x6List = MathFunctions.powerList(xList, new Complex(6, 0));
        if(x6List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x6List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x6List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x6wSumDouble = temp_.Number.getRealPart();

        MCObject x7List = MathFunctions.powerList(xList, new Complex(7, 0));
        if(x7List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x7List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x7List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x7wSumDouble = temp_.Number.getRealPart();

        MCObject x8List = MathFunctions.powerList(xList, new Complex(8, 0));
        if(x8List.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x8List.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) x8List, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double x8wSumDouble = temp_.Number.getRealPart();

        // Pairwise products are formed first and then weighted and summed, giving Σw·x·y; the
        // higher right-hand sums follow the same pattern.
        MCObject xyList = MathFunctions.dotProduct(xList, yList);
        if(xyList.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = xyList.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) xyList, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wxySumDouble = temp_.Number.getRealPart();

        MCObject x2ylist = MathFunctions.squareList(xList);
        if(x2ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x2ylist.Status;
            return result;
        }
        temp_ = MathFunctions.dotProduct((MCObject.MCList) x2ylist, yList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) temp_, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wx2ySumDouble = temp_.Number.getRealPart();

        MCObject x3ylist = MathFunctions.powerList(xList, new Complex(3, 0));
        if(x3ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x3ylist.Status;
            return result;
        }
        temp_ = MathFunctions.dotProduct((MCObject.MCList) x3ylist, yList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) temp_, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wx3ySumDouble = temp_.Number.getRealPart();

        MCObject x4ylist = MathFunctions.powerList(xList, new Complex(4, 0));
        if(x4ylist.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = x4ylist.Status;
            return result;
        }
        temp_ = MathFunctions.dotProduct((MCObject.MCList) x4ylist, yList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        temp_ = ListStatistics.dotProduct((MCObject.MCList) temp_, wList);
        if(temp_.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = temp_.Status;
            return result;
        }
        double wx4ySumDouble = temp_.Number.getRealPart();

        double[] b = {yWSumDouble, wxySumDouble, wx2ySumDouble, wx3ySumDouble, wx4ySumDouble};
        // With every weight equal to 1 this matrix and the right-hand side match those of
        // fitQuartic.
        final double[][] sums = {{x4wSumDouble, x3wSumDouble, x2wSumDouble, xWSumDouble, weightDouble},
                            {x5wSumDouble, x4wSumDouble, x3wSumDouble, x2wSumDouble, xWSumDouble},
                            {x6wSumDouble, x5wSumDouble, x4wSumDouble, x3wSumDouble, x2wSumDouble},
                            {x7wSumDouble, x6wSumDouble, x5wSumDouble, x4wSumDouble, x3wSumDouble},
                            {x8wSumDouble, x7wSumDouble, x6wSumDouble, x5wSumDouble, x4wSumDouble}};
        double[] coefficients = new double[5];

        CUtility.RealMatrix matrix = new CUtility.RealMatrix(5);
        for(i = 0; i < 5; i++) {
            matrix.data[i] = new double[5];
            for(int j = 0; j < 5; j++)
                matrix.data[i][j] = sums[i][j];
        }
        // The copy keeps matrix intact for the Cramer calls that follow.
        double D = MatrixOperations.realDeterminant(MatrixOperations.copyOfMatrix(matrix));
        if(D == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        for(i = 0; i < 5; i++) {
            coefficients[i] = MatrixOperations.cramerDeterminant(matrix, D, b, i);
        }

        double a = coefficients[0], b_ = coefficients[1], c = coefficients[2], d = coefficients[3], e = coefficients[4];

        // Weighted Sum of Squares residual
        double RSS = 0;
        // Total weighted sum of squares
        double TSS = 0;
        double x, y;
        // Both RSS and TSS weight each squared term; points with weight 0 drop out of R² but still
        // get a residual.
        for(i = 0; i < xList.getList().size(); i++) {
            double w = ((MCObject) wList.getList().get(i)).Number.getRealPart();
            x = ((MCObject) xList.getList().get(i)).Number.getRealPart();
            y = ((MCObject) yList.getList().get(i)).Number.getRealPart();

            double yReg = (a * x * x * x * x) + (b_ * x * x * x) + (c * x * x) + (d * x) + e;

            RSS += (y - yReg) * (y - yReg) * w;
            TSS += (y - yMeanDouble) * (y - yMeanDouble) * w;
        }

        if(TSS == 0) return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        double correlationCoefficient = 1 - (RSS / TSS);

        MCObject.MCList resid = new MCObject.MCList();
        for(i = 0; i < xList.getList().size(); i++) {
            MCObject xElement = (MCObject) xList.getList().get(i);
            double yR = ((MCObject) yList.getList().get(i)).Number.getRealPart() - ((a * xElement.Number.getRealPart()
                    * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart())
                    + (b_ * xElement.Number.getRealPart() * xElement.Number.getRealPart() * xElement.Number.getRealPart())
                    + (c * xElement.Number.getRealPart() * xElement.Number.getRealPart()) + (d * xElement.Number.getRealPart())
                    + e);
            resid.getList().add(MCObject.wrapReal(yR));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b_));
        result.getDictionary().put("c", MCObject.fromReal(c));
        result.getDictionary().put("d", MCObject.fromReal(d));
        result.getDictionary().put("e", MCObject.fromReal(e));
        result.getDictionary().put("R²", MCObject.fromReal(correlationCoefficient));
        result.getDictionary().put("RESID", resid);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("d");
        result.getOrder().add("e");
        result.getOrder().add("R²");
        return result;
    }


    /// - Same fit as linearRegression, with the "a" and "b" coefficients exchanged
    public static MCObject swappedRegression(MCObject.MCList xs, MCObject.MCList ys) {
        // Runs linearRegression and copies its values into a new dictionary with the keys
        // exchanged, so "a" holds the intercept and "b" the slope of y = a + b·x.
        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final MCObject fit = linearRegression(xs, ys);
        // Any failure of the linear fit returns a fresh dictionary carrying only that status.
        if (fit.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = fit.Status; return dict; }

        final MCObject.MCDictionary fitDict = (MCObject.MCDictionary) fit;
        // The stored objects are reused from the linear result, not copied; only the keys they sit
        // under change.
        dict.getMap().put("b", fitDict.getMap().get("a"));
        dict.getMap().put("a", fitDict.getMap().get("b"));
        dict.getMap().put("r", fitDict.getMap().get("r"));
        dict.getMap().put("r²", fitDict.getMap().get("r²"));
        dict.getMap().put("RESID", fitDict.getMap().get("RESID"));
        // The listed order is a, b, r², r, the same as the linear fit, with RESID left off the
        // list.
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /// - Same fit as weightedLinearRegression, with the "a" and "b" coefficients exchanged
    public static MCObject weightedSwappedRegression(MCObject.MCList xs, MCObject.MCList ys, MCObject.MCList fs) {
        // Weighted counterpart of swappedRegression: the weighted linear fit supplies the values
        // and only the a/b keys are exchanged.
        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final MCObject fit = weightedLinearRegression(xs, ys, fs);
        if (fit.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = fit.Status; return dict; }

        final MCObject.MCDictionary fitDict = (MCObject.MCDictionary) fit;
        dict.getMap().put("b", fitDict.getMap().get("a"));
        dict.getMap().put("a", fitDict.getMap().get("b"));
        dict.getMap().put("r", fitDict.getMap().get("r"));
        dict.getMap().put("r²", fitDict.getMap().get("r²"));
        dict.getMap().put("RESID", fitDict.getMap().get("RESID"));
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /**
     * Fits y = a + b·ln x as a straight line in ln x, reporting a, b, r, r² and residuals.
     */
    public static MCObject logRegression(MCObject.MCList xs, MCObject.MCList ys) {

        	if( (xs.getList().size() < 1) || (ys.getList().size() < 1) ) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM); }
            if (ys.getList().size() != xs.getList().size()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH); }

            /// - Type checking
            for (int i = 0; i < xs.getList().size(); i++) {
                final MCObject x = (MCObject)xs.getList().get(i);
                final MCObject y = (MCObject)ys.getList().get(i);

                // Non-real numeric values are data-type errors; a real x at or below zero is a
                // domain error because ln x is undefined there.
                if (x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE); }
                else if (x.isReal() && x.Number.doubleValue() <= 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN); }
            }

            final MCObject.MCDictionary dict = new MCObject.MCDictionary();

            // ln x is recomputed from xs for each later use, so each derived list starts from its
            // own fresh logarithm list.
            final MCObject lnX = MathFunctions.logList(xs);
            if (lnX.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX.Status; return dict; }

            final MCObject lnXMean = ListStatistics.mean((MCObject.MCList) lnX);
            if (lnXMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMean.Status; return dict; }
            final double lnXAvg = lnXMean.Number.doubleValue();

            final MCObject yMean = ListStatistics.mean(ys);
            if (yMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = yMean.Status; return dict; }
            final double yAvg = yMean.Number.doubleValue();

            final MCObject lnXForSquare = MathFunctions.logList(xs);
            if (lnXForSquare.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForSquare.Status; return dict; }

            final MCObject lnX2 = MathFunctions.squareList((MCObject.MCList) lnXForSquare);
            if (lnX2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2.Status; return dict; }

            final MCObject lnX2Mean = ListStatistics.mean((MCObject.MCList) lnX2);
            if (lnX2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2Mean.Status; return dict; }

            // var_lnX is the population variance of ln x, the denominator of the slope.
            final double var_lnX = lnX2Mean.Number.doubleValue() - lnXAvg * lnXAvg;

            final MCObject y2 = MathFunctions.squareList(ys);
            if (y2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2.Status; return dict; }

            final MCObject y2Mean = ListStatistics.mean((MCObject.MCList) y2);
            if (y2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2Mean.Status; return dict; }

            final double var_y = y2Mean.Number.doubleValue() - yAvg * yAvg;

            final MCObject lnXForProduct = MathFunctions.logList(xs);
            if (lnXForProduct.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForProduct.Status; return dict; }

            final MCObject lnXMulY = MathFunctions.dotProduct((MCObject.MCList) lnXForProduct, ys);
            if (lnXMulY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulY.Status; return dict; }

            final MCObject lnXMulYMean = ListStatistics.mean((MCObject.MCList) lnXMulY);
            if (lnXMulYMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulYMean.Status; return dict; }

            // cov_XY is the population covariance of ln x and y; for x = {1, e, e²} and y =
            // {1,3,5}, ln x = {0,1,2} gives cov 4/3 and var 2/3.
            final double cov_XY = lnXMulYMean.Number.doubleValue() - lnXAvg * yAvg;

            // Constant x, or constant y, makes a deviation zero and gives a divide-by-zero error.
            if (var_lnX == 0 || Math.sqrt(var_lnX) * Math.sqrt(var_y) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

            // b is cov/var and a = ȳ − b·mean(ln x); the example gives b = 2 and a = 3 − 2 = 1.
            final double b_FACTOR = cov_XY/var_lnX;
            final double a_FACTOR = yAvg - lnXAvg * b_FACTOR;


            /// - Correlation coefficient
            final double r_FACTOR = cov_XY / (Math.sqrt(var_lnX) * Math.sqrt(var_y));
            final double r2_FACTOR = r_FACTOR * r_FACTOR;

            /// - Residuals
            final MCObject.MCList residuals = new MCObject.MCList();

            // Residuals use ln of each x directly; the domain check above has already made every
            // real x positive.
            for (int i = 0; i < xs.getList().size(); i++) {
                final MCObject x = (MCObject)xs.getList().get(i);
                final double residual = ((MCObject)ys.getList().get(i)).Number.doubleValue() - (a_FACTOR + b_FACTOR * Math.log(x.Number.doubleValue()) );
                residuals.getList().add(MCObject.wrapReal(residual));
            }

            dict.getMap().put("a", MCObject.fromReal(a_FACTOR));
            dict.getMap().put("b", MCObject.fromReal(b_FACTOR));
            dict.getMap().put("r", MCObject.fromReal(r_FACTOR));
            dict.getMap().put("r²", MCObject.fromReal(r2_FACTOR));
            dict.getMap().put("RESID", residuals);
            dict.getKeys().add("a");
            dict.getKeys().add("b");
            dict.getKeys().add("r²");
            dict.getKeys().add("r");

            return dict;
    }

    /**
     * Weighted form of logRegression: each mean of ln x, y, (ln x)², y² and y·ln x is weighted by
     * fs.
     */
    public static MCObject weightedLogRegression(MCObject.MCList xs, MCObject.MCList ys, MCObject.MCList fs) {
		if( (xs.getList().size() < 1) || (ys.getList().size() < 1) || (fs.getList().size() < 1) ) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM); }
        if (ys.getList().size() != xs.getList().size() || fs.getList().size() != xs.getList().size() || fs.getList().size() != ys.getList().size()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH); }

        /// - Type checking
        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);
            final MCObject y = (MCObject)ys.getList().get(i);
            final MCObject f = (MCObject)fs.getList().get(i);

            // Negative weights share the data-type error with non-real values, while a
            // non-positive real x is a domain error.
            if (x.isNumeric() && !x.isReal() || y.isNumeric() && !y.isReal() || f.isNumeric() && !f.isReal() || f.Number.doubleValue() < 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE); }
            else if (x.isReal() && x.Number.doubleValue() <= 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN); }
        }

        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        // The weight total is taken only so that a failing sum returns its status before the
        // logarithms are formed.
        final MCObject sum = ListStatistics.sum(fs);
        if (sum.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = sum.Status; return dict; }

        final MCObject lnX = MathFunctions.logList(xs);
        if (lnX.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX.Status; return dict; }

        final MCObject lnXWeightedMean = ListStatistics.weightedMean((MCObject.MCList) lnX, fs);
        if (lnXWeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXWeightedMean.Status; return dict; }
        final double lnXAvg = lnXWeightedMean.Number.doubleValue();

        final MCObject yWeightedMean = ListStatistics.weightedMean(ys, fs);
        if (yWeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = yWeightedMean.Status; return dict; }
        final double yAvg = yWeightedMean.Number.doubleValue();

        final MCObject lnXForSquare = MathFunctions.logList(xs);
        if (lnXForSquare.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForSquare.Status; return dict; }

        final MCObject lnX2 = MathFunctions.squareList((MCObject.MCList) lnXForSquare);
        if (lnX2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2.Status; return dict; }

        final MCObject lnX2WeightedMean = ListStatistics.weightedMean((MCObject.MCList) lnX2, fs);
        if (lnX2WeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnX2WeightedMean.Status; return dict; }
        // This is the weighted population variance of ln x, the denominator of the weighted slope.
        final double var_lnX = lnX2WeightedMean.Number.doubleValue() - lnXAvg * lnXAvg;

        final MCObject y2 = MathFunctions.squareList(ys);
        if (y2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2.Status; return dict; }

        final MCObject y2MulMean = ListStatistics.weightedMean((MCObject.MCList) y2, fs);
        if (y2MulMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = y2MulMean.Status; return dict; }
        final double var_y = y2MulMean.Number.doubleValue() - yAvg * yAvg;

        final MCObject lnXForProduct = MathFunctions.logList(xs);
        if (lnXForProduct.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXForProduct.Status; return dict; }

        final MCObject lnXMulY = MathFunctions.dotProduct((MCObject.MCList) lnXForProduct, ys);
        if (lnXMulY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulY.Status; return dict; }

        final MCObject lnXMulYWeightedMean = ListStatistics.weightedMean((MCObject.MCList) lnXMulY, fs);
        if (lnXMulYWeightedMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnXMulYWeightedMean.Status; return dict; }
        final double cov_XY = (lnXMulYWeightedMean.Number.doubleValue() - lnXAvg * yAvg);

        // Zero weighted variance in ln x or in y gives a divide-by-zero error.
        if (var_lnX == 0 || Math.sqrt(var_lnX) * Math.sqrt(var_y) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

        final double b_FACTOR = cov_XY/var_lnX;
        final double a_FACTOR = yAvg - lnXAvg * b_FACTOR;

        /// - Correlation Coefficent
        final double r_FACTOR = cov_XY / (Math.sqrt(var_lnX) * Math.sqrt(var_y));
        final double r2_FACTOR = r_FACTOR * r_FACTOR;

        /// - Residuals
        final MCObject.MCList residuals = new MCObject.MCList();

        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);

            final double residual = ((MCObject)ys.getList().get(i)).Number.doubleValue() - (a_FACTOR + b_FACTOR * Math.log(x.Number.doubleValue()));
            residuals.getList().add(MCObject.wrapReal(residual));
        }

        dict.getMap().put("a", MCObject.fromReal(a_FACTOR));
        dict.getMap().put("b", MCObject.fromReal(b_FACTOR));
        dict.getMap().put("r", MCObject.fromReal(r_FACTOR));
        dict.getMap().put("r²", MCObject.fromReal(r2_FACTOR));
        dict.getMap().put("RESID", residuals);
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }

    /**
     * Fits y = a·b^x by a straight-line fit of ln y against x, then turns the slope and intercept
     * back into b and a.
     */
    public static MCObject exponentialRegression(MCObject.MCList xs, MCObject.MCList ys) {

        if( (xs.getList().size() < 1) || (ys.getList().size() < 1) ) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM); }
        if (ys.getList().size() != xs.getList().size()) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH); }

        // Type checking
        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);
            final MCObject y = (MCObject)ys.getList().get(i);

            // Only the type of each element is checked here; the sign of y is left to the
            // logarithm call, whose status is checked below.
            if ((x.isNumeric() && !x.isReal()) || (y.isNumeric() && !y.isReal())) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE); }
        }

        final MCObject.MCDictionary dict = new MCObject.MCDictionary();

        final MCObject xAvgWrapper = ListStatistics.mean(xs);
        if (xAvgWrapper.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = xAvgWrapper.Status; return dict; }
        final double xAvg = xAvgWrapper.Number.doubleValue();

        // ln y is recomputed for each use, so each derived list starts from its own logarithm
        // list.
        final MCObject ln = MathFunctions.logList(ys);
        if (ln.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = ln.Status; return dict; }

        final MCObject lnMean = ListStatistics.mean((MCObject.MCList) ln);
        if (lnMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnMean.Status; return dict; }
        final double lnAvg = lnMean.Number.doubleValue();

        final MCObject x2 = MathFunctions.squareList(xs);
        if (x2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = x2.Status; return dict; }

        final MCObject x2Mean = ListStatistics.mean((MCObject.MCList) x2);
        if (x2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = x2Mean.Status; return dict; }

        // var_x is the population variance of x, the denominator of the slope of ln y on x.
        final double var_x = x2Mean.Number.doubleValue() - xAvg * xAvg;

        final MCObject lnForSquare = MathFunctions.logList(ys);
        if (lnForSquare.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnForSquare.Status; return dict; }

        final MCObject ln2 = MathFunctions.squareList((MCObject.MCList) lnForSquare);
        if (ln2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = ln2.Status; return dict; }

        final MCObject ln2Mean = ListStatistics.mean((MCObject.MCList) ln2);
        if (ln2Mean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = ln2Mean.Status; return dict; }

        final double var_lnY = ln2Mean.Number.doubleValue() - lnAvg * lnAvg;

        final MCObject lnForProduct = MathFunctions.logList(ys);
        if (lnForProduct.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = lnForProduct.Status; return dict; }

        final MCObject xMulLn = MathFunctions.dotProduct(xs, (MCObject.MCList) lnForProduct);
        if (xMulLn.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = xMulLn.Status; return dict; }

        final MCObject xLnMean = ListStatistics.mean((MCObject.MCList) xMulLn);
        if (xLnMean.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = xLnMean.Status; return dict; }

        // For x = {0,1,2} and y = {2,4,8}, ln y = ln2·{1,2,3}, so the covariance is (2/3)·ln2 and
        // the variance 2/3.
        final double cov_xlnY = xLnMean.Number.doubleValue() - xAvg * lnAvg;

        // Constant x, or constant ln y, gives a divide-by-zero error before the slope is formed.
        if (var_x == 0 || Math.sqrt(var_x) * Math.sqrt(var_lnY) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

        // b is e raised to the slope; in the example the slope is ln 2, so b = 2.
        final double b_FACTOR = Math.exp(cov_xlnY / var_x);

        // ln(b) gives the slope back for the intercept, and its error code is passed on if the
        // logarithm fails.
        final Result.RealResult temp = MathFunctions.ln(b_FACTOR);
        if (temp.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) { dict.Status = temp.getErrorCode(); return dict; }

        // a = e^(mean ln y − x̄·ln b); the example gives e^(2·ln2 − ln2) = 2, so y = 2·2^x.
        final double a_FACTOR = Math.exp(lnAvg - xAvg * temp.getValue());

        //  Correlation coefficient
        if (Math.sqrt(var_x) * Math.sqrt(var_lnY) == 0) { return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0); }
        final double r_FACTOR = cov_xlnY / (Math.sqrt(var_x) * Math.sqrt(var_lnY));
        final double r2_FACTOR = r_FACTOR * r_FACTOR;

        final MCObject.MCList residuals = new MCObject.MCList();

        // Residuals
        for (int i = 0; i < xs.getList().size(); i++) {
            final MCObject x = (MCObject)xs.getList().get(i);

            // Residuals are measured in the original y scale, y − a·b^x, not in the log scale used
            // for the fit.
            final double residual = ((MCObject)ys.getList().get(i)).Number.doubleValue() - (Math.pow(b_FACTOR, x.Number.doubleValue()) * a_FACTOR);
            residuals.getList().add(MCObject.wrapReal(residual));
        }

        dict.getMap().put("a", MCObject.fromReal(a_FACTOR));
        dict.getMap().put("b", MCObject.fromReal(b_FACTOR));
        dict.getMap().put("r", MCObject.fromReal(r_FACTOR));
        dict.getMap().put("r²", MCObject.fromReal(r2_FACTOR));
        dict.getMap().put("RESID", residuals);
        dict.getKeys().add("a");dict.getKeys().add("b");dict.getKeys().add("r²");dict.getKeys().add("r");

        return dict;
    }


    // ExponentialRegression - XList, YList, Weights
    public static MCObject weightedExponentialRegression(MCObject.MCList xValues, MCObject.MCList yValues, MCObject.MCList weights) {
        // Weighted form of exponentialRegression: the means of x, ln y, x², (ln y)² and x·ln y are
        // weighted.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1)
                || (weights.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (yValues.getList().size() != xValues.getList().size() || weights.getList().size() != xValues.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Validate list elements
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            MCObject weight = (MCObject) weights.getList().get(i);

            // Negative weights and non-real values both give a data-type error.
            if (xValue.isNumeric() && !xValue.isReal() ||
                    yValue.isNumeric() && !yValue.isReal() ||
                    weight.isNumeric() && !weight.isReal() ||
                    weight.Number.doubleValue() < 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Compute weighted statistics
        MCObject.MCDictionary result = new MCObject.MCDictionary();
        // The weight total is computed only to pass on a failing status early.
        MCObject sw = ListStatistics.sum(weights);

        if (sw.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sw.Status;
            return result;
        }

        MCObject meanX = ListStatistics.weightedMean(xValues, weights);

        if (meanX.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanX.Status;
            return result;
        }
        double xBar = meanX.Number.doubleValue();

        MCObject log = MathFunctions.logList(yValues);

        if (log.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log.Status;
            return result;
        }

        MCObject meanLog = ListStatistics.weightedMean((MCObject.MCList) log, weights);

        if (meanLog.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog.Status;
            return result;
        }
        double yBar = meanLog.Number.doubleValue();

        MCObject sqList0 = MathFunctions.squareList(xValues);

        if (sqList0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList0.Status;
            return result;
        }

        MCObject meanSq0 = ListStatistics.weightedMean((MCObject.MCList) sqList0, weights);

        if (meanSq0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq0.Status;
            return result;
        }
        double VBar0 = meanSq0.Number.doubleValue();

        // vx is the weighted population variance of x.
        double vx = VBar0 - xBar * xBar;

        MCObject log0 = MathFunctions.logList(yValues);

        if (log0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log0.Status;
            return result;
        }

        MCObject sqList1 = MathFunctions.squareList((MCObject.MCList) log0);

        if (sqList1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList1.Status;
            return result;
        }

        MCObject meanSq1 = ListStatistics.weightedMean((MCObject.MCList) sqList1, weights);

        if (meanSq1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq1.Status;
            return result;
        }
        double VBar1 = meanSq1.Number.doubleValue();

        // vy is the weighted variance of ln y, used only for r.
        double vy = VBar1 - yBar * yBar;

        MCObject log1 = MathFunctions.logList(yValues);

        if (log1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log1.Status;
            return result;
        }

        MCObject dp = MathFunctions.dotProduct(xValues, (MCObject.MCList) log1);

        if (dp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = dp.Status;
            return result;
        }

        MCObject meanDp = ListStatistics.weightedMean((MCObject.MCList) dp, weights);

        if (meanDp.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanDp.Status;
            return result;
        }
        double XYBar = meanDp.Number.doubleValue();

        // cxy is the weighted covariance of x and ln y.
        double cxy = XYBar - xBar * yBar;

        if (vx == 0 || Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        // As in the unweighted fit, b = e^(cxy/vx) and its logarithm recovers the slope for the
        // intercept.
        double b = Math.exp(cxy / vx);

        Result.RealResult ln = MathFunctions.ln(b);

        if (ln.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = ln.getErrorCode();
            return result;
        }

        double a = Math.exp(yBar - xBar * ln.getValue());

        if (Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double r = cxy / (Math.sqrt(vx) * Math.sqrt(vy));
        double rsq = r * r;

        // Get Residuals
        MCObject.MCList res = new MCObject.MCList();
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            // Residuals are in the original y scale and are not weighted.
            double residual = yValue.Number.doubleValue() - Math.pow(b, xValue.Number.doubleValue()) * a;
            res.getList().add(MCObject.wrapReal(residual));
        }

        // Summarize results
        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("r", MCObject.fromReal(r));
        result.getDictionary().put("r\u00b2", MCObject.fromReal(rsq));
        result.getDictionary().put("RESID", res);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("r\u00b2");
        result.getOrder().add("r");
        return result;
    }

    // PowerRegression - XList, YList
    public static MCObject powerRegression(MCObject.MCList xValues, MCObject.MCList yValues) {
        // Fits y = a·x^b by a straight-line fit of ln y against ln x; b is the slope and a is e to
        // the intercept.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (yValues.getList().size() != xValues.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Validate list elements
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);

            if ((xValue.isNumeric() && !xValue.isReal()) ||
                    (yValue.isNumeric() && !yValue.isReal()))
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Compute statistics values
        MCObject.MCDictionary result = new MCObject.MCDictionary();

        // Logarithms of x are taken first; any status the logarithm call reports for unsuitable
        // values is returned before the means.
        MCObject log = MathFunctions.logList(xValues);

        if (log.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log.Status;
            return result;
        }

        MCObject meanLog = ListStatistics.mean((MCObject.MCList) log);

        if (meanLog.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog.Status;
            return result;
        }
        double xBar = meanLog.Number.doubleValue();

        MCObject log0 = MathFunctions.logList(yValues);

        if (log0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log0.Status;
            return result;
        }

        MCObject meanLog0 = ListStatistics.mean((MCObject.MCList) log0);

        if (meanLog0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog0.Status;
            return result;
        }
        double yBar = meanLog0.Number.doubleValue();

        MCObject log1 = MathFunctions.logList(xValues);

        if (log1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log1.Status;
            return result;
        }

        MCObject sqList0 = MathFunctions.squareList((MCObject.MCList) log1);

        if (sqList0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList0.Status;
            return result;
        }

        MCObject meanSq0 = ListStatistics.mean((MCObject.MCList) sqList0);

        if (meanSq0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq0.Status;
            return result;
        }
        double VBar0 = meanSq0.Number.doubleValue();

        // vx is the population variance of ln x, the denominator of the exponent b.
        double vx = VBar0 - xBar * xBar;

        MCObject log2 = MathFunctions.logList(yValues);

        if (log2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log2.Status;
            return result;
        }

        MCObject sqList1 = MathFunctions.squareList((MCObject.MCList) log2);

        if (sqList1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList1.Status;
            return result;
        }

        MCObject meanSq1 = ListStatistics.mean((MCObject.MCList) sqList1);

        if (meanSq1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq1.Status;
            return result;
        }
        double VBar1 = meanSq1.Number.doubleValue();

        double vy = VBar1 - yBar * yBar;

        MCObject log3 = MathFunctions.logList(xValues);

        if (log3.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log3.Status;
            return result;
        }

        // log3 is cast once to a list so it can be multiplied pairwise with ln y on the next
        // steps.
        MCObject.MCList listX = (MCObject.MCList) log3;

        MCObject log4 = MathFunctions.logList(yValues);

        if (log4.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log4.Status;
            return result;
        }

        MCObject listY = MathFunctions.dotProduct(listX, (MCObject.MCList) log4);

        if (listY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = listY.Status;
            return result;
        }

        MCObject meanListY = ListStatistics.mean((MCObject.MCList) listY);

        if (meanListY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanListY.Status;
            return result;
        }
        double XYBar = meanListY.Number.doubleValue();

        // cxy is the covariance of ln x and ln y; for x={1,2,4}, y={3,6,12} it equals the variance
        // of ln x, so b = 1.
        double cxy = XYBar - xBar * yBar;

        // Constant x or constant y in log scale gives a divide-by-zero error before b is formed.
        if (vx == 0 || Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        if (vx == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double b = cxy / vx;

        // a = e^(mean ln y − b·mean ln x); the example gives e^(ln 3) = 3, so y = 3·x.
        double a = Math.exp(yBar - xBar * b);

        if (Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double r = cxy / (Math.sqrt(vx) * Math.sqrt(vy));
        double rsq = r * r;

        MCObject.MCList res = new MCObject.MCList();
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            // Residuals are y − a·x^b in the original scale and input order.
            double residual = yValue.Number.doubleValue() - Math.pow(xValue.Number.doubleValue(), b) * a;
            res.getList().add(MCObject.wrapReal(residual));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("r", MCObject.fromReal(r));
        result.getDictionary().put("r\u00b2", MCObject.fromReal(rsq));
        result.getDictionary().put("RESID", res);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("r\u00b2");
        result.getOrder().add("r");
        return result;
    }

    // Power Regression - XList, YList, Weights
    public static MCObject weightedPowerRegression(MCObject.MCList xValues, MCObject.MCList yValues, MCObject.MCList weights) {
        // Weighted form of powerRegression with every log-scale mean weighted by the third list.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1)
                || (weights.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (yValues.getList().size() != xValues.getList().size() || weights.getList().size() != xValues.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Validate list elements
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            MCObject weight = (MCObject) weights.getList().get(i);

            // Negative weights and non-real values both give a data-type error.
            if (xValue.isNumeric() && !xValue.isReal() ||
                    yValue.isNumeric() && !yValue.isReal() ||
                    weight.isNumeric() && !weight.isReal() ||
                    weight.Number.doubleValue() < 0)
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // Compute weighted statistics
        MCObject.MCDictionary result = new MCObject.MCDictionary();

        MCObject log = MathFunctions.logList(xValues);

        if (log.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log.Status;
            return result;
        }

        MCObject meanLog = ListStatistics.weightedMean((MCObject.MCList) log, weights);

        if (meanLog.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog.Status;
            return result;
        }
        double xBar = meanLog.Number.doubleValue();

        MCObject log0 = MathFunctions.logList(yValues);

        if (log0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log0.Status;
            return result;
        }

        MCObject meanLog0 = ListStatistics.weightedMean((MCObject.MCList) log0, weights);

        if (meanLog0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanLog0.Status;
            return result;
        }
        double yBar = meanLog0.Number.doubleValue();

        MCObject log1 = MathFunctions.logList(xValues);

        if (log1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log1.Status;
            return result;
        }

        MCObject sqList0 = MathFunctions.squareList((MCObject.MCList) log1);

        if (sqList0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList0.Status;
            return result;
        }

        MCObject meanSq0 = ListStatistics.weightedMean((MCObject.MCList) sqList0, weights);

        if (meanSq0.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq0.Status;
            return result;
        }
        double VBar0 = meanSq0.Number.doubleValue();

        // vx is the weighted variance of ln x.
        double vx = VBar0 - xBar * xBar;

        MCObject log2 = MathFunctions.logList(yValues);

        if (log2.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log2.Status;
            return result;
        }

        MCObject sqList1 = MathFunctions.squareList((MCObject.MCList) log2);

        if (sqList1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = sqList1.Status;
            return result;
        }

        MCObject meanSq1 = ListStatistics.weightedMean((MCObject.MCList) sqList1, weights);

        if (meanSq1.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanSq1.Status;
            return result;
        }
        double VBar1 = meanSq1.Number.doubleValue();

        double vy = VBar1 - yBar * yBar;

        MCObject log3 = MathFunctions.logList(xValues);

        if (log3.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log3.Status;
            return result;
        }

        MCObject.MCList listX = (MCObject.MCList) log3;

        MCObject log4 = MathFunctions.logList(yValues);

        if (log4.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = log4.Status;
            return result;
        }

        MCObject listY = MathFunctions.dotProduct(listX, (MCObject.MCList) log4);

        if (listY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = listY.Status;
            return result;
        }

        MCObject meanListY = ListStatistics.weightedMean((MCObject.MCList) listY, weights);

        if (meanListY.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            result.Status = meanListY.Status;
            return result;
        }
        double XYBar = meanListY.Number.doubleValue();

        // cxy is the weighted covariance of ln x and ln y.
        double cxy = XYBar - xBar * yBar;

        if (vx == 0 || Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        if (vx == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        // b is the weighted slope in log scale, and a is e to the weighted intercept.
        double b = cxy / vx;

        double a = Math.exp(yBar - xBar * b);

        if (Math.sqrt(vx) * Math.sqrt(vy) == 0)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);

        double r = cxy / (Math.sqrt(vx) * Math.sqrt(vy));
        double rsq = r * r;

        MCObject.MCList res = new MCObject.MCList();
        for (int i = 0; i < xValues.getList().size(); i++) {
            MCObject xValue = (MCObject) xValues.getList().get(i);
            MCObject yValue = (MCObject) yValues.getList().get(i);
            double residual = yValue.Number.doubleValue() - Math.pow(xValue.Number.doubleValue(), b) * a;
            res.getList().add(MCObject.wrapReal(residual));
        }

        result.getDictionary().put("a", MCObject.fromReal(a));
        result.getDictionary().put("b", MCObject.fromReal(b));
        result.getDictionary().put("r", MCObject.fromReal(r));
        result.getDictionary().put("r\u00b2", MCObject.fromReal(rsq));
        result.getDictionary().put("RESID", res);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("r\u00b2");
        result.getOrder().add("r");
        return result;
    }

    // Frequency Regression - XList, YList, FreqList
    public static MCObject frequencyRegression(MCObject.MCList xValues, MCObject.MCList yValues, MCObject.MCList values) {
        // Fits the logistic curve to points repeated by integer frequency, then maps the residuals
        // of the expanded fit back to one residual per original point.
        if ((xValues.getList().size() < 1) || (yValues.getList().size() < 1)
                || (values.getList().size() < 1))
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        MCObject.MCList xList = xValues;
        MCObject.MCList yList = yValues;
        MCObject.MCList valList = values;

        if (xList.getList().size() != yList.getList().size()
                || valList.getList().size() != xList.getList().size()
                || valList.getList().size() != yList.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }


        MCObject.MCList ext0 = new MCObject.MCList();
        MCObject.MCList ext1 = new MCObject.MCList();
        MCObject.MCList value = valList;

        if (value.getList().size() != xList.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        // Expand independent/dependent lists with list frequencies
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject xValue = (MCObject) xList.getList().get(i);
            MCObject yValue = (MCObject) yList.getList().get(i);
            MCObject val = (MCObject) value.getList().get(i);

            // Here every element must be real, so non-numeric entries are refused too, which is
            // stricter than the other routines.
            if (!xValue.isReal() || !yValue.isReal() || !val.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }

            // Only whole-number frequencies can be expanded; a fractional one is a domain error,
            // and 0 adds no copies.
            if (CUtility.isInteger(val.Number.doubleValue())) {
                for (int j = 0; j < val.Number.doubleValue(); j++) {
                    // The copies are the same objects, not clones, since the expanded lists are
                    // only read by the fit.
                    ext0.getList().add(xValue);
                    ext1.getList().add(yValue);
                }
            } else {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            }
        }

        // Compute the regression on the expanded lists
        MCObject.MCDictionary result = new MCObject.MCDictionary();

        // fitLogistic limits its input to 4 through 99 samples, so the frequencies must total
        // within that range or its error is returned as-is.
        MCObject regression = fitLogistic(ext0, ext1);

        if (regression.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
            return regression;

        // Pick one residual per original data point
        MCObject.MCDictionary mcDict = (MCObject.MCDictionary) regression;
        MCObject.MCList resid0 = (MCObject.MCList) mcDict.getDictionary().get("RESID");
        MCObject.MCList resid1 = new MCObject.MCList();
        // idx tracks the index of the last copy of each point in the expanded residuals, e.g.
        // frequencies {2,0,3} give 1, 1 and 4.
        int idx = -1;
        for (int i = 0; i < xList.getList().size(); i++) {
            MCObject value0 = (MCObject) value.getList().get(i);
            // The compound assignment converts the int-plus-double sum back to int, which works
            // since the frequencies were checked to be whole.
            idx += value0.Number.doubleValue();
            // Points with positive frequency reuse the residual of their last copy; every copy has
            // the same x and y, so any copy would give the same value.
            if (value0.Number.doubleValue() > 0) {
                resid1.getList().add(resid0.getList().get(idx));
            } else {
                // A point with frequency 0 has no copies, so its residual comes from the fitted curve.
                double xv = ((MCObject) xList.getList().get(i)).Number.getRealPart();
                double yv = ((MCObject) yList.getList().get(i)).Number.getRealPart();
                // fitLogistic stores "c" already multiplied by its y scale, so c/(1 + a·e^(−b·x))
                // is in the same units as yv.
                double fa = ((MCObject) mcDict.getDictionary().get("a")).Number.getRealPart();
                double fb = ((MCObject) mcDict.getDictionary().get("b")).Number.getRealPart();
                double fc = ((MCObject) mcDict.getDictionary().get("c")).Number.getRealPart();
                resid1.getList().add(MCObject.wrapReal(yv - fc / (1 + fa * Math.exp(-fb * xv))));
            }
        }

        // The result reuses the fitted a, b, c and r² objects, replacing only the residual list.
        result.getDictionary().put("a", mcDict.getDictionary().get("a"));
        result.getDictionary().put("b", mcDict.getDictionary().get("b"));
        result.getDictionary().put("c", mcDict.getDictionary().get("c"));
        result.getDictionary().put("r\u00b2", mcDict.getDictionary().get("r\u00b2"));
        result.getDictionary().put("RESID", resid1);
        result.getOrder().add("a");
        result.getOrder().add("b");
        result.getOrder().add("c");
        result.getOrder().add("r\u00b2");
        return result;
    }

    // Calculate a logistic curve best fitting the data.
    public static MCObject fitLogistic(MCList xCoordinates, MCList yCoordinates) {
        // Fits y = c/(1 + a·e^(−b·x)) by trying many starting values of c and refining each with
        // damped Gauss–Newton steps, keeping the best r² found.
        int sampleCount = xCoordinates.getList().size();

        if (sampleCount >= 1 && yCoordinates.getList().size() >= 1) {
            // More than 99 samples in either list is refused with an invalid-dimension error.
            if (yCoordinates.getList().size() > 99 || sampleCount > 99) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
            }
        } else {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (yCoordinates.getList().size() != sampleCount) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Three parameters need at least four samples; fewer give a singular-matrix error.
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

        MCDictionary dictionary = new MCDictionary();

        // The extremes and the y sum are seeded from the first sample and updated from the rest;
        // only maxY and the sum are used later.
        double maxY = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();
        double maxX = ((MCObject) xCoordinates.getList().get(0)).Number.getRealPart();
        double minX = ((MCObject) xCoordinates.getList().get(0)).Number.getRealPart();
        double minY = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();
        double sum = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();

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

        // The mean uses the sample count; the next steps rescale it along with the data.
        double yAvg = sum / (double) xCoordinates.getList().size();

        MCList modifiedYCoordinates = new MCList();

        for (int i = 0; i < sampleCount; i++) {
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);

            // Dividing by maxY puts the largest y at 1, so the trial values of c in the outer loop
            // are relative to the data.
            modifiedYCoordinates.getList().add(MCObject.wrapReal(yMember.Number.getRealPart() / maxY));
        }

        double modifiedYAvg = yAvg / maxY;

        // sstot is the total sum of squares of the scaled y values, the denominator of every r²
        // below.
        double sstot = 0;

        for (int i = 0; i < sampleCount; i++) {
            MCObject yMember = (MCObject) modifiedYCoordinates.getList().get(i);

            sstot += (yMember.Number.getRealPart() - modifiedYAvg) * (yMember.Number.getRealPart() - modifiedYAvg);
        }

        // These hold the best parameters found; if no trial beats r² = 0 they stay 0, c = 0 makes
        // the curve predict 0, and every residual equals its y.
        double b = 0;
        double c = 0;
        double a = 0;
        double maxR2 = 0;

        // j runs from 10 to 90, so c1 takes 81 values from 1.5 to 5.5 in steps of 0.05.
        for (long j = 10; j <= 90; j++) {

            double c1 = 1.0 + (double) j * 0.05;

            MCList yLinearCoordinates = new MCList();

            for (int i = 0; i < sampleCount; i++) {
                MCObject yMember = (MCObject) modifiedYCoordinates.getList().get(i);

                // Under y = c/(1+a·e^(-bx)), ln(c/y − 1) = ln a − b·x. A straight-line fit of
                // these values (y = ax+b) therefore seeds a1 and b1, which is why the slope "a" is
                // negated and the intercept "b" exponentiated below. With y = 0.5 and c1 = 1.5
                // the value is ln 2 ≈ 0.693.
                yLinearCoordinates.getList().add(MCObject.wrapReal(Math.log((c1 / yMember.Number.getRealPart()) - 1)));
            }

            // The straight-line fit of the linearised values against x seeds a1 and b1; any
            // failure, such as constant linearised values, is returned directly.
            MCObject linearRegressionResults = linearRegression(xCoordinates, yLinearCoordinates);

            if (linearRegressionResults.Status != ErrorCondition.TI_SUCCESS.getValue())
                return linearRegressionResults;

            MCDictionary linearRegressionResultsDictionary = (MCDictionary) linearRegressionResults;

            // The slope of ln(c/y − 1) against x is −b, so it is negated; the intercept is ln a,
            // so it is exponentiated.
            double b1 = -((MCObject) linearRegressionResultsDictionary.getDictionary().get("a")).Number.getRealPart();
            double a1 = Math.exp(((MCObject) linearRegressionResultsDictionary.getDictionary().get("b")).Number.getRealPart());

            double r2 = 0;
            double lastR2 = 0;

            // At most 40 refinement steps are made for each starting c1.
            for (long k = 0; k < 40; k++) {

                // jMatrix holds one residual per sample as an n×1 column for the update step.
                MCMatrix jMatrix = new MCMatrix(xCoordinates.getList().size(), 1);
                sum = 0;

                for (int i = 0; i < sampleCount; i++) {
                    MCObject xMember = (MCObject) xCoordinates.getList().get(i);
                    MCObject yMember = (MCObject) modifiedYCoordinates.getList().get(i);

                    // Each entry is model minus y; this sign pairs with the negated derivative
                    // columns below.
                    double residual = -(yMember.Number.getRealPart()
                            - (c1 / (1 + a1 * Math.exp(-b1 * xMember.Number.getRealPart()))));

                    sum += residual * residual;

                    jMatrix.getElements().set(i, MCObject.wrapReal(residual));
                }

                // r2 is measured on the scaled data; scaling y and c by the same maxY scales both
                // sums of squares alike, so the value is the same in the original units.
                r2 = 1.0 - sum / sstot;

                // A change in r2 below 1e-12 from the previous step ends refinement for this c1.
                if (Math.abs(r2 - lastR2) < 1.0e-12)
                    break;

                // The current parameters are kept as the best so far only if they improve r2 and
                // none is NaN.
                if (r2 > maxR2 && !Double.isNaN(a1) && !Double.isNaN(b1) && !Double.isNaN(c1)) {
                    maxR2 = r2;
                    a = a1;
                    b = b1;
                    c = c1;
                }

                // textureX is the n×3 matrix of negated partial derivatives of the model, with
                // columns for a, b and c.
                MCMatrix textureX = new MCMatrix(sampleCount, 3);

                for (int i = 0; i < xCoordinates.getList().size(); i++) {
                    MCObject xMember = (MCObject) xCoordinates.getList().get(i);

                    double x = xMember.Number.getRealPart();
                    // With e = e^(b1·x), the model is c1·e/(a1 + e); the three entries are the
                    // negatives of its derivatives with respect to a1, b1 and c1.
                    double e = Math.exp(b1 * x);
                    double ea = a1 + e;

                    textureX.getElements().set(i * 3 + 0, MCObject.wrapReal(c1 * e / ea / ea));
                    textureX.getElements().set(i * 3 + 1, MCObject.wrapReal(-a1 * c1 * x * e / ea / ea));
                    textureX.getElements().set(i * 3 + 2, MCObject.wrapReal(-e / ea));
                }

                // The matrices are transposed and copied into complex Matrix2 form so that the
                // products and inversion below can run on them.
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

                // Forms XᵀX; despite the name it is inverted only after the damping is added.
                Matrix2<Complex> textureX2Inverse = Matrix2.multiply(textureXT2, textureX2);

                // Adding 0.01 to each diagonal entry keeps the matrix invertible when columns are
                // nearly dependent and shortens the step.
                for (int i = 0; i < textureX2Inverse.getRows(); i++) {
                    textureX2Inverse.set(i, i, textureX2Inverse.get(i, i).add(1.0e-2));
                }

                textureX2Inverse.invert();
                // delta = (XᵀX + 0.01·I)⁻¹·Xᵀ·residuals; since both X and the residuals carry a
                // minus sign, the signs cancel and adding delta moves toward smaller squared
                // error.
                Matrix2<Complex> delta = Matrix2.multiply(Matrix2.multiply(textureX2Inverse, textureXT2), jMatrix2);

                a1 += delta.get(0, 0).getRealPart();
                b1 += delta.get(1, 0).getRealPart();
                c1 += delta.get(2, 0).getRealPart();

                // Refinement stops when all three changes are below 1e-12, when a parameter
                // becomes NaN, or when the fit is worse than the mean (r2 < 0).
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

                // Saving r2 lets the next step test whether the fit is still changing.
                lastR2 = r2;
            }
        }

        // Residuals use the best parameters, with c scaled back by maxY, so they are in the
        // original y units and input order.
        MCList residuals = new MCList();
        for (int i = 0; i < sampleCount; i++) {

            MCObject xMember = (MCObject) xCoordinates.getList().get(i);
            MCObject yMember = (MCObject) yCoordinates.getList().get(i);
            double y = c * maxY / (1 + a * Math.exp(-b * xMember.Number.getRealPart()));
            double residual = yMember.Number.getRealPart() - y;
            residuals.getList().add(MCObject.wrapReal(residual));
        }

        dictionary.getDictionary().put("a", MCObject.fromReal(a));
        dictionary.getDictionary().put("b", MCObject.fromReal(b));
        // Only c carries the y scale; a and b are unchanged by scaling y.
        dictionary.getDictionary().put("c", MCObject.fromReal(c * maxY));
        // The reported r² is the best value seen during the search, not one recomputed from the
        // final residuals.
        dictionary.getDictionary().put("r²", MCObject.fromReal(maxR2));
        dictionary.getDictionary().put("RESID", residuals);

        dictionary.getOrder().add("a");
        dictionary.getOrder().add("b");
        dictionary.getOrder().add("c");
        dictionary.getOrder().add("r²");

        return dictionary;
    }

    /**
     * Uses n = 1000, which allows up to 10000 refinement steps, and a period hint of 0, which
     * makes the period come from the data.
     */
    public static MCObject fitSine(MCList xCoordinates, MCList yCoordinates) {
        return fitSineCustom(MCObject.wrapReal(1000.0), xCoordinates, yCoordinates, MCObject.wrapReal(0.0));
    }

    /**
     * Fits y = a·sin(b·x + c) + d by damped Gauss–Newton refinement from a starting guess built
     * from the data's extremes, keeping the best r² seen.
     */
    public static MCObject fitSineCustom(MCObject n, MCList xCoordinates, MCList yCoordinates, MCObject highest) {
        int sampleCount = xCoordinates.getList().size();

        if (sampleCount >= 1 && yCoordinates.getList().size() >= 1) {
            // More than 99 samples in either list is refused, as in fitLogistic.
            if (yCoordinates.getList().size() > 99 || sampleCount > 99) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
            }
        } else {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (yCoordinates.getList().size() != sampleCount) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        // Four parameters need at least four samples; fewer give a singular-matrix error.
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

        // n must lie within 0..10000; it sets the step limit at ten steps per unit.
        if (n.Number.getRealPart() < 0 || n.Number.getRealPart() > 10000) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
        }

        // A negative period hint is a domain error; 0 means no hint.
        if (highest.Number.getRealPart() < 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
        }

        MCDictionary dictionary = new MCDictionary();

        // xMax and xMin record the x positions of the largest and smallest y, not the largest and
        // smallest x.
        double maxY = ((MCObject) yCoordinates.getList().get(0)).Number.getRealPart();
        double xMax = ((MCObject) xCoordinates.getList().get(0)).Number.getRealPart(), xMin = xMax;
        double sum = maxY;

        double minY = maxY;

        // Strict comparisons keep the first position when several points share the highest or
        // lowest y.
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

        // sumT is the total sum of squares about the mean of y, the denominator of r².
        double sumT = 0.0;

        for (int i = 0; i < xCoordinates.getList().size(); i++) {

            MCObject yi = (MCObject) yCoordinates.getList().get(i);

            sumT += (yi.Number.getRealPart() - yMean) * (yi.Number.getRealPart() - yMean);
        }

        // The step limit is ten per unit of n, truncated, so n = 1000 allows 10000 steps and n
        // below 0.1 allows none.
        long k = (long) (n.Number.getRealPart() * 10.0);

        // a1: vertical offset, a2: amplitude, a3: angular frequency, b: phase
        double b = 0.0, r2 = 0.0, a1 = (maxY + minY) / 2.0, a2 = (maxY - minY) / 2.0, a3 = (2.0 * Math.PI) /
                (highest.Number.getRealPart() > 0.0 ? highest.Number.getRealPart() : Math.abs(xMax - xMin) * 2.0);
        // The Final values start at zero, so if no step is ever recorded the fit reports zero
        // amplitude, frequency, phase and offset.
        double a3Final = 0.0, lastR2 = 0.0, rMax = Double.NEGATIVE_INFINITY, a1Final = 0.0, a2Final = 0.0, bFinal = b;

        // With no hint the period guess is twice the distance between the x of the highest and
        // lowest y, e.g. peak at 1 and trough at 4 give period 6 and frequency π/3, and the phase
        // starts at (π/2 − 1)·π/3 ≈ 0.598.
        b = (-xMax + Math.PI / 2.0) * a3;

        for (long j = 0; j < k; j++) {

            MCMatrix jMatrix = new MCMatrix(xCoordinates.getList().size(), 1);
            sum = 0;

            for (int i = 0; i < xCoordinates.getList().size(); i++) {

                MCObject xi = (MCObject) xCoordinates.getList().get(i);
                MCObject yi = (MCObject) yCoordinates.getList().get(i);

                // Each entry is model minus y; the update below subtracts delta to move the
                // parameters toward smaller squared error.
                double dx = Math.sin(xi.Number.getRealPart() * a3 + b) * a2 + a1 - yi.Number.getRealPart();

                sum += dx * dx;

                jMatrix.getElements().set(i, MCObject.wrapReal(dx));
            }

            // r2 is computed for the parameters before this step's update.
            r2 = 1.0 - sum / sumT;

            // Stops when r2 changes by less than 1e-9; on the first step lastR2 is 0, so a first
            // r2 within 1e-9 of zero ends the loop before anything is recorded.
            if (Math.abs(r2 - lastR2) < 1.0e-9)
                break;

            // bFinal receives the angular frequency and a3Final the phase, which is how they are
            // used in the residuals and output keys below.
            if (r2 > rMax && !Double.isNaN(a2) && !Double.isNaN(a3) && !Double.isNaN(b))
            {
                rMax = r2;
                a1Final = a1;
                a2Final = a2;
                bFinal = a3;
                a3Final = b;
            }

            // Columns hold the partial derivatives of the model with respect to amplitude, angular
            // frequency, phase and offset, in that order.
            MCMatrix textureX = new MCMatrix(xCoordinates.getList().size(), 4);

            for (int i = 0; i < xCoordinates.getList().size(); i++) {

                MCObject xi = (MCObject) xCoordinates.getList().get(i);

                double dMx1 = Math.sin(xi.Number.getRealPart() * a3 + b);
                // The derivative with respect to the angular frequency is a2·x·cos(a3·x + b),
                // which is why x multiplies the cosine here.
                double dMx2 = Math.cos(xi.Number.getRealPart() * a3 + b) * (xi.Number.getRealPart() * a2);
                double dMx3 = Math.cos(xi.Number.getRealPart() * a3 + b) * a2;

                textureX.getElements().set(i * 4 + 0, MCObject.wrapReal(dMx1));
                textureX.getElements().set(i * 4 + 1, MCObject.wrapReal(dMx2));
                textureX.getElements().set(i * 4 + 2, MCObject.wrapReal(dMx3));
                textureX.getElements().set(i * 4 + 3, MCObject.wrapReal(1.0));
            }

            // The matrices are transposed and copied into complex Matrix2 form for the products
            // and inversion below.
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

            // Forms XᵀX, which is inverted only after the damping is added.
            Matrix2<Complex> textureX2Inverse = Matrix2.multiply(textureXT2, textureX2);

            // Adding 0.001 to each diagonal entry keeps XᵀX invertible and damps the step, lighter
            // than the 0.01 used for the logistic fit.
            for (int i = 0; i < textureX2Inverse.getRows(); i++) {
                textureX2Inverse.set(i, i, textureX2Inverse.get(i, i).add(1.0e-3));
            }

            textureX2Inverse.invert();
            // delta = (XᵀX + 0.001·I)⁻¹·Xᵀ·(model − y), with rows for amplitude, frequency, phase
            // and offset in column order.
            Matrix2<Complex> delta = Matrix2.multiply(Matrix2.multiply(textureX2Inverse, textureXT2), jMatrix2);

            // Subtracting delta is the Gauss–Newton step because the residual column was built as
            // model minus y.
            a2 += -delta.get(0, 0).getRealPart();
            a3 += -delta.get(1, 0).getRealPart();
            b += -delta.get(2, 0).getRealPart();
            a1 += -delta.get(3, 0).getRealPart();

            // Refinement stops once every change is below 1e-9.
            if (Math.abs(delta.get(0, 0).getRealPart()) < 1e-9 &&
                    Math.abs(delta.get(1, 0).getRealPart()) < 1e-9 &&
                    Math.abs(delta.get(2, 0).getRealPart()) < 1e-9 &&
                    Math.abs(delta.get(3, 0).getRealPart()) < 1e-9)
                break;

            // This check also guards the offset a1 against NaN before the parameters are saved as
            // the best.
            if (r2 > rMax && !Double.isNaN(a1) && !Double.isNaN(a2) && !Double.isNaN(a3) && !Double.isNaN(b)) {
                rMax = r2;
                a1Final = a1;
                a2Final = a2;
                bFinal = a3;
                a3Final = b;
            }

            lastR2 = r2;
        }

        // An infinite phase cannot be reduced to a range, so it is reported as an overflow.
        if (Double.isInfinite(a3Final)) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_OVERFLOW);
        }

        // Java's remainder keeps the sign of the phase, so a phase of −7 becomes about −0.717.
        if (a3Final >= 2 * Math.PI || a3Final <= -2 * Math.PI) {
            a3Final = a3Final % (2 * Math.PI);
        }

        // Together with the next test this brings the phase into the range (−π, π]: −0.717 first
        // becomes about 5.566 and is then brought back to −0.717, while 4.0 becomes about −2.283.
        if (a3Final < 0 && a3Final < -a3Final + 2 * Math.PI) {
            a3Final += 2 * Math.PI;
        }

        // A positive phase above π is shifted down by 2π; exactly π is left unchanged.
        if (a3Final > 0 && a3Final > -a3Final + 2 * Math.PI) {
            a3Final -= 2 * Math.PI;
        }

        // Residuals and their sum of squares are recomputed from the final parameters, so r² below
        // matches the wrapped phase.
        MCList resid = new MCList();
        double ssRes = 0.0;

        for (int i = 0; i < xCoordinates.getList().size(); i++) {

            MCObject xi = (MCObject) xCoordinates.getList().get(i);
            MCObject yi = (MCObject) yCoordinates.getList().get(i);

            // The model evaluated is a2Final·sin(bFinal·x + a3Final) + a1Final.
            double residual = yi.Number.getRealPart() - (Math.sin(xi.Number.getRealPart() * bFinal + a3Final) * a2Final + a1Final);
            ssRes += residual * residual;
            resid.getList().add(MCObject.wrapReal(residual));
        }

        // Output keys follow y = a·sin(b·x + c) + d: amplitude, angular frequency, phase and
        // offset.
        dictionary.getDictionary().put("a", MCObject.fromReal(a2Final));
        dictionary.getDictionary().put("b", MCObject.fromReal(bFinal));
        dictionary.getDictionary().put("c", MCObject.fromReal(a3Final));
        dictionary.getDictionary().put("d", MCObject.fromReal(a1Final));
        // r² is recomputed from the final residuals rather than taken from rMax.
        dictionary.getDictionary().put("r²", MCObject.fromReal(1.0 - ssRes / sumT));
        dictionary.getDictionary().put("RESID", resid);
        dictionary.getOrder().add("a");
        dictionary.getOrder().add("b");
        dictionary.getOrder().add("c");
        dictionary.getOrder().add("d");
        dictionary.getOrder().add("r²");

        return dictionary;
    }
}
