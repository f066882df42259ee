/*
 * Computes densities, cumulative and interval probabilities, and quantiles for the normal, Student
 * t, chi-square, F, binomial, Poisson and geometric distributions, each returned as a RealResult
 * holding a value and a CUtility error condition. The public static function objects adapt these
 * methods to the MCFunctions interfaces, and the number of arguments picks the overload.
 * Continuous cases rely on a few shared kernels: rational erf and normal-tail approximations, two
 * incomplete-beta power series, a beta continued fraction, an inverse-beta Newton search and a
 * regularized gamma routine. A failing callee's error code is copied into the caller's result
 * instead of its value, and the methods keep no state between calls.
 */
package com.ralrotec.mathcore;

import com.ralrotec.mcfunction.MCFunctions.RealBinaryFunction;
import com.ralrotec.mcfunction.MCFunctions.RealBinaryTernaryFunction;
import com.ralrotec.mcfunction.MCFunctions.RealMixedFunction;
import com.ralrotec.mcfunction.MCFunctions.RealTernaryFunction;
import com.ralrotec.mcfunction.MCFunctions.RealTernaryQuaternaryFunction;
import com.ralrotec.mcfunction.MCFunctions.RealUnaryTernaryFunction;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.GammaFunctions;
import com.ralrotec.cfoundation.Result.MutableRealResult;
import com.ralrotec.cfoundation.Result.RealResult;

/**
 * Declared abstract and holding only static members, so it is used through its fields and methods
 * and is not instantiated directly.
 */
