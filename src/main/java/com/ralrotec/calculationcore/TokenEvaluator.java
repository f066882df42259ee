/*
 * Evaluates parsed calculator expressions one token node at a time. evalTokens walks an
 * Expression's ordered list of TokenNodes and sends each node to a handler chosen by token type
 * (entryTable), by descriptor (lookupHandlers), or, for program and getKey tokens, through
 * extraTable. Each eval method reads the values of the node's children and computes a result with
 * the math libraries or the handler tables. On success it stores the value in tok.operand and
 * returns it; on failure it records an ErrorCondition on the Expression through setErrorAt and
 * returns null, and the walk stops. All handlers share the core's state: mode fields, the variable
 * and function stores, the mcObject settings that reset() refreshes, and the leftMargin depth
 * counter, which evaluate limits to 100 nested levels.
 */
package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.calculationcore.CObject.CVariableStatus;
import com.ralrotec.calculationcore.CObject.Editor;
import com.ralrotec.calculationcore.CObject.Expression;
import com.ralrotec.calculationcore.CObject.ResultValue;
import com.ralrotec.calculationcore.CObject.TokenNode;
import com.ralrotec.calculationcore.CObject.Variable;
import com.ralrotec.calculationcore.CTokenSet.CTokenDesc;
import com.ralrotec.calculationcore.CTokenSet.CTokenType;
import com.ralrotec.calculationcore.CTokenSet.TokenEntry;
import com.ralrotec.calculationcore.CalculationCoreBase.CoreAngleUnit;
import com.ralrotec.calculationcore.CalculationCoreBase.CoreFxMode;
import com.ralrotec.calculationcore.CalculationCoreBase.CoreNotation;
import com.ralrotec.calculationcore.CalculationCoreBase.CoreNum;
import com.ralrotec.calculationcore.CalculationCoreBase.ParseOptions;
import com.ralrotec.calculationcore.CalculationCoreBase.StateFlag;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.cfoundation.Result.MutableComplexResult;
import com.ralrotec.cfoundation.Result.MutableRealResult;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.mathcore.EquationSolver;
import com.ralrotec.mathcore.ListStatistics;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mathcore.MatrixOperations;
import com.ralrotec.mathcore.Regression;
import com.ralrotec.mcfoundation.MCBase;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCDictionary;
import com.ralrotec.mcfoundation.MCObject.MCLinkedObject;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.MCObject.MCString;
import com.ralrotec.mcfoundation.MCObject.ModeSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every eval method takes the same four arguments (node, owning line, state flag, context).
 * evalTokens ignores what an entryTable or lookupHandlers handler returns and reads
 * expr.errorState instead. A handler that must fail therefore has to call setErrorAt; returning
 * null alone is not treated as an error.
 */
@SuppressWarnings("ALL")
public class TokenEvaluator extends DataSavingCore
{
    // Nesting depth of evaluate(); evaluateRoot resets it.
    protected int leftMargin;

    /**
     * Does no setup beyond the implicit superclass constructor; all tables and mode fields come
     * from DataSavingCore.
     */
    public TokenEvaluator()
    {

    }
    //-------------------------------------------------------------------------
    // Util
    //-------------------------------------------------------------------------
    public Object                   dictionaryValue(MCDictionary dict, String key)
    {
        // Returns null when either the dictionary or its backing map is missing, and the map's own
        // null for an absent key. evalRegression therefore treats a missing coefficient and a
        // missing dictionary the same way and skips defining the equation.
        if (dict != null && dict.getDictionary() != null)
        {
            return(dict.getDictionary().get(key));
        }

        return(null);
    }

    public void                     applyModeSettings(ModeSettings settings)
    {
        // The core angle unit is converted by ordinal, so CoreAngleUnit and MCAngleUnit must list
        // their units in the same order for DEG and RAD to line up.
        settings.angleUnit = MCBase.MCAngleUnit.fromValue(this.angleUnit.ordinal());
        // Every numMode other than REAL maps to MCNumIMAG, including the POLAR mode that
        // evalModeCommand can set.
        if (this.numMode == CoreNum.CoreNumREAL)
        {
            settings.numType = MCBase.MCNumType.MCNumREAL;
        }
        else
        {
            settings.numType = MCBase.MCNumType.MCNumIMAG;
        }
    }

    @Override
    public void                     reset()
    {
        // Copies the current mode fields into the shared mcObject settings. evalFunctionCall,
        // evalBuiltin and evalPercentile call this just before they run a handler, so a Real,
        // a+bi, Degree or Radian command evaluated earlier in the session is seen by the math
        // routines.
        this.applyModeSettings(this.mcObject);
    }
    //-------------------------------------------------------------------------
    // CTokenRule Implementation
    //-------------------------------------------------------------------------
    public Object                   evalOperator(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        // Evaluates operator tokens. A minus with exactly one child is unary negation. Every other
        // operator needs an entry in operatorTable and exactly two children, otherwise it is
        // SYNTAX. Errors come back in the Status field of the result.
        TokenEntry  token = tok.token;
        // Child slots are read by position. The 0.0 fallbacks further down only apply if a slot
        // holds null, because the checks below require exactly one child for negation and exactly
        // two for a table operator.
        CObject  c0 = null, c1 = null;

        // Prepare parameter
        if (tok.getChildren().size() > 0)
        {
            c0 = (CObject ) tok.getChildren().get(0);
        }

        if (tok.getChildren().size() > 1)
        {
            c1 = (CObject ) tok.getChildren().get(1);
        }

        MCObject result = null;

        // For CTk_Op_Minus only the one-child form is accepted; a minus node with two children
        // fails with SYNTAX here. A node with this descriptor therefore never reaches
        // operatorTable.
        if (token.desc == CTokenDesc.CTk_Op_Minus)
        {
            if (tok.getChildren() == null || tok.getChildren().size() != 1)
            {
                if (this.debugEnabled)
                {
                    Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s", new Object(){}.getClass().getEnclosingMethod().getName(), token.text));
                }
                line.setErrorAt(SYNTAX_ERROR, token);
                return(null);
            }

            // Negation reports failure through the Status field of the returned MCObject, not by
            // throwing. A non-success status is converted with ErrorCondition.fromValue and
            // attached to the minus token.
            result = MathOperations.negate(c0 != null ? c0.getValue() : MCObject.fromDouble(0.0));
            if (result.Status != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    Log.i("*Core", String.format("[%s] Error %d At Token %s", new Object(){}.getClass().getEnclosingMethod().getName(), result.Status, token.text));
                }
                line.setErrorAt(ErrorCondition.fromValue(result.Status), token);
                return(null);
            }
        }
        else if (this.operatorTable[token.desc.ordinal()] != null && tok.getChildren() != null && tok.getChildren().size() == 2)
        {
            // Do nothing
        }
        else
        {
            if (this.debugEnabled)
            {
                Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s", new Object(){}.getClass().getEnclosingMethod().getName(), token.text));
            }
            line.setErrorAt(SYNTAX_ERROR, token);
            return(null);
        }

        // result is still null only on the table-operator path, because a successful negation has
        // already produced its value above.
        if (result == null)
        {
            // The operator is found by descriptor ordinal. Child 0 is passed as the first argument
            // and child 1 as the second, so the node's child order is the operand order.
            result = this.operatorTable[token.desc.ordinal()].apply(c0 != null ? c0.getValue() : MCObject.fromDouble(0.0), c1 != null ? c1.getValue() : MCObject.fromDouble(0.0));
        }

        // Shared status check for both paths. The error is attached to the operator token so the
        // reported position points at the operator rather than at its operands.
        if (result.Status != this.errorSuccess.getValue())
        {
            if (this.debugEnabled)
            {
                Log.i("*Core", String.format("[%s] Error %d At Token %s", new Object(){}.getClass().getEnclosingMethod().getName(), result.Status, token.text));
            }
            line.setErrorAt(ErrorCondition.fromValue(result.Status), token);
            return(null);
        }

