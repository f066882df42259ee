package com.ralrotec.calculationcore;

import android.text.TextUtils;
import android.util.Log;
import android.util.MutableDouble;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.ComplexFunctions;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.LongRadix;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CalculationCoreBase {
    public enum CoreAngleUnit {
        CoreAngleUnitRAD,
        CoreAngleUnitDEG,
        CoreAngleUnitGRA;

        /**
         * Out-of-range indexes map to the first constant instead of throwing.
         */
        public static CoreAngleUnit fromIndex(int index) {
            if (index >= 0 && index < CoreAngleUnit.values().length) {
                return CoreAngleUnit.values()[index];
            }

            return CoreAngleUnitRAD;
        }
    }

    public enum CoreNum {
        CoreNumREAL,
        CoreNumIMAG,
        CoreNumPOLAR;

        public static CoreNum fromIndex(int index) {
            if (index >= 0 && index < CoreNum.values().length) {
                return CoreNum.values()[index];
            }

            return CoreNumREAL;
        }
    }

    public enum CoreNotation {
        CoreNotationNOR,
        CoreNotationSCI,
        CoreNotationENG,
        CoreNotationFRAC;

        public static CoreNotation fromIndex(int index) {
            if (index >= 0 && index < CoreNotation.values().length) {
                return CoreNotation.values()[index];
            }

            return CoreNotationNOR;
        }
    }

    public static final CUtility.ErrorCondition errorSuccess = CUtility.ErrorCondition.TI_SUCCESS;
    public static final CUtility.ErrorCondition SYNTAX_ERROR = CUtility.ErrorCondition.TI_ERROR_SYNTAX;


    public boolean debugEnabled;

    public CoreAngleUnit angleUnit;
    public CoreNum numMode;
    public CoreNotation notation;
    public int decimalPlaces;
    public boolean mixFractionMode;

    public char fieldSeparator;

    public String formatNumber(double p, CTokenSet.CTokenDesc desc, int subDesc, CoreNotation notat, boolean toMixFractionMode,
                                char thousandsSeparator, char decimalSeparator, boolean isAltMode) {
        CoreNotation notation = notat;

        // ToDec forces decimal output even under FRAC notation. The next branch takes every other
        // conversion unless it is ToFrac, or plain FRAC notation without mixed mode and without a
        // thousandsSeparator value. Those cases fall to the final else, which always attempts an
        // improper fraction.
        if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDec) {
            if (notation == CoreNotation.CoreNotationFRAC) {
                notation = CoreNotation.CoreNotationNOR;
            }
        } else if (desc != CTokenSet.CTokenDesc.CTk_FO_ToFrac &&
                (notation != CoreNotation.CoreNotationFRAC || toMixFractionMode || thousandsSeparator > 0)) {
            if (desc == CTokenSet.CTokenDesc.CTk_FO_TomFrac) {
                MutableDouble result = new MutableDouble(p);
                MutableDouble den = new MutableDouble(1.00);
                // The fraction is built from the magnitude only. The sign is prefixed separately
                // when the string is assembled.
                boolean succ = EquationSolver.toFraction(Math.abs(p), result, den) != 0;
                if (!succ) {
                    // On failure the value is rounded to 13 significant digits and retried. p is
                    // replaced only when the retry succeeds, so later formatting uses the rounded
                    // value.
                    String str = String.format(Locale.US, " %.12E", p);

                    double o = Double.NaN;

                    try {
                        o = Double.parseDouble(str);
                    } catch (NumberFormatException ex) {
                    }

                    succ = EquationSolver.toFraction(Math.abs(o), result, den) != 0;

                    if (succ) {
                        p = o;
                    }
                }

                if (succ) {
                    // A proper fraction has no whole part, so the plain n/d form is used.
                    if (result.value < den.value) {
                        if (!isAltMode) {
                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            return String.format(Locale.US, "%sn/d(%s,%s)", p < 0 ? "-" : "", r, d);
                        } else {
                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            return String.format(Locale.US, "%s%s / %s", p < 0 ? "- " : "", r, d);
                        }
                    } else {
                        // The whole part is the truncated quotient of numerator by denominator,
                        // and the remainder stays in result. If toFraction yields 7 and 2, intp is
                        // 3 and result becomes 1, giving "Un/d(3,1,2)".
                        double intp = ((long) result.value) / ((long) den.value);

                        result.value -= den.value * intp;

                        if (!isAltMode) {
                            String i = MCObject.formatNumber(intp, 18);

                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            return String.format(Locale.US, "%sUn/d\u200a(%s,%s,%s)", p < 0 ? "-" : "", i, r, d);
                        } else {
                            String i = MCObject.formatNumber(intp, 18);

                            String r = MCObject.formatNumber(result.value, 18);

                            String d = MCObject.formatNumber(den.value, 18);

                            // Negative mixed numbers are parenthesised so the minus covers both
                            // the whole and fractional parts.
                            if (p < 0) {
                                return String.format(Locale.US, "-(%s+%s/%s)", i, r, d);
                            }

                            return String.format(Locale.US, "%s+%s/%s", i, r, d);
                        }
                    }
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDMS) {
                MutableDouble degrees = new MutableDouble(p);
                MutableDouble minutes = new MutableDouble(0.0);
                MutableDouble seconds = new MutableDouble(0.0);

                boolean back = EquationSolver.toDms(p, degrees, minutes, seconds) != 0;
                if (back) {
                    // Seconds are rounded to 7 decimals through a string round trip before the
                    // 6-digit formatting.
                    double v = Double.parseDouble(String.format(Locale.US, "%.7f", seconds.value));

                    String s = MCObject.formatNumber(v, 6);
                    String d = MCObject.formatNumber(degrees.value, 18);
                    String m = MCObject.formatNumber(minutes.value, 3);

                    return String.format(Locale.US, "%s\u00B0 %s' %s\"", d, m, s);
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToBIN) {
                // Values outside the long range, including infinities, skip the radix form and
                // fall through to ordinary decimal formatting.
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, 2, false, 0L);
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToOCT) {
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, 8, false, 0L);
                }
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToDEC) {
            } else if (desc == CTokenSet.CTokenDesc.CTk_FO_ToHEX) {
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, 16, false, 0L);
                }
            } else if (CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal() <= desc.ordinal() && desc.ordinal() <= CTokenSet.CTokenDesc.CTk_FO_ToBase16.ordinal()) {
                if (!(Math.abs(p) > Long.MAX_VALUE)) {
                    return LongRadix.formatSigned((long) p, desc.ordinal() + 2 - CTokenSet.CTokenDesc.CTk_FO_ToBase02.ordinal(), (subDesc == 1 || subDesc == 2), 0L);
                }
            }
        } else {
            MutableDouble result = new MutableDouble(p);
            MutableDouble den = new MutableDouble(1.00);
            boolean succ = EquationSolver.toFraction(Math.abs(p), result, den) != 0;
            if (!succ) {
                String str = String.format(Locale.US, " %.12E", p);

                double o = Double.NaN;

                try {
                    o = Double.parseDouble(str);
                } catch (NumberFormatException ex) {
                }

                succ = EquationSolver.toFraction(Math.abs(o), result, den) != 0;

                if (succ) {
                    p = o;
                }
            }

            if (succ) {
                if (!isAltMode) {
                    String r = MCObject.formatNumber(result.value, 18);

                    String d = MCObject.formatNumber(den.value, 18);

                    return String.format(Locale.US, "%sn/d(%s,%s)", p < 0 ? "-" : "", r, d);
                } else {
                    String r = MCObject.formatNumber(result.value, 18);

                    String d = MCObject.formatNumber(den.value, 18);

                    return String.format(Locale.US, "%s%s / %s", p < 0 ? "- " : "", r, d);
                }
            }
        }

        String r = null;

        // A nonzero thousandsSeparator overrides notation and decimalPlaces. It goes to
        // MCObject.formatNumber in the position where other calls pass a digit count.
        if (thousandsSeparator > 0) {
            r = MCObject.formatNumber(p, thousandsSeparator).replace("E+", "E");
        } else {
            if (notation == CoreNotation.CoreNotationSCI) {
                r = NumberFormatter.formatScientific(p, decimalPlaces, decimalSeparator);
            } else if (notation == CoreNotation.CoreNotationENG) {
                r = NumberFormatter.formatEngineering(p, decimalPlaces, decimalSeparator);
            } else {
                r = NumberFormatter.formatNormal(p, decimalPlaces, decimalSeparator);
            }

            // Exponent plus signs are dropped in both paths, so "1.5E+10" becomes "1.5E10".
            r = r.replace("E+", "E");
        }

        return r;
    }

    public String formatComplex(Complex p, CTokenSet.CTokenDesc desc, int subDesc, char thousandsSeparator, char decimalSeparator, boolean isAltMode) {
        if (Math.abs(p.getImaginaryPart()) != 0.0) {
            // Polar form is used for an explicit ToPolar conversion or when the number mode is
            // POLAR. The second component of re is treated as an angle in radians, and only DEG
            // converts it. If the copy reports an error, formatting falls through to rectangular
            // form.
            if (desc == CTokenSet.CTokenDesc.CTk_FO_ToPolar || numMode == CoreNum.CoreNumPOLAR) {
                Result.ComplexResult re = ComplexFunctions.copy(p);
                if (re.getErrorCode() == errorSuccess.getValue()) {
                    if (angleUnit == CoreAngleUnit.CoreAngleUnitDEG) {
                        re = new Result.ComplexResult(new Complex(re.getValue().getRealPart(), re.getValue().getImaginaryPart() * 180.0 / Math.PI), re.getErrorCode());
                    }
                }

                if (re.getErrorCode() == errorSuccess.getValue()) {
                    String r = formatNumber(re.getValue().getRealPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                    String i = formatNumber(re.getValue().getImaginaryPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                    // The Infinity core shows "r ∠ θ", and other cores show "r e^(θi)". Alt mode
                    // omits the spaces.
                    if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                        if (!isAltMode) {
                            return String.format(Locale.US, "%s \u2220 %s", r, i);
                        } else {
                            return String.format(Locale.US, "%s\u2220%s", r, i);
                        }
                    } else {
                        if (!isAltMode) {
                            return String.format(Locale.US, "%s e^(%si)", r, i);
                        } else {
                            return String.format(Locale.US, "%se^(%si)", r, i);
                        }
                    }
                }
            }

            // Pure imaginary numbers drop the zero real part, and a unit magnitude drops the
            // coefficient.
            if (Math.abs(p.getRealPart()) == 0.0) {
                if (p.getImaginaryPart() == 1.0) {
                    return "i";
                } else if (p.getImaginaryPart() == -1.0) {
                    return "-i";
                } else {
                    String i = formatNumber(p.getImaginaryPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                    return String.format(Locale.US, "%si", i);
                }
            } else {
                String r = formatNumber(p.getRealPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                // The imaginary magnitude is formatted unsigned and the sign is chosen below,
                // using U+2212 for minus, so no double sign appears.
                String i = formatNumber(Math.abs(p.getImaginaryPart()), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);

                if (p.getImaginaryPart() > 0.0) {
                    return String.format(Locale.US, "%s + %si", r, i);
                } else {
                    return String.format(Locale.US, "%s \u2212 %si", r, i);
                }
            }
        } else {
            return formatNumber(p.getRealPart(), desc, subDesc, notation, mixFractionMode, thousandsSeparator, decimalSeparator, isAltMode);
        }
    }

    /**
     * label gets the normal form and text gets the alt form. An error sets both to the error
     * string, and a null value sets both to "Done".
     */
    public void formatResult(CObject.ResultValue resultValue) {
        if (resultValue == null) {
            return;
        }

        if (resultValue.error != errorSuccess) {
            resultValue.label = resultValue.text = errorToString(resultValue.error);
        } else {
            if (resultValue.getValue() == null) {
                resultValue.text = "Done";
                resultValue.label = "Done";
            } else {
                if (resultValue.getValue().isNumeric()) {
                    resultValue.label = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, false);

                    resultValue.text = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, true);
                } else {
                    if (MCObject.isString(resultValue.getValue())) {
                        resultValue.label = resultValue.text = ((MCObject.MCString) resultValue.getValue()).getString();
                    } else if (MCObject.isMatrix(resultValue.getValue())) {
                        MCObject.MCMatrix matrix = (MCObject.MCMatrix) resultValue.getValue();

                        int colCount = matrix.getColCount();

                        int rowCount = matrix.getRowCount();

                        ArrayList<String> colValues = new ArrayList<>(rowCount);
                        ArrayList<String> colAltValues = new ArrayList<>(rowCount);

                        for (int row = 0; row < rowCount; row++) {
                            ArrayList<String> rowValue = new ArrayList<>(colCount);
                            ArrayList<String> rowAltValue = new ArrayList<>(colCount);

                            for (int column = 0; column < colCount; column++) {
                                // Elements are stored row-major, so (row, column) sits at row *
                                // colCount + column. Matrix and list elements are formatted with
                                // zero separators, not fieldSeparator.
                                String value = formatComplex(matrix.getElements().get(row * colCount + column).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, false);

                                String altValue = formatComplex(((MCObject) matrix.getElements().get(row * colCount + column)).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, true);

                                rowValue.add(value);
                                rowAltValue.add(altValue);
                            }

                            colValues.add(String.format("[%s]", TextUtils.join(",", rowValue)));
                            colAltValues.add(String.format("[%s]", TextUtils.join(",", rowAltValue)));
                        }

                        // label joins rows with nothing and text joins them with commas, so a 2x2
                        // matrix gives "[[1,2][3,4]]" and "[[1,2],[3,4]]".
                        resultValue.label = String.format("[%s]", TextUtils.join("", colValues));

                        resultValue.text = String.format("[%s]", TextUtils.join(",", colAltValues));
                    } else if (MCObject.isList(resultValue.getValue()) || MCObject.isSequence(resultValue.getValue())) {
                        MCObject.MCList list = (MCObject.MCList) resultValue.getValue();

                        int count = list.getCount();

                        ArrayList<String> values = new ArrayList<>(count);
                        ArrayList<String> altValues = new ArrayList<>(count);

                        for (int index = 0; index < count; index++) {
                            String value = formatComplex(((MCObject) list.getList().get(index)).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, false);

                            String altValue = formatComplex(((MCObject) list.getList().get(index)).Number, resultValue.desc, resultValue.index, (char) 0x00, (char) 0x00, true);

                            values.add(value);
                            altValues.add(altValue);
                        }

                        resultValue.label = String.format("{%s}", TextUtils.join(", ", values));

                        resultValue.text = String.format("{%s}", TextUtils.join(", ", altValues));
                    } else if (MCObject.isDictionary(resultValue.getValue())) {
                        MCObject.MCDictionary dictionary = (MCObject.MCDictionary) resultValue.getValue();

                        HashMap<Object, MCObject> kv = dictionary.getDictionary();

                        // Entries follow getOrder(), not HashMap iteration order. Keys that are
                        // not strings show as an empty key.
                        int count = dictionary.getOrder().size();

                        resultValue.text = "";
                        resultValue.label = "";
                        resultValue.items = new ArrayList<>(count);

                        for (int i = 0; i < count; i++) {
                            String comma = (i < count - 1) ? ", " : "";

                            Object key = dictionary.getOrder().get(i);

                            String keyString = "";

                            if (key instanceof String) {
                                keyString = (String) key;
                            }

                            MCObject v = kv.get(key);
                            if (v != null) {
                                String value;
                                String altValue;

                                if (v.isNumeric()) {
                                    // Numeric dictionary values pass 0x0c and 0x0b as
                                    // thousandsSeparator, which selects the digit-count path in
                                    // formatNumber.
                                    value = formatComplex(v.Number, resultValue.desc, resultValue.index, (char) 0x0c, (char) 0x0, false);

                                    altValue = formatComplex(v.Number, resultValue.desc, resultValue.index, (char) 0x0b, (char) 0x0, true);
                                } else {
                                    // Non-numeric values are formatted recursively, and only desc
                                    // is carried over to the nested result.
                                    CObject.ResultValue r = new CObject.ResultValue(new CObject(v, false));

                                    r.desc = resultValue.desc;

                                    formatResult(r);

                                    value = r.label;
                                    altValue = r.text;
                                }

                                // items records the label offset where each entry starts, plus the
                                // total length after the loop. n shown entries therefore give n +
                                // 1 offsets.
                                resultValue.items.add(resultValue.label.length());

                                resultValue.label += String.format("%s = %s%s", keyString, value, comma);
                                resultValue.text += String.format("%s = %s%s", keyString, altValue, comma);
                            }
                        }

                        resultValue.items.add(resultValue.label.length());
                    } else {
                        resultValue.label = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, false);

                        resultValue.text = formatComplex(resultValue.getValue().Number, resultValue.desc, resultValue.index, (char) 0x00, fieldSeparator, true);
                    }
                }
            }
        }
    }

    /**
     * Rewrites a For loop token into a ForInit node with the same children. It works on a copy, so
     * the source token is left unchanged. The NaN value is a placeholder. Returns false for any
     * other token.
     */
    public boolean convertForLoop(CObject.Expression node, CObject.ParseResult sourceParseResult, CObject.TokenNode op) {
        if (op.token.type == CTokenSet.CTokenType.CTkType_ProgCommand && op.token.desc == CTokenSet.CTokenDesc.CTk_PR_ForLoop) {
            CTokenSet.TokenEntry opt = null;

            try {
                opt = op.token.copy();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            opt.text = "ForInt";

            opt.desc = CTokenSet.CTokenDesc.CTk_PR_ForInit;

            CObject r = new CObject(MCObject.fromComplex(Complex.NAN), false);

            node.items.add(CObject.TokenNode.create(opt, op.getChildren(), r));

            return true;
        }

        return false;
    }

    /**
     * argumentsRange holds (start, length) in token indexes, and stopIndex is exclusive. On return
     * its length is rewritten to end at the token that closed the arguments, inclusive. prototype
     * gives one type char per argument, and arguments past its end count as '#'. Returns null
     * after setting a syntax error when a non-function has no opening mark or when nothing follows
     * the mark.
     */
    public ArrayList parseArguments(CObject.Expression node, CObject.ParseResult sourceParseResult, CTokenSet.TokenEntry op,
                                           String prototype, CTokenSet.CTokenDesc leftMark, CTokenSet.CTokenDesc rightMark, boolean isFunction,
                                           IntPoints.MutableIntPoint argumentsRange, ParseOptions parseOptions, Object parser) {
        String proto = prototype;

        if (proto == null) {
            proto = "";
        }

        int startIndex = argumentsRange.getCoordX();

        int stopIndex = argumentsRange.getCoordX() + argumentsRange.getCoordY();

        CTokenSet.TokenEntry token = sourceParseResult.tokens.get(startIndex);

        boolean existLeftMark = false;

        if (token.type == CTokenSet.CTokenType.CTkType_Mark && token.desc == leftMark) {
            // A left mark with no token after it inside the range cannot hold an argument.
            if (startIndex >= stopIndex - 1) {
                if (debugEnabled) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
                }

                node.setError(SYNTAX_ERROR, startIndex);

                return null;
            }

            // openBrackets is raised only for paren, list and matrix marks. This matches the
            // decrement when the corresponding close mark ends the list.
            if (leftMark == CTokenSet.CTokenDesc.CTk_Mk_ParOpen || leftMark == CTokenSet.CTokenDesc.CTk_Mk_LstOpen || leftMark == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen) {
                node.errorState.openBrackets++;
            }

            existLeftMark = true;
        } else {
            if (!isFunction) {
                if (debugEnabled) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), startIndex));
                }

                node.setError(SYNTAX_ERROR, startIndex);

                return null;
            }

            existLeftMark = false;
        }

        ArrayList list = new ArrayList();

        int startScanIndex = argumentsRange.getCoordX() + (existLeftMark ? 1 : 0);

        int nextScanIndex;

        for (nextScanIndex = startScanIndex; nextScanIndex < stopIndex; ) {
            IntPoints.MutableIntPoint range = IntPoints.MutableIntPoint.createMutable(nextScanIndex, stopIndex - nextScanIndex);

            CObject expression = null;

            char argType;

            if (list.size() < proto.length()) {
                argType = proto.charAt(list.size());
            } else {
                argType = '#';
            }

            // '#' and 'v' are parsed into node itself. 'f' is parsed into a separate Expression
            // that keeps its own copy of the tokens. Any other type char leaves expression null,
            // which raises a syntax error below.
            if (argType == '#' || argType == 'v') {
                expression = parseExpression(node, sourceParseResult, range, parseOptions, parser);
            } else {
                if (argType == 'f') {
                    CObject.Expression r = new CObject.Expression();

                    r.getErrorState().reset();

                    // The sub-expression starts from node's error state, so bracket counts carry
                    // over.
                    r.getErrorState().copyFrom(node.errorState);

                    CObject temp = parseExpression(r, sourceParseResult, range, parseOptions, parser);

                    // A parse that yields a bare value with no items is wrapped into a single
                    // value token node, so a parsed value is never lost.
                    if (r.items.size() <= 0 && temp != null) {
                        CTokenSet.TokenEntry opt = null;

                        if (temp instanceof CTokenSet.TokenEntry) {
                            opt = (CTokenSet.TokenEntry) temp;
                        } else {
                            opt = CTokenSet.TokenEntry.create(null, CTokenSet.CTokenType.CTkType_Value, CTokenSet.CTokenDesc.CTk_Value,
                                    IntPoints.IntPoint.of(0, 0));

                            opt.setValue(temp.getValue());
                        }

                        r.items.add(CObject.TokenNode.create(opt, null, temp));
                    }

                    if (r.items.size() <= 0) {
                        if (debugEnabled) {
                            Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s", new Object() {}.getClass().getEnclosingMethod().getName(), token.text));
                        }

                        node.setErrorAt(SYNTAX_ERROR, op);

                        break;
                    }

                    if (r.errorState.error != errorSuccess) {
                        break;
                    }

                    r.parseState = new CObject.ParseResult();

                    r.editor = node.editor;

                    // owner gets its own WeakReference to the same object, or null when the
                    // referent is gone.
                    if (node.owner == null || node.owner.get() == null) {
                        r.owner = null;
                    } else {
                        r.owner = new WeakReference<>(node.owner.get());
                    }

                    // The token copy stops before the range's last token when that token lies
                    // inside the list, which drops the separator or closing mark. At the end of
                    // the list the bound is clamped instead.
                    int m = range.getCoordX() + range.getCoordY();

                    if (m < sourceParseResult.tokens.size()) {
                        m--;
                    } else {
                        m = Math.min(m, sourceParseResult.tokens.size());
                    }

                    for (int i = range.getCoordX(); i < m; i++) {
                        r.parseState.tokens.add(sourceParseResult.tokens.get(i));
                    }

                    expression = r;
                }
            }

            if (expression == null) {
                if (debugEnabled) {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token Index %d", new Object() {}.getClass().getEnclosingMethod().getName(), nextScanIndex));
                }

                node.setError(SYNTAX_ERROR, nextScanIndex);

                break;
            }

            if (node.errorState.error != errorSuccess) {
                break;
            }

            list.add(expression);

            // After parsing, the range's last index is the token that ended the argument, and
            // scanning resumes there. A computed index of 0 leaves nextScanIndex unchanged.
            if (range.getCoordX() + range.getCoordY() - 1 != 0) {
                nextScanIndex = range.getCoordX() + range.getCoordY() - 1;
            }

            if (nextScanIndex >= stopIndex) {
                break;
            }

            CTokenSet.TokenEntry endToken = sourceParseResult.tokens.get(nextScanIndex);

            // A right mark or end of expression ends the list. Any other token here is the
            // separator, which the increment below skips.
            if (endToken.type == CTokenSet.CTokenType.CTkType_Mark && (endToken.desc == rightMark || endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_EndExp)) {
                if (endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_ParClose || endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_LstClose ||
                        endToken.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrClose) {
                    node.errorState.openBrackets--;
                }

                break;
            }

            nextScanIndex++;
        }

        // A HashMap parser may supply an "AddLeft" item, which becomes the first argument.
        if (parser != null && parser instanceof HashMap) {
            Object item = ((HashMap) parser).get("AddLeft");

            if (item != null) {
                list.add(0, item);
            }
        }

        // When the scan ran past the range, the end is clamped to its last token. For example,
        // start 4 with the close mark at 7 gives length 4.
        if (nextScanIndex >= stopIndex) {
            nextScanIndex--;
        }

        argumentsRange.setCoordY(nextScanIndex - argumentsRange.getCoordX() + 1);

        return list;
    }


    public static class ParseOptions {
        public static CTokenSet.CTokenDesc defaultDesc;

        public CTokenSet.CTokenDesc desc;
        public boolean infinityMode;
        public boolean hidden;
        public boolean allowSubtract;
        public boolean flagged;

        /**
         * Only the Infinity core gets non-default options. Elsewhere every flag stays false and
         * desc stays null.
         */
        ParseOptions() {
            if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                infinityMode = true;
                hidden = true;
                desc = defaultDesc;
            }
        }

        static public ParseOptions create() {
            return new ParseOptions();
        }

        static public ParseOptions createFlagged() {
            ParseOptions r = new ParseOptions();
            r.flagged = true;
            return r;
        }
    }

    public static class StateFlag {
        public boolean enabled;

        static public StateFlag create() {
            return new StateFlag();
        }

        public StateFlag() {
            reset();
        }

        public void reset() {
            enabled = false;
        }
    }
}