public abstract class ProbabilityDistributions {
  /**
   * One argument gives the standard normal density; three arguments (x, mean, stddev) give the
   * shifted and scaled density.
   */
  public static RealUnaryTernaryFunction normalPdf = new RealUnaryTernaryFunction() {
    @Override
    public RealResult applyRealUnary(double normal) {
      return standardNormalPdf(normal);
    }

    @Override
    public RealResult applyRealTernary(double paramvalue1, double paramvalue2, double paramvalue3) {
      return normalPdfWithParams(paramvalue1, paramvalue2, paramvalue3);
    }
  };
  /**
   * One argument gives the standard normal CDF, two give the probability between two
   * standard-normal bounds, and four give the probability between lower and upper for a given mean
   * and stddev.
   */
  public static RealMixedFunction normalCdf = new RealMixedFunction() {
    @Override
    public RealResult applyRealUnary(double normal) {
      return standardNormalCdf(normal);
    }

    @Override
    public RealResult applyRealBinary(double onevalue, double twovalue) {
      return erfInterval(onevalue, twovalue);
    }

    @Override
    public RealResult applyRealQuaternary(double lowervalue, double uppervalue, double paramvalue1, double paramvalue2) {
      return normalIntervalProbability(lowervalue, uppervalue, paramvalue1, paramvalue2);
    }
  };
  /**
   * One argument inverts the standard normal CDF; three arguments also apply mean + stddev·z to
   * the result.
   */
  public static RealUnaryTernaryFunction normalQuantile = new RealUnaryTernaryFunction() {
    @Override
    public RealResult applyRealUnary(double tail) {
      return standardNormalQuantile(tail);
    }

    @Override
    public RealResult applyRealTernary(double tail, double paramvalue1, double paramvalue2) {
      return normalQuantileWithParams(tail, paramvalue1, paramvalue2);
    }
  };
  /**
   * Delegates to studentTCdfValue, so a call maps a probability and degrees of freedom to a t
   * value, not to a probability.
   */
  public static RealBinaryFunction studentTCdf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double pvalue, double df) {
      return studentTCdfValue(pvalue, df);
    }
  };
  public static RealBinaryFunction studentTPdf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double tvalue, double df) {
      return studentTPdfValue(tvalue, df);
    }
  };
  /**
   * The binary form gives the t CDF through the beta continued fraction; the ternary form gives
   * the CDF at upper minus the CDF at lower, with the third argument as degrees of freedom.
   */
  public static RealBinaryTernaryFunction studentTIncompleteBeta = new RealBinaryTernaryFunction() {
    @Override
    public RealResult applyRealBinary(double beta, double paramValue) {
      return studentTCdfBeta(beta, paramValue);
    }

    @Override
    public RealResult applyRealTernary(double lower, double upper, double beta) {
      return studentTIntervalProbability(lower, upper, beta);
    }
  };
  public static RealBinaryFunction chiSquarePdf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double x, double df) {
      return chiSquarePdfValue(x, df);
    }
  };
  /**
   * The binary form takes (x, df); the ternary form takes (lower, upper, df) and subtracts the two
   * CDFs.
   */
  public static RealBinaryTernaryFunction chiSquareCdf = new RealBinaryTernaryFunction() {
    @Override
    public RealResult applyRealBinary(double onevalue, double twovalue) {
      return chiSquareCdfValue(onevalue, twovalue);
    }

    @Override
    public RealResult applyRealTernary(double lowervalue, double uppervalue, double paramvalue) {
      return chiSquareIntervalProbability(lowervalue, uppervalue, paramvalue);
    }
  };
  public static RealTernaryFunction fPdf = new RealTernaryFunction() {
    @Override
    public RealResult applyRealTernary(double onevalue, double twovalue, double paramvalue) {
      return fPdfValue(onevalue, twovalue, paramvalue);
    }
  };
  /**
   * The ternary form takes (x, numerator df, denominator df); the quaternary form adds a lower
   * bound in front.
   */
  public static RealTernaryQuaternaryFunction fCdf = new RealTernaryQuaternaryFunction() {
    @Override
    public RealResult applyRealTernary(double onevalue, double twovalue, double paramvalue) {
      return fCdfValue(onevalue, twovalue, paramvalue);
    }

    @Override
    public RealResult applyRealQuaternary(double lowervalue, double uppervalue, double paramvalue1, double paramvalue2) {
      return fIntervalProbability(lowervalue, uppervalue, paramvalue1, paramvalue2);
    }
  };
  /**
   * Arguments are the number of trials, the success probability and the count, in that order.
   */
  public static RealTernaryFunction binomialPmf = new RealTernaryFunction() {
    @Override
    public RealResult applyRealTernary(double paramvalue1, double paramvalue2, double paramvalue3) {
      return binomialPmfValue(paramvalue1, paramvalue2, paramvalue3);
    }
  };
  public static RealTernaryFunction binomialCdf = new RealTernaryFunction() {
    @Override
    public RealResult applyRealTernary(double paramvalue1, double paramvalue2, double paramvalue3) {
      return binomialCdfValue(paramvalue1, paramvalue2, paramvalue3);
    }
  };
  /**
   * The mean comes first, then the count.
   */
  public static RealBinaryFunction poissonPmf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double mean, double value) {
      return poissonPmfValue(mean, value);
    }
  };
  public static RealBinaryFunction poissonCdf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double mean, double value) {
      return poissonCdfValue(mean, value);
    }
  };
  /**
   * The success probability comes first, then the 1-based trial on which the first success occurs.
   */
  public static RealBinaryFunction geometricPmf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double pvalue, double value) {
      return geometricPmfValue(pvalue, value);
    }
  };
  public static RealBinaryFunction geometricCdf = new RealBinaryFunction() {
    @Override
    public RealResult applyRealBinary(double pvalue, double value) {
      return geometricCdfValue(pvalue, value);
    }
  };

  /**
   * Returns e^(−z²/2)/√(2π), about 0.3989 at z = 0; this method never signals an error.
   */
  public static RealResult standardNormalPdf(double normal) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    double pi = Math.PI;
    result.setValue(
            Math.exp(-0.5 * normal * normal) / Math.sqrt(2 * pi));
    return result;
  }

  /**
   * Standardizes to (x − mean)/stddev and divides the density by stddev; stddev 0 is not rejected
   * and gives a NaN value with TI_SUCCESS status.
   */
  public static RealResult normalPdfWithParams(double normal, double mean, double stddev) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    double pi = Math.PI;
    double tmp = (normal - mean) / stddev;
    result.setValue(
            Math.exp(-0.5 * tmp * tmp) / (stddev * Math.sqrt(2 * pi)));
    return result;
  }

  /**
   * Computes the tail area p beyond |z| with one of two approximations, then uses symmetry: p is
   * returned for negative z and 1 − p otherwise.
   */
  public static RealResult standardNormalCdf(double normal) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    double p;
    // Central range: p is 0.5 minus |z| times a rational function of t = z²/2, so z = 0 gives p =
    // 0.5 and a result of exactly 0.5.
    if (Math.abs(normal) <= 1.28) {
      double t = ((normal) * ((normal) / 2.0));
      p =
              0.5 -
                      (Math.abs(normal) * (0.398942280444
                              - ((0.399903438504 * (t)) / (5.75885480458 + (t) - (29.8213557808 / ((t) + 2.62433121679 + (48.6959930692 / ((t) + 5.92885724438)))))))
              );
    } else if (Math.abs(normal) <= 12.7) {
      // Outer range: p is e^(−z²/2) times a constant, divided by a continued fraction in |z|.
      double t = -(normal * (normal / 2.0));
      p =
              (Math.exp(t) * 0.398942280385
                      / (Math.abs(normal) - 3.8052e-8 + 1.00000615302
                      / (Math.abs(normal) + 3.98064794e-4 + 1.98615381364
                      / (Math.abs(normal) - 0.151679116635 + 5.29330324926
                      / (Math.abs(normal) + 4.8385912808 - 15.1508972451
                      / (Math.abs(normal) + 0.742380924027 + 30.789933034
                      / (Math.abs(normal) + 3.99019417011)))))));
    } else {
      // Beyond 12.7 the tail is taken as 0, so the result is exactly 0 below −12.7 and exactly 1
      // above 12.7.
      p = 0.0;
    }

    if (normal < 0.0) {
      result.setValue(p);
    } else {
      result.setValue(1.0 - p);
    }
    return result;
  }

  /**
   * Uses Φ(u) − Φ(l) = (erf(u/√2) − erf(l/√2))/2, because the constant 1/2 terms of Φ cancel;
   * bounds −1 and 1 give erf(0.7071) ≈ 0.6827, and reversed bounds give a negative value.
   */
  public static RealResult erfInterval(double lower, double upper) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    result.setValue((errorFunction(upper / Math.sqrt(2.0)) - errorFunction(lower / Math.sqrt(2.0))) / 2.0);
    return result;
  }

  public static RealResult normalIntervalProbability(double lower, double upper, double mean, double stddev) {
    // Lower 90, upper 110, mean 100 and stddev 10 become erfInterval(−1, 1) ≈ 0.6827.
    return erfInterval((lower - mean) / stddev, (upper - mean) / stddev);
  }

  /**
   * Inverts the standard normal CDF with rational approximations in three regions, chosen by the
   * distance of tail from 0.5; inputs outside (0, 1) return large magnitudes with TI_SUCCESS
   * status, not a domain error.
   */
  public static RealResult standardNormalQuantile(double tail) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    double atail = tail;
    // A tail of exactly 1 returns 1.0e99 here, before the tables are built, so the later 1.0 <=
    // tail test returns 1.0e30 only for values above 1; zero or negative tails return −1.0e30.
    if (atail == 1.0) {
      result.setValue(1.0e99);
      return result;
    }

    // a/b feed the central ratio, c/d the moderate tail and e/f the far tail; each array holds
    // eight coefficients in ascending powers, as evaluatePolynomial expects with degree 7.
    double[] a = {3.3871328727963665, 133.14166789178438,
            1971.5909503065513, 13731.69376550946,
            45921.95393154987, 67265.7709270087,
            33430.57558358813, 2509.0809287301227};

    double[] b = {1.0, 42.31333070160091,
            687.1870074920579, 5394.196021424751,
            21213.794301586597, 39307.89580009271,
            28729.085735721943, 5226.495278852854};

    double[] c = {1.4234371107496835, 4.630337846156546,
            5.769497221460691, 3.6478483247632045,
            1.2704582524523684, 0.2417807251774506,
            0.022723844989269184, 0.0007745450142783414};

    double[] d = {1.0, 2.053191626637759,
            1.6763848301838038, 0.6897673349851,
            0.14810397642748008, 0.015198666563616457,
            0.0005475938084995345, 1.0507500716444169e-09};

    double[] e = {6.657904643501103, 5.463784911164114,
            1.7848265399172913, 0.29656057182850487,
            0.026532189526576124, 0.0012426609473880784,
            2.7115555687434876e-05, 2.0103343992922881e-07};

    double[] f = {1.0, 0.599832206555888,
            0.1369298809227358, 0.014875361290850615,
            0.0007868691311456133, 1.8463183175100548e-05,
            1.421511758316446e-07, 2.0442631033899397e-15};

    if (tail <= 0.0) {
      result.setValue(-1.0e30);
      return result;
    }

    if (1.0 <= tail) {
      result.setValue(1.0e30);
      return result;
    }

    // t is the offset from the median; |t| ≤ 0.425 uses t·A(r)/B(r), so tail 0.5 returns exactly
    // 0.
    double t = tail - 0.5;
    if (Math.abs(t) <= 0.425) {
      double r = 0.180625 - t * t;
      result.setValue(t * evaluatePolynomial(7, a, r) / evaluatePolynomial(7, b, r));
    } else {
      // The tail branch works on the smaller tail q and then on s = √(−ln q); s ≤ 5 is shifted by
      // 1.6 into c/d, larger s by 5 into e/f. Example: tail 0.975 gives q = 0.025, s ≈ 1.921,
      // shifted ≈ 0.321, and a result near 1.96.
      if (!(t < 0.0)) {
        tail = 1.0 - tail;
      }
      if (tail <= 0.0) {
        result.setValue(1.0e30);
      } else {
        tail = Math.sqrt(-Math.log(tail));
        if (tail <= 5.0) {
          tail -= 1.6;
          result.setValue(evaluatePolynomial(7, c, tail) / evaluatePolynomial(7, d, tail));
        } else {
          tail -= 5.0;
          result.setValue(evaluatePolynomial(7, e, tail) / evaluatePolynomial(7, f, tail));
        }
      }
      // The ratio is the quantile's magnitude; negating it restores the sign for tails below 0.5.
      if (t < 0.0) {
        result.setValue(-result.getValue());
      }
    }

    return result;
  }

  public static RealResult normalQuantileWithParams(double tail, double mean, double stddev) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    // Only values outside the closed range [0, 1] are errors, so 0 and 1 reach the standard
    // quantile, come back as −1.0e30 and 1.0e99, and are then scaled by stddev and shifted by
    // mean.
    if (tail < 0.0 || 1.0 < tail) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      RealResult quantile = standardNormalQuantile(tail);

      // Copies the callee's error code instead of scaling a failed value.
      if (quantile.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(quantile.getErrorCode());
      } else {
        result.setValue(mean + stddev * quantile.getValue());
      }
    }
    return result;
  }

  // Inverse of the Student's t distribution: the t value whose lower-tail probability is pvalue.
  public static RealResult studentTCdfValue(double pvalue, double df) {
    // Relies on x = df/(df + t²) following a beta distribution with shapes df/2 and 1/2, where the
    // two-sided tail beyond |t| equals I_x; so 2p or 2(1 − p) is inverted for x, and t =
    // ±√df·√(1/x − 1).
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    // Probabilities of exactly 0 or 1 lie outside the open interval and give a domain error.
    if (pvalue <= 0.0 || pvalue >= 1.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if ((0.0 < pvalue) && (pvalue < 0.5)) {
      double a = df / 2;
      double b = 0.5;

      // The third argument is ln B(df/2, 1/2), built from logGamma, because inverseBetaQuantile
      // takes the log-beta precomputed.
      RealResult gammaValue =
              inverseBetaQuantile(a, b,
                      GammaFunctions.logGamma(a) + GammaFunctions.logGamma(b)
                              - GammaFunctions.logGamma(a + b), (2.0 * pvalue));
      result.setValue(-Math.sqrt(df) * Math.sqrt((1.0 / gammaValue.getValue()) - 1.0));
    } else if ((0.5 < pvalue) && (pvalue < 1.0)) {
      double a = df / 2;
      double b = 0.5;

      RealResult gammaValue = inverseBetaQuantile(a, b, GammaFunctions.logGamma(a) + GammaFunctions.logGamma(b) - GammaFunctions.logGamma(a + b), (2.0 * (1.0 - pvalue)));
      result.setValue(Math.sqrt(df) * Math.sqrt((1.0 / gammaValue.getValue()) - 1.0));
    } else {
      // Only a pvalue of exactly 0.5 reaches this branch from a number, giving the median 0; a NaN
      // pvalue also falls through every test to 0.
      result.setValue(0.0);
    }
    return result;
  }

  public static RealResult studentTPdfValue(double tvalue, double df) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    // Only negative df is rejected; df does not have to be an integer here.
    if (df < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // Evaluates Γ((df+1)/2)/(√(π·df)·Γ(df/2))·(1 + t²/df)^(−(df+1)/2) with gamma values from
      // GammaFunctions; for t = 1 and df = 1 the power factor is (1 + 1)^(−1) = 0.5.
      result.setValue(
              GammaFunctions.gamma((df + 1.0) / 2.0) /
                      (Math.sqrt(Math.PI * df) * GammaFunctions.gamma(df / 2.0)) *
                      Math.pow((tvalue * 1.0) * tvalue / df + 1.0, (-df - 1.0) / 2.0));
    }
    return result;
  }

  public static RealResult studentTIntervalProbability(double lower, double upper, double df) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    if (df < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // The CDF at lower is computed first, so if both bounds fail, lower's error code is the one
      // reported.
      RealResult lowerValue = studentTCdfBeta(lower, df);
      if (lowerValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(lowerValue.getErrorCode());
      } else {
        RealResult upperValue = studentTCdfBeta(upper, df);
        if (upperValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setErrorCode(upperValue.getErrorCode());
        } else {
          result.setValue(upperValue.getValue() - lowerValue.getValue());
        }
      }
    }
    return result;
  }

  /**
   * Maps t to x = (t + √(t²+df))/(2√(t²+df)), which lies in (0, 1) for df > 0 and is 0.5 at t = 0.
   * The regularized beta with both shapes equal to df/2 at that x is the t CDF, and the equal
   * shapes make t = 0 its median.
   */
  public static RealResult studentTCdfBeta(double tvalue, double df) {
    if (df < 0.0) {
      return new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    }
    double z = (tvalue * tvalue + df);

    double tmpval = (tvalue + Math.sqrt(z)) / (2 * Math.sqrt(z));

    double alpha = df / 2;
    double beta = alpha;

    return betaContinuedFraction(alpha, beta, tmpval);
  }

  public static RealResult chiSquareIntervalProbability(double lower, double upper, double df) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    // df must be a non-negative integer; df = 0 passes this check, but regularizedGammaCdf then
    // rejects shape 0 and that error is copied.
    if (df < 0.0 || !CUtility.isInteger(df)) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      RealResult lowerValue = chiSquareCdfValue(lower, df);
      if (lowerValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(lowerValue.getErrorCode());
      } else {
        RealResult upperValue = chiSquareCdfValue(upper, df);

        if (upperValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setErrorCode(upperValue.getErrorCode());
        } else {
          result.setValue(upperValue.getValue() - lowerValue.getValue());
        }
      }
    }
    return result;
  }

  public static RealResult chiSquarePdfValue(double x, double df) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    if (df < 0.0 || !CUtility.isInteger(df)) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // The density is 0.5^(df/2)·x^(df/2−1)·e^(−x/2) divided by ProbabilityMath.factorial(df/2 −
      // 1); for df = 2, h1 is 0, x^h1 is 1, and the value is 0.5·e^(−x/2) over factorial(0).
      double h1 = df / 2.0 - 1.0;
      RealResult factorialValue = ProbabilityMath.factorial(h1);
      result.setValue(
              (Math.pow(0.5, df / 2.0) / factorialValue.getValue()) *
                      Math.pow(x, h1) * Math.exp(-x / 2.0));
    }
    return result;
  }

  public static RealResult chiSquareCdfValue(double x, double df) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    if (df < 0.0 || !CUtility.isInteger(df)) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // The chi-square CDF with df degrees of freedom at x is the regularized lower gamma with
      // shape df/2 at x/2; df = 2 and x = 1 become shape 1 at 0.5, which gives about 0.3935.
      RealResult value = regularizedGammaCdf(
              df * 0.5,
              x * 0.5);

      if (value.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(value.getErrorCode());
      } else {
        result.setValue(value.getValue());
      }
    }
    return result;
  }

  /**
   * Builds the density as √(d1^d1·d2^d2·x^(d1−2)) over B(d1/2, d2/2)·√((d1·x + d2)^(d1+d2)), which
   * equals √((d1x)^d1·d2^d2/(d1x+d2)^(d1+d2))/(x·B). Zero degrees of freedom pass the integer
   * check, but betaFunction rejects them.
   */
  public static RealResult fPdfValue(double x, double dfnumer, double dfdenom) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    if (!CUtility.isInteger(dfnumer) || dfnumer < 0.0 ||
            !CUtility.isInteger(dfdenom) || dfdenom < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {

      // Negative x has zero density, and the powers below are never evaluated for it.
      if (x < 0.0) {
        result.setValue(0.0);
      } else {
        double x1 = Math.pow(
                (dfnumer),
                dfnumer) *
                Math.pow(
                        (dfdenom),
                        dfdenom
                ) *
                Math.pow((x), dfnumer - 2.0);
        x1 = Math.sqrt(x1);
        RealResult betaValue = betaFunction(dfnumer / 2.0, dfdenom / 2.0);
        if (betaValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setErrorCode(betaValue.getErrorCode());
        } else {
          double x2 = betaValue.getValue() *
                  Math.sqrt(Math.pow(
                          dfnumer * x + dfdenom,
                          dfnumer + dfdenom));
          result.setValue(x1 / x2);
        }
      }
    }
    return result;
  }

  /**
   * Transforms x to y = d2/(d1·x + d2) and returns 1 − I_y(d2/2, d1/2). Example: d1 = d2 = 2 and x
   * = 1 give y = 0.5 with both shapes 1; the series ends after one zero term, I = 0.5 when B(1,1)
   * = 1, so the CDF is 0.5.
   */
  public static RealResult fCdfValue(double x, double dfnumer, double dfdenom) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    if (!CUtility.isInteger(dfnumer) || dfnumer < 0.0 ||
            !CUtility.isInteger(dfdenom) || dfdenom < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // Returning 0 for x ≤ 0 before the transform keeps y at most 1.
      if (x <= 0.0) {
        result.setValue(0.0);
      } else {
        double alpha = dfdenom / 2.0;
        double beta = dfnumer / 2.0;
        x = dfdenom / (dfnumer * x + dfdenom);
        RealResult function = incompleteBetaSeries(alpha, beta, x);

        if (function.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setErrorCode(function.getErrorCode());
        } else {
          result.setValue(1.0 - function.getValue());
        }
      }
    }

    return result;
  }

  public static RealResult fIntervalProbability(double lower, double upper, double dfnumer, double dfdenom) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    if (!CUtility.isInteger(dfnumer) || dfnumer < 0.0 ||
            !CUtility.isInteger(dfdenom) || dfdenom < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // The lower bound's error, if any, is reported before the upper bound is tried.
      RealResult lowerValue = fCdfValue(lower, dfnumer, dfdenom);

      if (lowerValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(lowerValue.getErrorCode());
      } else {
        RealResult upperValue = fCdfValue(upper, dfnumer, dfdenom);
        if (upperValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setErrorCode(upperValue.getErrorCode());
        } else {
          result.setValue(upperValue.getValue() - lowerValue.getValue());
        }
      }
    }
    return result;
  }

  public static RealResult binomialPmfValue(double trials, double pvalue, double value) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    // Trials must be an integer in [0, 100000] and pvalue must lie in [0, 1]; the count itself is
    // not required to be an integer.
    if (trials > 100000.0 || trials < 0.0 ||
            !CUtility.isInteger(trials) ||
            pvalue > 1.0 || pvalue < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      // Zero trials gives 0 for every count, including count 0.
      if (trials < 1.0) {
        result.setValue(0.0);
      } else if (value < 0.0) {
        result.setValue(0.0);
      } else if (trials < value) {
        result.setValue(0.0);
      } else if (pvalue == 0.0) {
        if (value == 0.0) {
          result.setValue(1.0);
        } else {
          result.setValue(0.0);
        }
      } else if (pvalue == 1.0) {
        if (value == trials) {
          result.setValue(1.0);
        } else {
          result.setValue(0.0);
        }
      } else {
        // Example: trials 4, p 0.5 and count 2 give 6 · 0.25 · 0.25 = 0.375.
        double coeff = binomialCoefficient(
                trials,
                value);
        double prob = Math.pow(pvalue, value);
        double compl = Math.pow((1.0 - pvalue),
                trials - value);
        result.setValue(coeff * prob * compl);
      }
    }

    return result;
  }

  public static RealResult binomialCdfValue(double trials, double pvalue, double value) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    // Unlike the PMF, this requires at least one trial.
    if (trials > 100000.0 || trials < 1.0 ||
            !CUtility.isInteger(trials) ||
            pvalue > 1.0 || pvalue < 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if (value < 0.0) {
      result.setValue(0.0);
    } else if (trials <= value) {
      result.setValue(1.0);
    } else if (pvalue == 0.0) {
      result.setValue(1.0);
    } else if (pvalue == 1.0) {
      result.setValue(0.0);
    } else {
      result.setValue(0.0);
      // The loop runs for each integer i ≤ value, so a fractional count such as 1.7 sums i = 0 and
      // 1; trials 4, p 0.5 and count 1 give 1/16 + 4/16 = 0.3125.
      for (int i = 0; i <= value; ++i) {
        double coeff = binomialCoefficient(
                trials,
                i);
        double prob = Math.pow(pvalue, i);
        double compl = Math.pow((1.0 - pvalue),
                trials - i);
        prob = coeff * prob * compl;
        result.setValue(result.getValue() + prob);
      }
    }
    return result;
  }

  public static RealResult poissonPmfValue(double mean, double value) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    // Takes the difference of consecutive CDF values; the mean must be positive and the count an
    // integer. Example: mean 2 and count 0 give CDF(−1) = 0 and CDF(0) = e^−2 ≈ 0.1353.
    if (mean <= 0.0 || !CUtility.isInteger(value)) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if (value < 0.0) {
      result.setValue(0.0);
    } else {
      RealResult value1 = poissonCdfValue(
              mean,
              value - 1.0);
      RealResult value2 = poissonCdfValue(mean, value);
      // If both CDFs fail, the first one's error code is reported.
      if (value1.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS ||
              value2.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        if (value1.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setErrorCode(value1.getErrorCode());
        } else {
          result.setErrorCode(value2.getErrorCode());
        }
      } else {
        result.setValue(value2.getValue() - value1.getValue());
      }
    }
    return result;
  }

  public static RealResult poissonCdfValue(double mean, double value) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    if (mean <= 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if (value < 0.0) {
      result.setValue(0.0);
    } else {
      // Sums e^−mean·mean^i/i! for i = 0..⌊value⌋, building each term from the previous one times
      // mean/i so no factorial is needed; mean 2 and value 2 give e^−2·(1 + 2 + 2) ≈ 0.6767.
      double magnitude = Math.exp(-mean);
      result.setValue(magnitude);
      for (int i = 1; i <= value; ++i) {
        magnitude = magnitude * mean / i;
        result.setValue(result.getValue() + magnitude);
      }
    }
    return result;
  }

  public static RealResult geometricPmfValue(double pvalue, double value) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    // Gives p(1 − p)^(k−1) for trial k; p 0.5 and k 3 give 0.125. Counts below 1 and p = 0 give 0,
    // and p = 1 puts all the mass on k = 1.
    if (pvalue < 0.0 || pvalue > 1.0 || !CUtility.isInteger(value)) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if (value < 1.0) {
      result.setValue(0.0);
    } else if (pvalue == 0.0) {
      result.setValue(0.0);
    } else if (pvalue == 1.0) {
      if (value == 1.0) {
        result.setValue(1.0);
      } else {
        result.setValue(0.0);
      }
    } else {
      result.setValue(pvalue * Math.pow(1.0 - pvalue, value - 1.0));
    }
    return result;
  }

  public static RealResult geometricCdfValue(double pvalue, double value) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    // Gives 1 − (1 − p)^k; p 0.5 and k 3 give 0.875. k ≤ 0 and p = 0 give 0, and p = 1 gives 1.
    if (pvalue < 0.0 || pvalue > 1.0 || !CUtility.isInteger(value)) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if (value <= 0.0) {
      result.setValue(0.0);
    } else if (pvalue == 0.0) {
      result.setValue(0.0);
    } else if (pvalue == 1.0) {
      result.setValue(1.0);
    } else {
      result.setValue(1.0 - Math.pow(1.0 - pvalue, value));
    }
    return result;
  }

  /**
   * Computes the regularized incomplete beta I_x(alpha, beta) with a power series in one tail, to
   * a 1e−7 tolerance and at most 1000 terms, then scales it by powers of x over B(alpha, beta);
   * fCdfValue uses it.
   */
  private static RealResult incompleteBetaSeries(double alpha, double beta, double x) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    if (alpha <= 0.0 || beta <= 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else if (x <= 0.0) {
      result.setValue(0.0);
    } else if (1.0 <= x) {
      result.setValue(1.0);
    } else {
      int marker;
      double tvalue = alpha + beta;
      double first;
      double second;
      double xx;
      double cx;
      // When alpha < (alpha + beta)·x, the shapes keep their positions but the series runs in 1 −
      // x for the other tail; marker records this so the final value is complemented.
      if (alpha < tvalue * x) {
        // evaluate the complementary tail
        first = alpha;
        second = beta;
        xx = 1 - x;
        marker = 1;
        cx = x;
      } else {
        cx = 1 - x;
        second = alpha;
        first = beta;
        xx = x;
        marker = 0;
      }

      result.setValue(1.0);//sum is one
      // count is how many terms use the factor first − i, counting down; during those terms the
      // ratio is xx/cx, then it drops to xx. After that the factor takes tvalue, tvalue + 1, and
      // so on.
      int count = (int) (first + cx * tvalue);
      int i = 1;
      int j = 0;
      // A count of 0 means no countdown terms, so the ratio starts at xx.
      double flipped = count == 0 ? xx : xx / cx;
      double factor = first - 1;
      double term = 1.0;

      while (true) {
        j++;
        // The loop stops after 1000 terms, and the partial sum is then used as it stands.
        if (1000 < j) {
          break;
        }
        term = term * factor * flipped / (second + i);
        result.setValue(result.getValue() + term);
        // Stops once a term is at most 1e−7 both absolutely and relative to the sum.
        if (Math.abs(term) <= 1e-7 && Math.abs(term) <= 1e-7 * result.getValue()) {
          break;
        }
        i++;
        if ((--count) >= 0) {
          factor = first - i;
          if (count == 0) {
            flipped = xx;
          }
        } else {
          factor = tvalue;
          tvalue += 1.0;
        }
      }
      // logGammaValue holds what betaFunction returns, B(alpha, beta) itself, not its log.
      RealResult logGammaValue = betaFunction(alpha, beta);
      if (logGammaValue.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(logGammaValue.getErrorCode());
      } else {
        // Multiplies by xx^second·cx^(first−1)/(second·B); with alpha = beta = 1 and x = 0.5 the
        // sum is 1 and this step gives 0.5.
        result.setValue(
                result.getValue() *
                        Math.exp(Math.log(xx) * second + ((first - 1.0) * Math.log(cx))) /
                                (logGammaValue.getValue() * second)
        );
        if (marker != 0) {
          result.setValue(1 - result.getValue());
        }
      }
    }

    return result;
  }

  /**
   * Forms B(a, b) as exp(lnΓ(a) + lnΓ(b) − lnΓ(a+b)), so Γ is never evaluated directly;
   * non-positive parameters give a domain error.
   */
  private static RealResult betaFunction(double alpha, double beta) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    if (alpha <= 0.0 || beta <= 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
    } else {
      result.setValue(
              Math.exp(
                      GammaFunctions.logGamma(alpha) +
                              GammaFunctions.logGamma(beta) -
                              GammaFunctions.logGamma(alpha + beta))
      );
    }
    return result;
  }

  /**
   * Evaluates the regularized incomplete beta as a continued fraction. When x exceeds
   * (alpha+1)/(alpha+beta+2) it reflects to 1 − I_{1−x}(beta, alpha). An x outside [0, 1] returns
   * +Infinity with TI_SUCCESS status.
   */
  private static RealResult betaContinuedFraction(double alpha, double beta, double x) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    if (x < 0.0 || x > 1.0) {
      result.setValue(Double.POSITIVE_INFINITY);
    } else {
      if (x > (alpha + 1) / (alpha + beta + 2)) {
        RealResult flipped = betaContinuedFraction(beta, alpha, 1.0 - x);
        if (flipped.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
          result.setValue(Double.NaN);
          result.setErrorCode(flipped.getErrorCode());
        } else {
          result.setValue(1.0 - flipped.getValue());
        }
      } else {
        double gammaValue = GammaFunctions.logGamma(alpha) + GammaFunctions.logGamma(beta) - GammaFunctions.logGamma(alpha + beta);
        // scaling is x^alpha·(1−x)^beta/(alpha·B(alpha, beta)), formed in logs from logGamma.
        double scaling = Math.exp(alpha * Math.log(x) + beta * Math.log(1.0 - x) - gammaValue) / alpha;
        double bigA = 1.0;
        double bigB = 1.0;
        double smallA = 0.0;
        int m = 0;
        int maxiterations = 200;
        // Makes up to 201 passes. Pass 0 uses coefficient 1; an even pass i = 2m uses
        // m(beta−m)x/((alpha+2m−1)(alpha+2m)); an odd pass i = 2m+1 uses
        // −(alpha+m)(alpha+beta+m)x/((alpha+2m)(alpha+2m+1)).
        for (int i = 0; i <= maxiterations; ++i) {
          m = i / 2;
          double coefficient = 0.0;
          if (i == 0) {
            coefficient = 1.0;
          } else if (i % 2 == 0) {
            coefficient =
                    (m * (beta - m) * x) /
                            ((alpha + m * 2 - 1.0) * (alpha + m * 2));
          } else {
            coefficient =
                    (-((alpha + m) * (alpha + beta + m) *
                            x)) / (((alpha + m * 2) * (alpha + m * 2 + 1.0)));
          }
          double h = 1.0 + coefficient * smallA;
          // Clamping magnitudes below 1e−30 up to 1e−30 keeps 1/h and coefficient/bigA finite when
          // a partial value reaches zero.
          if (Math.abs(h) < 1.0e-30) {
            h = 1.0e-30;
          }
          smallA = 1.0 / h;
          bigA = 1.0 + coefficient / bigA;
          if (Math.abs(bigA) < 1.0e-30) {
            bigA = 1.0e-30;
          }
          // bigB is the running product of the factors h. Pass 0 takes it from 1 to 2, and the
          // final bigB − 1 removes that leading 1.
          h = smallA * bigA;
          bigB *= h;
          // Converges once the latest factor is within 1e−8 of 1.
          if (Math.abs(1.0 - h) < 1.0e-8) {
            result.setValue(scaling * (bigB - 1.0));
            return result;
          }
        }
        result.setValue(Double.POSITIVE_INFINITY);
      }
    }
    return result;
  }

  private static RealResult inverseBetaQuantile(double alpha, double beta, double beta_lnbeta, double tvalue) {
    // Finds x with I_x(alpha, beta) = tvalue. It mirrors to the lower tail, makes a starting
    // guess, clamps it into [1e−4, 0.9999], and refines it with damped Newton steps that use
    // regularizedBetaSeries for I_x. beta_lnbeta must be ln B(alpha, beta); swapping the shapes
    // leaves it valid because B is symmetric.
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);

    double ilbeta = beta_lnbeta;

    double fpu = Math.pow(10, -30);

    double p = tvalue;
    // The value is set to p before the checks, so the early domain-error returns carry the input
    // probability, not NaN.
    result.setValue(p);

    if (alpha <= 0.0 || beta <= 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
      return result;
    }

    if (p < 0.0 || 1.0 < p) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
      return result;
    }

    if (p == 0.0) {
      result.setValue(0.0);
      return result;
    }

    if (p == 1.0) {
      result.setValue(1.0);
      return result;
    }

    double tmp = 0.0;
    int swaptail = 0;
    //flip variables
    if (0.5 < p) {
      p = 1.0 - p;
      tmp = alpha;
      alpha = beta;
      beta = tmp;
      swaptail = 1;
    }
    tmp = -Math.log(p * p);
    // initialvalue starts as √(−ln p²) = √(−2 ln p) and is reduced by a rational correction in
    // that root.
    double initialvalue = Math.sqrt(tmp);
    initialvalue = initialvalue -
            ((2.30753 + initialvalue * 0.27061) /
                    (1.0 + (initialvalue * (0.99229 + initialvalue * 0.04481))));

    //get initial value
    if (1.0 < alpha && 1.0 < beta) {
      tmp = (initialvalue * initialvalue - 3.0) / 6.0;
      double a = 1.0 / (2.0 * alpha - 1.0);
      double b = 1.0 / (2.0 * beta - 1.0);
      double h = 2.0 / (a + b);
      double w =
              initialvalue * Math.sqrt(h + tmp) / h -
                      (b - a) * (tmp + 5.0 / 6.0 - 2.0 / (3.0 * h));
      result.setValue(alpha / (alpha + beta * Math.exp(w + w)));
    } else {
      double t = 1.0 / (9.0 * beta);
      tmp = 2.0 * beta;
      tmp *= Math.pow((1.0 - t + initialvalue * Math.sqrt(t)), 3.0);
      if (tmp <= 0.0) {
        // When tmp ≤ 0 the guess is 1 − ((1−p)·beta·B)^(1/beta), written with ilbeta = ln B.
        result.setValue(1.0 - Math.exp((Math.log((1.0 - p) * beta) + ilbeta) / beta));
      } else {
        tmp = (4.0 * alpha + 2.0 * beta - 2.0) / tmp;
        if (tmp <= 1.0) {
          // This guess is (p·alpha·B)^(1/alpha).
          double val = (Math.log(p * alpha) + ilbeta) / alpha;
          val = Math.exp(val);

          result.setValue(val);
        } else {
          result.setValue(1.0 - 2.0 / (tmp + 1.0));
        }
      }
    }

    double gamma = (1.0 - alpha);
    double omega = (1.0 - beta);

    double minimumvalue = 1e-4;
    // The clamping keeps log(x) and log(1 − x) finite for the first density evaluation.
    if (result.getValue() < minimumvalue) {
      //outside valid range
      result.setValue(minimumvalue);
    }

    double maximumvalue = 0.9999;
    if (maximumvalue < result.getValue()) {
      //outside valid range
      result.setValue(maximumvalue);
    }

    // maxerror is 10 raised to the truncated max(−5/alpha² − p^−0.2 − 13, −30). For alpha 1 and p
    // 0.5 that is −5 − 1.149 − 13 ≈ −19.15, truncated toward zero to −19, so maxerror = 1e−19.
    double a = -5.0 / alpha / alpha -
            1.0 / Math.pow(p, 0.2) - 13;
    tvalue = -30;

    double maxerror = Math.max(a, tvalue);
    maxerror = (int) maxerror;

    maxerror = Math.pow(10, maxerror);

    double minValue = 1.0;
    double prev = 0.0;
    double t = 1.0;

    // The outer loop ends only through one of its return statements.
    do {
      RealResult function = regularizedBetaSeries(result.getValue(), alpha, beta, ilbeta);
      if (function.getErrorCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
        result.setErrorCode(function.getErrorCode());
        return result;
      }
      double pp = function.getValue();
      double x = result.getValue();

      // tmp is B·x^(1−alpha)·(1−x)^(1−beta), the reciprocal of the beta density, so pn = (I_x −
      // p)/density is the Newton step.
      tmp = Math.exp(ilbeta + Math.log(x) * gamma +
              Math.log(1 - x) * omega);

      double pn = (pp - p) * tmp;

      // On the first pass, where prev is 0, and whenever the step changes sign, minValue resets to
      // the last squared step t, never below 1e−30; later steps must be smaller than this.
      if (prev * pn <= 0.0) {
        //Make sure tiny error is not rounded to 0
        minValue = Math.max(t, fpu);
      }
      double stepFactor = 1.0;
      // The step s is divided by 3 until s² is below minValue and x − s stays inside [0, 1].
      while (true) {
        double s = stepFactor * pn;
        t = s * s;

        //ignore step outside range
        if (t < minValue) {
          tmp = result.getValue() - s;
          if (0.0 <= tmp && tmp <= 1.0) {
            // Accepts the step and returns once either the bound minValue or the squared Newton
            // step pn² is at most maxerror.
            if (minValue <= maxerror || pn * pn <= maxerror) {
              //step change less than error
              result.setValue(tmp);
              if (swaptail != 0) {
                result.setValue(1.0 - result.getValue());
              }
              return result;
            }
            // A candidate of exactly 0 or 1 is not accepted, and the step is reduced instead.
            if (tmp != 0.0 && tmp != 1.0) {
              // If the step no longer changes x in floating point, the current x is returned.
              if (tmp == result.getValue()) {
                //further change cannot be made
                if (swaptail != 0) {
                  result.setValue(1.0 - result.getValue());
                }
                return result;
              }
              result.setValue(tmp);
              prev = pn;
              break;
            }
          }
        }
        //reduce step size
        stepFactor /= 3.0;
      }
    } while (true);
  }

  /**
   * Uses the same tail-switching power series as incompleteBetaSeries, but with a 1e−15 tolerance,
   * no term limit, and the caller's ln B (ilbeta) in place of a betaFunction call.
   */
  private static RealResult regularizedBetaSeries(double x, double alpha, double beta, double ilbeta) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    double epsilon = 1.0e-15;

    double sum = x;
    result.setValue(sum);

    //domain checks
    if (alpha <= 0.0 || beta <= 0.0) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
      return result;
    }
    if (x < 0.0 || 1.0 < x) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
      return result;
    }

    //points on boundary
    if (x == 0.0 || x == 1.0) {
      // At x of 0 or 1 the function returns x itself, which is I_x at those ends.
      return result;
    }
    double tmp = 0.0;
    int marker = 0;
    double gamma = alpha + beta;
    double omega = 1.0 - x;
    double first;
    double second;

    // The swap exchanges the shapes and replaces x by 1 − x (omega), so the other tail is
    // evaluated; marker then turns the result into its complement.
    if (alpha < gamma * x) {
      //evaluate the complementary tail
      marker = 1;
      first = beta;
      second = alpha;

      tmp = x;
      x = omega;
      omega = tmp;
    } else {
      first = alpha;
      second = beta;
    }

    sum = 1.0;
    // The terms follow incompleteBetaSeries: tmp runs second−1, second−2, … with ratio x/omega
    // while count lasts; then ratio becomes x, and tmp takes gamma, gamma+1, and so on.
    int count = (int) (second + omega * gamma);
    double ratio = x / omega;
    double shifted = second - 1.0;
    double term = 1.0;
    double iterationstep = 1.0;
    if (count == 0) {
      ratio = x;
    }
    tmp = shifted;

    do {
      term = term * tmp * ratio / (first + iterationstep);

      sum += term;

      if (Math.abs(term) <= epsilon &&
              Math.abs(term) <= epsilon * sum) {
        break;
      }

      iterationstep += 1.0;
      if ((--count) >= 0) {
        tmp = second - iterationstep;
        if (count == 0) {
          ratio = x;
        }
      } else {
        tmp = gamma;
        gamma += 1.0;
      }
    } while (true);

    // Scales by x^first·omega^(second−1)/(first·B) using ilbeta. For x = 0.5, both shapes 1 and
    // ilbeta 0, the first term is zero, the sum is 1, and the result is 0.5.
    sum = sum * Math.exp(Math.log(x) * first + shifted * Math.log(omega) - ilbeta) / first;
    result.setValue(sum);

    if (marker != 0) {
      result.setValue(1.0 - result.getValue());
    }
    return result;
  }

  /**
   * Computes C(n, k) as a running product over the smaller of k and n − k: it starts at larger + 1
   * and multiplies by (larger + i)/i for i = 2..smaller. For C(4, 2), smaller and larger are 2,
   * the start is 3, and 3·4/2 = 6.
   */
  public static double binomialCoefficient(double setsize, double observations) {
    double tmp = setsize - observations;
    double coefficient = 1.0;
    if (!(tmp < observations)) {
      double swap = tmp;
      tmp = observations;
      observations = swap;
    }
    // For positive k above n, n − k is negative and the result is 0. k = 0 or k = n leaves the
    // smaller side at 0 and returns 1.
    if (tmp < 0.0) {
      coefficient = 0.0;
    } else if (tmp != 0.0) {
      coefficient = 1.0 + observations;
      for (int i = 2; i <= tmp; ++i) {
        coefficient =
                coefficient * (observations + i) / i;
      }
    }
    return coefficient;
  }

  /**
   * Returns the regularized lower incomplete gamma P(alpha, x). It uses a normal approximation for
   * alpha above 1000, returns 1 for x above 1e8, uses a power series when x ≤ 1 or x < alpha, and
   * otherwise a continued fraction for the upper tail Q with P = 1 − Q.
   */
  public static RealResult regularizedGammaCdf(double alpha, double x) {
    MutableRealResult result = new MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
    result.setValue(0.0);
    if (0.0 >= alpha) {
      result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
      return result;
    }

    if (0.0 >= x) {
      result.setValue(0.0);
      return result;
    }

    if (1000.0 < alpha) {
      // The cube-root transform z = 3√alpha·((x/alpha)^(1/3) + 1/(9alpha) − 1) is passed to
      // standardNormalCdf.
      double dfdegree = Math.sqrt(alpha) * 3.0 * (Math.pow(x / alpha, 1.0 / 3.0) + 1.0 / (alpha * 9) - 1);
      return standardNormalCdf(dfdegree);
    }

    if (1.0e8 < x) {
      result.setValue(1.0);
      return result;
    }

    if (x <= 1.0 || x < alpha) {
      // Sums 1 + x/(alpha+1) + x²/((alpha+1)(alpha+2)) + … until a term falls to 1e−7, then
      // multiplies by x^alpha·e^(−x)/Γ(alpha+1) in logs; alpha is advanced in place only after
      // factor is formed. Example: for alpha 1 and x 0.5 the sum is ≈ 1.29744, and its log plus
      // factor −1.19315 gives −0.93275, so P ≈ 0.3935.
      double factor = Math.log(x) * alpha - x - GammaFunctions.logGamma(alpha + 1.0);
      result.setValue(1.0);
      double term = 1.0;
      do {
        alpha += 1.0;
        term = term * x / alpha;
        result.setValue(result.getValue() + term);
      } while (!(term <= 1.0e-7));
      double difference = factor + Math.log(result.getValue());
      // A log below −88 is treated as underflow, and the result is 0.
      if (-88.0 <= difference) {
        result.setValue(Math.exp(difference));
      } else {
        result.setValue(0.0);
      }
      return result;
    }
    // factor is the log prefactor of Q. p0/q0 and p1/q1 are consecutive convergent numerators and
    // denominators, starting from the convergent (x+1)/(x·b).
    double factor = -x + alpha * Math.log(x) - GammaFunctions.logGamma(alpha);
    double a = 1.0 - alpha;
    double b = a + x + 1.0;
    double p1 = x + 1.0;
    double q1 = x * b;
    result.setValue(p1 / q1);
    double p0 = 1.0;
    double q0 = x;
    double fraction = 0.0;
    do {
      a += 1.0;
      b += 2.0;
      fraction += 1.0;
      double an = a * fraction;
      double numerator = b * p1 - p0 * an;
      double denominator = b * q1 - an * q0;
      // A zero denominator skips the update for that pass. Convergence needs the new convergent
      // within min(1e−7, 1e−7·term) of the previous one.
      if (0.0 < Math.abs(denominator)) {
        double term = numerator / denominator;
        if (Math.abs(result.getValue() - term) <=
                Math.min(1.0e-7, 1.0e-7 * term)) {
          break;
        }
        result.setValue(term);
      }
      // Dividing all four values by 1e37 keeps them in range and leaves the convergent ratios
      // unchanged.
      if (1.0e37 <= Math.abs(numerator)) {
        // rescale to avoid overflow
        p0 = p1 / 1.0e37;
        q0 = q1 / 1.0e37;
        p1 = numerator / 1.0e37;
        q1 = denominator / 1.0e37;
      } else {
        q0 = q1;
        q1 = denominator;
        p0 = p1;
        p1 = numerator;
      }
    } while (true);
    double difference = factor + Math.log(result.getValue());
    // Below −88, Q is taken as 0, so P is 1.
    if (-88.0 <= difference) {
      result.setValue(1.0 - Math.exp((difference)));
    } else {
      result.setValue(1.0);
    }
    return result;
  }

  /**
   * Horner evaluation of poly[0] + poly[1]x + … + poly[degree]x^degree; poly needs at least degree
   * + 1 entries. Example: degree 2, {1, 2, 3} and x = 2 step 3 → 8 → 17.
   */
  private static double evaluatePolynomial(int degree, double[] poly, double x) {
    int i = degree;
    double result = poly[i];
    i--;
    while (i >= 0) {
      result = result * x + poly[i];
      i--;
    }
    return result;
  }

  /**
   * Uses four ranges of |t|: a rational in t² near 0; a rational in |t| up to 4; a rational in
   * 1/t² up to 26.543; and ±1 beyond. The middle two give a complement that is subtracted from 1,
   * and the sign of t is restored afterwards.
   */
  private static double errorFunction(double t) {
    double rangeupper = 0.46875;
    double rangelower = 4.0;
    double rangehigh = 26.543;
    final double[] numterm1 = {3.1611237438705655, 113.86415415105016,
            377.485237685302, 3209.3775891384694,
            0.18577770618460315};
    final double[] denterm1 = {23.601290952344122, 244.02463793444417,
            1282.6165260773723, 2844.236833439171};
    final double[] numterm2 = {0.5641884969886701, 8.883149794388377,
            66.11919063714163, 298.6351381974001,
            881.952221241769, 1712.0476126340707,
            2051.0783778260716, 1230.3393547979972,
            2.1531153547440383e-08};
    final double[] denterm2 = {15.744926110709835, 117.6939508913125,
            537.1811018620099, 1621.3895745666903,
            3290.7992357334597, 4362.619090143247,
            3439.3676741437216, 1230.3393548037495
    };

    final double[] numterm3 = {0.30532663496123236, 0.36034489994980445,
            0.12578172611122926, 0.016083785148742275,
            0.0006587491615298378, 0.016315387137302097
    };

    final double[] denterm3 = {2.568520192289822, 1.8729528499234604,
            0.5279051029514285, 0.06051834131244132,
            0.0023352049762686918
    };

    final double sqroot_pi = 0.5641895835477563;

    double tmp2 = 0.0;


    double yabs, y, yx, yy;
    int i;

    double c;

    double result = 1.0;

    yabs = Math.abs(t);
    y = 0.0;
    if (yabs <= rangeupper) {
      // Below 1.11e−16, y stays 0 and the result is t·numterm1[3]/denterm1[3].
      if (1.11e-16 < yabs) {
        y = yabs * yabs;
      }

      yy = numterm1[4] * y;
      tmp2 = y;

      // The loops fold the coefficients Horner-style, starting the numerator from its top
      // coefficient and the denominator from an implicit leading 1.
      for (i = 0; i < 3; i++) {
        yy = (yy + numterm1[i]) * y;
        tmp2 = (tmp2 + denterm1[i]) * y;
      }

      result = t * (yy + numterm1[3]) / (tmp2 + denterm1[3]);
    } else if (yabs <= rangelower) {
      yy = numterm2[8] * yabs;
      tmp2 = yabs;

      for (i = 0; i < 7; i++) {
        yy = (yy + numterm2[i]) * yabs;
        tmp2 = (tmp2 + denterm2[i]) * yabs;
      }

      result = (yy + numterm2[7]) / (tmp2 + denterm2[7]);

      // yx is |t| truncated to a multiple of 1/16 (1.03 → 1.0). exp(−yx²)·exp(−(|t|−yx)(|t|+yx))
      // equals exp(−t²) but keeps the large part of the exponent exactly representable.
      yx = (int) (yabs * 16.) / 16.0;
      y = -yx * yx;
      c = (yabs - yx) * (yabs + yx);
      result *= (Math.exp(y) * Math.exp(-c));
      // 0.5 − r + 0.5 forms 1 − r.
      result = 0.5 - result + 0.5;

      if (t < 0.0) {
        result = -result;
      }
    } else if (rangehigh <= yabs) {
      // From 26.543 upward the result is 1 for positive t and −1 otherwise.
      if (0.0 < t) {
        result = 1.0;
      } else {
        result = -1.0;
      }
    } else {
      y = 1.0 / (yabs * yabs);

      yy = numterm3[5] * y;
      tmp2 = y;

      for (i = 0; i < 4; i++) {
        yy = (yy + numterm3[i]) * y;
        tmp2 = (tmp2 + denterm3[i]) * y;
      }
      result = y * (yy + numterm3[4]) / (tmp2 + denterm3[4]);

      // Dividing (sqroot_pi − r) by |t| forms the complement's leading factor, before the same
      // exponential split as the middle range.
      result = (sqroot_pi - result) / yabs;

      yx = (int) (yabs * 16.) / 16.0;
      y = -yx * yx;
      c = (yabs - yx) * (yabs + yx);
      result *= Math.exp(y) * Math.exp(-c);
      result = 0.5 - result + 0.5;

      if (t < 0.0) {
        result = -result;
      }
    }
    return result;
  }
}