        // The node's operand object is updated in place and also returned. For the last node of an
        // expression, evalTokens returns this operand as the expression's result.
        tok.operand.setValue(result);
        return(tok.operand);
    }

    /**
     * Applies a one-argument function. A real value uses the double-valued secondaryOps entry when
     * one exists. Any other number goes through the Complex-valued extHandlers entry. A list is
     * copied and each element is mapped. A matrix accepts only ^-1, squared and cubed. Everything
     * else is DATA TYPE. In degree mode, sin to tan convert their input to radians, and asin to
     * atan convert their output to degrees.
     */
    public Object                   evalFunction(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;
        Boolean     converted = false, angleConvertIn = false, angleConvertOut = false;

        // Prepare parameter
        if (this.angleUnit == CoreAngleUnit.CoreAngleUnitDEG && CTokenDesc.CTk_LF_Sin.ordinal() <= token.desc.ordinal() && token.desc.ordinal() <= CTokenDesc.CTk_LF_Tan.ordinal())
        {
            // The range test assumes CTk_LF_Sin through CTk_LF_Tan are declared next to each other
            // in CTokenDesc; any descriptor declared between them would also get its argument
            // converted.
            angleConvertIn = true;
        }
        else if (this.angleUnit == CoreAngleUnit.CoreAngleUnitDEG && CTokenDesc.CTk_LF_ASin.ordinal() <= token.desc.ordinal() && token.desc.ordinal() <= CTokenDesc.CTk_LF_ATan.ordinal())
        {
            // Inverse functions keep their input as is and convert the radian result to degrees
            // afterwards, using the same contiguous-range assumption for CTk_LF_ASin through
            // CTk_LF_ATan.
            angleConvertOut = true;
        }

        // Functions handled here take exactly one argument; zero or several children are ARGUMENT
        // errors at the function token.
        if (tok.getChildren().size() != 1)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return(null);
        }

        CObject  c0 = (CObject ) tok.getChildren().get(0);

        MCObject coreValue = c0.getValue();
        // converted first means "the value is real". A real whose descriptor has no secondaryOps
        // entry skips the block below and falls through to the complex path.
        converted = coreValue != null && coreValue.isReal();
        if (converted && this.secondaryOps[token.desc.ordinal()] != null)
        {
            // Example in DEG mode: sin(30) passes toRadians(30) = 0.5235987755982988 to the op and
            // gets about 0.5. In RAD mode, or for functions outside the trig range, the real part
            // goes in unchanged.
            MutableRealResult res0 = new MutableRealResult(this.secondaryOps[token.desc.ordinal()].apply(angleConvertIn ? toRadians(coreValue.Number.getRealPart()) : coreValue.Number.getRealPart()));

            // A double-valued op has no status of its own, so an infinite or NaN output is what
            // turns into a DOMAIN error here.
            if (Double.isInfinite(res0.getValue()) || Double.isNaN(res0.getValue()))
            {
                res0.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
            }

            if (res0.getStatus() != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), res0.getStatus(), token.text);
                }
                line.setErrorAt(ErrorCondition.fromValue(res0.getStatus()), token);
                return(null);
            }

            // Example in DEG mode: asin(0.5) returns 0.5235987755982988 radians, and toDegrees
            // turns that into 30 before it is stored.
            if (angleConvertOut)
            {
                res0.setValue(toDegrees(res0.getValue()));
            }

            tok.operand.setValue(MCObject.fromReal(res0.getValue()));

            return(tok.operand);
        }

        // Now any number qualifies, including a complex value and a real whose function has only a
        // complex handler.
        converted = (coreValue != null && coreValue.isNumber()) || converted;
        if (converted)
        {
            // With no complex handler, the error depends on whether a real-only op exists. If one
            // does, the value reaching this point cannot be real, so it is a DATA TYPE error. If
            // neither table has an entry, the function is unknown and the error is SYNTAX.
            if (this.extHandlers[token.desc.ordinal()] == null)
            {
                if (this.secondaryOps[token.desc.ordinal()] != null)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(SYNTAX_ERROR, token);
                }

                return(null);
            }

            MutableComplexResult res0 = new MutableComplexResult(this.extHandlers[token.desc.ordinal()].apply(coreValue.Number));
            // NaN in either part, or an infinite real part, marks the complex result as DOMAIN
            // before the status check below.
            if (Double.isInfinite(res0.getValue().getRealPart()) || Double.isNaN(res0.getValue().getRealPart())
                    || Double.isNaN(res0.getValue().getImaginaryPart()))
            {
                res0.setErrorCondition(ErrorCondition.TI_ERROR_DOMAIN);
            }

            if (res0.getErrorCode() != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), res0.getErrorCode(), token.text);
                }
                line.setErrorAt(ErrorCondition.fromValue(res0.getErrorCode()), token);
                return(null);
            }

            // In REAL mode, sqrt, ln and log results with a nonzero imaginary part are flagged
            // NONREAL ANS at this token. For example, sqrt(-4) produces 2i through the complex
            // handler.
            if (this.numMode == CoreNum.CoreNumREAL && (token.desc == CTokenDesc.CTk_LF_Sqrt ||
                    token.desc == CTokenDesc.CTk_LF_Ln || token.desc == CTokenDesc.CTk_LF_Log)
                    && Math.abs(res0.getValue().getImaginaryPart()) != 0.0)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error NONREAL ANS At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_NONREAL_ANS, token);
            }

            tok.operand.setValue(MCObject.fromComplex(res0.getValue()));

            return(tok.operand);
        }

        if (MCObject.isList(coreValue))
        {
            MCList lis0;

            try
            {
                // Elements are rewritten with setNumber in the loop below, so the work is done on
                // the object returned by copy() rather than on coreValue itself. A copy failure is
                // reported as UNKNOWN.
                lis0 = (MCList ) coreValue.copy();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();

                line.setErrorAt(ErrorCondition.TI_ERROR_UNKNOWN, token);
                return(null);
            }

            for (MCObject obj : lis0.getList())
            {
                // Per element, the complex handler is tried first. The real-only op is used only
                // when no complex handler exists, and then each element must itself be real or the
                // whole call fails with DATA TYPE.
                if (this.extHandlers[token.desc.ordinal()] != null)
                {
                    MutableComplexResult res0 = new MutableComplexResult(this.extHandlers[token.desc.ordinal()].apply(obj.Number));
                    if (res0.getErrorCode() != this.errorSuccess.getValue())
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error %d At Token %@", new Object() {
                            }.getClass().getEnclosingMethod().getName(), res0.getErrorCode(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.fromValue(res0.getErrorCode()), token);
                        return (null);
                    }

                    // Inside a list, a non-real sqrt, ln or log element in REAL mode ends the
                    // whole call with NONREAL ANS, and no partial list is stored.
                    if (this.numMode == CoreNum.CoreNumREAL && (token.desc == CTokenDesc.CTk_LF_Sqrt ||
                            token.desc == CTokenDesc.CTk_LF_Ln || token.desc == CTokenDesc.CTk_LF_Log)
                            && Math.abs(res0.getValue().getImaginaryPart()) != 0.0)
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error NONREAL ANS At Token %@", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_NONREAL_ANS, token);
                        return (null);
                    }

                    obj.setNumber(res0.getValue());
                }
                else if (this.secondaryOps[token.desc.ordinal()] != null)
                {
                    if (!obj.isReal())
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {
                            }.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return (null);
                    }

                    // Each element gets the same degree handling as a scalar: trig input is
                    // converted to radians before the op, and inverse trig output is converted to
                    // degrees after it.
                    MutableRealResult res0 = new MutableRealResult(this.secondaryOps[token.desc.ordinal()].apply(angleConvertIn ? toRadians(obj.Number.getRealPart()) : obj.Number.getRealPart()));
                    if (res0.getStatus() != this.errorSuccess.getValue())
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error %d At Token %@", new Object() {
                            }.getClass().getEnclosingMethod().getName(), res0.getStatus(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.fromValue(res0.getStatus()), token);
                        return (null);
                    }

                    if (angleConvertOut)
                    {
                        res0.setValue(toDegrees(res0.getValue()));
                    }

                    // The real result is stored back as a Complex with a zero imaginary part, so
                    // the list keeps one element type.
                    obj.setNumber(new Complex(res0.getValue(), 0.0));
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error SYNTAX At Token %@", new Object() {
                        }.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(SYNTAX_ERROR, token);
                    return (null);
                }
            }

            tok.operand.setValue(lis0);

            return(tok.operand);
        }

        if (MCObject.isMatrix(coreValue))
        {
            // A matrix is accepted only for the inverse, square and cube tokens. The square and
            // cube use MatrixOperations.power with the exponent wrapped as a real MCObject (2.0 or
            // 3.0).
            if (token.desc == CTokenDesc.CTk_RF_Pow_1)
            {
                tok.operand.setValue(MatrixOperations.inverse((MCMatrix ) coreValue));
            }
            else if (token.desc == CTokenDesc.CTk_RF_Pow2)
            {
                tok.operand.setValue(MatrixOperations.power((MCMatrix ) coreValue, MCObject.fromReal(2.0)));
            }
            else if (token.desc == CTokenDesc.CTk_RF_Pow3)
            {
                tok.operand.setValue(MatrixOperations.power((MCMatrix ) coreValue, MCObject.fromReal(3.0)));
            }
            else
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            // Matrix routines report failure through Status on the object they return. That object
            // is already stored in tok.operand at this point, but the call still ends with null
            // and the error is set on the line.
            if (tok.operand.getValue().Status != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.operand.getValue().Status, token.text);
                }
                line.setErrorAt(ErrorCondition.fromValue(tok.operand.getValue().Status), token);
                return(null);
            }

            return(tok.operand);
        }

        if (this.debugEnabled)
        {
            logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
        }
        line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);

        return(null);
    }

    /**
     * Gives the dimension of a list or matrix. A list yields its element count as a real; for
     * example, a five-element list yields 5. A matrix yields whatever getDimList returns. Any
     * other argument type is DATA TYPE, and anything but exactly one child is ARGUMENT.
     */
    public Object                   evalDim(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        if (tok.getChildren().size() != 1)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return(null);
        }

        CObject c0 = (CObject) (tok.getChildren().get(0));

        if (MCObject.isList(c0.getValue()))
        {
            tok.operand.setValue(MCObject.fromReal(((MCList) c0.getValue()).size()));

            return(tok.operand);
        }

        if (MCObject.isMatrix(c0.getValue()))
        {
            tok.operand.setValue(((MCMatrix) c0.getValue()).getDimList());

            return(tok.operand);
        }

        if (this.debugEnabled)
        {
            logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
        }
        line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);

        return(null);
    }

    // The TVM Solver's values in the GraphWindow fields the finance handlers (bal, ΣPrn, ΣInt,
    // tvm_*) read them from: N, I%, PV, PMT, FV, P/Y, C/Y and PMTEnd.
    private MCObject.GraphWindow    tvmWindow()
    {
        // A new window is built on every call, so finance handlers see the TVM variables as they
        // are when this function call is evaluated.
        MCObject.GraphWindow  window = new MCObject.GraphWindow();
        window.xMin = tvmValue("N");
        window.yMin = tvmValue("I%");
        window.xMax = tvmValue("PV");
        window.yMax = tvmValue("PMT");
        window.zMin = tvmValue("FV");
        window.yScale = tvmValue("P/Y");
        window.xScale = tvmValue("C/Y");
        // zScale carries PMTEnd, which evalModeCommand sets to 0 for Pmt_Bgn and to 1 for Pmt_End.
        window.zScale = tvmValue("PMTEnd");
        return(window);
    }

    private double                  tvmValue(String name)
    {
        return(getVariable("\u2006" + name + "\u2006").getValue().Number.getRealPart());
    }

    /**
     * Evaluates a built-in function call. The children's values are gathered in order, and the
     * handler for the descriptor receives this core, those values, the refreshed mcObject settings
     * and a TVM window. evalOneVarStats, evalTwoVarStats and evalRegression reuse this after they
     * fill in default arguments.
     */
    public Object                   evalFunctionCall(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry                   token = tok.token;
        ArrayList< MCObject > values = new ArrayList<>(tok.getChildren().size());

        for (CObject  c0 : tok.getChildren())
        {
            values.add(c0.getValue());
        }

        if (this.builtinHandlers[token.desc.ordinal()] == null)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(SYNTAX_ERROR, token);
            return(null);
        }

        // reset() runs before the handler so mcObject reflects the current angle unit and number
        // mode; handlers read those settings from the mcObject argument.
        reset();
        MCObject result = this.builtinHandlers[token.desc.ordinal()].apply(this, values, this.mcObject, tvmWindow());

        // A null handler result is not an error here: the status check is skipped and null is
        // stored as the operand value. evalBuiltin, by contrast, reads the status without a null
        // test.
        if (result != null && result.Status != this.errorSuccess.getValue())
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.Status, token.text);
            }
            line.setErrorAt(ErrorCondition.fromValue(result.Status), token);
            return(null);
        }

        tok.operand.setValue(result);

        return(tok.operand);
    }

    /**
     * Handles the degree-minute-second and radian markers with one to three children. Two or three
     * children combine into decimal degrees; for example, 30, 15, 36 gives 30 + 15/60 + 36/3600 =
     * 30.26. Only the one-child form converts between angle units. Zero or more than three
     * children is ARGUMENT.
     */
    public Object                   evalAngleConversion(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;

        if (0 < tok.getChildren().size() && 3 >= tok.getChildren().size())
        {
            CObject  c0 = null, c1 = null, c2 = null;

            // Prepare parameter
            if (tok.getChildren().size() > 0)
            {
                c0  = (CObject )tok.getChildren().get(0);
            }
            if (tok.getChildren().size() > 1)
            {
                c1  = (CObject )tok.getChildren().get(1);
            }
            if (tok.getChildren().size() > 2)
            {
                c2  = (CObject )tok.getChildren().get(2);
            }

            // Only the minutes and seconds children are checked for being real. From the degrees
            // child, only the real part is read further down.
            if ((c1 != null && c1.getValue().isReal() == false) || (c2 != null && c2.getValue().isReal() == false))
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            MCObject result = null;
            if (tok.getChildren().size() == 1)
            {
                // One child keeps its value unless a unit conversion applies. For example, 180
                // with the DMS marker in RAD mode becomes 3.141592653589793, and π with the radian
                // marker in DEG mode becomes 180.
                result = (c0 != null && c0.getValue() != null ? c0.getValue() : MCObject.fromDouble(0.0));

                if (token.desc == CTokenDesc.CTk_LF_DMS)
                {
                    if (this.angleUnit == CoreAngleUnit.CoreAngleUnitRAD)
                    {
                        result = MCObject.fromReal(toRadians(result.Number.getRealPart()));
                    }
                }
                else if (token.desc == CTokenDesc.CTk_RF_Radian)
                {
                    if (this.angleUnit == CoreAngleUnit.CoreAngleUnitDEG)
                    {
                        result = MCObject.fromReal(toDegrees(result.Number.getRealPart()));
                    }
                }
            }
            else if (tok.getChildren().size() == 2)
            {
                // Two children are read as degrees and minutes, for example 12 and 30 give 12.5.
                // Only real parts are used, and a missing value counts as 0.
                result = MCObject.fromReal((c0 != null && c0.getValue() != null ? c0.getValue().Number.getRealPart() : 0.0 )  +
                        (c1 != null && c1.getValue() != null ? c1.getValue().Number.getRealPart() : 0.0) / 60.0);
            }
            else if (tok.getChildren().size() == 3)
            {
                result = MCObject.fromReal((c0 != null && c0.getValue() != null ? c0.getValue().Number.getRealPart() : 0.0 )  +
                        (c1 != null && c1.getValue() != null ? c1.getValue().Number.getRealPart() : 0.0) / 60.0 + (c2 != null && c2.getValue() != null ? c2.getValue().Number.getRealPart() : 0.0) / 3600.0);
            }

            tok.operand.setValue(result);

            return(tok.operand);
        }

        if (this.debugEnabled)
        {
            logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
        }
        line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
        return(null);
    }

    /**
     * Handles four string-related functions. expr parses and evaluates a string. toString
     * evaluates an expression and returns its formatted text. StringToEqu defines a function from
     * a string, and EquToString writes a function's text into a variable. Any other descriptor
     * leaves tok.operand untouched.
     */
    public Object                   evalStringFunction(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;

        if (token.desc == CTokenDesc.CTk_LF_expr)
        {
            if (tok.getChildren().size() != 1)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
                return(null);
            }

            CObject c0 = (CObject ) tok.getChildren().get(0);
            if (MCObject.isString(c0.getValue()) == false)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            MCString str0 = (MCString ) c0.getValue();
            // An empty string cannot be parsed, so it is INVALID before any parse is tried.
            if (str0.getString().length() <= 0)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error INVALID At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_INVALID, token);
                return(null);
            }

            // The string is parsed with the calling line's ParseOptions, so the nested expression
            // uses the same parse settings as the line that contains expr. A parse error is
            // reported at the expr token.
            Expression expr = this.createContext(new Editor(str0.getString()), (ParseOptions)line.context);

            if (expr.errorState.error != this.errorSuccess)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), expr.errorState.error.getValue(), token.text);
                }
                line.setErrorAt(expr.errorState.error, token);
                return(null);
            }

            // The nested expression runs through evaluate, which counts toward the 100-level depth
            // limit shared with user-function calls.
            ResultValue result = this.evaluate(expr, stateFlag);
            if (result.error != this.errorSuccess)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.error.getValue(), token.text);
                }
                line.setErrorAt(result.error, token);
                return(null);
            }

            tok.operand.setValue(result.getValue());
        }
        else if (token.desc == CTokenDesc.CTk_LF_toString)
        {
            if (tok.getChildren().size() != 1)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
                return(null);
            }

            Object arg = tok.getChildren().get(0);
            // The argument must still be an unevaluated Expression, which is evaluated here. Its
            // result is then passed to formatResult, which uses the current display modes to
            // produce result.text.
            if (!(arg instanceof Expression))
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            ResultValue result = this.evaluate((Expression)arg, stateFlag);
            if (result.error != this.errorSuccess)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.error.getValue(), token.text);
                }
                line.setErrorAt(result.error, token);
                return(null);
            }

            formatResult(result);

            // Every space in the formatted text is removed before the text is wrapped as an
            // MCString.
            tok.operand.setValue(new MCString(result.text.replace(" ", "")));
        }
        else if (token.desc == CTokenDesc.CTk_LF_StringToEqu || token.desc == CTokenDesc.CTk_LF_EquToString)
        {
            if (tok.getChildren().size() != 2)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
                return(null);
            }

            // Only one of c0 and c1 is fetched. StringToEqu reads its source string from child 0,
            // while EquToString writes into the Variable at child 1. The type check below then
            // requires a string or a Variable accordingly.
            CObject c1 = token.desc == CTokenDesc.CTk_LF_EquToString ? (CObject )tok.getChildren().get(1) : null;
            CObject c0 = token.desc == CTokenDesc.CTk_LF_StringToEqu ? (CObject )tok.getChildren().get(0) : null;

            if (token.desc == CTokenDesc.CTk_LF_StringToEqu && (c0 == null || MCObject.isString(c0.getValue()) == false) || token.desc == CTokenDesc.CTk_LF_EquToString && (c1 instanceof Variable) == false)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            MCString text = c0 != null ? (MCString )c0.getValue() : null;
            // The function operand is whichever child was not read above: index 1 for StringToEqu
            // and index 0 for EquToString. It must resolve to an Expression with text, or the call
            // fails with SYNTAX.
            Expression expr = this.getOperandFunction(token.desc == CTokenDesc.CTk_LF_StringToEqu ? 1 : 0, tok, line, false, stateFlag, context);

            if (expr == null || expr.text == null)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(SYNTAX_ERROR, token);
                return(null);
            }

            String string = expr.text;
            if (token.desc == CTokenDesc.CTk_LF_StringToEqu)
            {
                // StringToEqu defines the function named by expr.text with the string as its body.
                // The null parameter list gives it no declared parameters.
                this.defineFunction(text == null ? null : text.getString(), string, (ArrayList< CObject >)null);
            }
            else if (c1 != null)
            {
                // EquToString stores the function's editor display text, not its internal text, as
                // a string in the target variable.
                c1.setValue(new MCString(expr.editor.getDisplayText()));
            }

            // Both directions return the string Done instead of a computed value.
            tok.operand.setValue(new MCString("Done"));
        }

        return(tok.operand);
    }

    /**
     * Handles literal-value tokens. A Result token refreshes its ResultValue and copies it into
     * the ans variable. A value list builds a new list from its numeric children. A value matrix
     * refills the matrix already held in tok.operand. Any other descriptor returns the operand
     * unchanged.
     */
    public Object                   evalValue(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;

        if (token.desc == CTokenDesc.CTk_Result)
        {
            if (tok.operand instanceof ResultValue)
            {
                ResultValue result = (ResultValue)tok.operand;
                result.resetValue();

                // The refreshed result is written into the variable named by ansName if that
                // variable exists; when it does not, the result is still returned.
                Variable var = this.getVariable(this.ansName);
                if (var != null)
                {
                    var.setValue(result.getValue());
                }
            }
        }
        else if (token.desc == CTokenDesc.CTk_ValueList)
        {
            ArrayList< CObject > children = tok.getChildren();
            // An empty brace list has no elements to build, so it is a SYNTAX error rather than an
            // empty list.
            if (children == null || children.size() <= 0)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(SYNTAX_ERROR, token);
                return(null);
            }

            MCList lis0 = new MCList(tok.getChildren().size());

            for (CObject child : children)
            {
                // A child without a value is a SYNTAX error. It is reported at the child itself
                // when the child is a TokenEntry, so the error position lands inside the list, and
                // at the list token otherwise.
                if (child.getValue() != null)
                {
                    if (child.getCoreValue().isNumber() == false)
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                        return(null);
                    }

                    try
                    {
                        // Elements are added as copies, so later stores into the list do not reach
                        // the child values. If a copy fails, it is only printed and that element
                        // is left out, so the list comes out shorter.
                        lis0.getList().add(((MCObject)child.getCoreValue().copy()));
                    }
                    catch (CloneNotSupportedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (child instanceof TokenEntry)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), ((TokenEntry )child).text);
                    }
                    line.setErrorAt(SYNTAX_ERROR, (TokenEntry)child);
                    return(null);
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(SYNTAX_ERROR, token);
                    return(null);
                }
            }

            tok.operand.setValue(lis0);
        }
        else if (token.desc == CTokenDesc.CTk_ValueMatrix)
        {
            ArrayList< CObject > children = tok.getChildren();
            // The matrix object already sits in tok.operand before evaluation. A missing or
            // non-matrix operand, or a node with no children, is a SYNTAX error.
            MCMatrix mat0 = (MCMatrix ) tok.operand.getValue();

            if (!MCObject.isMatrix(mat0) || (children == null || children.size() <= 0) || mat0 == null)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(SYNTAX_ERROR, token);
                return(null);
            }

            // Elements are cleared before refilling, so evaluating the same node again replaces
            // the old elements instead of appending to them. Children are added in list order,
            // each as a copy of a numeric value.
            mat0.getElements().clear();

            for (CObject c0 : children)
            {
                if (c0.getCoreValue().isNumber() == false)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return(null);
                }

                try
                {
                    mat0.getElements().add((MCObject ) c0.getCoreValue().copy());
                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return(tok.operand);
    }

    /**
     * Resolves a variable reference. With children, it indexes a list by one index or a matrix by
     * two and puts the element reference in the operand. As the target of a store, it returns
     * without a value. Otherwise it copies the variable's value into the node's operand, and an
     * unknown name or a missing value is UNDEFINED.
     */
    public Object                   evalVariable(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        Variable  var = this.getVariable(tok.token.text);

        if (tok.getChildren() != null && tok.getChildren().size() > 0)
        {
            if (var == null)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, tok.token);
                return(null);
            }

            // The child count depends on the variable's kind: one index for a list, two for a
            // matrix. For example, L₁(3) has one child and [A](2,1) has two. A variable of any
            // other kind with children is DATA TYPE.
            if (MCObject.isList(var.getValue()))
            {
                if (tok.getChildren().size() != 1)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, tok.token);
                    return(null);
                }

                // getElementRef reports a bad index through the Status of the returned object,
                // which is converted to the error raised at the variable token.
                MCObject obj = ((MCList ) var.getValue()).getElementRef(((CObject )tok.getChildren().get(0)).getValue());
                if (obj.Status != this.errorSuccess.getValue())
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), obj.Status, tok.token.text);
                    }
                    line.setErrorAt(ErrorCondition.fromValue(obj.Status), tok.token);
                    return(null);
                }

                tok.operand.setValue(obj);
            }
            else if (MCObject.isMatrix(var.getValue()))
            {
                if (tok.getChildren().size() != 2)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, tok.token);
                    return(null);
                }

                MCObject obj = ((MCMatrix ) var.getValue()).getElementRef(((CObject )tok.getChildren().get(0)).getValue(), ((CObject )tok.getChildren().get(1)).getValue());
                if (obj.Status != this.errorSuccess.getValue())
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), obj.Status, tok.token.text);
                    }
                    line.setErrorAt(ErrorCondition.fromValue(obj.Status), tok.token);
                    return(null);
                }

                tok.operand.setValue(obj);
            }
            else
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, tok.token);
                return(null);
            }
        }

        // When the owning token is a store operator, this variable is the store target, so its
        // current value is not needed. Returning null without setting an error lets evalTokens
        // continue, and storing into an undefined name is not rejected here.
        if (tok.token.ownerRef != null && tok.token.ownerRef.get() != null && (tok.token.ownerRef.get() instanceof TokenEntry))
        {
            TokenEntry owner = (TokenEntry ) tok.token.ownerRef.get();
            if (owner.tokenType == CTokenType.CTkType_Final2SideOp && owner.desc == CTokenDesc.CTk_FO_Store)
            {
                return(null);
            }
        }

        if (var == null || var.getValue() == null)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, tok.token);
            return(null);
        }

        // The variable's value is copied into the operand only when stateFlag.enabled is off, the
        // operand is not the variable object itself, and the operand does not hold a linked
        // object.
        if (!stateFlag.enabled && var != tok.operand && !MCObject.isLinkedObject(tok.operand.getValue()))
        {
            if (var != null)
            {
                tok.operand.setValue(var.getValue());
            }
            else
            {
                tok.operand.setValue(null);
            }
        }

        return(tok.operand);
    }

    /**
     * Restores saved parameter values when a user-function call ends early. Only MCObject entries
     * are put back; a null entry, for a parameter that had no value before the call, leaves the
     * argument bound. When argCount is 0, argValues is null and the loop never reads it.
     */
    private void                    restoreParameters(Expression func, ArrayList< Object > argValues, int argCount)
    {
        for (int index = 0; index < argCount; ++index)
        {
            Object value = argValues.get(index);
            if (value instanceof MCObject)
            {
                func.variables.get(index).setValue((MCObject) value);
            }
        }
    }

    /**
     * Calls a user-defined function: binds arguments to its parameter variables, evaluates the
     * body, then restores the previous parameter values. Sequence functions may answer from their
     * start values or a memo table. The method is synchronized on this core because the parameter
     * variables and func.items are shared and are changed during the call.
     */
    public synchronized Object      evalUserFunction(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        Expression func = this.getFunction(tok.token.text);

        // Either a null token text or no function stored under that name makes the call UNDEFINED.
        if (func == null || tok.token.text == null)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, tok.token);
            return(null);
        }

        // A function whose errorState error is not success reports its stored error at this token
        // instead of being evaluated.
        if (func.errorState.error != this.errorSuccess)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), func.errorState.error.getValue(), tok.token.text);
            }
            line.setErrorAt(func.errorState.error, tok.token);
            return(null);
        }

        // As in evalVariable, a function token that is the target of a store is not evaluated.
        // evalStore handles the definition instead.
        if(tok.token.ownerRef != null && tok.token.ownerRef.get() != null && (tok.token.ownerRef.get() instanceof TokenEntry))
        {
            TokenEntry owner = (TokenEntry)tok.token.ownerRef.get();
            if ((owner.tokenType == CTokenType.CTkType_Final2SideOp) && (owner.desc == CTokenDesc.CTk_FO_Store))
            {
                return(null);
            }
        }

        // A function with no tokens but non-empty display text is first processed by
        // evaluateFunctionNoArgs with the caller's parse options. With empty text, there is
        // nothing to evaluate and the call is UNDEFINED.
        if (func.items.size() <= 0)
        {
            if (func.editor != null && func.editor.getDisplayText() != null && func.editor.getDisplayText().length() > 0)
            {
                ErrorCondition error = this.evaluateFunctionNoArgs(tok.token.text, (ParseOptions)line.context);
                if (error != this.errorSuccess)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), error.getValue(), tok.token.text);
                    }
                    line.setErrorAt(error, tok.token);
                    return(null);
                }
            }
            else
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, tok.token);
                return(null);
            }
        }

        int argCount = 0;

        // Prepare parameter
        if (tok.getChildren() != null)
        {
            argCount = tok.getChildren().size();
        }

        // Extra arguments beyond the declared parameters are dropped. For example, f(1,2,3) on a
        // function with one parameter binds only 1.
        if (func.variables != null && func.variables.size() < argCount)
        {
            argCount = func.variables.size();
        }

        ArrayList< Object > argList = new ArrayList<>();

        for (int index = 0;index < argCount;++index)
        {
            CObject c0 = (CObject )tok.getChildren().get(index);

            // A Variable argument is bound through copy(), so assignments inside the body go to
            // the copy. Other argument values are bound directly, and a null child binds null.
            if (c0 != null && c0 instanceof Variable)
            {
                try
                {
                    argList.add(c0.getValue().copy());
                }
                catch (CloneNotSupportedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                argList.add(c0 != null ? c0.getValue() : null);
            }
        }

        // Remember the previous parameter values and bind the arguments
        ArrayList< Object > argValues = null;

        for (int index = 0;index < argCount;++index)
        {
            if (argValues == null)
            {
                argValues = new ArrayList<>(argCount);
            }

            // Parameter i gets argument i. Its earlier value, or null, is saved in argValues at
            // the same position so it can be restored on every exit path.
            Variable var = func.variables.get(index);

            if (var.getValue() != null)
            {
                argValues.add(var.getValue());
            }
            else
            {
                argValues.add(null);
            }

            var.setValue((MCObject )argList.get(index));
        }

        ResultValue result;
        boolean isAnsNeeded;

        if (tok.token.desc == CTokenDesc.CTk_YVarSeqFunct)
        {
            // A sequence function takes exactly one argument, its index. Any other count is
            // INVALID, and the parameters bound above are restored before returning.
            if(argCount != 1)
            {
                if(this.debugEnabled)
                {
                    logMessage("*Core [%@] Error INVALID At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_INVALID, tok.token);
                restoreParameters(func, argValues, argCount);
                return(null);
            }

            // cacheMap2 maps the function name to a HashMap whose "MinVarName" and "MinValName"
            // entries name two variables: the smallest accepted argument and its stored start
            // value. If that entry is missing, or either variable does not exist, the function is
            // evaluated like any other.
            Object obj = this.cacheMap2.get(tok.token.text);
            if (obj != null && obj instanceof HashMap)
            {
                HashMap map = (HashMap) obj;
                String minVarName = (String)map.get("MinVarName");
                String minValName = (String)map.get("MinValName");
                Variable minVar = this.getVariable(minVarName);
                Variable minVal = this.getVariable(minValName);

                if (minVar != null && minVal != null)
                {
                    MCObject x = (MCObject ) argList.get(0);
                    // The argument and the stored minimum must be real. The start value may be a
                    // number or a list; anything else is DATA TYPE.
                    if (x.isReal() == false || minVar.getValue().isReal() == false ||
                            (minVal.getValue().isNumber() == false && MCObject.isList(minVal.getValue()) == false))
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {
                            }.getClass().getEnclosingMethod().getName(), tok.token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, tok.token);
                        restoreParameters(func, argValues, argCount);
                        return (null);
                    }

                    // An argument below the minimum is DOMAIN, with a relative slack of 1e-12
                    // times the minimum's magnitude. With a minimum of 1, the threshold is
                    // 0.999999999999, so 0.9999999999995 passes and 0.99 fails.
                    if (x.Number.getRealPart() - (minVar.getValue().Number.getRealPart() - Math.abs(minVar.getValue().Number.getRealPart()) * 1e-12) < 0.0)
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error DOMAIN At Token %@", new Object() {
                            }.getClass().getEnclosingMethod().getName(), tok.token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_DOMAIN, tok.token);
                        restoreParameters(func, argValues, argCount);
                        return (null);
                    }

                    // The offset from the minimum decides between a stored start value and
                    // evaluating the body. For example, with a minimum of 1, u(3) has offset 2.
                    double index = x.Number.getRealPart() - minVar.getValue().Number.getRealPart();

                    MCList list = (MCObject.isList(minVal.getValue()) ? (MCList)minVal.getValue() : null);
                    // A list start value provides one term per offset, while a scalar provides
                    // only offset 0. maxIndex is therefore the list size, but never less than 1.
                    int maxIndex = list != null ? Math.max(1, list.getList().size()) : 1;

                    // Offsets within the stored range are answered from the start values without
                    // running the body. For example, with a minimum of 1 and start values {5, 8},
                    // u(2) has offset 1 and returns 8, and u(1) returns 5.
                    if (Math.abs(index) < 1e6 && (0.0 <= index && index < maxIndex))
                    {
                        if (list != null)
                        {
                            // The offset is truncated to pick an element, and the next line rounds
                            // up when the offset is within 1e-10 of the next whole number that is
                            // still inside the list.
                            // Example: offset 1.99999999999995 picks element 2, while offset 1.5
                            // picks element 1.
                            int lower = (int) index;
                            int upper = lower + 1;
                            // Round up when the index is within rounding error of the next element
                            int location = upper - index < 1e-10 && upper < list.getList().size() ? upper : lower;

                            CObject value;
                            try
                            {
                                value = new CObject(((MCObject)list.getList().get(location)).copy(), true);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                                value = null;
                            }
                            result = new ResultValue(value);
                        }
                        else
                        {
                            CObject value;
                            try
                            {
                                // With a scalar start value, only offset 0 can get here, since
                                // maxIndex is 1, and the answer is a copy of that value.
                                value = new CObject(minVal.getValue().copy(), true);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                                value = null;
                            }
                            result = new ResultValue(value);
                        }
                    }
                    else
                    {
                        MCObject cached;
                        boolean byPassAns;

                        // Results beyond the start values are memoized in func.bindings, keyed by
                        // the real argument. The call that finds no map creates one and sets
                        // byPassAns, and that same call discards the map when it finishes. Only
                        // the nested calls made during it store and reuse results, and the map
                        // lasts no longer than the outermost call.
                        if (func.bindings == null)
                        {
                            func.bindings = new HashMap<>();
                            cached = null;
                            result = null;
                            byPassAns = true;
                        }
                        else
                        {
                            // A cached result is returned as a copy, so callers cannot change the
                            // stored entry.
                            cached = func.bindings.get(x.Number.getRealPart());
                            if (cached != null)
                            {
                                CObject value;
                                try
                                {
                                    value = new CObject(cached.copy(), true);
                                }
                                catch (CloneNotSupportedException e)
                                {
                                    e.printStackTrace();
                                    value = null;
                                }
                                result = new ResultValue(value);
                            }
                            else
                            {
                                result = null;
                            }
                            byPassAns = false;
                        }

                        if (result == null)
                        {
                            // The token list is swapped for an empty one before
                            // evaluateFunctionNoArgs runs. The body is then evaluated from
                            // whatever func.items holds, and the original list is put back
                            // afterwards on every exit path, including both error returns below.
                            ArrayList< TokenNode > backups = func.items;
                            func.items = new ArrayList<>(backups.size());

                            ErrorCondition error = this.evaluateFunctionNoArgs(tok.token.text, (ParseOptions)line.context);
                            if (error != this.errorSuccess)
                            {
                                if (this.debugEnabled)
                                {
                                    logMessage("*Core [%@] Error %d At Token %@", new Object() {
                                    }.getClass().getEnclosingMethod().getName(), error.getValue(), tok.token.text);
                                }
                                line.setErrorAt(error, tok.token);
                                func.items = backups;
                                if (byPassAns)
                                {
                                    func.bindings = null;
                                }
                                restoreParameters(func, argValues, argCount);
                                return (null);
                            }

                            // Depth is checked here, before calling evaluate, so the OVERFLOW
                            // error lands on this token and the parameters, token list and memo
                            // map are all restored. evaluate would refuse the same depth by
                            // returning null.
                            if (this.leftMargin > 100)
                            {
                                if (this.debugEnabled)
                                {
                                    logMessage("*Core [%@] Error OVERFLOW At Token %@", new Object() {
                                    }.getClass().getEnclosingMethod().getName(), tok.token.text);
                                }
                                line.setErrorAt(ErrorCondition.TI_ERROR_OVERFLOW, tok.token);
                                func.items = backups;
                                if (byPassAns)
                                {
                                    func.bindings = null;
                                }
                                restoreParameters(func, argValues, argCount);
                                return (null);
                            }

                            result = this.evaluate(func, stateFlag);
                            func.items = backups;
                        }

                        // The outermost call drops the memo map without storing its own result.
                        // Nested calls store a copy of each successful, non-null result that
                        // missed the cache.
                        if (byPassAns)
                        {
                            func.bindings = null;
                        }
                        else if (cached == null && result != null && result.error == this.errorSuccess && result.getValue() != null)
                        {
                            try
                            {
                                func.bindings.put(x.Number.getRealPart(), result.getValue().copy());
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    isAnsNeeded = false;
                }
                else
                {
                    // A sequence function without complete cache settings, or whose settings name
                    // a missing variable, is evaluated like any other function by the common path
                    // below.
                    isAnsNeeded = true;
                    result = null;
                }
            }
            else
            {
                isAnsNeeded = true;
                result = null;
            }
        }
        else
        {
            isAnsNeeded = true;
            result = null;
        }

        if (isAnsNeeded)
        {
            // The same depth guard as in the sequence path protects ordinary recursive functions.
            // For example, a function that calls itself with no stopping condition fails with
            // OVERFLOW after about 100 levels.
            if (this.leftMargin > 100)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error OVERFLOW At Token %@", new Object() {
                    }.getClass().getEnclosingMethod().getName(), tok.token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_OVERFLOW, tok.token);
                restoreParameters(func, argValues, argCount);
                return (null);
            }

            result = this.evaluate(func, stateFlag);
        }

        // Previous parameter values are restored after evaluation, so a parameter that shares its
        // name with an outer variable shows the outer value again once the call returns.
        for (int index = 0; index < argCount; ++index)
        {
            Variable var = func.variables.get(index);
            Object value = argValues.get(index);

            if (value instanceof MCObject)
            {
                var.setValue((MCObject) value);
            }
        }

        // When no result was produced at all, for example when evaluate returns null, the call is
        // reported as TI_ERROR_OTHER with a matching error value.
        if (result == null)
        {
            result = new ResultValue(ErrorCondition.TI_ERROR_OTHER);
            result.setValue(MCObject.fromErrorCondition(ErrorCondition.TI_ERROR_OTHER));
        }

        if (result.error != this.errorSuccess)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.error.getValue(), tok.token.text);
            }
            line.setErrorAt(result.error, tok.token);
            // On error the ResultValue itself is returned rather than null; evalTokens decides by
            // the line's error state, which setErrorAt has just set.
            return(result);
        }

        tok.operand.setValue(result.getValue());
        return(tok.operand);
    }

    /**
     * Runs a mode command. Fix takes exactly one argument and every other command takes none. Each
     * descriptor changes one mode field, a graphingCore display flag, or the PMTEnd TVM variable,
     * and the command's value is the string Done. A descriptor not listed changes nothing but
     * still returns Done.
     */
    public Object                   evalModeCommand(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;


        if ((token.desc == CTokenDesc.CTk_CMDCtrl_Fix && (tok.getChildren().size() != 1)) || (token.desc != CTokenDesc.CTk_CMDCtrl_Fix && (tok.getChildren().size() != 0)))
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return(null);
        }

        if (token.desc == CTokenDesc.CTk_CMDCtrl_Real)
        {
            this.numMode = CoreNum.CoreNumREAL;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_a_bi)
        {
            this.numMode = CoreNum.CoreNumIMAG;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_reOi)
        {
            // POLAR is kept in numMode as its own value, but applyModeSettings passes it to the
            // math library as MCNumIMAG.
            this.numMode = CoreNum.CoreNumPOLAR;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_AxesOn)
        {
            this.graphingCore.showAxes = true;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_AxesOff)
        {
            this.graphingCore.showAxes = false;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_GridOn)
        {
            this.graphingCore.showGrid = true;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_GridOff)
        {
            this.graphingCore.showGrid = false;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Degree)
        {
            this.angleUnit = CoreAngleUnit.CoreAngleUnitDEG;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Radian)
        {
            this.angleUnit = CoreAngleUnit.CoreAngleUnitRAD;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Float)
        {
            this.notation = CoreNotation.CoreNotationNOR;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Sci)
        {
            this.notation = CoreNotation.CoreNotationSCI;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Eng)
        {
            this.notation = CoreNotation.CoreNotationENG;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Full)
        {
            // Full and G-T only toggle autoRound; the notation field is left unchanged.
            this.autoRound = false;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_G_T)
        {
            this.autoRound = true;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Func)
        {
            this.fxMode = CoreFxMode.CoreFxFUNC;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Param)
        {
            this.fxMode = CoreFxMode.CoreFxPAR;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Pol)
        {
            this.fxMode = CoreFxMode.CoreFxPOL;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Seq)
        {
            this.fxMode = CoreFxMode.CoreFxSEQ;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_RectGC)
        {
            this.graphingCore.polarCoordinates = false;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_PolarGC)
        {
            this.graphingCore.polarCoordinates = true;
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Pmt_Bgn)
        {
            // PMTEnd is changed in place through setNumber: 0 for payments at the beginning of a
            // period and 1 for the end. tvmWindow passes it to finance handlers as zScale. The
            // variable must already exist and hold a value.
            getVariable("\u2006PMTEnd\u2006").getValue().setNumber(Complex.ZERO);
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Pmt_End)
        {
            getVariable("\u2006PMTEnd\u2006").getValue().setNumber(Complex.ONE);
        }
        else if (token.desc == CTokenDesc.CTk_CMDCtrl_Fix)
        {
            MCObject obj = tok.getChildren().size() > 0 ? ((CObject)tok.getChildren().get(0)).getValue() : null;
            // The digit count must be an integer. A missing argument or a non-integer such as 2.5
            // is DATA TYPE.
            if (obj == null || obj.isInteger() == false)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }
            double dec = obj.Number.getRealPart();
            // Accepted values run from -1 through 10. For example, Fix 4 sets four decimal places,
            // and Fix 11 or Fix -2 is DOMAIN.
            if (dec < -1.0 || 10.0 < dec)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DOMAIN At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DOMAIN, token);
                return(null);
            }

            this.decimalPlaces = (int)dec;
        }

        tok.operand.setValue(new MCString("Done"));
        return(tok.operand);
    }

    /**
     * Runs the numeric routines that evaluate a body over a variable: fnInt, fSigma, fPi, fMin,
     * fMax and seq. Children are the body expression, the variable, two real bounds and an
     * optional fifth value. fSigma and fPi require exactly four children, fMin and fMax read the
     * fifth as a tolerance, and seq reads it as a step.
     */
    public Object                   evalCalculusFunction(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;

        if (tok.getChildren() != null && (tok.getChildren().size() == 4 || tok.getChildren().size() == 5))
        {
            Expression func = (Expression) tok.getChildren().get(0);
            CObject arg0  = (CObject )tok.getChildren().get(1);
            CObject arg1  = (CObject )tok.getChildren().get(2);
            CObject arg2  = (CObject )tok.getChildren().get(3);
            CObject arg3 = null;

            if (tok.getChildren().size() > 4)
            {
                arg3  = (CObject)tok.getChildren().get(4);
            }

            // The bounds, and the optional fifth value, must be real. The check comes before the
            // variable check, so a bad bound is reported as DATA TYPE even when the variable is
            // also wrong.
            if (arg1.getValue().isReal() == false || arg2.getValue().isReal() == false || (arg3 != null && arg3.getValue().isReal() == false))
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            // The second child must be a Variable. When it is a bare TokenEntry instead, the
            // SYNTAX error points at that token rather than at the function.
            if (arg0 instanceof Variable == false)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), (arg0 instanceof TokenEntry ? (TokenEntry )arg0 : token).text);
                }
                line.setErrorAt(SYNTAX_ERROR, arg0 instanceof TokenEntry ? (TokenEntry)arg0 : token);
                return(null);
            }

            Variable  x = (Variable )arg0;
            String name = x.name;

            // Starts as a MutableRealResult holding 0.0. A descriptor that matches none of the
            // branches below returns this value, and the seq branch depends on the object being a
            // MutableRealResult in order to copy a failure status into it.
            RealResult result = new MutableRealResult(0.0, 0);

            // The body inherits the calling line's owner through a new weak reference, or no owner
            // at all, and receives stateFlag in its extra field before it is handed to the numeric
            // routines.
            if (line.owner != null && line.owner.get() != null)
            {
                func.owner = new WeakReference<>(line.owner.get());
            }
            else
            {
                func.owner = null;
            }
            func.extra = stateFlag;

            // The body's variable list is replaced with only the chosen variable, and that
            // variable's name is what the routines vary.
            func.variables = new ArrayList<>(1);
            func.variables.add(x);

            MutableDouble arg1d = new MutableDouble(arg1.getValue().Number.getRealPart()), arg2d = new MutableDouble(arg2.getValue().Number.getRealPart());
            MCObject array = null;

            if (token.desc == CTokenDesc.CTk_LF_fnInt)
            {
                if (tok.getChildren().size() == 4)
                {
                    result = MathEvaluator.integrate(getExpressionEvaluator(), func, name, arg1d.value, arg2d.value);
                }
                else
                {
                    result = MathEvaluator.integrate(getExpressionEvaluator(), func, name, arg1d.value, arg2d.value);
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_fSigma)
            {
                if (tok.getChildren().size() == 4)
                {
                    // fSigma and fPi take the bounds as MutableDouble holders, while the other
                    // routines take plain doubles.
                    result = MathEvaluator.sum(getExpressionEvaluator(), func, name, arg1d, arg2d);
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
                    return(null);
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_fPi)
            {
                if (tok.getChildren().size() == 4)
                {
                    result = MathEvaluator.product(getExpressionEvaluator(), func, name, arg1d, arg2d);
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
                    return(null);
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_fMin)
            {
                if (tok.getChildren().size() == 4)
                {
                    result = MathEvaluator.minimum(getExpressionEvaluator(), func, name, arg1d.value, arg2d.value);
                }
                else
                {
                    // The fifth child is the tolerance; 1e-9 is used only if that child has no
                    // value.
                    result = MathEvaluator.minimumWithTolerance(getExpressionEvaluator(), func, name, arg1d.value, arg2d.value, (arg3 != null && arg3.getValue() != null ?  arg3.getValue().Number.getRealPart() : 1e-9));
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_fMax)
            {
                if (tok.getChildren().size() == 4)
                {
                    result = MathEvaluator.maximum(getExpressionEvaluator(), func, name, arg1d.value, arg2d.value);
                }
                else
                {
                    result = MathEvaluator.maximumWithTolerance(getExpressionEvaluator(), func, name, arg1d.value, arg2d.value, (arg3 != null && arg3.getValue() != null ?  arg3.getValue().Number.getRealPart() : 1e-9));
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_seq)
            {
                if (tok.getChildren().size() == 4)
                {
                    array = ListStatistics.sequence(getExpressionEvaluator(), func, name, arg1.getValue(), arg2.getValue());
                }
                else
                {
                    // seq's fifth child is the step, defaulting to a real 1 when it has no value.
                    // For example, a step of 2 from 1 to 9 asks for five terms.
                    array = ListStatistics.sequenceWithStep(getExpressionEvaluator(), func, name, arg1.getValue(), arg2.getValue(), arg3 != null && arg3.getValue() != null ? arg3.getValue() : MCObject.fromDouble(1.0));
                }

                // seq returns an MCObject rather than a RealResult, so its failure status is
                // copied into result for the shared status check below.
                if (array.Status != this.errorSuccess.getValue())
                {
                    ((MutableRealResult) result).setStatus(array.Status);
                }
            }

            if (result.getStatus() != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.getStatus(), token.text);
                }
                line.setErrorAt(ErrorCondition.fromValue(result.getStatus()), token);
                return(null);
            }

            // seq yields the list it built; every other routine yields a real made from result's
            // value.
            if (array != null)
            {
                tok.operand.setValue(array);
            }
            else
            {
                tok.operand.setValue(MCObject.fromReal(result.getValue()));
            }

            return(tok.operand);
        }

        if (this.debugEnabled)
        {
            logMessage("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
        }
        line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
        return(null);
    }

    /**
     * Runs solve, nDeriv and the x-only integral with three or four children: the body, a
     * variable, a real, and an optional fourth value. solve searches from the real as its guess,
     * within an optional two-element bounds list. nDeriv differentiates at the real, using an
     * optional step. The fnIntX branch integrates the body over x from the variable's value to the
     * real.
     */
    public Object                   evalSolve(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;

        if (tok.getChildren() != null && (tok.getChildren().size() == 3 || tok.getChildren().size() == 4))
        {
            Expression func = (Expression)tok.getChildren().get(0);
            CObject arg0  = (CObject )tok.getChildren().get(1);
            CObject arg1  = (CObject )tok.getChildren().get(2);
            CObject arg2 = null;

            if (tok.getChildren().size() > 3)
            {
                arg2  = (CObject )tok.getChildren().get(3);
            }

            // The third child must be real. For solve, the optional fourth must be a list of
            // bounds; for the other tokens, it must be real.
            if (arg1.getValue().isReal() == false || (token.desc != CTokenDesc.CTk_LF_solve && arg2 != null && arg2.getValue().isReal() == false) ||
                    (token.desc == CTokenDesc.CTk_LF_solve && arg2 != null && MCObject.isList(arg2.getValue()) == false))
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                return(null);
            }

            if (arg0 instanceof Variable == false)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), (arg0 instanceof TokenEntry ? (TokenEntry )arg0 : token).text);
                }
                line.setErrorAt(SYNTAX_ERROR, arg0 instanceof TokenEntry ? (TokenEntry)arg0 : token);
                return(null);
            }

            Variable  x = (Variable )arg0;
            String name = x.name;
            RealResult result = new MutableRealResult(0.0, 0);

            if (line.owner != null && line.owner.get() != null)
            {
                func.owner = new WeakReference<>(line.owner.get());
            }
            else
            {
                func.owner = null;
            }
            func.extra = stateFlag;

            func.variables = new ArrayList<>();
            func.variables.add(x);

            if (token.desc == CTokenDesc.CTk_LF_solve)
            {
                if (tok.getChildren().size() == 3)
                {
                    // Without a bounds list, the search spans -1e307 to 1e307 around the given
                    // guess.
                    result = MathEvaluator.solve(getExpressionEvaluator(), func, name, arg1.getValue().Number.getRealPart(), -1e307, 1e307);
                }
                else
                {
                    MCList lis = (MCList)(arg2 != null ? arg2.getValue() : null);

                    // The bounds list must hold exactly two entries, lower then upper; for
                    // example, {0, 10}. Any other length is INVALID DIM.
                    if (lis == null || lis.count() != 2)
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error INVALID DIM At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_INVALID_DIM, token);
                        return(null);
                    }

                    MCObject lower = (MCObject) lis.getList().get(0);
                    MCObject upper = (MCObject) lis.getList().get(1);

                    result = MathEvaluator.solve(getExpressionEvaluator(), func, name, arg1.getValue().Number.getRealPart(), lower.Number.getRealPart(), upper.Number.getRealPart());
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_nDeriv)
            {
                MutableDouble arg1d = new MutableDouble(arg1.getValue().Number.getRealPart());

                if (tok.getChildren().size() == 3)
                {
                    result = MathEvaluator.derivative(getExpressionEvaluator(), func, name, arg1d);
                }
                else
                {
                    // The step defaults to 0.001 only when the fourth child has no value; with
                    // three children, derivative chooses its own step.
                    result = MathEvaluator.derivativeWithStep(getExpressionEvaluator(), func, name, arg1d, arg2 != null && arg2.getValue() != null ? arg2.getValue().Number.getRealPart() : 0.001);
                }
            }
            else if (token.desc == CTokenDesc.CTk_LF_fnIntX)
            {
                if (arg0 == null || arg1 == null || arg0.getValue() == null || arg1.getValue() == null || arg0.getValue().isReal() == false || arg1.getValue().isReal() == false)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return(null);
                }
                // This branch integrates over the x variable, ignoring the variable argument's
                // name, between the values of the second and third children.
                result = MathEvaluator.integrate(getExpressionEvaluator(), func, "\u200ax\u200a", arg0.getValue().Number.getRealPart(), arg1.getValue().Number.getRealPart());
            }

            if (result.getStatus() != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.getStatus(), token.text);
                }
                line.setErrorAt(ErrorCondition.fromValue(result.getStatus()), token);
                return(null);
            }

            tok.operand.setValue(MCObject.fromReal(result.getValue()));
            return(tok.operand);
        }

        if (this.debugEnabled)
        {
            logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
        }
        line.setErrorAt(SYNTAX_ERROR, token);
        return(null);
    }

    /**
     * Solves one, two or three equations passed as Expressions. A single equation is tried as a
     * quadratic, then as a cubic, then numerically from a guess of 0. Two or three equations are
     * solved as linear systems. Polynomial and linear solutions come back as an MCDictionary of
     * coefficients, determinants and roots, plus an EQN Matrix entry that is stored in the map but
     * not added to the key list.
     */
    @SuppressWarnings("unchecked")
    public Object                   evalEquationSolver(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        if (tok.getChildren() == null)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(SYNTAX_ERROR, token);
            return(null);
        }

        if (tok.getChildren().size() != 1 && tok.getChildren().size() != 2 && tok.getChildren().size() != 3)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error TI_ERROR_ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);
            return(null);
        }

        if (tok.getChildren().size() == 1)
        {
            new EquationSolver.SolverState();
            Expression func = (Expression) tok.getChildren().get(0);

            markVariables(func.parseState);

            EquationSolver.SolverState quadSolver = new EquationSolver.SolverState();
            quadSolver.variantFlag = this.hasVariableInFunction(func.parseState);
            // A positive return from the quadratic attempt selects this result. Otherwise the
            // cubic and numeric attempts follow in that order.
            if (EquationSolver.solveFunctionQuadratic(this.getExpressionEvaluator(), func, "\u200ax\u200a", quadSolver) > 0)
            {
                MCDictionary dict = new MCDictionary();

                dict.Title ="EQN Degree 2";
                dict.getDictionary().put("A", MCObject.fromReal(quadSolver.coeffA));
                dict.getKeys().add("A");

                dict.getDictionary().put("B", MCObject.fromReal(quadSolver.coeffB));
                dict.getKeys().add("B");

                dict.getDictionary().put("C", MCObject.fromReal(quadSolver.coeffC));
                dict.getKeys().add("C");

                dict.getDictionary().put("Delta", MCObject.fromReal(quadSolver.discriminant));
                dict.getKeys().add("Delta");

                // Each root pairs a real field with an imaginary field: X1 from root1 and root4,
                // X2 from root2 and root5. Complex roots of a real quadratic are therefore kept.
                dict.getDictionary().put("X1", MCObject.fromComplex(new Complex(quadSolver.root1, quadSolver.root4)));
                dict.getKeys().add("X1");

                dict.getDictionary().put("X2", MCObject.fromComplex(new Complex(quadSolver.root2, quadSolver.root5)));
                dict.getKeys().add("X2");

                // The coefficient row is stored as a 1×3 matrix, filled by flat index in the order
                // A, B, C.
                MCMatrix matrix = new MCMatrix(1, 3);
                matrix.getElements().set(0, MCObject.fromReal(quadSolver.coeffA));
                matrix.getElements().set(1, MCObject.fromReal(quadSolver.coeffB));
                matrix.getElements().set(2, MCObject.fromReal(quadSolver.coeffC));

                dict.getDictionary().put("EQN Matrix", matrix);

                tok.operand.setValue(dict);

                return (tok.operand);
            }

            EquationSolver.SolverState cubeSolver = new EquationSolver.SolverState();
            cubeSolver.variantFlag = this.hasVariableInFunction(func.parseState);
            if (EquationSolver.solveFunctionCubic(this.getExpressionEvaluator(), func, "\u200ax\u200a", cubeSolver) > 0)
            {
                // When highPrecision is set, a cubic match is reported as VERSION instead of a
                // result. The numeric and three-unknown paths behave the same way; the quadratic
                // and two-unknown results do not.
                if (this.highPrecision)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error TI_ERROR_VERSION At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_VERSION, token);
                    return(null);
                }

                MCDictionary dict = new MCDictionary();

                dict.Title = "EQN Degree 3";
                dict.getDictionary().put("A", MCObject.fromReal(cubeSolver.coeffA));
                dict.getKeys().add("A");
                dict.getDictionary().put("B", MCObject.fromReal(cubeSolver.coeffB));
                dict.getKeys().add("B");
                dict.getDictionary().put("C", MCObject.fromReal(cubeSolver.coeffC));
                dict.getKeys().add("C");
                dict.getDictionary().put("D", MCObject.fromReal(cubeSolver.coeffD));
                dict.getKeys().add("D");

                dict.getDictionary().put("Delta", MCObject.fromReal(cubeSolver.discriminant));
                dict.getKeys().add("Delta");

                // X1 is stored with a zero imaginary part. Only X2 and X3 carry imaginary parts,
                // from root5 and root6.
                dict.getDictionary().put("X1", MCObject.fromComplex(new Complex(cubeSolver.root1, 0.0)));
                dict.getKeys().add("X1");

                dict.getDictionary().put("X2", MCObject.fromComplex(new Complex(cubeSolver.root2, cubeSolver.root5)));
                dict.getKeys().add("X2");

                dict.getDictionary().put("X3", MCObject.fromComplex(new Complex(cubeSolver.root3, cubeSolver.root6)));
                dict.getKeys().add("X3");

                MCMatrix matrix = new MCMatrix(1, 4);
                matrix.getElements().set(0, MCObject.fromReal(cubeSolver.coeffA));
                matrix.getElements().set(1, MCObject.fromReal(cubeSolver.coeffB));
                matrix.getElements().set(2, MCObject.fromReal(cubeSolver.coeffC));
                matrix.getElements().set(3, MCObject.fromReal(cubeSolver.coeffD));

                dict.getDictionary().put("EQN Matrix", matrix);

                tok.operand.setValue(dict);

                return (tok.operand);
            }

            // When neither polynomial form matched, a numeric solve starts from 0 over ±1e307. If
            // it fails, the error is BAD GUESS at the solver token.
            RealResult result = MathEvaluator.solve(this.getExpressionEvaluator(), func, "\u200ax\u200a", 0.0, -1e307, 1e307);

            if (result.getStatus() == this.errorSuccess.getValue())
            {
                if (this.highPrecision)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error TI_ERROR_VERSION At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_VERSION, token);
                    return(null);
                }

                tok.operand.setValue(MCObject.fromDouble(result.getValue()));

                return(tok.operand);
            }

            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error TI_ERROR_BAD_GUESS At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_BAD_GUESS, token);
            return(null);
        }

        if (tok.getChildren().size() == 2)
        {
            EquationSolver.SolverState solverState = new EquationSolver.SolverState();
            Expression expr1 = (Expression) tok.getChildren().get(0);
            markVariables(expr1.parseState);

            Expression expr2 = (Expression) tok.getChildren().get(1);
            markVariables(expr2.parseState);

            // When neither expression's parse state reports done or stopped, only one shape is
            // accepted: the second expression must begin with X (or the padded x variable)
            // followed by '='. It is evaluated with x at 0, and the negated value becomes the
            // starting guess for solving the first expression. Every other shape is INVALID.
            if (!expr1.parseState.isDone() && !expr1.parseState.isStopped() && !expr2.parseState.isDone() && !expr2.parseState.isStopped())
            {
                TokenEntry left = expr2.parseState.tokens.get(0);
                TokenEntry right = expr2.parseState.tokens.size() > 1 ? expr2.parseState.tokens.get(1) : null;

                if (left.tokenType == CTokenType.CTkType_Variable && ("X".equals(left.text) || "\u200ax\u200a".equals(left.text)) && right != null && right.tokenType == CTokenType.CTkType_Operator && right.desc == CTokenDesc.CTk_Op_EqualTo)
                {
                    RealResult rightSide = this.getExpressionEvaluator().evaluate(expr2, "\u200ax\u200a", 0.0, null);
                    if (rightSide.getStatus() != this.errorSuccess.getValue())
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), rightSide.getStatus(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.fromValue(rightSide.getStatus()), token);
                        return(null);
                    }

                    RealResult result = MathEvaluator.solve(this.getExpressionEvaluator(), expr1, "\u200ax\u200a", -rightSide.getValue(), -1e307, 1e307);
                    if (result.getStatus() == this.errorSuccess.getValue())
                    {
                        if (this.highPrecision)
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error TI_ERROR_VERSION At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                            }
                            line.setErrorAt(ErrorCondition.TI_ERROR_VERSION, token);
                            return(null);
                        }

                        tok.operand.setValue(MCObject.fromDouble(result.getValue()));
                        return(tok.operand);
                    }
                }

                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error TI_ERROR_INVALID At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_INVALID, token);
                return(null);
            }

            // The two-unknown solver runs only when at least one expression's parse state reports
            // failed and at least one reports done; otherwise the call is UNDEFINED. The
            // non-short-circuit | evaluates every flag.
            Boolean hasVariable = expr1.parseState.isFailed() | expr2.parseState.isFailed();
            Boolean hasNoneXY = expr2.parseState.isDone() | expr1.parseState.isDone();

            if (hasVariable && hasNoneXY)
            {
                solverState.flags[0] = hasVariableInFunction(expr1.parseState);
                solverState.flags[1] = hasVariableInFunction(expr2.parseState);

                // The system is solved in the padded x and y variables. The dictionary carries
                // both augmented rows, the determinants D, DX and DY, and the solution. The 2×3
                // matrix is filled row by row by flat index.
                if (EquationSolver.solveLinear2Complex(getComplexEvaluator(), expr1, expr2, "\u200ax\u200a", "\u200ay\u200a", solverState) > 0)
                {
                    MCDictionary dict = new MCDictionary();

                    dict.Title ="EQN 2 Unknowns";
                    dict.getDictionary().put("A1", MCObject.fromReal(solverState.m11));
                    dict.getKeys().add("A1");

                    dict.getDictionary().put("B1", MCObject.fromReal(solverState.m12));
                    dict.getKeys().add("B1");

                    dict.getDictionary().put("C1", MCObject.fromReal(solverState.m13));
                    dict.getKeys().add("C1");

                    dict.getDictionary().put("A2", MCObject.fromReal(solverState.m21));
                    dict.getKeys().add("A2");

                    dict.getDictionary().put("B2", MCObject.fromReal(solverState.m22));
                    dict.getKeys().add("B2");

                    dict.getDictionary().put("C2", MCObject.fromReal(solverState.m23));
                    dict.getKeys().add("C2");

                    dict.getDictionary().put("D", MCObject.fromReal(solverState.det1));
                    dict.getKeys().add("D");

                    dict.getDictionary().put("DX", MCObject.fromReal(solverState.det2));
                    dict.getKeys().add("DX");

                    dict.getDictionary().put("DY", MCObject.fromReal(solverState.det3));
                    dict.getKeys().add("DY");

                    dict.getDictionary().put("X", MCObject.fromReal(solverState.solution1));
                    dict.getKeys().add("X");

                    dict.getDictionary().put("Y", MCObject.fromReal(solverState.solution2));
                    dict.getKeys().add("Y");

                    MCMatrix matrix = new MCMatrix(2, 3);
                    matrix.getElements().set(0, MCObject.fromReal(solverState.m11));
                    matrix.getElements().set(1, MCObject.fromReal(solverState.m12));
                    matrix.getElements().set(2, MCObject.fromReal(solverState.m13));
                    matrix.getElements().set(3, MCObject.fromReal(solverState.m21));
                    matrix.getElements().set(4, MCObject.fromReal(solverState.m22));
                    matrix.getElements().set(5, MCObject.fromReal(solverState.m23));

                    dict.getDictionary().put("EQN Matrix", matrix);

                    tok.operand.setValue(dict);

                    return (tok.operand);
                }

                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error TI_ERROR_BAD_GUESS At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(ErrorCondition.TI_ERROR_BAD_GUESS, token);
                return(null);
            }

            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error TI_ERROR_UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, token);
            return(null);
        }

        if (tok.getChildren().size() == 3)
        {
            EquationSolver.SolverState solverState = new EquationSolver.SolverState();
            Expression expr1 = (Expression) tok.getChildren().get(0);
            markVariables(expr1.parseState);

            Expression expr2 = (Expression) tok.getChildren().get(1);
            markVariables(expr2.parseState);

            Expression expr3 = (Expression) tok.getChildren().get(2);
            markVariables(expr3.parseState);

            Boolean hasVariable = expr1.parseState.isFailed() | expr2.parseState.isFailed() | expr3.parseState.isFailed();
            Boolean hasNoneXY = expr2.parseState.isDone() | expr1.parseState.isDone() | expr3.parseState.isDone();
            Boolean hasNoneXZ = expr2.parseState.isStopped() | expr1.parseState.isStopped() | expr3.parseState.isStopped();

            // The three-unknown solver additionally requires at least one parse state to report
            // stopped. Any other combination is UNDEFINED.
            if (hasVariable && hasNoneXY && hasNoneXZ)
            {
                solverState.flags[0] = hasVariableInFunction(expr1.parseState);

                solverState.flags[1] = hasVariableInFunction(expr2.parseState);

                solverState.flags[2] = hasVariableInFunction(expr3.parseState);

                if (EquationSolver.solveLinear3Complex(getComplexEvaluator(), expr1, expr2, expr3, "\u200ax\u200a", "\u200ay\u200a", "\u200az\u200a", solverState) > 0)
                {
                    if (this.highPrecision)
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error TI_ERROR_VERSION At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                        }
                        line.setErrorAt(ErrorCondition.TI_ERROR_VERSION, token);
                        return(null);
                    }

                    MCDictionary dict = new MCDictionary();

                    dict.Title ="EQN 3 Unknowns";
                    dict.getDictionary().put("A1", MCObject.fromReal(solverState.m11));
                    dict.getKeys().add("A1");

                    dict.getDictionary().put("B1", MCObject.fromReal(solverState.m12));
                    dict.getKeys().add("B1");

                    dict.getDictionary().put("C1", MCObject.fromReal(solverState.m13));
                    dict.getKeys().add("C1");

                    dict.getDictionary().put("D1", MCObject.fromReal(solverState.m14));
                    dict.getKeys().add("D1");

                    dict.getDictionary().put("A2", MCObject.fromReal(solverState.m21));
                    dict.getKeys().add("A2");

                    dict.getDictionary().put("B2", MCObject.fromReal(solverState.m22));
                    dict.getKeys().add("B2");

                    dict.getDictionary().put("C2", MCObject.fromReal(solverState.m23));
                    dict.getKeys().add("C2");

                    dict.getDictionary().put("D2", MCObject.fromReal(solverState.m24));
                    dict.getKeys().add("D2");

                    dict.getDictionary().put("A3", MCObject.fromReal(solverState.m31));
                    dict.getKeys().add("A3");

                    dict.getDictionary().put("B3", MCObject.fromReal(solverState.m32));
                    dict.getKeys().add("B3");

                    dict.getDictionary().put("C3", MCObject.fromReal(solverState.m33));
                    dict.getKeys().add("C3");

                    dict.getDictionary().put("D3", MCObject.fromReal(solverState.m34));
                    dict.getKeys().add("D3");

                    dict.getDictionary().put("D", MCObject.fromReal(solverState.det1));
                    dict.getKeys().add("D");

                    dict.getDictionary().put("DX", MCObject.fromReal(solverState.det2));
                    dict.getKeys().add("DX");

                    dict.getDictionary().put("DY", MCObject.fromReal(solverState.det3));
                    dict.getKeys().add("DY");

                    dict.getDictionary().put("DZ", MCObject.fromReal(solverState.det4));
                    dict.getKeys().add("DZ");

                    dict.getDictionary().put("X", MCObject.fromReal(solverState.solution1));
                    dict.getKeys().add("X");

                    dict.getDictionary().put("Y", MCObject.fromReal(solverState.solution2));
                    dict.getKeys().add("Y");

                    dict.getDictionary().put("Z", MCObject.fromReal(solverState.solution3));
                    dict.getKeys().add("Z");

                    // The 3×4 augmented matrix is filled row by row: flat indices 0 to 3 hold the
                    // first row, 4 to 7 the second, and 8 to 11 the third.
                    MCMatrix matrix = new MCMatrix(3, 4);
                    matrix.getElements().set(0, MCObject.fromReal(solverState.m11));
                    matrix.getElements().set(1, MCObject.fromReal(solverState.m12));
                    matrix.getElements().set(2, MCObject.fromReal(solverState.m13));
                    matrix.getElements().set(3, MCObject.fromReal(solverState.m14));
                    matrix.getElements().set(4, MCObject.fromReal(solverState.m21));
                    matrix.getElements().set(5, MCObject.fromReal(solverState.m22));
                    matrix.getElements().set(6, MCObject.fromReal(solverState.m23));
                    matrix.getElements().set(7, MCObject.fromReal(solverState.m24));
                    matrix.getElements().set(8, MCObject.fromReal(solverState.m31));
                    matrix.getElements().set(9, MCObject.fromReal(solverState.m32));
                    matrix.getElements().set(10, MCObject.fromReal(solverState.m33));
                    matrix.getElements().set(11, MCObject.fromReal(solverState.m34));

                    dict.getDictionary().put("EQN Matrix", matrix);

                    tok.operand.setValue(dict);

                    return (tok.operand);
                }

                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error TI_ERROR_BAD_GUESS At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }

                line.setErrorAt(ErrorCondition.TI_ERROR_BAD_GUESS, token);
                return(null);
            }

            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error TI_ERROR_UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, token);
            return(null);
        }

        return(tok.operand);
    }

    /**
     * Integrates the expression in child 0 over the variable named by the padded x from the second
     * child's value to the third's. The x variable must already exist, and the bounds must be
     * real. Three or four children are accepted; any other count is SYNTAX.
     */
    @SuppressWarnings("unchecked")
    public Object                   evalIntegralX(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        if (tok.getChildren() != null && (tok.getChildren().size() == 3 || tok.getChildren().size() == 4))
        {
            Expression expr = (Expression) tok.getChildren().get(0);
            CObject arg1  = (CObject )tok.getChildren().get(1);
            CObject arg2  = (CObject )tok.getChildren().get(2);

            RealResult result = new MutableRealResult(0.0, 0);

            Variable  x = this.getVariable("\u200ax\u200a");
            if (x == null)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(SYNTAX_ERROR, token);
                return(null);
            }

            if (line.owner != null && line.owner.get() != null)
            {
                expr.owner = new WeakReference<>(line.owner.get());
            }
            else
            {
                expr.owner = null;
            }
            expr.extra = stateFlag;

            // The expression's variable list is replaced with just the x variable, and the line's
            // owner and state flag are attached as in evalCalculusFunction.
            expr.variables = new ArrayList<>();
            expr.variables.add(x);

            if (token.desc == CTokenDesc.CTk_LF_fnIntX)
            {
                if (arg1 == null || arg2 == null || arg1.getValue() == null || arg2.getValue() == null || arg1.getValue().isReal() == false || arg2.getValue().isReal() == false)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }
                    line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                    return(null);
                }
                result = MathEvaluator.integrate(this.getExpressionEvaluator(), expr, "\u200ax\u200a", arg1.getValue().Number.getRealPart(), arg2.getValue().Number.getRealPart());
            }

            if (result.getStatus() != this.errorSuccess.getValue())
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.getStatus(), token.text);
                }
                line.setErrorAt(ErrorCondition.fromValue(result.getStatus()), token);

                return(null);
            }

            tok.operand.setValue(MCObject.fromReal(result.getValue()));

            return(tok.operand);
        }

        if (this.debugEnabled)
        {
            logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
        }
        line.setErrorAt(SYNTAX_ERROR, token);

        return(null);
    }

    public Object                   evalStore(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;
        try
        {

            CObject  c0 = null, c1 = null;

            // Prepare parameter
            if (tok.getChildren().size() > 0)
            {
                c0  = (CObject )tok.getChildren().get(0);
            }
            if (tok.getChildren().size() > 1)
            {
                c1 = (CObject )tok.getChildren().get(1);
            }

            // Both a source and a target are required; a store with fewer than two children is
            // SYNTAX.
            if (c0 != null && c1 != null)
            {
                MCObject obj0 = c0.getValue();

                if (c1 != null && (c1 instanceof TokenEntry || c1 instanceof Variable))
                {
                    Boolean  changeVar = false;
                    Variable var1 = null;

                    // A TokenEntry target is looked up by its text, while a Variable target is
                    // used directly.
                    if (c1 instanceof TokenEntry)
                    {
                        var1 = this.getVariable(((TokenEntry)c1).text);
                    }
                    else
                    {
                        var1 = (Variable )c1;
                    }

                    boolean didAssignString = false, didAssignMatrix = false;
                    // The source is classified first. Strings and matrices are stored right here
                    // and set their flags so the later branches skip them; plain numbers set
                    // changeVar and go to the general branch.
                    if (obj0.isNumber() == false)
                    {
                        if (MCObject.isString(obj0))
                        {
                            // A persistent variable keeps its kind, so storing a string into one
                            // that does not already hold a string is DATA TYPE. A non-persistent
                            // variable accepts any kind.
                            if (MCObject.isString(var1.getValue()) == false && var1.persistent)
                            {
                                if (this.debugEnabled)
                                {
                                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                                }
                                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                                return(null);
                            }

                            try
                            {
                                var1.setValue(obj0.copy());
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }

                            tok.operand.setValue(var1.getValue());

                            changeVar = false;
                            didAssignString  = true;
                        }
                        else if (MCObject.isLinkedObject(obj0))
                        {
                            // A linked value that is not a number leaves changeVar false and is
                            // handled by the list, dictionary or general branch below according to
                            // its kind.
                            changeVar = obj0.isNumber();
                        }
                        else if (MCObject.isMatrix(obj0))
                        {
                            if (MCObject.isMatrix(var1.getValue()) == false && var1.persistent)
                            {
                                if (this.debugEnabled)
                                {
                                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                                }
                                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                                return(null);
                            }

                            try
                            {
                                var1.setValue(obj0.copy());
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }

                            tok.operand.setValue(var1.getValue());

                            changeVar = false;

                            didAssignMatrix = true;
                        }
                    }
                    else
                    {
                        changeVar = true;
                    }

                    if (MCObject.isList(obj0) && changeVar == false && didAssignMatrix == false && didAssignString == false)
                    {
                        if (MCObject.isList(var1.getValue()) == false && var1.persistent)
                        {
                            String name = var1.name;

                            if (name.startsWith("[") && name.endsWith("]"))
                            {
                                if (this.debugEnabled)
                                {
                                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                                }

                                line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);

                                return(null);
                            }

                            if (name.startsWith("\u029f") == false)
                            {
                                var1 = this.getVariable("\u029f" + name);
                            }
                            if (var1 == null)
                            {
                                var1 = this.getOrCreateList("\u029f" + name);
                            }
                        }

                        // When the source is a Variable and the store token text starts with a
                        // quote, var1 takes the source's value object itself, not a copy, and
                        // dirty is set. The next list store into var1 then replaces the value
                        // instead of assigning into it in place.
                        if (c0 != null && (c0 instanceof Variable) && token.text.startsWith("\""))
                        {
                            var1.setValue(c0.getValue());
                            var1.dirty = true;
                        }
                        else if (var1.getValue() != null && (var1.getValue() instanceof MCList) && var1.dirty == false)
                        {
                            MCObject obj = null;
                            try
                            {
                                obj = ((MCList) var1.getValue()).assign(obj0, true);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }

                            if (obj != null && obj.Status != this.errorSuccess.getValue())
                            {
                                try
                                {
                                    var1.setValue(obj0.copy());
                                }
                                catch (CloneNotSupportedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                var1.setValue(obj0.copy());
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }

                            // A plain copy clears dirty, so the next list store assigns into this
                            // list in place again.
                            var1.dirty = false;

                            if ((var1.status == CVariableStatus.CVariable_UserAwaiting || var1.status == CVariableStatus.CVariable_UserDefined)
                                    && var1.name.startsWith("\u029f") == false)
                            {
                                this.aliasVariable(var1.name, "\u029f" + var1.name);
                            }
                        }

                        tok.operand.setValue(var1.getValue());
                    }
                    else if (MCObject.isDictionary(obj0) && changeVar == false && didAssignMatrix == false && didAssignString == false)
                    {
                        // Dictionaries follow the same kind rule as strings and matrices: a
                        // persistent non-dictionary target is DATA TYPE, and any other target
                        // receives a copy.
                        if (MCObject.isDictionary(var1.getValue()) == false && var1.persistent)
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                            }

                            line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);

                            return (null);
                        }

                        try
                        {
                            var1.setValue(obj0.copy());
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }

                        tok.operand.setValue(var1.getValue());
                    }
                    else if (didAssignMatrix == false && didAssignString == false)
                    {
                        // Numbers and every other remaining source reach this branch. Here a
                        // target name with no variable is SYNTAX, and a persistent target that
                        // does not already hold a number is DATA TYPE.
                        if (var1 == null)
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                            }
                            line.setErrorAt(SYNTAX_ERROR, token);
                            return(null);
                        }

                        if (var1.getValue().isNumber() == false && var1.persistent)
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                            }
                            line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                            return(null);
                        }
                        try
                        {
                            var1.setValue(obj0.copy());
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }

                        tok.operand.setValue(var1.getValue());
                    }

                    // A UserAwaiting variable becomes UserDefined once a store through this path
                    // completes; evalDelVar refuses to delete variables that are still
                    // UserAwaiting.
                    if (var1.status == CVariableStatus.CVariable_UserAwaiting)
                    {
                        var1.status = CVariableStatus.CVariable_UserDefined;
                    }
                }
                else
                {
                    if (MCObject.isLinkedObject(c1.getValue()))
                    {
                        MCObject retObj = null;
                        try
                        {
                            // A linked-object target, such as an element reference taken from a
                            // list or matrix in evalVariable, is written through assign with the
                            // source value. A failed assign with no returned object falls back to
                            // a SYNTAX error.
                            retObj = ((MCLinkedObject) c1.getValue()).assign(c0.getValue(), true);
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                        if (retObj != null && retObj.Status == this.errorSuccess.getValue())
                        {
                            tok.operand.setValue(retObj);
                        }
                        else
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), obj0.Status, token.text);
                            }

                            line.setErrorAt(ErrorCondition.fromValue(retObj != null ? retObj.Status : SYNTAX_ERROR.getValue()), token);

                            return(null);
                        }
                    }
                    else if (MCObject.isString(c0.getValue()) && (token.ownerRef != null && token.ownerRef.get() != null) && (token.ownerRef.get() instanceof TokenNode) && ((TokenNode)token.ownerRef.get()).operand == c1)
                    {
                        MCString text = (MCString )c0.getValue();

                        if (text == null || text.getString() == null || text.getString().length() <= 0)
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                            }

                            line.setErrorAt(SYNTAX_ERROR, token);

                            return(null);
                        }

                        ErrorCondition error = this.defineFunction(text.getString(), ((TokenNode)token.ownerRef.get()).token.text, ((TokenNode)token.ownerRef.get()).getChildren());

                        if (error != this.errorSuccess)
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), error.getValue(), token.text);
                            }

                            line.setErrorAt(error, token);

                            return(null);
                        }

                        tok.operand.setValue(new MCString("Done"));
                    }
                    else
                    {
                        Object exist = token.ownerRef != null ? token.ownerRef.get() : null;

                        // A non-string value stored into a Y-variable function is rejected with
                        // DATA TYPE and a message asking for the equation in quotes.
                        if (exist != null && (exist instanceof TokenNode) && ((TokenNode)exist).operand == c1 && (((TokenNode)exist).token.desc == CTokenDesc.CTk_YVarFunct || ((TokenNode)exist).token.desc == CTokenDesc.CTk_YVarSeqFunct))
                        {
                            if (this.debugEnabled)
                            {
                                logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                            }

                            line.setErrorWithMessage(ErrorCondition.TI_ERROR_DATA_TYPE, token, "Please enter equation as a string\nPut it into \" \"");

                            return(null);
                        }

                        try
                        {
                            // Any other target receives a copy of the source value, and the node's
                            // operand then reports the target's value.
                            c1.setValue(c0.getValue().copy());
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }

                        tok.operand.setValue(c1.getValue());
                    }

                    if (tok.operand != null && tok.operand instanceof Variable)
                    {
                        Variable var0 = (Variable) tok.operand;
                        if (var0.status == CVariableStatus.CVariable_UserAwaiting)
                        {
                            var0.status = CVariableStatus.CVariable_UserDefined;
                        }
                    }
                }

                // On every successful path the node's operand holds the stored value or Done, and
                // it is returned as the result of the store.
                return(tok.operand);
            }

            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(SYNTAX_ERROR, token);

            return(null);
        }
        catch (Exception e)
        {
            // Any exception thrown inside the store, such as a failed cast or a null access on an
            // unexpected operand, becomes UNKNOWN at the store token rather than escaping to the
            // caller.
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error UNKNOWN At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }

            line.setErrorAt(ErrorCondition.TI_ERROR_UNKNOWN, token);

            return(null);
        }
    }

    /**
     * Applies a result-format token. A ResultValue operand is refreshed, takes this token's
     * descriptor, and loses its cached strings, so the next formatResult builds the text again for
     * that descriptor. Any other operand passes through unchanged.
     */
    public Object                   evalResultFormat(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        if (tok.operand instanceof ResultValue)
        {
            ResultValue result = (ResultValue)tok.operand;

            result.resetValue();

            result.desc = tok.token.desc;
            result.clearStrings();
        }

        return(tok.operand);
    }

    /**
     * Runs one-variable statistics. With no arguments, L₁ is used as the data. The built-in
     * handler does the work through evalFunctionCall, and a dictionary result is titled and loaded
     * into the statistics variables. Non-dictionary results are returned untouched.
     */
    public Object                   evalOneVarStats(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        if (tok.getChildren() == null)
        {
            tok.setChildren(new ArrayList<CObject>());
        }

        if (tok.getChildren().size() <= 0)
        {
            // L₁ must exist and hold a value, or the command is UNDEFINED before any statistics
            // run.
            Variable l1 = this.getVariable("L₁");

            if (l1 == null || l1.getValue() == null)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }

                line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, token);

                return(null);
            }

            // The default list is added to the node's own child list, so later evaluations of the
            // same node already find it there.
            tok.getChildren().add(l1);
        }

        Object result = evalFunctionCall(tok, line, stateFlag, context);

        if(result != null && result instanceof CObject)
        {
            MCObject obj = ((CObject)result).getValue();

            if(obj == null || obj instanceof MCDictionary == false)
            {
                return(result);
            }

            MCDictionary dict = (MCDictionary)obj;
            if (token.desc == CTokenDesc.CTk_CMD_1VarStats)
            {
                dict.Title = "1-Var Stats";
            }

            this.loadStatVariables(dict);
        }

        return(result);
    }

    /**
     * Runs two-variable statistics the same way, with L₁ and L₂ as the defaults; both must exist
     * and hold values.
     */
    public Object                   evalTwoVarStats(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        if (tok.getChildren() == null)
        {
            tok.setChildren(new ArrayList<CObject>());
        }

        if (tok.getChildren().size() <= 0)
        {
            Variable l1 = this.getVariable("L₁");
            Variable l2 = this.getVariable("L₂");

            if ((l1 == null || l1.getValue() == null) || (l2 == null || l2.getValue() == null))
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }

                line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, token);

                return(null);
            }

            // Order matters: L₁ is added first as the x data and L₂ second as the y data.
            tok.getChildren().add(l1);
            tok.getChildren().add(l2);
        }

        Object result = evalFunctionCall(tok, line, stateFlag, context);

        if(result instanceof CObject)
        {
            MCObject obj = ((CObject)result).getValue();

            if(obj == null || obj instanceof MCDictionary == false)
            {
                return(result);
            }

            MCDictionary dict = (MCDictionary)obj;
            if (token.desc == CTokenDesc.CTk_CMD_2VarStats)
            {
                dict.Title = "2-Var Stats";
            }

            this.loadStatVariables(dict);
        }

        return(result);
    }

    /**
     * Fits a regression model. An optional last argument names the function that receives the
     * fitted equation; it defaults to RegEQ. The remaining arguments are evaluated as data, or L₁
     * and L₂ are used when there are none. The built-in handler runs through evalFunctionCall, and
     * for each known model the dictionary is titled, the equation text is built from the
     * coefficients, and it is defined as that function.
     */
    @SuppressWarnings("unchecked")
    public Object                   evalRegression(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        String retId = "RegEQ";
        Object result;

        // The child list is swapped and restored while synchronized on the line, so another thread
        // evaluating the same line does not see the temporary list.
        synchronized (line)
        {
            if (tok.getChildren() == null)
            {
                tok.setChildren(new ArrayList<CObject>());
            }

            ArrayList< CObject > backup = tok.getChildren();
            // A shallow copy of the child list is used while arguments are removed and replaced;
            // the node's original list is put back at the end of the block.
            tok.setChildren(new ArrayList<CObject >(tok.getChildren()));

            if (tok.getChildren().size() > 0)
            {
                // The last child names the target function only if it resolves to a function
                // operand. Otherwise it stays in the list as data, and the equation goes to RegEQ.
                Expression func = this.getOperandFunction(tok.getChildren().size() - 1, tok, line, false, stateFlag, context);

                if (func != null)
                {
                    retId = func.text;
                    tok.getChildren().remove(tok.getChildren().size() - 1);
                }

                if (retId == null)
                {
                    retId = "RegEQ";
                }
            }
            else
            {
                // With no arguments at all, the RegEQ function is created so the fitted equation
                // has somewhere to go.
                this.createFunction("RegEQ");
            }

            if (tok.getChildren().size() > 0)
            {
                boolean failed = false;

                for (int i = 0;i < tok.getChildren().size();++i)
                {
                    // Each data argument is evaluated by applyOperator and replaced by its result.
                    // The first failure stops the loop, with SYNTAX set only when no more specific
                    // error was recorded.
                    ResultValue operand = this.applyOperator(i, tok, line, stateFlag, context);

                    if (operand == null)
                    {
                        if (this.debugEnabled)
                        {
                            logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text);
                        }

                        if (line.errorState.error == this.errorSuccess)
                        {
                            line.setErrorAt(SYNTAX_ERROR, tok.token);
                        }

                        failed = true;
                        break;
                    }

                    tok.getChildren().set(i, operand);
                }

                result = failed ? null : this.evalFunctionCall(tok, line, stateFlag, context);
            }
            else
            {
                Variable x = this.getVariable("L₁");
                Variable y = this.getVariable("L₂");

                if (x != null && x.getValue() != null && y != null && y.getValue() != null)
                {
                    tok.getChildren().add(x);
                    tok.getChildren().add(y);

                    result = this.evalFunctionCall(tok, line, stateFlag, context);
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                    }

                    line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, token);
                    result = null;
                }
            }

            tok.setChildren((ArrayList< CObject >)backup);
        }

        MCDictionary dict = null;

        if(result instanceof CObject)
        {
            CObject obj = (CObject) result;

            if (obj.getValue() instanceof MCDictionary)
                dict = (MCDictionary) obj.getValue();
        }

        if(dict == null)
        {
            return(result);
        }

        switch (token.desc)
        {

            case CTk_CMD_MedMed:
                dict.Title = "Med-Med";
                dict.SubTitle = "y=ax+b";

                MCObject a = (MCObject) (this.dictionaryValue(dict, "a"));
                MCObject b = (MCObject) (this.dictionaryValue(dict, "b"));

                if (a != null && b != null)
                {
                    // Coefficients are inserted through their display strings, and the parentheses
                    // keep negative values valid. For example, a shown as 2 and b shown as -1 give
                    // (2)X+(-1).
                    this.defineFunction(String.format("(%s)X+(%s)", a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_LinRegaxb:
                dict.Title ="Linear Regression";
                dict.SubTitle = "y=ax+b";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));

                if (a != null && b != null)
                {
                    this.defineFunction(String.format("(%s)X+(%s)", a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_QuadReg:
                dict.Title = "Quadratic Regression";
                dict.SubTitle = "y=ax\u00b2+bx+c";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));
                MCObject c = (MCObject) (this.dictionaryValue(dict, "c"));
                if ((a != null && b != null) && (c != null))
                {
                    this.defineFunction(String.format("(%s)X\u00b2\u200a+(%s)X+%s", a.toDisplayString(), b.toDisplayString(), c.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_CubicReg:
                dict.Title = "Cubic Regression";
                dict.SubTitle = "y=ax\u00b3+bx\u00b2+cx+d";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));
                c = (MCObject) (this.dictionaryValue(dict, "c"));
                MCObject d = (MCObject) (this.dictionaryValue(dict, "d"));

                if ((a != null && b != null) && (c != null && d != null))
                {
                    this.defineFunction(String.format("(%s)X\u00b3\u200a+(%s)X\u00b2\u200a+(%s)X+%s", a.toDisplayString(), b.toDisplayString(), c.toDisplayString(), d.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_QuartReg:
                dict.Title = "Quartic Regression";
                dict.SubTitle = "y=ax\u2074+bx\u00b3+cx\u00b2+dx+e";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));
                c = (MCObject) (this.dictionaryValue(dict, "c"));
                d = (MCObject) (this.dictionaryValue(dict, "d"));
                MCObject e = (MCObject) (this.dictionaryValue(dict, "e"));

                if ((a != null && b != null) && (c != null && d != null) && e != null)
                {
                    this.defineFunction(String.format("(%s)X^4+(%s)X\u00b3\u200a+(%s)X\u00b2\u200a+(%s)X+%s", a.toDisplayString(), b.toDisplayString(), c.toDisplayString(), d.toDisplayString(), e.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_LinRegabx:
                dict.Title = "Linear Regression";
                dict.SubTitle = "y=a+bx";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));

                if (a != null && b != null)
                {
                    this.defineFunction(String.format("(%s)+(%s)X", a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_LnReg:
                dict.Title = "Logarithmic Regression";
                dict.SubTitle = "y=a+bLn(x)";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));

                if (a != null && b != null)
                {
                    this.defineFunction(String.format("(%s)+(%s)ln(X)", a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_ExpReg:
                dict.Title ="Exponential Regression";
                dict.SubTitle = "y=a*b^x";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));

                if (a != null && b != null)
                {
                    this.defineFunction(String.format("(%s)*(%s)^X", a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_PwrReg:
                dict.Title = "Power Regression";
                dict.SubTitle = "y=a*x^b";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));

                if (a != null && b != null)
                {
                    this.defineFunction(String.format("(%s)*X^(%s)", a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_Logistic:
                dict.Title = "Logistic Regression";
                dict.SubTitle = "y=c/(1+ae^(-bx))";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));
                c = (MCObject) (this.dictionaryValue(dict, "c"));

                if (a != null && b != null && c != null)
                {
                    // The format takes c first, to match the subtitle c/(1+ae^(-bx)); for example,
                    // c = 10, a = 4, b = 0.5 give (10)/(1+(4)e^(-(0.5)X)).
                    this.defineFunction(String.format("(%s)/(1+(%s)\u200ae^(-(%s)X))", c.toDisplayString(), a.toDisplayString(), b.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            case CTk_CMD_SinReg:
                dict.Title ="Sin Regression";
                dict.SubTitle = "y=a*Sin(bx+c)+d";

                a = (MCObject) (this.dictionaryValue(dict, "a"));
                b = (MCObject) (this.dictionaryValue(dict, "b"));
                c = (MCObject) (this.dictionaryValue(dict, "c"));
                d = (MCObject) (this.dictionaryValue(dict, "d"));

                if (a != null && b != null && c != null && d != null)
                {
                    this.defineFunction(String.format("(%s)*sin((%s)X+(%s))+(%s)", a.toDisplayString(), b.toDisplayString(), c.toDisplayString(), d.toDisplayString()), retId, (ArrayList< CObject >) null);
                }

                break;

            default:
                break;
        }

        // Statistics variables are loaded from any dictionary result, including descriptors that
        // are not named in the switch above.
        this.loadStatVariables(dict);

        return(result);
    }

    /**
     * Computes a percentile from data and frequency lists. It takes either one argument, using L₁
     * as data and L₂ as frequencies, or three: the percentile, the data list and the frequency
     * list. Any exception, including a failed cast of a non-list argument or a missing L₁ or L₂,
     * is reported as UNKNOWN.
     */
    @SuppressWarnings("unchecked")
    public Object                   evalPercentile(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        try
        {
            if (token.desc == CTokenDesc.CTk_LF_Percentile)
            {
                // Only one or three arguments are accepted; any other count is an ARGUMENT error
                // at the token.
                if (tok.getChildren().size() != 1 && tok.getChildren().size() != 3)
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), token.text);
                    }

                    line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);

                    return (null);
                }

                MCObject percentile = ((CObject ) (tok.getChildren().get(0))).getValue();

                MCList x = null;
                MCList freq = null;

                if (tok.getChildren().size() == 1)
                {
                    x = (MCList)getVariable("L₁").getValue();
                    freq = (MCList)getVariable("L₂").getValue();
                }
                else
                {
                    x = (MCList)((CObject)tok.getChildren().get(1)).getValue();
                    freq = (MCList)((CObject)tok.getChildren().get(2)).getValue();
                }

                // reset() refreshes mcObject just before Regression.percentile runs, which matches
                // the order used by the built-in call paths.
                this.reset();
                MCObject result = Regression.percentile(x, freq, percentile);
                if (result.Status != errorSuccess.getValue())
                {
                    if (this.debugEnabled)
                    {
                        logMessage("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), result.Status, token.text);
                    }

                    line.setErrorAt(ErrorCondition.fromValue(result.Status), token);

                    return (null);
                }

                tok.operand.setValue(result);
            }
        }
        catch(Exception e)
        {
            if(this.debugEnabled)
            {
                logMessage("*Core [%@] Error %d At Token %@", new Object() {}.getClass().getEnclosingMethod().getName(), ErrorCondition.TI_ERROR_UNKNOWN.getValue(), token.text);
            }
            line.setErrorAt(ErrorCondition.fromValue(ErrorCondition.TI_ERROR_UNKNOWN.getValue()), token);
            return(null);
        }

        return(tok.operand);
    }

    /**
     * Runs list commands on variables that must each hold a list. ClrList empties every given list
     * and removes the user-defined ones. SetUpEditor replaces the history with the given list
     * names, or with L₁ through L₆ when none are given. Any child that does not resolve to a list
     * variable stops the command before anything is changed.
     */
    public Object                   evalListCommand(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;
        ArrayList< Variable > context1 = new ArrayList<>();

        for (int i = 0;i < tok.getChildren().size();++i)
        {
            Variable operand = this.getOperandVariable(i, tok, line, stateFlag);
            if (operand == null || !(operand instanceof Variable))
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }

                // An error already recorded while resolving the operand is kept, and SYNTAX is set
                // only when none exists.
                if (line.errorState.error == this.errorSuccess)
                {
                    line.setErrorAt(SYNTAX_ERROR, token);
                }

                return(null);
            }

            if (MCObject.isList(operand.getValue()) == false)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error DATA TYPE At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                if (line.errorState.error == this.errorSuccess)
                {
                    line.setErrorAt(ErrorCondition.TI_ERROR_DATA_TYPE, token);
                }

                return(null);
            }

            context1.add(operand);
        }
        if (token.desc == CTokenDesc.CTk_CMD_ClrList)
        {
            if (context1.size() <= 0)
            {
                if (this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }

                if (line.errorState.error == this.errorSuccess)
                {
                    line.setErrorAt(SYNTAX_ERROR, token);
                }

                return(null);
            }

            for (Variable obj : context1)
            {
                MCList list = (MCList) obj.getValue();

                // Each list is emptied in place first, so anything else holding this list object
                // sees it empty; user-defined lists are then also removed with clearVariable.
                list.getList().clear();
                if (obj.status == CVariableStatus.CVariable_UserDefined || obj.status == CVariableStatus.CVariable_UserAwaiting)
                {
                    this.clearVariable(obj.name);
                }
            }
        }
        else if (token.desc == CTokenDesc.CTk_CMD_SetUpEditor)
        {
            // The existing history list is cleared before it is filled or replaced, so holders of
            // the old list object see it empty.
            this.history.clear();

            if (context1.size() <= 0)
            {
                // With no arguments, the editor is set up with the six standard lists L₁ through
                // L₆, in that order.
                List stringList = Arrays.asList(new String[]{"L₁", "L₂", "L₃", "L₄", "L₅", "L₆"});
                this.history = new ArrayList<>(stringList);
            }
            else
            {
                for (Variable obj : context1)
                {
                    this.history.add(obj.name);
                }
            }
        }

        tok.operand.setValue(new MCString("Done"));

        return(tok.operand);
    }

    /**
     * Deletes user variables. Every child must be a Variable that is not a system variable, and a
     * UserAwaiting variable is UNDEFINED. Children are cleared one by one, so an error on a later
     * child leaves the earlier ones already deleted.
     */
    public Object                   evalDelVar(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;

        if ((tok.getChildren() == null || tok.getChildren().size() <= 0))
        {
            if(this.debugEnabled)
            {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(SYNTAX_ERROR, token);
            return(null);
        }

        for (CObject obj : tok.getChildren())
        {
            if ((obj instanceof Variable) == false || ((Variable)obj).status == CVariableStatus.CVariable_System)
            {
                if(this.debugEnabled)
                {
                    logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }
                line.setErrorAt(SYNTAX_ERROR, token);
                return(null);
            }

            Variable var = (Variable) obj;

            if (var.status == CVariableStatus.CVariable_UserAwaiting)
            {
                if(this.debugEnabled)
                {
                    logMessage("*Core [%@] Error UNDEFINED At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
                }

                line.setErrorAt(ErrorCondition.TI_ERROR_UNDEFINED, token);
                return(null);
            }
            this.clearVariable(var.name);
        }

        tok.operand.setValue(new MCString("Done"));
        return(tok.operand);
    }

    /**
     * Runs argument-free clear and reset commands. ClearEntries only notifies the listener.
     * ClearAllLists empties every list variable. ResetAllRAM reinitialises the variables, and
     * ResetDefault restores the default settings before reinitialising the variables and then
     * notifies the listener. Any argument is an ARGUMENT error.
     */
    public Object                   evalClearCommand(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry token = tok.token;
        ArrayList< CObject > context1 = tok.getChildren();

        if (context1 != null && context1.size() != 0)
        {
            if(this.debugEnabled)
            {
                logMessage("*Core [%@] Error ARGUMENT At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }

            line.setErrorAt(ErrorCondition.TI_ERROR_ARGUMENT, token);

            return(null);
        }

        if (token.desc == CTokenDesc.CTk_CMD_ClearEntries)
        {
            if (this.callback != null)
            {
                // The notification is posted to the main thread, and only when a callback is
                // registered. The map's Command entry names the action for the listener.
                MainThreadRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap obj = new HashMap<>();
                        obj.put("Command", "Clear Entries");
                        notifyListener(obj);
                    }
                }, true);
            }
        }
        else if (token.desc == CTokenDesc.CTk_CMD_ClearAllLists)
        {
            // Entries in the variable map are either a single Variable or an ArrayList of them.
            // For a list entry, only its last Variable is examined.
            for (Object obj : this.variables.values())
            {
                Variable var = null;

                if (obj instanceof ArrayList)
                {
                    ArrayList list = (ArrayList) obj;
                    var = (Variable) list.get(list.size() - 1);
                }
                else if (obj instanceof Variable)
                {
                    var = (Variable)obj;
                }

                if(MCObject.isList(var.getValue()) == false)
                {
                    continue;
                }

                MCList list = (MCList)var.getValue();

                // Lists are emptied in place, and user-defined ones are also removed from the
                // store, mirroring ClrList for every list at once.
                list.getList().clear();
                if (var.status == CVariableStatus.CVariable_UserDefined || var.status == CVariableStatus.CVariable_UserAwaiting)
                {
                    this.clearVariable(var.name);
                }
            }
        }
        else if(token.desc == CTokenDesc.CTk_CMD_ResetAllRAM)
        {
            this.initVariables();
        }
        else if(token.desc == CTokenDesc.CTk_CMD_ResetDefault)
        {
            // Defaults are restored before initVariables runs, so the variables are rebuilt under
            // the default settings.
            this.setDefaults();

            this.initVariables();

            if (this.callback != null)
            {
                MainThreadRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap obj = new HashMap<>();
                        obj.put("Command", "Reset Default");
                        notifyListener(obj);
                    }
                }, true);
            }
        }

        tok.operand.setValue(new MCString("Done"));
        return(tok.operand);
    }

    /**
     * Runs a built-in handler like evalFunctionCall, but passes null instead of a TVM window, and
     * treats the returned MCObject's Status as the outcome.
     */
    public Object                   evalBuiltin(TokenNode tok, Expression line, StateFlag stateFlag, Object context)
    {
        TokenEntry  token = tok.token;
        ArrayList< MCObject > values = new ArrayList<>(tok.getChildren().size());

        for (CObject  c0 : tok.getChildren())
        {
            values.add(c0.getValue());
        }

        if (this.builtinHandlers[token.desc.ordinal()] == null)
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error SYNTAX At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), token.text);
            }
            line.setErrorAt(SYNTAX_ERROR, token);
            return(null);
        }

        this.reset();
        MCObject  result = this.builtinHandlers[token.desc.ordinal()].apply(this, values, this.mcObject, null);
        if (result.Status != this.errorSuccess.getValue())
        {
            if (this.debugEnabled)
            {
                logMessage("*Core [%@] Error %d At Token %@", new Object(){}.getClass().getEnclosingMethod().getName(), result.Status, token.text);
            }
            line.setErrorAt(ErrorCondition.fromValue(result.Status), token);
            return(null);
        }

        tok.operand.setValue(result);
        return(tok.operand);
    }

    public Object                   evalTokens(Expression expr, StateFlag stateFlag)
    {
        ResultValue error = null;

        ArrayList< TokenNode > tokens = expr.items;

        // The loop stops at the smaller of the starting size and the current size, so nodes
        // appended to expr.items during evaluation are not visited in this pass.
        for (int i = 0, size = tokens.size();(i < size) && (i < tokens.size()); i++)
        {
            TokenNode tok = tokens.get(i);

            TokenEntry token = tok.token;

            if (token instanceof TokenEntry)
            {
                // A handler registered for the token type takes precedence over one registered for
                // the descriptor. Its return value is ignored, and the error state of expr decides
                // whether evaluation stops.
                if (this.entryTable[token.tokenType.ordinal()] != null || this.lookupHandlers[token.desc.ordinal()] != null)
                {
                    (this.entryTable[token.tokenType.ordinal()] != null ? this.entryTable[token.tokenType.ordinal()] : this.lookupHandlers[token.desc.ordinal()]).apply(this, tok, expr, stateFlag, null);
                    if (expr.errorState.error != this.errorSuccess)
                    {
                        error = new ResultValue(expr.errorState.error, expr.errorState.startPos);
                        break;
                    }
                }
                else if ((token.desc == CTokenDesc.CTk_PR_Prgm || token.desc == CTokenDesc.CTk_PR_getKey) && this.extraTable[token.desc.ordinal()] != null)
                {
                    // Program and getKey handlers get the current index in a MutableInt together
                    // with the expression. Their return value matters: on an error, a returned
                    // ResultValue is passed up as is, and with no return value a new ResultValue
                    // is built from the error state.
                    MutableInt values = new MutableInt(i);
                    Object result = this.extraTable[token.desc.ordinal()].apply(this, tok, expr, values, -1, stateFlag, null);
                    if (expr.errorState.error != this.errorSuccess && result == null)
                    {
                        return(new ResultValue(expr.errorState.error, expr.errorState.startPos));
                    }
                    else if (expr.errorState.error != this.errorSuccess && result != null)
                    {
                        if (result instanceof ResultValue)
                        {
                            return(result);
                        }

                        // Normally We Won't Get To Here
                        Log.i("*Core", "Not CResult returned!");
                        return(null);
                    }

                    // A CObject returned by a program or getKey handler supplies the node's value;
                    // any other return leaves the operand as it was.
                    if (result instanceof CObject)
                    {
                        tok.operand.setValue(((CObject)result).getValue());
                    }
                }
                else
                {
                    if (this.debugEnabled)
                    {
                        Log.i("*Core", String.format("[%s] Error SYNTAX At Token %s", new Object(){}.getClass().getEnclosingMethod().getName(), tok.token.text));
                    }
                    // A token with no handler in any table is a SYNTAX error. The ResultValue
                    // built here carries no start position, unlike the handler-error case above.
                    expr.setErrorAt(SYNTAX_ERROR, tok.token);

                    error = new ResultValue(expr.errorState.error);

                    break;
                }
            }
        }

        System.gc();

        if (error != null)
        {
            return(error);
        }

        // An expression with no nodes returns a ResultValue built from whatever error state it
        // currently holds.
        if (expr.items.size() <= 0)
        {
            return(new ResultValue(expr.getErrorState().error));
        }

        ////////////////////////////////////
        // Pick out the result
        ////////////////////////////////////
        CObject last = expr.items.get(expr.items.size() - 1).operand;

        // The last node's operand is the value of the whole expression. It is returned directly
        // when it is already a ResultValue and wrapped in one otherwise.
        if (last instanceof ResultValue)
        {
            return(last);
        }

        return(new ResultValue(last));
    }

    /**
     * Entry point for a top-level evaluation. It clears the expression's error and sets the depth
     * counter back to zero, so a count left over from an aborted run does not count against this
     * one. Unlike evaluate, it does not raise the depth itself, and a null state is replaced by
     * StateFlag.create().
     */
    public ResultValue              evaluateRoot(Expression expr, StateFlag state)
    {
        expr.errorState.reset();
        this.leftMargin = 0;

        return (ResultValue)evalTokens(expr, state == null ? StateFlag.create() : state);
    }

    /**
     * Nested evaluation, used by user functions, expr() and toString. Each call raises leftMargin
     * and lowers it on return. Counting from zero after evaluateRoot, the 101st nested level sets
     * OVERFLOW on expr and returns null instead of a ResultValue.
     */
    @Override
    public ResultValue              evaluate(Expression expr, StateFlag state)
    {
        // Overflow Proof
        this.leftMargin++;
        if(this.leftMargin > 100)
        {
            this.leftMargin--;
            expr.setError(ErrorCondition.TI_ERROR_OVERFLOW, 0);
            return(null);
        }

        expr.errorState.reset();

        ResultValue result = (ResultValue) evalTokens(expr, state == null ? StateFlag.create() : state);

        this.leftMargin--;

        return(result);
    }

    /**
     * Builds an equation's display text from coefficients and variable labels. The last
     * coefficient is the right-hand side unless zeroFormat is set, in which case the text ends in
     * = 0. Zero coefficients are skipped, every term after the first is joined with + or −, and a
     * coefficient whose magnitude is 1 shows only the label. For example, {2, -1, 1, 5} with x, y,
     * z and labels formatted as plain integers gives 2x − y + z = 5.
     */
    public String                   buildEquation(ArrayList< MCObject > ref, ArrayList< String > varsString, CTokenDesc desc, boolean zeroFormat)
    {
        String string0 = "";
        for (int index = 0;index < ref.size() - (!zeroFormat ? 1 : 0);index++)
        {
            MCObject num = ref.get(index);

            // Terms after the first are formatted from the absolute value, because the sign is
            // written into the separator instead; only the first term keeps its own sign.
            MCObject num0 =  MCObject.fromReal(Math.abs(ref.get(index).Number.getRealPart()));

            if (num0.Number.getRealPart() == 0.0)
            {
                continue;
            }

            if (index == 0)
            {
                num0 = MCObject.fromReal(ref.get(index).Number.getRealPart());
            }

            ResultValue result0 = new ResultValue(num0, true);
            result0.desc = desc;

            formatResult(result0);
            if (index > 0)
            {
                if (num.Number.getRealPart() < 0.0)
                {
                    string0 += " − ";
                }
                else
                {
                    string0 += " + ";
                }
            }

            // The label is dropped only for exactly 1.0. A first coefficient of -1 keeps its sign
            // because num0 was not made absolute for index 0.
            if (num0.Number.getRealPart() == 1.0)
            {
                result0.label = "";
            }

            string0 += result0.label + (String)varsString.get(index);
        }

        if (zeroFormat)
        {
            string0 += " = 0";
        }
        else
        {
            string0 += " = ";

            MCObject num1 = MCObject.fromReal(ref.get(ref.size() - 1).Number.getRealPart());

            ResultValue result0 = new ResultValue(num1, true);

            result0.desc = desc;

            formatResult(result0);
            string0 += result0.label;
        }

        return(string0);
    }

    /**
     * Wraps a complex number in a ResultValue, tags it with the given descriptor, and formats it
     * so its label holds the display text.
     */
    public ResultValue              makeResult(Complex num, CTokenDesc desc)
    {
        MCObject value = MCObject.fromComplex(num);

        ResultValue result = new ResultValue(value, true);

        result.desc = desc;

        formatResult(result);

        return(result);
    }

    public String                   appendResult(String string, Complex num, CTokenDesc desc)
    {
        // Appends the formatted label of num to string. For example, appending 3 to "X=" gives
        // "X=" followed by the display text formatResult produces for 3.
        ResultValue result = makeResult(num, desc);

        return(string + result.label);
    }

    /**
     * toRadians
     *
     * @param angdeg angle in degrees
     */
    public static double toRadians(double angdeg)
    {
        // Example: 30 degrees gives 0.5235987755982988, and 180 gives Math.PI.
        return angdeg * Math.PI / 180.0;
    }

    /**
     * toDegrees
     *
     * @param angrad angle in radians
     */
    public static double toDegrees(double angrad)
    {
        // Example: Math.PI gives 180.0, and 0.5235987755982988 gives about 30, within
        // floating-point rounding.
        return angrad * 180.0 / Math.PI;
    }
}
