package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.mcfunction.MCFunctions;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static routines for list statistics and regressions, plus tables that pick a routine by how many
 * lists are passed. Which routine a table calls is set by its overrides alone.
 */
public abstract class Regression
{
  public static MCFunctions.ListVariadicUnaryFunction clearFns = new MCFunctions.ListVariadicUnaryFunction() {
    @Override
    public MCObject applyListUnary(MCObject.MCList l) { return clearList(l); }

    @Override
    public MCObject applyListVariadic(MCObject.MCList l, ArrayList<MCObject.MCList> args) { return clearLists(l, args); }
  };
  
  /**
   * With one list this gives plain statistics; with two, the second list gives a weight for each
   * element.
   */
  public static MCFunctions.ListUnaryBinaryFunction oneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {
    @Override
    public MCObject applyListUnary(MCObject.MCList l) { return Regression.oneVarStats(l); }

    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return weightedStats(l1, l2); }
  };
  
  /**
   * The one-list form matches oneVarStatsFns; the two-list form also adds mode, range and σ₋₁x.
   */
  public static MCFunctions.ListUnaryBinaryFunction freqOneVarStatsFns = new MCFunctions.ListUnaryBinaryFunction() {
    @Override
    public MCObject applyListUnary(MCObject.MCList l) { return Regression.oneVarStats(l); }

    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return extendedStats(l1, l2); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction twoVarStatsFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.twoVarStats(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return weightedSummary(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction weightedTwoVarFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return resistantLine(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return frequencyResistantLine(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossSumFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.linearRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedLinearRegression(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossMeanFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.quadraticRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedQuadraticRegression(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossDevFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return fitCubic(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return fitWeightedCubic(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossRangeFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return fitQuartic(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return fitWeightedQuartic(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossQuartileFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.linearRegression2(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedLinearRegression2(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossMedianFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.logRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedLogRegression(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossModeFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.exponentialRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedExponentialRegression(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossSumSqFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.powerRegression(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.weightedPowerRegression(l1, l2, l3); }
  };
  
  public static MCFunctions.ListBinaryTernaryFunction crossSumXFns = new MCFunctions.ListBinaryTernaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return Regression.fitLogistic(l1, l2); }

    @Override
    public MCObject applyListTernary(MCObject.MCList l1, MCObject.MCList l2, MCObject.MCList l3) { return Regression.frequencyRegression(l1, l2, l3); }
  };
  
  /**
   * Only the two-list form is offered.
   */
  public static MCFunctions.ListBinaryFunction regressionFn = new MCFunctions.ListBinaryFunction() {
    @Override
    public MCObject applyListBinary(MCObject.MCList l1, MCObject.MCList l2) { return fitSine(l1, l2); }
  };
  
  /**
   * Empties the list in place and returns the same object with success status.
   */
  public static MCObject clearList(MCObject.MCList list) {
    list.getList().clear();
    list.Status = ErrorCondition.TI_SUCCESS.getValue();
    return list;
  }
  
  /**
   * Empties list0 and every list in lists, then empties lists itself, so the caller's ArrayList
   * comes back with no entries.
   */
  public static MCObject clearLists(MCObject.MCList list0, ArrayList<MCObject.MCList> lists) {
    list0.getList().clear();
    for (MCObject.MCList l : lists) { l.getList().clear(); }
    
    lists.clear();
    
    return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
  }
  
  /**
   * Needs at least one element. Only numeric elements that are not real are rejected; non-numeric
   * elements get past this check and are left to ListStatistics.
   */
  public static MCObject oneVarStats(MCObject.MCList list0) {
    if (list0.getList().size() < 1) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM); }

    // data type check
    int i0;
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      if (e0.isNumeric() && !e0.isReal()) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    }

    MCObject.MCDictionary ret = new MCObject.MCDictionary();
    // A CloneNotSupportedException from any copy turns the whole result into a data type error,
    // not a partial dictionary.
    try {
      MCObject value0 = ListStatistics.mean(list0);
      ret.getDictionary().put("x\u0305", value0.copy());
      
      value0 = ListStatistics.sum(list0);
      ret.getDictionary().put("\u03a3x", value0.copy());
      
      value0 = ListArithmetic.squareList(list0);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3x\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3x\u00B2", value0.copy());

      value0 = ListStatistics.standardDeviation(list0);
      ret.getDictionary().put("Sx", value0.copy());

      value0 = ListStatistics.populationStandardDeviation(list0);
      ret.getDictionary().put("\u03C3x", value0.copy());

      // n counts elements, so a four-item list gives 4.
      value0 = MCObject.fromReal((double)(list0.getList().size()));
      ret.getDictionary().put("n", value0.copy());

      value0 = ListStatistics.minimumOfList(list0);
      ret.getDictionary().put("minX", value0.copy());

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
    // The order list sets the sequence in which keys are listed, and names the same eleven keys
    // put above.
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
   * Gives the same eleven keys in the same order as oneVarStats, but sums and deviations are
   * weighted by list1, and n is the total weight, so weights 2 and 3 give n = 5, not 2.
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
      // Weights must be non-negative; one negative weight fails the whole call.
      if (e1.Number.getReal() < 0) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_STAT); }
    }
    
    MCObject.MCDictionary ret = new MCObject.MCDictionary();
    MCObject value0 = ListStatistics.sum(list1);
    if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { return MCObject.fromStatusCode(value0.Status); }
    // A total weight of zero is rejected before any weighted mean or deviation is taken; single
    // entries may still have weight zero.
    if (value0.Number.getReal() == 0) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0); }

    try {
      value0 = ListStatistics.weightedMean(list0, list1);
      ret.getDictionary().put("x\u0305", value0.copy());
      
      value0 = ListStatistics.weightedSum(list0, list1);
      ret.getDictionary().put("\u03a3x", value0.copy());
      
      value0 = ListArithmetic.squareList(list0);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3x\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.weightedSum((MCObject.MCList)value0, list1);
      ret.getDictionary().put("\u03a3x\u00B2", value0.copy());

      value0 = ListStatistics.weightedStandardDeviation(list0, list1);
      ret.getDictionary().put("Sx", value0.copy());

      value0 = ListStatistics.weightedPopulationStandardDeviation(list0, list1);
      ret.getDictionary().put("\u03C3x", value0.copy());

      value0 = ListStatistics.sum(list1);
      ret.getDictionary().put("n", value0.copy());

      value0 = ListStatistics.minimumOfList(list0);
      ret.getDictionary().put("minX", value0.copy());

      value0 = ListStatistics.firstQuartileWeighted(list0, list1);
      ret.getDictionary().put("Q\u2081", value0.copy());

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
   * Builds on weightedStats and, only when that returns a dictionary, appends ModeX, RangeX and
   * σ₋₁x after its eleven keys, in that order. Any exception while adding them turns the result
   * into an unknown error.
   */
  public static MCObject extendedStats(MCObject.MCList list0, MCObject.MCList list1) {
    MCObject ret = weightedStats(list0, list1);
    if ((ret instanceof MCObject.MCDictionary)) {
      try {
        MCObject.MCDictionary dict = (MCObject.MCDictionary)ret;
        MCObject value0 = ListStatistics.mode(list0, list1);
        dict.getDictionary().put("ModeX", value0.copy());
        dict.getOrder().add("ModeX");
        MCObject e0 = (MCObject)dict.getDictionary().get("maxX");
        MCObject e1 = (MCObject)dict.getDictionary().get("minX");
        // RangeX is the stored maxX minus the stored minX, so a maximum of 9 and a minimum of 2
        // give 7.
        value0 = MCObject.fromReal(e0.getComplex().getReal() - e1.getComplex().getReal());
        dict.getDictionary().put("RangeX", value0.copy());
        dict.getOrder().add("RangeX");
        value0 = ListStatistics.weightedStandardDeviationChecked(list0, list1);
        dict.getDictionary().put("σ₋₁x", value0.copy());
        dict.getOrder().add("σ₋₁x");
      }
      catch (Exception e) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_UNKNOWN); }
    }
    else { if (ret.Status != ErrorCondition.TI_SUCCESS.getValue()) {
      // on error, every statistic is reported as zero
      MCObject.MCDictionary tmp = new MCObject.MCDictionary();
      // This dictionary lists the same fourteen keys in the same order as a successful result.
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
    // A result that is not a dictionary but has success status is returned unchanged.
    return ret;
  }
  
  /**
   * Returns the smallest value whose cumulative share of the total weight reaches number0, which
   * must be a real from 0 to 100. A negative weight gives a domain error here, where weightedStats
   * gives a stat error.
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
      if (e1.Number.getReal() < 0) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN); }
    }
    
    if ((number0 == null) || (!number0.isReal())) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE); }
    if ((number0.getComplex().getReal() < 0.0D) || (number0.getComplex().getReal() > 100.0D)) { return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN); }
    // A one-element list returns that element itself, whatever number0 and its weight are.
    if (list0.getList().size() == 1) { return (MCObject)list0.getList().get(0); }
    
    // total weight per distinct value, sorted by value
    TreeMap<Double, Double> map = new TreeMap<>();
    // Equal values merge into one key, so values 1, 2, 2 with weights 1, 1, 2 give {1: 1, 2: 3},
    // walked in ascending value order.
    for (i0 = 0; i0 < list0.getList().size(); i0++) {
      MCObject e0 = (MCObject)list0.getList().get(i0);
      Double key = map.get(Double.valueOf(e0.getComplex().getReal()));
      if (key == null) { key = 0.0D; }
      key = Double.valueOf(key.doubleValue() + ((MCObject)list1.getList().get(i0)).getComplex().getReal());
      map.put(Double.valueOf(e0.getComplex().getReal()), key);
    }
    
    value0 = ListStatistics.sum(list1);
    if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { return MCObject.fromStatusCode(value0.Status); }
    int i1 = 0;
    double lower = 0.0D;
    double upper = 0.0D;
    // walk the cumulative percentages until the requested one is reached
    for (Map.Entry<Double, Double> entry : map.entrySet()) {
      // Each entry covers the band from the previous upper bound to its own; with the map above
      // and total weight 4, value 1 covers 0 to 25 and value 2 covers 25 to 100.
      upper = ((Double)entry.getValue()).doubleValue() / value0.getComplex().getReal() * 100.0D + lower;
      // Both ends of a band are inclusive and the first matching entry wins, so 25 returns 1 and
      // 25.01 returns 2.
      if ((lower <= number0.getComplex().getReal()) && (number0.getComplex().getReal() <= upper)) { if (i1 == 0) { return MCObject.fromDouble(((Double)entry.getKey()).doubleValue()); } return MCObject.fromDouble(((Double)entry.getKey()).doubleValue());
      }
      lower = upper;
      ((Double)entry.getKey()).doubleValue(); i1++;
    }
    
    // Reached when no band contains number0; with all weights zero every upper bound is NaN, no
    // comparison holds, and this error is returned.
    return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_UNKNOWN);
  }
  
  /**
   * Both lists need the same length of at least one; n is that shared length.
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
      
      value0 = ListArithmetic.multiplyLists(list0, list1);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3xy", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3xy", value0.copy());
      
      value0 = ListArithmetic.squareList(list0);
      if (value0.Status != ErrorCondition.TI_SUCCESS.getValue()) { ret.getDictionary().put("\u03a3x\u00B2", MCObject.fromStatusCode(value0.Status)); }
      value0 = ListStatistics.sum((MCObject.MCList)value0);
      ret.getDictionary().put("\u03a3x\u00B2", value0.copy());
      
      value0 = ListArithmetic.squareList(list1);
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
    // Listing order groups the x statistics, then the y statistics, then Σxy, then minX, maxX,
    // minY, maxY, which differs from the order the entries are put.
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
}
