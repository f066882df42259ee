/*
 * Collects calculator functions as shared static objects that an evaluator can call by reference.
 * The RealFunction and ComplexFunction constants are one-line adapters over MathFunctions,
 * MathEvaluator and EquationSolver that return a value paired with a status code. The MCFunctions
 * implementations take a list of MCObject arguments plus mode settings, and return either a result
 * object or an MCObject built from an error status. Most of them check argument count and type
 * before computing, so a bad call yields TI_ERROR_ARGUMENT or TI_ERROR_DATA_TYPE. applyElementwise
 * lifts a ComplexFunction over a real scalar, list or matrix, and the angle conversion functions
 * rely on it. The static resolver is the only settable shared hook, and resolveFunction depends on
 * it.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_ARGUMENT;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_DATA_TYPE;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_DOMAIN;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_INVALID_DIM;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_UNDEFINED;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_SUCCESS;

import android.util.MutableInt;

import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mathcore.MathFunctions;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;

public class MathFunctionRegistry
{
  /**
   * Each RealFunction constant wraps a single MathFunctions call, so it can be passed wherever a
   * CoreFunction.RealFunction is expected. Any domain or range failure comes back inside the
   * RealResult status rather than as an exception.
   */
  public static final CoreFunction.RealFunction sineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.sine(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction cosineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.cosine(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction tangentFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.tangent(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction arcSineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.arcSine(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction arcCosineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.arcCosine(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction arcTangentFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.arcTangent(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction hyperbolicSineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.hyperbolicSine(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction hyperbolicCosineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.hyperbolicCosine(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction hyperbolicTangentFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.hyperbolicTangent(paramDouble);
    }
  };
  /**
   * The three fields named for inverse hyperbolic functions delegate to MathFunctions.gammaValue,
   * logGamma and invertedSeries in that order, so their results are whatever those methods return.
   */
  public static final CoreFunction.RealFunction inverseHyperbolicSineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.gammaValue(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction inverseHyperbolicCosineFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.logGamma(paramDouble);
    }
  };
  public static final CoreFunction.RealFunction inverseHyperbolicTangentFunction = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      return MathFunctions.invertedSeries(paramDouble);
    }
  };
  /**
   * Each ComplexFunction constant forwards to the matching MathFunctions complex routine. Success
   * is shown only by the ComplexResult status, which callers such as applyElementwise check before
   * using the value.
   */
  public static final CoreFunction.ComplexFunction complexSqrtFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexSqrt(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexLnFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexLn(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexScaledLogFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexScaledLog(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexExpFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexExp(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexPowerOfTenFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexPowerOfTen(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexReciprocalFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexReciprocal(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexSquareFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathFunctions.complexSquare(paramComplex);
    }
  };
  /**
   * These two constants delegate to MathEvaluator rather than MathFunctions, but they fit the same
   * ComplexFunction shape.
   */
  public static final CoreFunction.ComplexFunction complexTransformFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathEvaluator.transform(paramComplex);
    }
  };
  public static final CoreFunction.ComplexFunction complexEvaluateFunction = new CoreFunction.ComplexFunction() {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return MathEvaluator.evaluate(paramComplex);
    }
  };
  /**
   * Adapts EquationSolver.nextPrime, which reports its status through an out-parameter, to the
   * RealResult form used by the other constants.
   */
  public static final CoreFunction.RealFunction realFunctionWithStatus = new CoreFunction.RealFunction() {
    @Override
    public Result.RealResult apply(double paramDouble)
    {
      // Starting at TI_SUCCESS means nextPrime only has to write the holder when it fails.
      // Whatever status it leaves is paired with the returned value.
      MutableInt result = new MutableInt(TI_SUCCESS.getValue());
      double p = EquationSolver.nextPrime(paramDouble, result);
      return new Result.RealResult(p, result.value);
    }
  };
  /**
   * When this is null, resolveFunction reports TI_ERROR_UNDEFINED. It is public and non-final, so
   * something outside this class has to assign it.
   */
  public static MathFunctionRegistry.ValueResolver resolver;

  /**
   * Shared stateless converter instances, passed as callbacks to applyElementwise by the angle
   * conversion functions.
   */
  public static final RadToDegConverter radToDegConverter = new RadToDegConverter();

  public static final DegToRadConverter degToRadConverter = new DegToRadConverter();

  public static final MathFunctionRegistry.ToRadiansFunction toRadiansFunction = new MathFunctionRegistry.ToRadiansFunction();

  public static final MathFunctionRegistry.ToDegreesFunction toDegreesFunction = new MathFunctionRegistry.ToDegreesFunction();

  /**
   * Singleton MCFunctions instances exposed for registration. Each one reads only its arguments
   * and mode settings, so a single instance serves every call.
   */
  public static final MathFunctionRegistry.UnaryMathOpF logicalNotFunction = new MathFunctionRegistry.UnaryMathOpF();

  public static final MathFunctionRegistry.UnaryMathOpC bitwiseNotFunction = new MathFunctionRegistry.UnaryMathOpC();

  public static final MathFunctionRegistry.UnaryMathOpD twosComplementFunction = new MathFunctionRegistry.UnaryMathOpD();

  public static final MathFunctionRegistry.TernaryMathOp ternaryMathOp = new MathFunctionRegistry.TernaryMathOp();

  public static final MathFunctionRegistry.UnaryMathOpE percentFunction = new MathFunctionRegistry.UnaryMathOpE();

  public static final MathFunctionRegistry.FindFunction findFunction = new MathFunctionRegistry.FindFunction();

  public static final MathFunctionRegistry.LengthFunction lengthFunction = new MathFunctionRegistry.LengthFunction();

  public static final MathFunctionRegistry.MidFunction midFunction = new MathFunctionRegistry.MidFunction();

  public static MCFunctions dictionaryListFunction = new MCFunctions() {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      // Takes exactly one argument, which must be a dictionary.
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      MCObject mcObject1 = paramArrayList.get(0);
      if (!MCObject.isDictionary(mcObject1)) {
        return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
      }

      MCObject.MCDictionary mcDictionary = (MCObject.MCDictionary) mcObject1;
      MCObject.MCList mcList = new MCObject.MCList();
      // Walks keys in the dictionary's recorded order so the output is deterministic. Keys that
      // are not Strings are skipped, and values that are neither numeric, list nor matrix add
      // nothing.
      for (Object obj : mcDictionary.getOrder()) {
        if (!(obj instanceof String)) {
          continue;
        }
        String str = (String) obj;
        MCObject mcObject = (MCObject) mcDictionary.getDictionary().get(str);
        if (mcObject.isNumeric()) {
          try {
            // A copy failure is only printed, so that entry is silently missing from the output
            // list.
            mcList.getList().add(mcObject.copy());
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
        } else if (MCObject.isList(mcObject)) {
          // Lists and matrices are flattened behind entries holding their negated dimensions as imaginary values
          MCObject.MCList innerList = (MCObject.MCList) mcObject;
          // A 3-element list becomes the entry 0-3i followed by copies of its 3 elements. The
          // negative imaginary marker tells a reader of the flat list how many entries belong to
          // it.
          mcList.getList().add(MCObject.fromComplex(new Complex(0.0D, -(double) innerList.getCount())));
          for (MCObject mcObject2 : innerList.getList()) {
            try {
              mcList.getList().add(mcObject2.copy());
            } catch (CloneNotSupportedException e) {
              e.printStackTrace();
            }
          }
        } else if (MCObject.isMatrix(mcObject)) {
          MCObject.MCMatrix mcMatrix = (MCObject.MCMatrix) mcObject;
          // A 2x3 matrix contributes 0-2i and then 0-3i (rows before columns), followed by its 6
          // elements in getElements order.
          mcList.getList().add(MCObject.fromComplex(new Complex(0.0D, -mcMatrix.getRowCount())));
          mcList.getList().add(MCObject.fromComplex(new Complex(0.0D, -mcMatrix.getColCount())));
          for (MCObject mcObject2 : ((MCObject.MCMatrix) mcObject).getElements()) {
            try {
              mcList.getList().add(mcObject2.copy());
            } catch (CloneNotSupportedException e) {
              e.printStackTrace();
            }
          }
        }
      }
      return mcList;
    }
  };

  public static MCFunctions dictionaryLookupFunction = new MCFunctions() {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      // Needs exactly two arguments: one dictionary and one string key.
      if (paramArrayList.size() != 2) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      MCObject paramA = paramArrayList.get(0);
      MCObject paramB = paramArrayList.get(1);

      MCObject.MCDictionary dictionary;
      MCObject.MCString nameObj;

      // Accept dictionary and string in either order
      if (MCObject.isDictionary(paramA) && MCObject.isString(paramB)) {
        dictionary = (MCObject.MCDictionary) paramA;
        nameObj = (MCObject.MCString) paramB;
      } else if (MCObject.isDictionary(paramB) && MCObject.isString(paramA)) {
        dictionary = (MCObject.MCDictionary) paramB;
        nameObj = (MCObject.MCString) paramA;
      } else {
        return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
      }

      String key = nameObj.getString();
      // Returns the stored object itself with no copy, so a caller that modifies the result
      // modifies the dictionary entry. A key stored with a null value is treated the same as a
      // missing key.
      MCObject value = (MCObject) dictionary.getDictionary().get(key);
      if (value != null)
        return value;

      // Try stripping U+2006 character if present
      String stripped = key.replace("\u2006", "");
      value = (MCObject) dictionary.getDictionary().get(stripped);
      if (value != null)
        return value;

      // Not found
      return MCObject.fromStatus(TI_ERROR_UNDEFINED.getValue());
    }
  };

  public static MCFunctions resolveFunction = new MCFunctions() {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      // Accepts (var, table) or (number, var, table). With two arguments the number defaults to
      // 1.0, so ("x", "t") leads to resolve("x", "t", 1.0).
      if (paramArrayList.size() != 2 && paramArrayList.size() != 3) {
        return MCObject.fromErrorCondition(TI_ERROR_ARGUMENT);
      }

      MCObject mcObject1 = (paramArrayList.size() > 2)
              ? paramArrayList.get(0)
              : MCObject.fromReal(1.0);

      // Indexing from the end picks the two strings correctly for both the 2- and 3-argument
      // forms.
      MCObject mcObject2 = paramArrayList.get(paramArrayList.size() - 2);
      MCObject mcObject3 = paramArrayList.get(paramArrayList.size() - 1);

      if (!mcObject1.isReal()) {
        return MCObject.fromErrorCondition(TI_ERROR_DATA_TYPE);
      }

      if (!MCObject.isString(mcObject2) || !MCObject.isString(mcObject3)) {
        return MCObject.fromErrorCondition(TI_ERROR_DATA_TYPE);
      }

      MCObject.MCString var = (MCObject.MCString) mcObject2;
      MCObject.MCString table = (MCObject.MCString) mcObject3;

      if (resolver != null) {
        // Only the real part of the numeric argument reaches the resolver. The resolver's
        // MCObject, including any error status it carries, is returned unchanged.
        return resolver.resolve(
                var.getString(),
                table.getString(),
                mcObject1.getComplex().getRealPart()
        );
      }

      return MCObject.fromErrorCondition(TI_ERROR_UNDEFINED);
    }
  };
  public static MCFunctions complexFromPartsFunction = new MCFunctions() {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      // Builds a complex number from a magnitude (first argument) and an angle (second argument),
      // both real.
      if (paramArrayList.size() != 2) {
        return MCObject.fromErrorCondition(TI_ERROR_ARGUMENT);
      }

      MCObject p0 = paramArrayList.get(0);
      MCObject p1 = paramArrayList.get(1);

      // Optional angle conversion
      double angle = 0.0;
      // The angle is converted before the type check below, so when a check fails the conversion
      // has no effect. In degree mode, 90 becomes 90 * 0.017453292519943295, which is π/2.
      if (p0 != null && p1 != null && p0.isReal() && p1.isReal()) {
        angle = p1.getComplex().getRealPart();
        if (modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
          // The angle is scaled to radians only in DEG mode; every other angle unit passes the
          // value through unchanged.
          angle = angle * 0.017453292519943295;
        }
      }

      if (p0 == null || p1 == null || !p0.isReal() || !p1.isReal()) {
        return MCObject.fromErrorCondition(TI_ERROR_DATA_TYPE);
      }

      // Compute complex from polar
      Result.RealResult realPart = MathFunctions.cosineScaled(
              p0.getComplex().getRealPart(),
              angle
      );

      // A failure in either scaled call returns at once with that call's status, so the imaginary
      // part is never computed after a real-part failure.
      if (realPart.getErrorCode() != TI_SUCCESS.getValue()) {
        return MCObject.fromStatus(realPart.getErrorCode());
      }

      Result.RealResult imagPart = MathFunctions.sineScaled(
              p0.getComplex().getRealPart(),
              angle
      );

      if (imagPart.getErrorCode() != TI_SUCCESS.getValue()) {
        return MCObject.fromStatus(imagPart.getErrorCode());
      }

      // The real part comes from cosineScaled and the imaginary part from sineScaled, both fed the
      // same magnitude and the radian angle.
      return MCObject.fromComplex(
              new Complex(
                      realPart.getValue(),
                      imagPart.getValue()
              )
      );
    }
  };

  /**
   * Applies listener to one real scalar, or to every element of a matrix, list or linked object,
   * and keeps the input's shape. modeSettings and data are accepted but not read here.
   */
  public static MCObject applyElementwise(ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object data, CoreFunction.ComplexFunction listener)
  {
    if (paramArrayList.size() != 1) {
      return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
    }

    MCObject mcObject1 = paramArrayList.get(0);
    // A real scalar is passed as its Complex Number field, and the callback's value is wrapped as
    // a new complex MCObject.
    if ((mcObject1 != null) && (mcObject1.isReal())) {
      Result.ComplexResult callback = listener.apply(mcObject1.Number);
      if (callback.getErrorCode() != TI_SUCCESS.getValue()) {
        return MCObject.fromStatus(callback.getErrorCode());
      }
      return MCObject.fromComplex(callback.getValue());
    }

    int i;
    MCObject mcObject;

    if (MCObject.isString(mcObject1)) {
      return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
    }

    if (MCObject.isMatrix(mcObject1)) {
      MCObject.MCMatrix mcMatrix = (MCObject.MCMatrix) mcObject1;
      // The new matrix keeps the source dimensions and reserves rows*cols element slots. Elements
      // are appended in the same order they are read.
      MCObject.MCMatrix matrix = new MCObject.MCMatrix(mcMatrix.getRowCount(), mcMatrix.getColCount(), mcMatrix.getRowCount() * mcMatrix.getColCount());
      i = 0;
      while (i < mcMatrix.getElements().size()) {
        mcObject = (MCObject) mcMatrix.getElements().get(i);
        // A single non-real element fails the whole call with TI_ERROR_DATA_TYPE, and the partly
        // filled result is discarded.
        if (!mcObject.isReal()) {
          return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
        }
        Result.ComplexResult callback = listener.apply(mcObject.Number);
        // The first callback failure ends the loop and its own status is returned, so later
        // elements are never evaluated.
        if (callback.getErrorCode() != TI_SUCCESS.getValue()) {
          return MCObject.fromStatus(callback.getErrorCode());
        }
        matrix.getElements().add(MCObject.fromComplex(callback.getValue()));
        i++;
      }
      return matrix;
    }
    if (MCObject.isList(mcObject1) || MCObject.isLinkedObject(mcObject1)) {
      // Linked objects are cast to MCList as well, which assumes isLinkedObject implies a list
      // representation.
      MCObject.MCList mcList = (MCObject.MCList) mcObject1;
      MCObject.MCList list = new MCObject.MCList(mcList.getList().size());
      i = 0;
      while (i < mcList.getList().size()) {
        mcObject = (MCObject) mcList.getList().get(i);
        if (!mcObject.isReal()) {
          return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
        }
        Result.ComplexResult callback = listener.apply(mcObject.Number);
        if (callback.getErrorCode() != TI_SUCCESS.getValue()) {
          return MCObject.fromStatus(callback.getErrorCode());
        }
        list.getList().add(MCObject.fromComplex(callback.getValue()));
        i++;
      }
      return list;
    }
    // Any other kind of value, such as a dictionary, ends here as a data type error.
    return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
  }

  /**
   * In radian mode the argument comes back unchanged. Otherwise every real value is multiplied by
   * 180/π through radToDegConverter.
   */
  public static class ToRadiansFunction implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      // In radian mode the value is returned unchanged
      if (modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitRAD) {
        return paramArrayList.get(0);
      }

      // Lists and matrices are mapped element by element, so a list of angles returns a list of
      // the same length.
      return MathFunctionRegistry.applyElementwise(
              paramArrayList,
              modeSettings,
              extras,
              MathFunctionRegistry.radToDegConverter
      );
    }
  }

  /**
   * In degree mode the argument comes back unchanged. Otherwise every real value is multiplied by
   * π/180 through degToRadConverter.
   */
  public static class ToDegreesFunction implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      // If angle mode is already DEG, no conversion needed
      if (modeSettings.angleUnit == MCBase.MCAngleUnit.MCAngleUnitDEG) {
        return paramArrayList.get(0);
      }

      return MathFunctionRegistry.applyElementwise(
              paramArrayList,
              modeSettings,
              extras,
              MathFunctionRegistry.degToRadConverter
      );
    }
  }

  /**
   * Checks the argument count, then leaves all type handling and the result to
   * MathOperations.logicalNot.
   */
  public static class UnaryMathOpF implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      return MathOperations.logicalNot(paramArrayList.get(0));
    }
  }

  /**
   * Checks the argument count, then leaves all type handling and the result to
   * MathOperations.bitwiseNot.
   */
  public static class UnaryMathOpC implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }
      return MathOperations.bitwiseNot(paramArrayList.get(0));
    }
  }

  /**
   * Checks the argument count, then leaves all type handling and the result to
   * MathOperations.twosComplementOfObject.
   */
  public static class UnaryMathOpD implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      return MathOperations.twosComplementOfObject(paramArrayList.get(0));
    }
  }

  /**
   * For arguments (a, b, c), computes b divided by c with divideOperator, then combines a with
   * that quotient through absoluteSumOperator.
   */
  public static class TernaryMathOp implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 3) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      MCObject mcObject3 = paramArrayList.get(1);
      MCObject mcObject2 = paramArrayList.get(2);

      mcObject2 = MathOperations.divideOperator.apply(mcObject3, mcObject2);
      // A failed division, for example one with a zero divisor, returns its status object
      // directly, and absoluteSumOperator is never reached.
      if (mcObject2.Status != TI_SUCCESS.getValue()) {
        return mcObject2;
      }

      mcObject2 = MathOperations.absoluteSumOperator.apply(paramArrayList.get(0), mcObject2);
      return mcObject2;
    }
  }

  /**
   * Checks the argument count, then delegates to MathOperations.percent. MidFunction also routes
   * its one-argument form here.
   */
  public static class UnaryMathOpE implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }
      return MathOperations.percent(paramArrayList.get(0));
    }
  }

  /**
   * Returns the 1-based position of target inside source, or 0 when it is absent. Searching
   * "hello" for "l" finds index 2 and returns 3.
   */
  public static class FindFunction implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      int indexOf;
      if (paramArrayList.size() == 2) {
        if (!MCObject.isString(paramArrayList.get(0)) || !MCObject.isString(paramArrayList.get(paramArrayList.size() - 1))) {
          return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
        }
        MCObject.MCString source = (MCObject.MCString) paramArrayList.get(0);
        MCObject.MCString target = (MCObject.MCString) paramArrayList.get(paramArrayList.size() - 1);
        // A null string is replaced with "" on the argument object itself, so the caller's
        // MCString is changed by this call.
        if (source.getString() == null) {
          source.setString("");
        }
        if (target.getString() == null) {
          target.setString("");
        }
        // An empty source returns 0 even when the target is also empty.
        if (source.getString().length() <= 0) {
          return MCObject.fromReal(0.0d);
        }
        indexOf = source.getString().indexOf(target.getString());
        if (indexOf < 0) {
          return MCObject.fromReal(0.0d);
        }
        return MCObject.fromReal((double) (indexOf + 1));
      } else if (paramArrayList.size() != 3) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      } else {
        if (!MCObject.isString(paramArrayList.get(0)) || !MCObject.isString(paramArrayList.get(1))) {
          return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
        }
        MCObject.MCString source = (MCObject.MCString) paramArrayList.get(0);
        MCObject.MCString target = (MCObject.MCString) paramArrayList.get(1);
        MCObject mcObject = paramArrayList.get(paramArrayList.size() - 1);
        if (!mcObject.isInteger()) {
          return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
        }
        if (source.getString() == null) {
          source.setString("");
        }
        if (target.getString() == null) {
          target.setString("");
        }
        // The third argument is a 1-based start position converted to a 0-based index. A start of
        // 0 or less gives a negative index, which String.indexOf treats as 0.
        indexOf = (((int) mcObject.Number.getRealPart()) - 1);
        // A start beyond the end is a domain error. For "abc" with start 4, the index is 3, which
        // is not less than the length 3, so the call fails.
        if (indexOf >= source.getString().length()) {
          return MCObject.fromStatus(TI_ERROR_DOMAIN.getValue());
        }
        indexOf = source.getString().indexOf(target.getString(), indexOf);
        if (indexOf < 0) {
          return MCObject.fromReal(0.0d);
        }
        return MCObject.fromReal((double) (indexOf + 1));
      }
    }
  }

  /**
   * Returns the character count of a single string argument, treating a null string as length 0.
   */
  public static class LengthFunction implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      if (paramArrayList.size() != 1) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }
      if (!MCObject.isString(paramArrayList.get(0))) {
        return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
      }
      MCObject.MCString paramMCObject = (MCObject.MCString) paramArrayList.get(0);
      if (!MCObject.isString(paramMCObject)) {
        return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
      }
      if (paramMCObject.getString() == null) {
        return MCObject.fromReal(0.0d);
      }
      return MCObject.fromReal((double) paramMCObject.getString().length());
    }
  }

  /**
   * One argument is handed to percentFunction. Three arguments take (string, 1-based start, count)
   * and return a substring. For example, ("hello", 2, 3) gives "ell".
   */
  public static class MidFunction implements MCFunctions
  {
    @Override
    public MCObject applyFunction(Object paramObject, ArrayList<MCObject> paramArrayList, MCObject.ModeSettings modeSettings, Object extras)
    {
      // A single argument is not a substring request. It is forwarded unchanged, with the same
      // mode and extras, to percentFunction.
      if (paramArrayList.size() == 1) {
        return MathFunctionRegistry.percentFunction.applyFunction(paramObject, paramArrayList, modeSettings, extras);
      }
      if (paramArrayList.size() != 3) {
        return MCObject.fromStatus(TI_ERROR_ARGUMENT.getValue());
      }

      MCObject mcObject3 = paramArrayList.get(0);
      MCObject mcObject2 = paramArrayList.get(1);
      MCObject mcObject1 = paramArrayList.get(2);

      if (!MCObject.isString(mcObject3) || !mcObject2.isInteger() || !mcObject1.isInteger()) {
        return MCObject.fromStatus(TI_ERROR_DATA_TYPE.getValue());
      }

      MCObject.MCString mcString = (MCObject.MCString) mcObject3;
      // i is the 0-based start and j the character count. Any start below 1 or any count below 1
      // is rejected as a domain error.
      int i = (((int) mcObject2.Number.getRealPart()) - 1);
      int j = (int) mcObject1.Number.getRealPart();
      if ((i < 0) || (j <= 0)) {
        return MCObject.fromStatus(TI_ERROR_DOMAIN.getValue());
      }
      // Going past the end is a dimension error rather than a clipped result. For "hello" with
      // start 4 and count 3, i+j=6 exceeds 5.
      if (mcString.getString() == null || (i + j) > mcString.getString().length()) {
        return MCObject.fromStatus(TI_ERROR_INVALID_DIM.getValue());
      }

      String str = mcString.getString();
      mcObject3 = new MCObject.MCString(str.substring(i, j + i));

      return mcObject3;
    }
  }

  /**
   * Hook used by resolveFunction: it gets the two strings in argument order plus the numeric
   * value, and its returned object becomes the function result.
   */
  public interface ValueResolver
  {
    MCObject resolve(String paramString1, String paramString2, double paramDouble);
  }

  /**
   * Multiplies the real part by π/180 and drops any imaginary part. It always reports success, so
   * 180 becomes π.
   */
  public static class DegToRadConverter implements CoreFunction.ComplexFunction
  {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return new Result.ComplexResult(
              new Complex(paramComplex.getRealPart() * Math.PI / 180.0, 0.0),
              TI_SUCCESS.getValue()
      );
    }
  }

  /**
   * Multiplies the real part by 180/π and drops any imaginary part. It always reports success, so
   * π becomes 180.
   */
  public static class RadToDegConverter implements CoreFunction.ComplexFunction
  {
    @Override
    public Result.ComplexResult apply(Complex paramComplex)
    {
      return new Result.ComplexResult(
              new Complex(paramComplex.getRealPart() * 180.0 / Math.PI, 0.0),
              TI_SUCCESS.getValue()
      );
    }
  }
}
