package com.ralrotec.gmstrings;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.MutableBoolean;
import android.util.MutableInt;
import android.util.SizeF;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EditableMathString extends CObject.Editor implements Cloneable {
    static public HashMap<String, Integer> tokenColors = new HashMap<String, Integer>();
    static public GMathStringFoundation.LayoutRule[] layoutRules = new GMathStringFoundation.LayoutRule[769];
    static public GMathStringFoundation.DrawRule[] drawRules = new GMathStringFoundation.DrawRule[769];
    public HashMap<String, Integer> colorMap;
    public Paint defaultPaint;

    @Override
    public CObject copy() {
        return copyState();
    }

    @Override
    public Object clone() {
        return copyState();
    }

    @Override
    public CObject.Editor duplicate() {
        return copyState();
    }

    public boolean layoutDone;
    boolean initialized = false;
    public boolean tokenized = false;
    protected ArrayList<GMathStringFoundation.GMathBox> boxes;

    public GMathStringFoundation.GMathBox getRootBox() {
        return rootBox;
    }

    public int boxCount() {
        return this.boxes.size();
    }

    protected ArrayList<MutableInt> spanStarts = new ArrayList<MutableInt>(); // span length stored at the first character of a span
    protected ArrayList<MutableInt> spanEnds = new ArrayList<MutableInt>(); // span length stored at the last character of a span
    protected GMathStringFoundation.GMathBox rootBox = new GMathStringFoundation.GMathBox();

    public EditableMathString() {
    }

    public EditableMathString(String str) {
        super(str);
    }

    static public String buildMatrixString(int numRws, int numCols, boolean includeZero) {
        if (numRws <= 0 || numCols <= 0 || numRws >= 100 || numCols >= 100)
            return null;
        else {
            StringBuilder strB = new StringBuilder((numCols + 1) * numRws + 10);
            strB.append("[");
            for (int k0 = 0; k0 < numRws; k0++) {
                strB.append("[");
                if (includeZero) {
                    for (int k1 = 1; k1 < numCols; k1++)
                        strB.append("0,");
                } else {
                    for (int k1 = 1; k1 < numCols; k1++)
                        strB.append(",");
                }
                if (includeZero) {
                    strB.append("0]");
                } else {
                    strB.append("]");
                }
            }
            strB.append("]");
            return strB.toString();
        }
    }

    static public EditableMathString newMatrix(int numRws, int numCols, boolean includeZero) {
        String matrStr = buildMatrixString(numRws, numCols, includeZero);
        if (matrStr == null)
            matrStr = "";

        EditableMathString strObj = new EditableMathString(matrStr);
        strObj.padSpans(matrStr.length());
        strObj.layoutTokens();
        return strObj;
    }

    @Override
    public void init() {
        boxes = new ArrayList<GMathStringFoundation.GMathBox>();

        if (initialized)
            return;
        initialized = true;
        tokenized = true;
        for (int k = 0; k < 768; k++) {
            layoutRules[k] = null;
            drawRules[k] = null;
        }

        layoutRules[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = GMathStringFoundation.LayoutRule.FRACTION;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = GMathStringFoundation.LayoutRule.MIXED_FRACTION;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = GMathStringFoundation.LayoutRule.COMBINATION;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = GMathStringFoundation.LayoutRule.COMBINATION;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = GMathStringFoundation.LayoutRule.ABS;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = GMathStringFoundation.LayoutRule.SQRT;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = GMathStringFoundation.LayoutRule.ROOT;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = GMathStringFoundation.LayoutRule.CUBE_ROOT;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = GMathStringFoundation.LayoutRule.LOG;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = GMathStringFoundation.LayoutRule.EXP;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = GMathStringFoundation.LayoutRule.EXP;
        layoutRules[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = GMathStringFoundation.LayoutRule.POWER;
        layoutRules[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = GMathStringFoundation.LayoutRule.POWER_TEXT;
        layoutRules[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = GMathStringFoundation.LayoutRule.POWER_TEXT;
        layoutRules[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = GMathStringFoundation.LayoutRule.POWER_TEXT;
        layoutRules[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = GMathStringFoundation.LayoutRule.POWER_TEXT;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_fnInt.ordinal()] = GMathStringFoundation.LayoutRule.INTEGRAL;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_fnIntX.ordinal()] = GMathStringFoundation.LayoutRule.INTEGRAL_X;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_nDeriv.ordinal()] = GMathStringFoundation.LayoutRule.DERIVATIVE;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_fSigma.ordinal()] = GMathStringFoundation.LayoutRule.SIGMA;
        layoutRules[CTokenSet.CTokenDesc.CTk_LF_fPi.ordinal()] = GMathStringFoundation.LayoutRule.SIGMA;

        drawRules[CTokenSet.CTokenDesc.CTk_LF_Frac.ordinal()] = GMathStringFoundation.DrawRule.FRACTION;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_mFrac.ordinal()] = GMathStringFoundation.DrawRule.MIXED_FRACTION;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_nCr.ordinal()] = GMathStringFoundation.DrawRule.COMBINATION;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_nPr.ordinal()] = GMathStringFoundation.DrawRule.COMBINATION;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_abs.ordinal()] = GMathStringFoundation.DrawRule.ABS;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_Sqrt.ordinal()] = GMathStringFoundation.DrawRule.SQRT;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_RRoot.ordinal()] = GMathStringFoundation.DrawRule.ROOT;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_Cbrt.ordinal()] = GMathStringFoundation.DrawRule.CUBE_ROOT;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_Logab.ordinal()] = GMathStringFoundation.DrawRule.LOG;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_EPow.ordinal()] = GMathStringFoundation.DrawRule.EXP;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_10Pow.ordinal()] = GMathStringFoundation.DrawRule.EXP;
        drawRules[CTokenSet.CTokenDesc.CTk_MF_Pow.ordinal()] = GMathStringFoundation.DrawRule.POWER;
        drawRules[CTokenSet.CTokenDesc.CTk_RF_Pow_1.ordinal()] = GMathStringFoundation.DrawRule.POWER_TEXT;
        drawRules[CTokenSet.CTokenDesc.CTk_RF_Pow2.ordinal()] = GMathStringFoundation.DrawRule.POWER_TEXT;
        drawRules[CTokenSet.CTokenDesc.CTk_RF_Pow3.ordinal()] = GMathStringFoundation.DrawRule.POWER_TEXT;
        drawRules[CTokenSet.CTokenDesc.CTk_RF_Transpose.ordinal()] = GMathStringFoundation.DrawRule.POWER_TEXT;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_fnInt.ordinal()] = GMathStringFoundation.DrawRule.INTEGRAL;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_fnIntX.ordinal()] = GMathStringFoundation.DrawRule.INTEGRAL_X;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_nDeriv.ordinal()] = GMathStringFoundation.DrawRule.DERIVATIVE;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_fSigma.ordinal()] = GMathStringFoundation.DrawRule.SIGMA;
        drawRules[CTokenSet.CTokenDesc.CTk_LF_fPi.ordinal()] = GMathStringFoundation.DrawRule.SIGMA;

        drawRules[CTokenSet.CTokenDesc.CTk_Mk_MtrOpen.ordinal()] = GMathStringFoundation.DrawRule.MATRIX;

        initDefaultColors();
        this.colorMap = (HashMap<String, Integer>) tokenColors.clone();
    }

    public static void fillColorMap(int varColor, int statsColor, int mathColor, int regColor, int actionColor) {
        String str = "";
        tokenColors.clear();
        str = "\u200ax\u200a";
        tokenColors.put(str, varColor);
        str = "\u200ay\u200a";
        tokenColors.put(str, varColor);
        str = "\u200az\u200a";
        tokenColors.put(str, varColor);
        str = "\u200aM\u200a";
        tokenColors.put(str, varColor);

        str = "\u2006a\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006b\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006c\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006d\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006e\u2006";
        tokenColors.put(str, statsColor);

        str = "\u2006r\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006r\u00b2\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006R\u00b2\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006n\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006x\u0305\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006Sx\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03c3x\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u0233\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006Sy\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03c3y\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006minX\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006maxX\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006minY\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006maxY\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03a3x\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03a3x\u00b2\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03a3y\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03a3y\u00b2\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03a3xy\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006s\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006x\u0305\u2081\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006x\u0305\u2082\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006n\u2081\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006n\u2082\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006Q\u2081\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006Med\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006Q\u2083\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006RangeX\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006ModeX\u2006";
        tokenColors.put(str, statsColor);
        str = "\u2006\u03c3\u208b\u2081x\u2006";
        tokenColors.put(str, statsColor);

        str = " ANDB ";
        tokenColors.put(str, mathColor);
        str = " ORB ";
        tokenColors.put(str, mathColor);
        str = " XORB ";
        tokenColors.put(str, mathColor);
        str = " SHL ";
        tokenColors.put(str, mathColor);
        str = " SHR ";
        tokenColors.put(str, mathColor);
        str = " << ";
        tokenColors.put(str, mathColor);
        str = " >> ";
        tokenColors.put(str, mathColor);
        str = "NOTB(";
        tokenColors.put(str, mathColor);
        str = "\u2715";
        tokenColors.put(str, mathColor);
        str = "\u2022";
        tokenColors.put(str, mathColor);

        str = " = ";
        tokenColors.put(str, actionColor);
        str = "\u2190";
        tokenColors.put(str, actionColor);
        str = ";";
        tokenColors.put(str, actionColor);

        // base-number register tokens
        if (regColor == 0) {
            return;
        }
        tokenColors.put("Bb", regColor);
        tokenColors.put("B\u2083", regColor);
        tokenColors.put("B\u2084", regColor);
        tokenColors.put("B\u2085", regColor);
        tokenColors.put("B\u2086", regColor);
        tokenColors.put("B\u2087", regColor);
        tokenColors.put("Bo", regColor);
        tokenColors.put("B\u2089", regColor);
        tokenColors.put("Bd", regColor);
        tokenColors.put("B\u2081\u2081", regColor);
        tokenColors.put("B\u2081\u2082", regColor);
        tokenColors.put("B\u2081\u2083", regColor);
        tokenColors.put("B\u2081\u2084", regColor);
        tokenColors.put("B\u2081\u2085", regColor);
        tokenColors.put("Bh", regColor);
    }

    public static void initDefaultColors() {
        if (tokenColors.size() > 0)
            return;

        int mem1Color = Color.parseColor("#ed7ffe");
        int mathColor = Color.parseColor("#ffb849");
        int statsColor = Color.parseColor("#ffb849");
        int regColor = Color.parseColor("#4bdf28");
        int actionColor = Color.parseColor("#f4f38e");

        fillColorMap(mem1Color, statsColor, mathColor, regColor, actionColor);
    }

    public EditableMathString copyState() {
        EditableMathString objCpy;

        try {
            objCpy = (EditableMathString) super.duplicate();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace();
            objCpy = null;
        }

        try {
            objCpy.rootBox = this.rootBox.copy();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace();
        }

        objCpy.boxes = new ArrayList<GMathStringFoundation.GMathBox>();
        objCpy.spanEnds = new ArrayList<MutableInt>(objCpy.spanEnds);
        objCpy.spanStarts = new ArrayList<MutableInt>(objCpy.spanStarts);
        objCpy.layoutDone = false;
        objCpy.tokenized = this.tokenized;

        objCpy.spanStarts.clear();
        for (MutableInt mInt : this.spanStarts) {
            objCpy.spanStarts.add(new MutableInt(mInt.value));
        }

        objCpy.spanEnds.clear();
        for (MutableInt mInt : this.spanEnds) {
            objCpy.spanEnds.add(new MutableInt(mInt.value));
        }
        return objCpy;
    }

    public ArrayList<MutableInt> getSpanStarts() {
        return spanStarts;
    }

    public void setSpanStarts(ArrayList<MutableInt> spanStarts) {
        this.spanStarts = new ArrayList<MutableInt>(spanStarts.size());
        for (int k = 0; k < spanStarts.size(); k++) {
            this.spanStarts.add(new MutableInt(spanStarts.get(k).value));
        }
    }

    public ArrayList<MutableInt> getSpanEnds() {
        return spanEnds;
    }

    public void setSpanEnds(ArrayList<MutableInt> spanEnds) {
        this.spanEnds = new ArrayList<MutableInt>(spanEnds.size());
        for (int k = 0; k < spanEnds.size(); k++) {
            this.spanEnds.add(new MutableInt(spanEnds.get(k).value));
        }
    }

    public RectF mapRect(RectF r, Matrix m) {
        RectF rectFCpy = new RectF(r);
        if (m.mapRect(rectFCpy)) {
            return rectFCpy;
        }
        return r;
    }

    public PointF mapPoint(PointF p, Matrix m) {
        float fA[] = new float[2]; // 2 is number of float values in PointF
        fA[0] = p.x;
        fA[1] = p.y;
        m.mapPoints(fA);
        return new PointF(fA[0], fA[1]);
    }

    static public float dpToPx(float dp) {
        return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F);
    }

    // the status every token scan starts from
    public int initialStatus() {
        return successStatus.getCode();
    }

    // the editor's whole text: callers share or copy it, test it for emptiness (CLEAR, Enter) and
    // index it by the caret
    public String getSelectedText() {
        return getDisplayText();
    }

    // applies the token set's input formatting and rebuilds the markup spans
    public void formatExpression() {
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        String formatted = tokens.formatExpression(getDisplayText());
        if (!formatted.equals(getDisplayText())) {
            boolean atEnd = cursor >= getDisplayText().length();
            setText(formatted);
            if (atEnd)
                setCursor(formatted.length());
        }
        if (!tokenized)
            layoutTokens();
    }

    @Override
    public void setTextValue(String str) {
        if (str == getDisplayText())
            return;

        super.setTextValue(str);

        spanStarts.clear();
        spanEnds.clear();
        tokenized = false;
        layoutDone = false;
        if (str.length() <= 0)
            tokenized = true;
    }

    @Override
    public void setText(String newText) {
        if (newText == getDisplayText())
            return;

        synchronized (this) {
            super.setText(newText);
        }
        spanStarts.clear();
        spanEnds.clear();
        tokenized = false;
        layoutDone = false;
        if (text.length() <= 0)
            tokenized = true;
    }

    public EditableMathString copyRange(int start, int end) {
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        EditableMathString newStr = new EditableMathString();
        newStr.boxes = new ArrayList<GMathStringFoundation.GMathBox>();
        newStr.spanEnds = new ArrayList<MutableInt>(newStr.spanEnds.size());
        newStr.spanStarts = new ArrayList<MutableInt>(newStr.spanStarts.size());
        newStr.layoutDone = false;
        newStr.tokenized = this.tokenized;

        newStr.spanStarts.clear();
        newStr.spanEnds.clear();
        newStr.text = "";
        newStr.setCursor(0);
        newStr.selLength = 0;

        newStr.text = this.text.substring(start + 1, end);
        int k = start + 1;
        while (k < end) {
            newStr.spanStarts.add(new MutableInt(this.spanStarts.get(k).value));
            newStr.spanEnds.add(new MutableInt(this.spanEnds.get(k).value));
            k++;
        }
        return newStr;
    }

    public void padSpans(int length) {
        while (this.spanStarts.size() < length)
            this.spanStarts.add(new MutableInt(1));

        while (this.spanEnds.size() < length)
            this.spanEnds.add(new MutableInt(1));
    }

    public void shiftRange(int shiftDest, int start, int end) {
        if (shiftDest == 0) {
            return;
        }
        if (this.spanStarts.size() < end || this.spanEnds.size() < end)
            return;

        // fix any spans that begin before the shifted range
        int k0 = start;
        while (k0 < end) {
            if (this.spanEnds.get(k0).value != 1) {
                int nPosSpanStart = k0 - (this.spanEnds.get(k0).value - 1);

                if (nPosSpanStart < start) {
                    if (this.spanStarts.get(nPosSpanStart).value != 1) {
                        this.spanStarts.get(nPosSpanStart).value += shiftDest;
                    }
                    this.spanEnds.get(k0).value += shiftDest;
                }
            }
            k0++;
        }

        if (shiftDest < 0) {
            k0 = start;
            while (k0 < end) {
                this.spanStarts.get(k0 + shiftDest).value = this.spanStarts.get(k0).value;
                this.spanEnds.get(k0 + shiftDest).value = this.spanEnds.get(k0).value;
                k0++;
            }
        } else {
            padSpans(end + shiftDest);
            k0 = end + shiftDest - 1;
            while (k0 >= start + shiftDest) {
                this.spanStarts.get(k0).value = this.spanStarts.get(k0 - shiftDest).value;
                this.spanEnds.get(k0).value = this.spanEnds.get(k0 - shiftDest).value;
                k0--;
            }
        }
    }

    public void deleteRange(int shift, int start) {
        shiftRange(shift, start, getDisplayText().length());
    }

    public GMathStringFoundation.GMathBox getBox(int posn) {
        if (posn < 0 || posn >= boxes.size())
            return null;

        return boxes.get(posn);
    }

    public boolean isDoubleMarkAt(int posn) { // whether the characters at posn and posn+1 form a marked double bracket
        String biStr = getDisplayText();
        CTokenSet bTokens = tokens;

        if (spanStarts.size() < biStr.length() || spanEnds.size() < biStr.length())
            return false;

        if (biStr.charAt(posn) != bTokens.openBracket || posn + 1 >= biStr.length() || biStr.charAt(posn + 1) != bTokens.openBracket) {
            return false;
        }

        if (spanStarts.get(posn).value == 2 && spanEnds.get(posn + 1).value == 2) {
            return true;
        }
        return false;
    }

    public void layoutTokens() {
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        CTokenSet bTokens = tokens;
        MutableInt status = new MutableInt(initialStatus());
        String textStr = getDisplayText();
        CTokenSet.TokenEntry startNode;
        int k0;

        int nLen = textStr.length();
        padSpans(textStr.length());

        for (k0 = 0; k0 < nLen; k0++) {
            MutableInt spanStart = spanStarts.get(k0);
            spanEnds.get(k0).value = 1;
            spanStart.value = 1;
        }

        for (k0 = 0; k0 < nLen; k0++) {
            if (spanStarts.get(k0).value != 1 || spanEnds.get(k0).value != 1)
                continue;

            ArrayList<Number> argLst;
            MutableBoolean align = new MutableBoolean(false);
            MutableInt startPos = new MutableInt(k0);
            startNode = bTokens.matchMarkupToken(this, startPos, status, false);
            if (startNode != null && (startNode.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction || startNode.tokenType == CTokenSet.CTokenType.CTkType_MidFunction || startNode.tokenType == CTokenSet.CTokenType.CTkType_MidPriFunct)) {
                MutableInt tail = new MutableInt(startNode.text.length() + k0 - 1);

                argLst = findSequence(tail, nLen, bTokens.arityByDesc[startNode.desc.ordinal()], align);
                if (argLst != null) {
                    spanStarts.get(k0).value = startNode.text.length();
                    spanEnds.get(startNode.text.length() + k0 - 1).value = startNode.text.length();

                    for (int k2 = 0; k2 < argLst.size() - 1; k2++) {
                        int argStart = argLst.get(k2).intValue();
                        int argEnd = argLst.get(k2 + 1).intValue();
                        int lastSpanVal = spanStarts.get(argStart).value = argEnd - argStart + 1;
                        spanEnds.get(argEnd).value = lastSpanVal;
                    }
                    k0 += startNode.text.length() - 1;
                }
            } else if (textStr.charAt(k0) == bTokens.openBracket) {
                int next = k0 + 1;
                if (next < textStr.length() && textStr.charAt(next) == bTokens.openBracket) {
                    MutableInt tail = new MutableInt(next);
                    argLst = findSequenceWithStats(tail, nLen, 0, null, new MutableInt(0), new MutableInt(0), align);
                    if (argLst != null) {
                        spanStarts.get(k0).value = 2;
                        spanEnds.get(next).value = 2;

                        for (int k2 = 0; k2 < argLst.size() - 1; k2++) {
                            int argStart = argLst.get(k2).intValue();
                            int argEnd = argLst.get(k2 + 1).intValue();
                            int lastSpanVal = spanStarts.get(argStart).value = argEnd - argStart + 1;
                            spanEnds.get(argEnd).value = lastSpanVal;
                        }
                        k0 = next;
                    }
                }
            }
        }
        tokenized = true;
    }

    public int findTokenStart(int posn) {
        if (posn < 0 || posn >= getDisplayText().length())
            return posn + 1;
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        CTokenSet bTokens = tokens;

        boolean useSpans = spanEnds.size() >= posn + 1 && spanStarts.size() >= posn + 1;

        if (useSpans && spanEnds.get(posn).value > 1) {
            if (spanStarts.get(posn).value > 1) {
                return posn + 1;
            }
            int test = posn;
            int ndx = test;
            for (; test >= 0 && spanEnds.get(ndx).value > 1; test--) {
                ndx -= spanEnds.get(ndx).value - 1;
                if (ndx < 0)
                    return posn;
            }

            CTokenSet.TokenEntry tknStart = bTokens.matchToken(this, new MutableInt(ndx), new MutableInt(initialStatus()), false);
            if (tknStart != null && bTokens.getEmptySuffixes().get(tknStart.desc) != null) {
                int rv = findTokenStart(ndx - 1);
                if (rv > ndx)
                    return ndx;
                return rv;
            }
            return ndx;
        }

        String textStr = getDisplayText();
        char testChr = textStr.charAt(posn);

        // on a closing mark: find the matching opening mark and treat the bracketed group as one operand
        if (testChr < '\u0100' && bTokens.closeMarkFlags[testChr] > '\u0001') {
            char leftMark = bTokens.closeMarkFlags[testChr];
            int depth = 0;
            for (int k0 = posn - 1; k0 >= 0; k0--) {
                char currChr = textStr.charAt(k0);
                if (currChr == testChr)
                    depth++;
                else if (currChr == leftMark) {
                    if (depth == 0) {
                        if (testChr == bTokens.closeParenChar) {
                            int nStored = cursor;
                            setCursor(k0 + 1);
                            int nEnd = moveBackOneToken();
                            setCursor(nStored);
                            if (nEnd == k0)
                                return nEnd;
                            CTokenSet.TokenEntry tknStart = bTokens.matchToken(this, new MutableInt(nEnd), new MutableInt(initialStatus()), false);
                            if (tknStart != null && bTokens.getEmptySuffixes().get(tknStart.desc) != null) {
                                int rv = findTokenStart(nEnd - 1);
                                if (rv <= nEnd)
                                    return rv;
                                return nEnd;
                            }
                            return nEnd;
                        }
                        return k0;
                    }
                    depth--;
                } else if (currChr == bTokens.closeBracket && useSpans && spanEnds.get(k0).value > 1) {
                    // skip over a marked span inside the group
                    int ndx = k0;
                    for (; k0 >= 0 && spanEnds.get(ndx).value > 1; k0--) {
                        ndx -= spanEnds.get(ndx).value - 1;
                        if (ndx < 0)
                            return posn + 1;
                    }
                    k0 = ndx;
                }
            }

            return posn + 1;
        }
        if ('0' <= testChr && testChr <= '9' || testChr == bTokens.decimalPoint) {
            int n0 = posn;
            char chrTst;
            for (; n0 >= 0; n0--) {
                chrTst = textStr.charAt(n0);
                if (('0' > chrTst || chrTst > '9') && chrTst != bTokens.decimalPoint && chrTst != bTokens.expChar) {
                    if (chrTst != bTokens.negativeSign && chrTst != bTokens.minusSign)
                        return n0 + 1;
                    if (n0 <= 0 || textStr.charAt(n0 - 1) != bTokens.expChar)
                        return n0 + 1;
                    n0--;
                }
            }
            return 0;
        }

        int oldCur = cursor;
        setCursor(posn + 1);
        int fixCur = moveBackOneToken();
        setCursor(oldCur);

        CTokenSet.TokenEntry tknStart = bTokens.matchToken(this, new MutableInt(fixCur), new MutableInt(initialStatus()), false);
        if (tknStart != null && tknStart.tokenType != CTokenSet.CTokenType.CTkType_Variable
                && tknStart.tokenType != CTokenSet.CTokenType.CTkType_Constant && bTokens.getEmptySuffixes().get(tknStart.desc) == null) {
            return posn + 1;
        }
        if (tknStart == null) {
            return posn + 1;
        }
        int rv = findTokenStart(posn - tknStart.text.length());
        if (rv <= fixCur)
            return rv;
        return posn + 1;
    }

    public boolean applyFragment(EditableMathString frag, boolean forInsert, boolean preserveSelection) {
        if (frag == null)
            return false;
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        CTokenSet bTokens = tokens;

        ArrayList<Number> argCounts = (ArrayList<Number>) bTokens.getArgCounts().get(frag.getDisplayText());
        if (argCounts == null)
            return false;
        int nCur = cursor;
        if (nCur <= 0)
            return false;
        int startTkn = findTokenStart(nCur - 1);
        if (startTkn > nCur - 1)
            return false;

        int nOff = nCur - startTkn;

        if (!frag.tokenized)
            frag.layoutTokens();

        String strComp = frag.text;

        if (frag.spanStarts.size() < strComp.length() || frag.spanEnds.size() < strComp.length()) {
            return false;
        }

        int outerEnd = argCounts.get(0).intValue();

        for (int nSP = 0; nSP < Math.min(outerEnd, strComp.length()); nSP++) {
            if (frag.spanStarts.get(nSP).value != 1) {
                if (frag.spanStarts.get(nSP).value + nSP - 1 >= outerEnd) { // spans that reach past the outer end are widened by the offset
                    int nEndSpan = frag.spanStarts.get(nSP).value + nSP - 1;
                    frag.spanStarts.get(nSP).value += nOff;
                    frag.spanEnds.get(nEndSpan).value += nOff;
                }
            }
        }
        frag.text = strComp.substring(0, outerEnd);
        int nStored = cursor;
        setCursor(startTkn);
        insertObject(frag, true, true);
        frag.text = strComp;
        EditableMathString tail = new EditableMathString(strComp.substring(outerEnd));
        tail.padSpans(tail.getDisplayText().length());
        int k2 = outerEnd, k3 = 0;
        while (k2 < strComp.length()) {
            tail.spanStarts.get(k3).value = frag.spanStarts.get(k2).value;
            tail.spanEnds.get(k3).value = frag.spanEnds.get(k2).value;
            k2++;
            k3++;
        }

        tail.tokenized = true;
        setCursor(outerEnd + nStored);
        insertObject(tail, true, true);
        setCursor(nStored + strComp.length() + argCounts.get(1).intValue());
        return true;
    }

    public void insertObject(Object o, boolean preTokenized, boolean replaceSelection) {
        synchronized (this) {
            String strInput = "";
            if (tokens == null) {
                tokens = CTokenSet.forCoreType();
            }
            if (o instanceof String)
                strInput = (String) o;
            else if (o instanceof CObject.Editor) {
                strInput = ((CObject.Editor) o).getDisplayText();
            }

            int nLenBegin = getDisplayText().length();
            if (getDisplayText().length() <= 0 && tokens.getOperatorTokens().get(strInput) != null)
                insertObject(tokens.lastAnswerName, preTokenized, replaceSelection);

            if (spanStarts.size() >= getDisplayText().length() && cursor < getDisplayText().length()
                    && (spanStarts.get(cursor).value != 1 || spanEnds.get(cursor).value != 1)) {
                replaceSelection = true;
            }

            // a lone 0 entry inside a matrix is inserted in place instead of replacing
            if (1 < cursor && cursor < getDisplayText().length() - 2) {
                String testStr = text.substring(cursor - 1, cursor + 2);
                char leftParen = testStr.charAt(0), rightParen = testStr.charAt(2);
                if (testStr.charAt(1) == '0' && (leftParen == tokens.argSeparator || leftParen == tokens.openBracket) && (rightParen == tokens.argSeparator || rightParen == tokens.closeBracket)) {
                    int depth = 0;
                    for (int nPosn = cursor - 1; nPosn >= 0; nPosn--) {
                        char currChr = text.charAt(nPosn);
                        if (currChr != tokens.closeBracket && currChr != tokens.argSeparator) {
                            if (currChr == tokens.openBracket) {
                                depth--;
                                if (depth < 0) {
                                    replaceSelection = false;
                                    break;
                                }
                            } else if (spanStarts != null && nPosn >= 0 && nPosn < spanStarts.size() && spanStarts.get(nPosn).value > 1) {
                                break;
                            }
                        } else {
                            if (currChr == tokens.closeBracket)
                                depth++;
                            try {
                                nPosn = nPosn - (spanEnds.get(nPosn).value - 1) + 1;
                            } catch (Exception e) {
                                // no span recorded here; continue one character to the left
                            }
                        }
                    }
                }
            }

            EditableMathString strObj;
            if (o instanceof EditableMathString) {
                strObj = (EditableMathString) o;
            } else {
                strObj = new EditableMathString(strInput);
            }

            if (preTokenized && !strObj.tokenized)
                strObj.layoutTokens();

            MutableInt startPos = new MutableInt(0);
            MutableInt status = new MutableInt(initialStatus());
            CTokenSet.TokenEntry result = tokens.matchMarkupToken(strObj, startPos, status, false);

            if (result != null)
                padSpans(getDisplayText().length());

            if (applyFragment(strObj, preTokenized, replaceSelection))
                return;

            if (selLength <= 0 && !replaceSelection) { // plain insert
                int nStored = cursor;
                int nEnd = moveForward();
                deleteRange(strInput.length() - (nEnd - nStored), cursor);
                setCursor(nStored);
            } else {
                layoutDone = false;
                deleteRange(strInput.length() - selLength, cursor + selLength);
            }

            int nStart = cursor;
            layoutDone = false;
            replaceSelection(strInput, replaceSelection);
            int nTotal = getDisplayText().length();
            int nLen = strInput.length();
            int k0;

            if (spanStarts.size() >= nTotal && spanEnds.size() >= nTotal) {
                if (!preTokenized) {
                    for (k0 = nStart + nLen - 1; k0 >= nStart; k0--) {
                        MutableInt mInt = spanStarts.get(k0);
                        spanEnds.get(k0).value = 1;
                        mInt.value = 1;
                    }
                    if (result != null && (result.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction || result.tokenType == CTokenSet.CTokenType.CTkType_MidFunction || result.tokenType == CTokenSet.CTokenType.CTkType_MidPriFunct)) {
                        ArrayList<Number> argLst = strObj.findSequence(new MutableInt(result.text.length() - 1), strObj.getDisplayText().length(), tokens.arityByDesc[result.desc.ordinal()], new MutableBoolean(false));
                        if (argLst == null) {
                            tokenized = false;
                            return;
                        }
                        spanStarts.get(nStart).value = result.text.length();
                        spanEnds.get(result.text.length() + nStart - 1).value = result.text.length();
                        int nVal;
                        for (k0 = 0; k0 < argLst.size() - 1; k0++) {
                            nVal = spanStarts.get(argLst.get(k0).intValue() + nStart).value = argLst.get(k0 + 1).intValue() - argLst.get(k0).intValue() + 1;
                            spanEnds.get(argLst.get(k0 + 1).intValue() + nStart).value = nVal;
                        }
                    }
                } else if (strObj.spanStarts.size() >= nLen && strObj.spanEnds.size() >= nLen) {
                    for (k0 = nStart + nLen - 1; k0 >= nStart; k0--) {
                        MutableInt mInt = spanStarts.get(k0);
                        mInt.value = strObj.spanStarts.get(k0 - nStart).value;
                        spanEnds.get(k0).value = strObj.spanEnds.get(k0 - nStart).value;
                    }
                } else {
                    for (k0 = nStart + nLen - 1; k0 >= nStart; k0--) {
                        MutableInt mInt = spanStarts.get(k0);
                        spanEnds.get(k0).value = 1;
                        mInt.value = 1;
                    }
                }

                if ((result == null || preTokenized) && !strInput.startsWith("[[")) {
                    setCursor(nStart + nLen);
                }
            }

            String strCmp = (String) tokens.getSelectionMap().get(getDisplayText());
            if (nLenBegin <= 0 && strCmp != null) {
                insertObject(tokens.lastAnswerName, preTokenized, replaceSelection);
                if (strCmp.equals("SEL_MoveRight"))
                    moveForward();
            }
        }
    }

    public void insertValue(Object o, boolean replaceSelection) {
        insertObject(o, false, replaceSelection);
    }

    public void insertMatrix(int numRws, int numCols, boolean includeZero, boolean replaceSelection) {
        insertObject(newMatrix(numRws, numCols, includeZero), true, replaceSelection);
    }

    public int findRowDelimiter() { // position of the double bracket that opens the matrix around the cursor, or -1
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }

        int k0 = this.cursor - 1, depth = 0;
        char left, right;
        while (k0 >= 1) {
            if (k0 >= text.length() - 1)
                return -1;
            left = text.charAt(k0 - 1);
            right = text.charAt(k0);
            if (left == tokens.closeBracket && right == tokens.closeBracket) {
                depth++;
                k0--;
            } else if (left == tokens.openBracket && right == tokens.openBracket) {
                depth--;
                if (depth < 0)
                    return k0 - 1;
                k0--;
            }
            k0--;
        }
        return -1;
    }

    synchronized public int rebuildMatrix(int numRws, int numCols) { // resizes the matrix around the cursor, keeping existing entries
        int nLeadChar = findRowDelimiter();
        if (nLeadChar < 0)
            return nLeadChar;

        if (spanStarts == null || spanEnds == null || !tokenized) {
            return -1;
        }

        if (spanStarts.size() < text.length() || spanEnds.size() < text.length())
            return -1;

        // rows of entries, plus the row and column of the entry holding the cursor
        ArrayList<ArrayList<EditableMathString>> masterMatrix = new ArrayList<ArrayList<EditableMathString>>();

        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }

        int currPos = spanStarts.get(nLeadChar).value + nLeadChar - 1;
        int dRow = 0, dCol = 0;
        int nCount = nLeadChar;

        while (nCount < text.length()) {
            if (text.charAt(currPos) == tokens.openBracket) {
                masterMatrix.add(new ArrayList<EditableMathString>());
            }
            int nEnd = spanStarts.get(currPos).value + currPos - 1;
            char openMark = text.charAt(currPos);
            char closeMark = text.charAt(nEnd);

            if (nEnd != currPos) {
                if ((openMark == tokens.argSeparator || openMark == tokens.openBracket) && (closeMark == tokens.argSeparator || closeMark == tokens.closeBracket)) {
                    ArrayList<EditableMathString> currRow = masterMatrix.get(masterMatrix.size() - 1);
                    currRow.add(copyRange(currPos, nEnd));
                    if (currPos < cursor && cursor <= nEnd) {
                        dRow = masterMatrix.size() - 1;
                        dCol = masterMatrix.get(masterMatrix.size() - 1).size() - 1;
                    }
                }
                nCount++;
                currPos = nEnd;
                continue;
            }
            if (closeMark != tokens.closeBracket)
                return -1;
            break;
        }

        int nFixCur = cursor;
        setCursor(nLeadChar);
        deleteSelection();
        insertMatrix(numRws, numCols, true, true);
        int insPt = nLeadChar + 2;
        int k0, k1;
        if (dRow >= numRws)
            dRow = numRws - 1;
        if (dCol >= numCols)
            dCol = numCols - 1;

        for (k0 = 0; k0 < numRws; k0++) {
            for (k1 = 0; k1 < numCols; k1++) {
                if (k0 < masterMatrix.size() && k1 < masterMatrix.get(k0).size()) {
                    EditableMathString inStr = masterMatrix.get(k0).get(k1);
                    if (k0 == dRow && k1 == dCol) {
                        nFixCur = insPt;
                    }
                    if (inStr.getDisplayText().length() <= 0) {
                        setCursor(insPt);
                        deleteSelection();
                        insPt--;
                    } else {
                        setCursor(insPt);
                        insertValue(inStr, false);
                        insPt = insPt + inStr.getDisplayText().length() - 1;
                    }
                }
                insPt += 2; // separator and next entry start
            }
            insPt++; // closing bracket of the row
        }
        setCursor(nFixCur);
        return nLeadChar;
    }

    public void applyKeyword() { // at the end of the text, completes a keyword with its default operand and closing marks
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        String fKey = (String) tokens.getClosingParens().get(getDisplayText());
        if (cursor >= getDisplayText().length() && fKey != null) {
            insertObject(tokens.lastAnswerName, false, true);
            insertObject(fKey, false, true);
        }
    }

    // backspace that keeps the markup spans consistent
    @Override
    public void deleteSelection() {
        if (getSelectionSize() > 0) {
            insertObject("", false, true);
            return;
        }

        String strCpy = getDisplayText();
        int nLen = strCpy.length();
        MutableInt startPos = new MutableInt(cursor);

        MutableInt status = new MutableInt(initialStatus());
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }

        CTokenSet bTokens = tokens;
        CTokenSet.TokenEntry result = bTokens.matchMarkupToken(this, startPos, status, false);
        boolean isMatrix;
        if (startPos.value < nLen - 2)
            isMatrix = strCpy.substring(startPos.value, startPos.value + 2).equals("[[");
        else
            isMatrix = false;
        boolean success = result != null || isMatrix;

        if (success && spanStarts.size() > cursor && spanStarts.get(cursor).value != 1 && spanStarts.size() >= nLen && spanEnds.size() >= nLen) {
            // remove the function markup and keep the text of its arguments
            StringBuilder strPart = new StringBuilder("");
            int nCount = cursor + spanStarts.get(cursor).value - 1;
            int dest = cursor;
            int k2 = nCount;
            int k1;
            for (; nCount < nLen && spanStarts.get(k2).value > 1; nCount++, k2 = k1) {
                int nNewEnd = spanStarts.get(k2).value + k2 - 1;
                k2++;
                int argLen = spanStarts.get(k2 - 1).value - 2;
                for (k1 = k2; k1 < nNewEnd; k1++) {
                    spanStarts.get(dest).value = spanStarts.get(k1).value;
                    spanEnds.get(dest).value = spanEnds.get(k1).value;
                    dest++;
                }
                strPart.append(strCpy.substring(k2, argLen + k2));
            }
            layoutDone = false;
            if (isMatrix) {
                strPart = new StringBuilder("");
            }
            deleteRange(strPart.length() - (k2 - cursor + 1), k2 + 1);
            int lastPos = k2 >= strCpy.length() ? k2 - 1 : k2;
            super.setText(strCpy.substring(0, cursor) + strPart.toString() + strCpy.substring(lastPos + 1));
        } else if (spanEnds.size() > cursor && spanEnds.get(cursor).value != 1 && spanStarts.size() >= nLen && spanEnds.size() >= nLen) {
            // at the tail of a span: walk back to its head
            startPos.value = cursor;
            for (int test = startPos.value; test >= 0 && spanEnds.get(startPos.value).value > 1; test--) {
                startPos.value -= spanEnds.get(startPos.value).value - 1;
            }

            result = bTokens.matchMarkupToken(this, new MutableInt(startPos.value), status, false);
            if (result != null && spanStarts.get(startPos.value).value != 1 && bTokens.arityByDesc[result.desc.ordinal()] < '\u0003' && spanStarts.size() >= nLen && spanEnds.size() >= nLen) {
                setCursor(startPos.value);
                deleteSelection();
            }
        } else {
            int startCur, endCur;
            startCur = cursor;
            endCur = moveForward();
            if (startCur == endCur)
                return;

            moveBackOneToken();
            layoutDone = false;
            deleteRange(startCur - endCur, endCur);

            super.setText(strCpy.substring(0, startCur) + strCpy.substring(endCur));
        }
        for (int k0 = getDisplayText().length(); k0 < spanStarts.size(); k0++)
            spanStarts.get(k0).value = 1;

        for (int k0 = getDisplayText().length(); k0 < spanEnds.size(); k0++)
            spanEnds.get(k0).value = 1;
    }

    @Override
    public int moveBackOneToken() {
        if (spanStarts.size() < getDisplayText().length())
            return super.moveBackOneToken();
        if (spanEnds.size() < getDisplayText().length())
            return super.moveBackOneToken();

        int nUse = cursor, currCur = nUse - 1;
        if (currCur < 1)
            return super.moveBackOneToken();

        String strTxt = getDisplayText();

        char chr0 = '\0',
                chr1 = '\0';

        if (currCur < text.length())
            chr0 = strTxt.charAt(currCur);

        if (currCur - 1 < text.length())
            chr1 = strTxt.charAt(currCur - 1);

        if (chr1 == ']' && chr0 == ']') {
            super.moveBackOneToken();
        }
        if (chr1 == ']' && chr0 == '[') {
            super.moveBackOneToken();
        }
        if (chr1 == '[' && chr0 == '[') {
            super.moveBackOneToken();
        }

        return super.moveBackOneToken();
    }

    @Override
    public int moveForward() {
        if (spanStarts.size() < getDisplayText().length())
            return super.moveForward();
        if (spanEnds.size() < getDisplayText().length())
            return super.moveForward();

        int currCur = cursor, nUse = currCur + 1;
        if (nUse >= getDisplayText().length())
            return super.moveForward();

        String strTxt = getDisplayText();

        char chr0 = strTxt.charAt(nUse),
                chr1 = strTxt.charAt(currCur);

        if (chr1 == '[' && chr0 == '[') {
            super.moveForward();
        }

        if (chr1 == ']' && chr0 == '[') {
            super.moveForward();
        }

        if (chr1 == ']' && chr0 == ']') {
            super.moveForward();
        }

        return super.moveForward();
    }

    public int findOperandStart(int end) {
        if (end <= 0)
            return end;

        MutableInt ndx = new MutableInt(end);
        MutableInt sts = new MutableInt(CTokenSet.CTokenStatus.CToken_SUCCESS.getCode());
        CTokenSet.TokenEntry result;
        int nDecs = 0;

        // a single operand token ending right before end within the last 10 characters
        int scan = Math.max(0, end - 10);
        int last;
        while (true) {
            last = end - 1;
            if (scan >= last)
                break;
            ndx.value = scan;
            result = tokens.matchToken(this, ndx, sts, true);
            if (result != null && sts.value == CTokenSet.CTokenStatus.CToken_SUCCESS.getCode() && (result.tokenType == CTokenSet.CTokenType.CTkType_Constant || result.tokenType == CTokenSet.CTokenType.CTkType_Variable || result.tokenType == CTokenSet.CTokenType.CTkType_YVarFunct) && ndx.value == last) {
                return scan;
            }
            scan++;
        }

        char stopChr = text.charAt(last);
        char endDelim = ')';
        if (stopChr == ')' || stopChr == '}' || stopChr == tokens.closeBracket) {
            char openDelim = '(';
            if (stopChr == '}') {
                openDelim = '{';
                endDelim = '}';
            }
            if (stopChr == tokens.closeBracket) {
                openDelim = tokens.openBracket;
                endDelim = tokens.closeBracket;
            }
            int depth = 0;
            for (int k0 = last; k0 >= 0; k0--) {
                char currChr = text.charAt(k0);
                if (spanEnds.get(k0).value > 1) {
                    if (k0 == last && currChr == tokens.closeBracket)
                        depth++;
                    k0 = k0 - (spanEnds.get(k0).value - 1) + 1;
                } else if (currChr == endDelim)
                    depth++;
                else if (currChr == openDelim) {
                    depth--;
                    if (depth == 0) {
                        return k0;
                    }
                } else if (depth == 0) {
                    ndx.value = k0;
                    result = tokens.matchToken(this, ndx, sts, true);
                    if (result == null || sts.value != CTokenSet.CTokenStatus.CToken_SUCCESS.getCode()) {
                        return end;
                    }
                    if (result.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction) {
                        return k0; // operand begins with function name
                    }
                    if (result.tokenType == CTokenSet.CTokenType.CTkType_Mark && result.desc == CTokenSet.CTokenDesc.CTk_Mk_MtrOpen) {
                        return k0; // operand begins with matrix definition
                    }
                    if (result.tokenType == CTokenSet.CTokenType.CTkType_MidFunction || result.tokenType == CTokenSet.CTokenType.CTkType_MidPriFunct) {
                        if (result.desc != CTokenSet.CTokenDesc.CTk_MF_Pow && result.desc != CTokenSet.CTokenDesc.CTk_MF_RRoot) {
                            return ndx.value + 1;
                        }
                        return findOperandStart(k0); // these take their left parameter as part of the operand
                    }
                }
            }
        }

        boolean found0 = false;
        char chr;
        int k0 = last;
        for (; k0 >= 0; k0--) {
            chr = text.charAt(k0);
            if (chr == tokens.decimalPoint) {
                nDecs++;
            } else {
                if ((chr < '0' || chr > '9') && chr != 'i' && chr != tokens.expChar) {
                    break;
                }
                found0 = true;
            }
        }
        if (nDecs <= 1 && found0) {
            return k0 + 1;
        }
        return end;
    }

    public boolean wrapOperand() {
        int nStored = cursor;
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        CTokenSet bTokens = tokens;

        try {
            if (cursor <= 0)
                return false;

            super.moveBackOneToken();
            MutableInt ndx = new MutableInt(cursor);
            MutableInt sts = new MutableInt(CTokenSet.CTokenStatus.CToken_SUCCESS.getCode());
            if (bTokens.matchMarkupToken(this, ndx, sts, true) != null && sts.value == CTokenSet.CTokenStatus.CToken_SUCCESS.getCode()) {
                if (cursor <= 0) {
                    cursor = nStored;
                    return false;
                }

                int k0 = findOperandStart(cursor);
                if (k0 >= cursor) {
                    return false;
                }

                EditableMathString strObj = new EditableMathString(text.substring(k0, cursor));
                strObj.padSpans(strObj.text.length());
                for (int k2 = k0; k2 < cursor; k2++) {
                    strObj.spanStarts.get(k2 - k0).value = spanStarts.get(k2).value;
                    strObj.spanEnds.get(k2 - k0).value = spanEnds.get(k2).value;
                }
                strObj.tokenized = true;

                deleteRange(k0 - cursor, cursor);
                text = text.substring(0, k0) + text.substring(cursor);
                layoutDone = false;
                cursor = nStored - strObj.getDisplayText().length();
                insertObject(strObj, true, true);
                if (nStored <= text.length())
                    cursor = nStored;

                return true;
            }
            cursor = nStored;
            return false;
        } catch (Exception e) {
            cursor = nStored;
            return false;
        }
    }

    public int findOperandEnd(int startPos) {
        if (startPos >= text.length())
            return startPos;

        MutableInt ndx = new MutableInt(startPos);
        MutableInt sts = new MutableInt(CTokenSet.CTokenStatus.CToken_SUCCESS.getCode());
        ndx.value = startPos;
        CTokenSet.TokenEntry result = tokens.matchToken(this, ndx, sts, true);
        if (result != null && sts.value == CTokenSet.CTokenStatus.CToken_SUCCESS.getCode() && (result.tokenType == CTokenSet.CTokenType.CTkType_Constant || result.tokenType == CTokenSet.CTokenType.CTkType_Variable || result.tokenType == CTokenSet.CTokenType.CTkType_YVarFunct)) {
            return ndx.value + 1;
        }

        char startChr = text.charAt(startPos);
        char openDelim = '(';
        boolean isNum = false;
        if (startChr == '(' || startChr == '{' || startChr == tokens.openBracket || (result != null && result.tokenType == CTokenSet.CTokenType.CTkType_LeftFunction)) {
            char endDelim = ')';
            if (startChr == '{') {
                endDelim = '}';
                openDelim = '{';
            }

            if (startChr == tokens.openBracket) {
                openDelim = tokens.openBracket;
                endDelim = tokens.closeBracket;
            }

            int depth = 0;
            for (int k0 = startPos; k0 < text.length(); k0++) {
                char currChr = text.charAt(k0);

                if (spanStarts.get(k0).value > 1) {
                    if (k0 == startPos)
                        depth++;
                    k0 = k0 + (spanStarts.get(k0).value - 1) - 1;
                } else if (currChr == openDelim)
                    depth++;
                else if (currChr == endDelim) {
                    depth--;
                    if (depth == 0) {
                        return k0 + 1;
                    }
                } else if (depth == 0) {
                    return k0 + 1;
                }
            }
        }

        // otherwise the operand is a number
        int k0;
        for (k0 = startPos; k0 < text.length(); k0++) {
            char chr = text.charAt(k0);
            if (chr != tokens.decimalPoint) {
                if (chr == tokens.expChar) {
                    if (k0 < text.length() - 1) {
                        char nextChr = text.charAt(k0 + 1);
                        if (nextChr < '0' || nextChr > '9') {
                            break;
                        }
                    }
                } else if (chr < '0' || chr > '9') {
                    break;
                }
                isNum = true;
            }
        }
        if (isNum) {
            return k0;
        }
        return startPos;
    }

    public boolean extractBracketedGroup() {
        int nStored = cursor;

        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }

        try {
            if (cursor >= text.length() - 1)
                return false;

            if (text.charAt(cursor) != ')')
                return false;
            if (spanEnds.get(cursor).value <= 1)
                return false;

            super.moveForward();

            int k1 = findOperandEnd(cursor);
            if (k1 <= cursor)
                return false;

            EditableMathString strObj = new EditableMathString(text.substring(cursor, k1));
            strObj.padSpans(strObj.text.length());
            for (int k2 = cursor; k2 < k1; k2++) {
                strObj.spanStarts.get(k2 - cursor).value = spanStarts.get(k2).value;
                strObj.spanEnds.get(k2 - cursor).value = spanEnds.get(k2).value;
            }
            strObj.tokenized = true;

            deleteRange(cursor - k1, k1);
            text = text.substring(0, cursor) + text.substring(k1, text.length());
            layoutDone = false;
            cursor = nStored;
            insertObject(strObj, true, true);
            cursor = strObj.text.length() + nStored;
            return true;
        } catch (Exception e) {
            cursor = nStored;
            return false;
        }
    }

    protected void setBoxMetrics(GMathStringFoundation.GMathBox box, GMathStringFoundation.MathStyle style, char ch, GMathStringFoundation.DrawInfo info) {
        if (box == null)
            return;
        box.ascent = style.ascent;
        box.descent = style.descent;
        box.height = style.height;
        box.width = style.charWidth(ch);
        box.scale = info.scale;
        box.depth = info.depth;
    }

    protected void mergeBoxBounds(GMathStringFoundation.GMathBox main, GMathStringFoundation.GMathBox secondAry) {
        if (secondAry == null || main == null)
            return;

        if (main.ascent < secondAry.ascent)
            main.ascent = secondAry.ascent;
        if (main.descent > secondAry.descent)
            main.descent = secondAry.descent;
        if (main.height < secondAry.height)
            main.height = secondAry.height;
        if (main.height < main.ascent - main.descent)
            main.height = main.ascent - main.descent;
        main.width += secondAry.width;
    }

    protected void mergeBoxHeights(GMathStringFoundation.GMathBox main, GMathStringFoundation.GMathBox secondAry) {
        if (secondAry == null || main == null)
            return;

        if (main.ascent < secondAry.ascent)
            main.ascent = secondAry.ascent;
        if (main.descent > secondAry.descent)
            main.descent = secondAry.descent;
        if (main.height < secondAry.height)
            main.height = secondAry.height;
        if (main.height < main.ascent - main.descent)
            main.height = main.ascent - main.descent;
    }

    protected void mergeAllBoxes(ArrayList<GMathStringFoundation.GMathBox> boxAry, GMathStringFoundation.GMathBox mainBox) {
        if (boxAry == null || boxAry.size() <= 0)
            return;

        for (GMathStringFoundation.GMathBox box : boxAry) {
            mergeBoxHeights(box, mainBox);
        }
    }

    protected ArrayList<GMathStringFoundation.GMathBox> appendBox(ArrayList<GMathStringFoundation.GMathBox> ary, GMathStringFoundation.GMathBox box) {
        if (ary == null) {
            ary = new ArrayList<GMathStringFoundation.GMathBox>();
        }
        ary.add(box);
        return ary;
    }

    protected void closeGroup(ArrayList<GMathStringFoundation.GMathBox> boxSeq, GMathStringFoundation.GMathBox lastBox, GMathStringFoundation.GMathBox thisBox) {
        if (boxSeq != null && boxSeq.size() > 0) {
            mergeBoxHeights(thisBox, boxSeq.get(boxSeq.size() - 1));
            boxSeq.remove(boxSeq.size() - 1);
        } else {
            mergeBoxHeights(thisBox, lastBox);
        }
    }

    protected void linkBoxes(int listNode, ArrayList<Number> arry) {
        int k0 = 0;
        for (Number i : arry) {
            GMathStringFoundation.GMathBox currBox = boxes.get(i.intValue());
            currBox.prevIndex = listNode;
            if (k0 < arry.size() - 1) {
                currBox.nextIndex = arry.get(k0 + 1).intValue();
            }
            listNode = i.intValue();
            k0++;
        }
    }

    public Object layoutFraction(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        boolean bShouldScale = true;

        if (info.scale * style.fractionScale < style.fractionMinScale) {
            bShouldScale = false;
        } else {
            info.scale *= style.fractionScale;
        }

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 2, spanStarts, align);
            if (argLst == null || argLst.size() <= 0) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(1).intValue() + 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox box1 = boxes.get(nEnd.value - 1);
                if (nBeg.value == nEnd.value - 1)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nEnd.value - 1, box0, info, data);
                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(box1, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, box1, info, data);
                returnBox.height = box0.height + box1.height;
                returnBox.width = Math.max(box0.width, box1.width) + style.charWidth(' ') * 1.3f; // margin around the fraction bar
                returnBox.ascent = box0.height + style.fractionAxis;
                returnBox.descent = -(box1.height - style.fractionAxis);
                if (bShouldScale)
                    returnBox.applyScale(style.fractionScale);

                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(2).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }

        if (bShouldScale)
            info.scale /= style.fractionScale;

        info.depth--;
        return null;
    }

    public Object layoutMixedFraction(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        boolean bShouldScale = true;

        if (info.scale * style.fractionScale < style.fractionMinScale) {
            bShouldScale = false;
        } else {
            info.scale *= style.fractionScale;
        }

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 3, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nBeg0 = new MutableInt(argLst.get(1).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(2).intValue() + 1);
                GMathStringFoundation.GMathBox whleBox = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg0.value - 1);
                GMathStringFoundation.GMathBox box1 = boxes.get(nEnd.value - 1);

                if (nBeg.value == nBeg0.value - 1)
                    setBoxMetrics(whleBox, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nBeg0.value - 1, whleBox, info, data);
                if (nBeg0.value == nEnd.value - 1)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg0, nEnd.value - 1, box0, info, data);
                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(box1, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, box1, info, data);
                returnBox.width = whleBox.width + Math.max(box0.width, box1.width) + style.charWidth(' ') * 1.3f; // margin around the fraction bar
                returnBox.ascent = Math.max(whleBox.ascent, box0.height + style.fractionAxis);
                returnBox.descent = Math.min(whleBox.descent, -(box1.height - style.fractionAxis));
                returnBox.height = returnBox.ascent - returnBox.descent;
                if (bShouldScale)
                    returnBox.applyScale(style.fractionScale);

                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(3).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        if (bShouldScale)
            info.scale /= style.fractionScale;

        info.depth--;
        return null;
    }

    public Object layoutCombination(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        boolean bShouldScale = true;

        if (info.scale * style.combinationScale < style.combinationMinScale) {
            bShouldScale = false;
        } else {
            info.scale *= style.combinationScale;
        }

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 2, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(1).intValue() + 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox box1 = boxes.get(nEnd.value - 1);
                if (nBeg.value == nEnd.value - 1)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nEnd.value - 1, box0, info, data);
                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(box1, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, box1, info, data);
                returnBox.height = box0.height + box1.height;
                returnBox.width = Math.max(box0.width, box1.width);
                returnBox.ascent = box0.height + style.combinationAxis;
                returnBox.descent = -(box1.height - style.combinationAxis);
                if (bShouldScale)
                    returnBox.applyScale(style.combinationScale);

                if (temp.token.desc == CTokenSet.CTokenDesc.CTk_LF_nPr)
                    returnBox.width += style.charWidth('P') + style.charWidth(' ') * 0.4f;
                else
                    returnBox.width += style.charWidth('C') + style.charWidth(' ') * 0.4f;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(2).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }

        if (bShouldScale)
            info.scale /= style.combinationScale;

        info.depth--;
        return null;
    }

    // the argument is framed by a vertical bar on each side
    public Object layoutAbs(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 1, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt boxNdx = new MutableInt(argLst.get(0).intValue() + 1);
                GMathStringFoundation.GMathBox returnBox0 = boxes.get(boxNdx.value - 1);

                if (boxNdx.value == returnBox.endIndex)
                    setBoxMetrics(returnBox0, style, style.placeholderChar, info);
                else
                    layoutSequence(boxNdx, returnBox.endIndex, returnBox0, info, data);

                returnBox.height = returnBox0.height;
                returnBox.width = returnBox0.width + style.charWidth('|') * 2.0f;
                returnBox.ascent = returnBox0.ascent;
                returnBox.descent = returnBox0.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(1).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    // the radical sits left of the argument, with an overbar above it
    public Object layoutSqrt(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 1, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt boxNdx = new MutableInt(argLst.get(0).intValue() + 1);
                GMathStringFoundation.GMathBox returnBox0 = boxes.get(boxNdx.value - 1);

                if (boxNdx.value == returnBox.endIndex)
                    setBoxMetrics(returnBox0, style, style.placeholderChar, info);
                else
                    layoutSequence(boxNdx, returnBox.endIndex, returnBox0, info, data);

                returnBox.height = returnBox0.height + style.barGap;
                returnBox.width = returnBox0.width + style.radicalWidth;
                returnBox.ascent = returnBox0.ascent + style.barGap;
                returnBox.descent = returnBox0.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(1).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    // like the square root, with the index drawn smaller in front of the radical
    public Object layoutRoot(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        float lift = 1.0f / style.rootRatio * style.rootWidth;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.rootIndexScale >= style.rootIndexMinScale) {
            nScale = style.rootIndexScale;
        } else {
            nScale = 1.0f;
        }

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 2, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(1).intValue() + 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg.value - 1); // the index
                GMathStringFoundation.GMathBox box1 = boxes.get(nEnd.value - 1);

                info.scale *= nScale;
                if (nBeg.value == nEnd.value - 1)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nEnd.value - 1, box0, info, data);
                info.scale /= nScale;
                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(box1, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, box1, info, data);

                returnBox.height = box1.height + style.barGap;
                float lifter = 0.0f;
                float overLap = box0.height * nScale - style.rootIndexLift;
                if (overLap > 0.0f) {
                    lifter = box0.height * nScale - style.rootIndexLift;
                    returnBox.height += lifter;
                }
                returnBox.width = box0.width * nScale + style.rootWidth + box1.width;
                double indexOverlap = lift * 0.3;
                if (nScale * box0.width >= indexOverlap)
                    returnBox.width = (float) (returnBox.width - indexOverlap);
                returnBox.ascent = lifter + box1.ascent + style.barGap;
                returnBox.descent = box1.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(2).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutCubeRoot(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        float lift = 1.0f / style.rootRatio * style.rootWidth;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.rootIndexScale >= style.rootIndexMinScale) {
            nScale = style.rootIndexScale;
        } else {
            nScale = 1.0f;
        }

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 1, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                GMathStringFoundation.GMathBox box1 = boxes.get(nBeg.value - 1);

                if (nBeg.value == returnBox.endIndex)
                    setBoxMetrics(box1, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, returnBox.endIndex, box1, info, data);

                returnBox.height = box1.height + style.barGap;
                float lifter = 0.0f;
                float overLap = style.height * nScale - style.rootIndexLift;
                if (overLap > 0.0f) {
                    lifter = style.height * nScale - style.rootIndexLift;
                    returnBox.height += lifter;
                }
                float indexWidth = nScale * style.charWidth('3');
                returnBox.width = style.rootWidth + indexWidth + box1.width;
                double indexOverlap = lift * 0.3;
                if (indexWidth >= indexOverlap)
                    returnBox.width = (float) (returnBox.width - indexOverlap);
                returnBox.ascent = lifter + box1.ascent + style.barGap;
                returnBox.descent = box1.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(1).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutLog(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.logBaseScale >= style.logBaseMinScale)
            nScale = style.logBaseScale;
        else
            nScale = 1.0f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 2, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(1).intValue() + 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox box1 = boxes.get(nEnd.value - 1);

                info.scale *= nScale;
                if (nBeg.value == nEnd.value - 1)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nEnd.value - 1, box0, info, data);
                info.scale /= nScale;

                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(box1, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, box1, info, data);

                returnBox.width = style.measureString("log", style.fontSize) + box0.width * nScale + style.charWidth('(') + box1.width + style.charWidth(')');
                returnBox.ascent = box1.ascent;
                returnBox.descent = Math.min(-box0.height * nScale, box1.descent);
                returnBox.height = returnBox.ascent - returnBox.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(2).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutPower(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        float nLastB = style.ascent, nLastC = style.descent, nLastD = style.height;
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.exponentScale >= style.exponentMinScale)
            nScale = style.exponentScale;
        else
            nScale = 1.0f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 1, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                if (beginOp.value > 0) { // take the baseline from the preceding operand
                    char nLastChr = getDisplayText().charAt(beginOp.value - 1);
                    if (nLastChr != '(' && nLastChr != '{' && nLastChr != '[') {
                        GMathStringFoundation.GMathBox boxLast = boxes.get(beginOp.value - 1);
                        if (boxLast.ownerIndex >= 0 && boxLast.ownerIndex < beginOp.value - 1)
                            boxLast = boxes.get(boxLast.ownerIndex);

                        nLastB = boxLast.ascent;
                        nLastC = boxLast.descent;
                        nLastD = boxLast.height;
                    }
                }
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg.value - 1);

                info.scale *= nScale;
                if (nBeg.value == returnBox.endIndex)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, returnBox.endIndex, box0, info, data);
                info.scale /= nScale;

                returnBox.height = nLastD;
                float lifter = 0.0f;
                float overLap = box0.height * nScale - style.exponentLift;
                if (overLap > 0.0f) {
                    lifter = box0.height * nScale - style.exponentLift;
                    returnBox.height += lifter;
                }
                returnBox.width = box0.width * nScale;
                returnBox.ascent = nLastB + lifter;
                returnBox.descent = nLastC;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(1).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutPowerText(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        float nLastB = style.ascent, nLastC = style.descent, nLastD = style.height;
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.exponentScale >= style.exponentMinScale)
            nScale = style.exponentScale;
        else
            nScale = 1.0f;

        if (beginOp.value > 0) {
            char nLastChr = getDisplayText().charAt(beginOp.value - 1);
            if (nLastChr != '(' && nLastChr != '{' && nLastChr != '[') {
                GMathStringFoundation.GMathBox boxLast = boxes.get(beginOp.value - 1);
                if (boxLast.ownerIndex >= 0 && boxLast.ownerIndex < beginOp.value - 1)
                    boxLast = boxes.get(boxLast.ownerIndex);

                nLastB = boxLast.ascent;
                nLastC = boxLast.descent;
                nLastD = boxLast.height;
            }
        }
        Object o1 = tokens.getExponentValues().get(temp.token.desc);
        String str = "";
        if (o1 != null && (o1 instanceof String))
            str = (String) o1;

        returnBox.height = nLastD;
        float lifter = 0.0f;
        float overLap = style.height * nScale - style.exponentLift;
        if (overLap > 0.0f) {
            lifter = style.height * nScale - style.exponentLift;
            returnBox.height += lifter;
        }
        returnBox.width = nScale * style.measureString(str, style.fontSize);
        returnBox.ascent = nLastB + lifter;
        returnBox.descent = nLastC;
        returnBox.depth = info.depth - 1;
        returnBox.endIndex = beginOp.value + temp.token.text.length() - 1;
        GMathStringFoundation.GMathBox retNode = boxes.get(returnBox.endIndex);
        retNode.copyMetrics(returnBox);
        retNode.ownerIndex = beginOp.value;
        beginOp.value = returnBox.endIndex;
        info.depth--;
        return null;
    }

    // the e or 10 base is drawn before the raised argument
    public Object layoutExp(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        float nLastB = style.ascent, nLastC = style.descent, nLastD = style.height;
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float compressScale = 1.0f;
        float nScale = info.scale * style.exponentScale >= style.exponentMinScale ? style.exponentScale : 1.0f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 1, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                GMathStringFoundation.GMathBox box0 = boxes.get(nBeg.value - 1);

                info.scale *= nScale;
                if (nBeg.value == returnBox.endIndex)
                    setBoxMetrics(box0, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, returnBox.endIndex, box0, info, data);
                info.scale /= nScale;

                returnBox.height = nLastD;
                float lifter = 0.0f;
                float overLap = nScale * box0.height - style.exponentLift;
                if (overLap > 0.0f) {
                    lifter = nScale * box0.height - style.exponentLift;
                    returnBox.height += lifter;
                }
                returnBox.width = nScale * box0.width;
                if (nScale < 1.0)
                    compressScale = 0.85f;
                if (temp.token.desc == CTokenSet.CTokenDesc.CTk_LF_EPow)
                    returnBox.width += (style.charWidth(' ') * 0.5f + style.charWidth('e')) * compressScale;
                else if (temp.token.desc == CTokenSet.CTokenDesc.CTk_LF_10Pow)
                    returnBox.width += (style.charWidth(' ') * 0.5f + style.charWidth('1') + style.charWidth('0')) * compressScale;
                returnBox.ascent = nLastB + lifter;
                returnBox.descent = nLastC;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(1).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutIntegral(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale, nScaleLo;

        if (info.scale * style.integralScale >= style.integralMinScale)
            nScale = style.integralScale;
        else
            nScale = 1.0f;
        nScaleLo = nScale + (1.0f - nScale) * .5f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 4, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nBeg0 = new MutableInt(argLst.get(1).intValue() + 1);
                MutableInt nBeg1 = new MutableInt(argLst.get(2).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(3).intValue() + 1);

                GMathStringFoundation.GMathBox boxBody = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox boxVar = boxes.get(nBeg0.value - 1);
                GMathStringFoundation.GMathBox boxLo = boxes.get(nBeg1.value - 1);
                GMathStringFoundation.GMathBox boxHi = boxes.get(nEnd.value - 1);

                if (nBeg.value == nBeg0.value - 1)
                    setBoxMetrics(boxBody, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nBeg0.value - 1, boxBody, info, data);

                info.scale *= nScaleLo;
                if (nBeg0.value == nBeg1.value - 1)
                    setBoxMetrics(boxVar, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg0, nBeg1.value - 1, boxVar, info, data);
                info.scale /= nScaleLo;

                info.scale *= nScale;
                if (nBeg1.value == nEnd.value - 1)
                    setBoxMetrics(boxLo, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg1, nEnd.value - 1, boxLo, info, data);

                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(boxHi, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, boxHi, info, data);

                info.scale /= nScale;

                returnBox.width = Math.max(boxBody.width + style.charWidth(' ') * .5f + style.charWidth('d') + boxVar.width * nScaleLo, boxLo.width * nScale);
                returnBox.width = Math.max(returnBox.width, boxHi.width * nScale);
                returnBox.width += style.charWidth('S') + style.charWidth(' ') * 0.0001f;

                returnBox.ascent = Math.max(boxBody.ascent, boxVar.ascent * nScaleLo) + boxHi.height * nScale;
                returnBox.descent = Math.min(boxBody.descent, boxVar.descent * nScaleLo) - boxLo.height * nScale;
                returnBox.height = returnBox.ascent - returnBox.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(4).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutIntegralX(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale, nScaleLo;

        if (info.scale * style.integralScale >= style.integralMinScale)
            nScale = style.integralScale;
        else
            nScale = 1.0f;
        nScaleLo = nScale + (1.0f - nScale) * .5f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 3, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nBeg0 = new MutableInt(argLst.get(1).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(2).intValue() + 1);

                GMathStringFoundation.GMathBox boxBody = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox boxLo = boxes.get(nBeg0.value - 1);
                GMathStringFoundation.GMathBox boxHi = boxes.get(nEnd.value - 1);

                if (nBeg.value == nBeg0.value - 1)
                    setBoxMetrics(boxBody, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nBeg0.value - 1, boxBody, info, data);

                info.scale *= nScaleLo;
                info.scale /= nScaleLo;

                info.scale *= nScale;
                if (nBeg0.value == nEnd.value - 1)
                    setBoxMetrics(boxLo, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg0, nEnd.value - 1, boxLo, info, data);

                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(boxHi, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, boxHi, info, data);

                info.scale /= nScale;

                returnBox.width = Math.max(boxBody.width + style.charWidth(' ') * .5f + style.charWidth('d') + style.charWidth('x') * 1.1f, boxLo.width * nScale);
                returnBox.width = Math.max(returnBox.width, boxHi.width * nScale);
                returnBox.width += style.charWidth('S') + style.charWidth(' ') * 0.0001f;

                returnBox.ascent = Math.max(boxBody.ascent, style.ascent * nScaleLo) + boxHi.height * nScale;
                returnBox.descent = Math.min(boxBody.descent, style.descent * nScaleLo) - boxLo.height * nScale;
                returnBox.height = returnBox.ascent - returnBox.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(3).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutDerivative(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.derivativeScale >= style.derivativeMinScale)
            nScale = style.derivativeScale;
        else
            nScale = 1.0f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 3, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nBeg0 = new MutableInt(argLst.get(1).intValue() + 1);
                MutableInt nBeg1 = new MutableInt(argLst.get(2).intValue() + 1);

                GMathStringFoundation.GMathBox numBox = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox denBox = boxes.get(nBeg0.value - 1);
                GMathStringFoundation.GMathBox argBox = boxes.get(nBeg1.value - 1);

                if (nBeg.value == nBeg0.value - 1)
                    setBoxMetrics(numBox, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nBeg0.value - 1, numBox, info, data);

                info.scale *= nScale;
                if (nBeg0.value == nBeg1.value - 1)
                    setBoxMetrics(denBox, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg0, nBeg1.value - 1, denBox, info, data);

                if (nBeg1.value == returnBox.endIndex)
                    setBoxMetrics(argBox, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg1, returnBox.endIndex, argBox, info, data);

                info.scale /= nScale;

                returnBox.width = (style.charWidth('d') + denBox.width) * nScale + style.charWidth('(') + numBox.width + style.charWidth(')') + style.charWidth('|');
                returnBox.width += denBox.width * nScale;
                returnBox.width += (style.charWidth('=') + argBox.width) * nScale + style.charWidth(' ') * .2f;

                returnBox.ascent = (style.fractionAxis + style.ascent) * nScale;
                returnBox.ascent = Math.max(returnBox.ascent, numBox.ascent);
                returnBox.ascent = Math.max(returnBox.ascent, (argBox.ascent - style.ascent) * nScale);

                returnBox.descent = Math.min(numBox.descent, -(denBox.height - style.fractionAxis) * nScale);
                returnBox.descent = Math.min(returnBox.descent, (argBox.descent - style.ascent) * nScale);
                returnBox.descent = Math.min(returnBox.descent, (denBox.descent - style.ascent) * nScale);

                returnBox.height = returnBox.ascent - returnBox.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(3).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutSigma(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        MutableInt tail = new MutableInt(beginOp.value + temp.token.text.length() - 1);
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.sigmaScale >= style.sigmaMinScale)
            nScale = style.sigmaScale;
        else
            nScale = 1.0f;

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithList(tail, afterOp, 4, spanStarts, align);
            if (argLst == null) {
                returnBox.token = null;
            } else {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                MutableInt nBeg = new MutableInt(argLst.get(0).intValue() + 1);
                MutableInt nBeg0 = new MutableInt(argLst.get(1).intValue() + 1);
                MutableInt nBeg1 = new MutableInt(argLst.get(2).intValue() + 1);
                MutableInt nEnd = new MutableInt(argLst.get(3).intValue() + 1);
                GMathStringFoundation.GMathBox boxBody = boxes.get(nBeg.value - 1);
                GMathStringFoundation.GMathBox boxVar = boxes.get(nBeg0.value - 1);
                GMathStringFoundation.GMathBox boxLo = boxes.get(nBeg1.value - 1);
                GMathStringFoundation.GMathBox boxHi = boxes.get(nEnd.value - 1);

                if (nBeg.value == nBeg0.value - 1)
                    setBoxMetrics(boxBody, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg, nBeg0.value - 1, boxBody, info, data);

                info.scale *= nScale;
                if (nBeg0.value == nBeg1.value - 1)
                    setBoxMetrics(boxVar, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg0, nBeg1.value - 1, boxVar, info, data);

                if (nBeg1.value == nEnd.value - 1)
                    setBoxMetrics(boxLo, style, style.placeholderChar, info);
                else
                    layoutSequence(nBeg1, nEnd.value - 1, boxLo, info, data);

                if (nEnd.value == returnBox.endIndex)
                    setBoxMetrics(boxHi, style, style.placeholderChar, info);
                else
                    layoutSequence(nEnd, returnBox.endIndex, boxHi, info, data);
                info.scale /= nScale;

                returnBox.width = Math.max((boxVar.width + style.charWidth('=') + boxLo.width) * nScale, boxHi.width * nScale);
                returnBox.width += style.charWidth(' ') * .35f + style.charWidth('(') + boxBody.width + style.charWidth(')');

                returnBox.ascent = Math.max(boxBody.ascent, style.ascent + boxHi.height * nScale);
                returnBox.descent = style.descent + (-Math.max(boxVar.ascent, boxLo.ascent) + Math.min(boxVar.descent, boxLo.descent)) * nScale;
                returnBox.descent = Math.min(returnBox.descent, boxBody.descent);

                returnBox.height = returnBox.ascent - returnBox.descent;
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(4).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutMatrix(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox temp, GMathStringFoundation.DrawInfo info, Object data) {
        info.depth++;
        String textStr = getDisplayText();
        CTokenSet bTokens = tokens;
        GMathStringFoundation.MathStyle style = info.style;
        GMathStringFoundation.GMathBox returnBox = boxes.get(beginOp.value);
        MutableBoolean align = new MutableBoolean(false);
        int tailReset = beginOp.value + temp.token.text.length() * 2 - 1;
        MutableInt tail = new MutableInt(tailReset); // the matrix opening mark takes two characters
        returnBox.scale = info.scale;
        float nScale;

        if (info.scale * style.matrixScale >= style.matrixMinScale)
            nScale = style.matrixScale;
        else
            nScale = 1.0f;

        MutableInt nRows = new MutableInt(0), nCols = new MutableInt(0);

        if (tail.value >= afterOp - 1) {
            returnBox.token = null;
        } else {
            ArrayList<Number> argLst = findSequenceWithStats(tail, afterOp, 0, spanStarts, nRows, nCols, align); // row and column counts have to match the argument count
            if (argLst != null && nRows.value > 0 && nCols.value > 0 && argLst.size() == nRows.value * (nCols.value + 1) + 1) {
                returnBox.args = argLst;
                linkBoxes(beginOp.value, argLst);
                returnBox.nextIndex = argLst.get(0).intValue();
                returnBox.endIndex = argLst.get(argLst.size() - 1).intValue();
                ArrayList<Float> colWidths = new ArrayList<Float>(nCols.value);
                ArrayList<Float> rowHeights = new ArrayList<Float>(nRows.value);

                returnBox.height = 0.0f;
                returnBox.width = 0.0f;
                int nLast = argLst.size() - 1;
                int k0 = 0;
                int entry = 0;
                float nSubRowHeight = 0.0f;
                while (k0 < nLast) {
                    MutableInt nBeg = new MutableInt(argLst.get(k0).intValue() + 1);
                    k0++;
                    MutableInt nEnd = new MutableInt(argLst.get(k0).intValue() + 1);
                    if (textStr.charAt(nBeg.value - 1) == bTokens.closeBracket && (textStr.charAt(nEnd.value - 1) == bTokens.openBracket || textStr.charAt(nEnd.value - 1) == bTokens.closeBracket)) {
                        // gap between rows
                        boxes.get(nBeg.value - 1).depth = info.depth;
                        boxes.get(nEnd.value - 1).depth = info.depth;
                    } else {
                        GMathStringFoundation.GMathBox boxTmp = boxes.get(nBeg.value - 1);
                        boxTmp.depth = info.depth;
                        info.scale *= nScale;
                        if (nBeg.value == nEnd.value - 1)
                            setBoxMetrics(boxTmp, style, style.placeholderChar, info);
                        else
                            layoutSequence(nBeg, nEnd.value - 1, boxTmp, info, data);
                        info.scale /= nScale;
                        int hIndex = entry % nCols.value;
                        while (hIndex >= colWidths.size()) {
                            colWidths.add(Float.valueOf(0.0f));
                        }
                        colWidths.set(hIndex, Math.max(colWidths.get(hIndex).floatValue(), boxTmp.width));
                        float nPrevHeight = entry % nCols.value == 0 ? 0.0f : nSubRowHeight;
                        int rowNum = entry / nCols.value;
                        while (rowNum >= rowHeights.size()) {
                            rowHeights.add(Float.valueOf(0.0f));
                        }
                        float nSubColHeight = Math.max(rowHeights.get(rowNum).floatValue(), boxTmp.ascent);
                        nSubRowHeight = Math.max(nPrevHeight, boxTmp.height);
                        rowHeights.set(rowNum, nSubColHeight);
                        if (entry % nCols.value == nCols.value - 1) {
                            returnBox.height += nSubRowHeight;
                        }
                        entry++;
                    }
                }
                for (int k1 = 0; k1 < nCols.value; k1++) {
                    returnBox.width += colWidths.get(k1).floatValue();
                }
                returnBox.width += style.charWidth('[') + style.charWidth(']') + (nCols.value - 1) * style.charWidth(' ') * 1.5f; // brackets and column spacing

                returnBox.ascent = returnBox.height * 0.5f + style.midHeight * 0.5f;
                returnBox.descent = returnBox.ascent - returnBox.height;

                if (nScale != 1.0f)
                    returnBox.applyScale(style.matrixScale);

                List<Serializable> reentrantData = Arrays.asList(new Serializable[]{nRows.value, nCols.value, colWidths, rowHeights});
                returnBox.extra = new ArrayList<>(reentrantData); // read back by drawMatrix
                returnBox.depth = info.depth - 1;

                GMathStringFoundation.GMathBox retNode = boxes.get(argLst.get(argLst.size() - 1).intValue());
                retNode.copyMetrics(returnBox);
                retNode.ownerIndex = beginOp.value;
                beginOp.value = returnBox.endIndex;
            } else {
                returnBox.token = null;
            }
        }
        info.depth--;
        return null;
    }

    public Object layoutSequence(MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox returnBox, GMathStringFoundation.DrawInfo info, Object data) {
        MutableInt status = new MutableInt(initialStatus());
        GMathStringFoundation.MathStyle style = info.style;
        CTokenSet.TokenEntry result;
        char c0;
        int k0;

        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        CTokenSet bTokens = tokens;
        String strObj = getDisplayText();

        returnBox.ascent = style.ascent;
        returnBox.descent = style.descent;
        returnBox.height = style.height;
        if (returnBox.depth <= 0)
            returnBox.depth = info.depth;

        k0 = beginOp.value;
        ArrayList<GMathStringFoundation.GMathBox> brkStack = null;
        ArrayList<GMathStringFoundation.GMathBox> brcStack = null;
        ArrayList<GMathStringFoundation.GMathBox> parenStack = null;

        for (; k0 < afterOp; k0++) {
            c0 = strObj.charAt(k0);
            if (info.depth > 0 && c0 == bTokens.colonChar) // ends a nested expression
                break;
            GMathStringFoundation.GMathBox boxTmp = boxes.get(k0);
            MutableInt nBegin = new MutableInt(k0);
            result = bTokens.matchMarkupToken(this, nBegin, status, false);
            boxTmp.token = result;
            boolean complex;
            if (result != null && layoutRules[result.desc.ordinal()] != null) {
                GMathStringFoundation.LayoutRule currRule = layoutRules[result.desc.ordinal()];
                nBegin.value = k0;
                currRule.layout(this, nBegin, afterOp, boxTmp, info, data);
                for (int setMarker = k0 + 1; setMarker < result.text.length() + k0; setMarker++) {
                    GMathStringFoundation.GMathBox boxSet = boxes.get(setMarker);
                    if (boxSet.depth <= 0)
                        boxSet.depth = info.depth + 1;
                }
                k0 = nBegin.value;
                if (boxTmp.token == null) {
                    setBoxMetrics(boxTmp, style, c0, info);
                }
                complex = true;
            } else if (strObj.charAt(k0) != bTokens.openBracket || k0 + 1 >= strObj.length() || !isDoubleMarkAt(k0)) {
                complex = false;
                setBoxMetrics(boxTmp, style, c0, info);
                if (c0 < '\u0100') {
                    if (bTokens.closeMarkFlags[c0] == '\u0001') {
                        if (c0 == '(')
                            parenStack = appendBox(parenStack, boxTmp);
                        else if (c0 == '{')
                            brcStack = appendBox(brcStack, boxTmp);
                        else if (c0 == '[')
                            brkStack = appendBox(brkStack, boxTmp);
                    } else if (bTokens.closeMarkFlags[c0] != '\0') {
                        if (c0 == ')')
                            closeGroup(parenStack, returnBox, boxTmp);
                        else if (c0 == '}')
                            closeGroup(brcStack, returnBox, boxTmp);
                        else if (c0 == ']')
                            closeGroup(brkStack, returnBox, boxTmp);
                    }
                }
            } else {
                MutableInt matrixBegin = new MutableInt(k0);
                boxTmp.token = bTokens.matchToken(this, matrixBegin, status, false);
                matrixBegin.value = k0;
                layoutMatrix(matrixBegin, afterOp, boxTmp, info, data);
                k0 = matrixBegin.value;
                if (boxTmp.token == null) {
                    setBoxMetrics(boxTmp, style, c0, info);
                }
                complex = true;
            }
            if (c0 < '\u0100' && bTokens.closeMarkFlags[c0] == '\0' || complex) {
                mergeAllBoxes(parenStack, boxTmp);
                mergeAllBoxes(brcStack, boxTmp);
                mergeAllBoxes(brkStack, boxTmp);
            }
            mergeBoxBounds(returnBox, boxTmp);
        }

        beginOp.value = k0;
        return null;
    }

    public boolean layoutString(GMathStringFoundation.DrawInfo info) {
        if (layoutDone)
            return true;

        synchronized (this) {
            layoutDone = true;
            int k0 = 0, nLen = getDisplayText().length(), nCount = boxes.size();
            while (nCount < nLen) {
                boxes.add(new GMathStringFoundation.GMathBox());
                nCount++;
            }
            if (boxes.size() < nLen)
                return false;
            for (GMathStringFoundation.GMathBox box : boxes) {
                box.token = null;
                box.extra = null;
                box.args = null;
                box.width = 0.0f;
                box.descent = 0.0f;
                box.ascent = 0.0f;
                box.height = 0.0f;
                box.prevIndex = k0;
                box.nextIndex = k0;
                box.depth = 0;
                box.ownerIndex = k0;
                box.endIndex = k0;
                box.frame.bottom = box.frame.top;
                k0++;
            }
            MutableInt startPos = new MutableInt(0);
            info.depth = 0;
            info.scale = 1.0f;
            rootBox = new GMathStringFoundation.GMathBox();
            layoutSequence(startPos, getDisplayText().length(), rootBox, info, null);
            return true;
        }
    }

    public void drawFraction(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        boolean bShouldScale = false;
        float fSaveScale = 1.0f;

        if (box.scale * style.fractionScale >= style.fractionMinScale) {
            canvas.save();
            fSaveScale = style.fractionScale;
            canvas.scale(style.fractionScale, style.fractionScale);
            bShouldScale = true;
        }

        float aeMark = style.charWidth(' ');
        paint.setStrokeWidth(dpToPx(style.fractionLineWidth));
        paint.setStyle(Paint.Style.STROKE);
        float inset = aeMark * 0.175f;
        canvas.drawLine(inset, -style.fractionAxis, box.width / fSaveScale - inset, -style.fractionAxis, paint);

        canvas.translate(0.0f, -style.fractionAxis);
        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);
        canvas.translate((box.width / fSaveScale - boxTmp1.width) * 0.5f, boxTmp1.descent);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-(box.width / fSaveScale - boxTmp1.width) * 0.5f, -boxTmp1.descent);

        nBeg.value = box.args.get(1).intValue() + 1;
        nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg.value - 1);
        canvas.translate((box.width / fSaveScale - boxTmp0.width) * 0.5f, boxTmp0.ascent);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-(box.width / fSaveScale - boxTmp0.width) * 0.5f, -boxTmp0.ascent);
        canvas.translate(0.0f, style.fractionAxis);

        if (bShouldScale)
            canvas.restore();
    }

    public void drawMixedFraction(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        boolean bShouldScale = false;
        float fSaveScale = 1.0f;

        if (box.scale * style.fractionScale >= style.fractionMinScale) {
            canvas.save();
            fSaveScale = style.fractionScale;
            canvas.scale(style.fractionScale, style.fractionScale);
            bShouldScale = true;
        }

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp2 = boxes.get(nBeg.value - 1);

        float wholeRightOut = box.width / fSaveScale - boxTmp2.width;
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(boxTmp2.width, 0.0f);
        float aeMark = style.charWidth(' ');
        paint.setStrokeWidth(dpToPx(style.fractionLineWidth));
        paint.setStyle(Paint.Style.STROKE);
        float inset = aeMark * 0.175f;
        canvas.drawLine(inset, -style.fractionAxis, wholeRightOut - inset, -style.fractionAxis, paint);

        canvas.translate(0.0f, -style.fractionAxis);
        nBeg = new MutableInt(box.args.get(1).intValue() + 1);
        nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);
        canvas.translate((wholeRightOut - boxTmp1.width) * 0.5f, boxTmp1.descent);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-(wholeRightOut - boxTmp1.width) * 0.5f, -boxTmp1.descent);

        nBeg = new MutableInt(box.args.get(2).intValue() + 1);
        nEnd = box.args.get(3).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg.value - 1);
        canvas.translate((wholeRightOut - boxTmp0.width) * 0.5f, boxTmp0.ascent);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-(wholeRightOut - boxTmp0.width) * 0.5f, -boxTmp0.ascent);
        canvas.translate(0.0f, style.fractionAxis);
        canvas.translate(-boxTmp2.width, 0.0f);

        if (bShouldScale)
            canvas.restore();
    }

    public void drawCombination(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        boolean bShouldScale = false;
        float fSaveScale = 1.0f;

        if (box.scale * style.combinationScale >= style.combinationMinScale) {
            canvas.save();
            fSaveScale = style.combinationScale;
            canvas.scale(style.combinationScale, style.combinationScale);
            bShouldScale = true;
        }

        float aeMark = style.charWidth(' ') * .225f / fSaveScale;
        float wholeRightOut, letterWidth;
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        paint.setStyle(Paint.Style.FILL);

        if (box.token.desc == CTokenSet.CTokenDesc.CTk_LF_nPr) {
            letterWidth = style.charWidth('P') / fSaveScale;
            style.drawChar('P', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        } else {
            letterWidth = style.charWidth('C') / fSaveScale;
            style.drawChar('C', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        }
        canvas.scale(fSaveScale, fSaveScale);

        canvas.translate(0.0f, -style.combinationAxis);
        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);
        wholeRightOut = letterWidth + aeMark;
        canvas.translate(wholeRightOut, boxTmp1.descent);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-wholeRightOut, -boxTmp1.descent);

        MutableInt nBeg2 = new MutableInt(box.args.get(1).intValue() + 1);
        nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg2.value - 1);
        canvas.translate(wholeRightOut, boxTmp0.ascent);
        drawSequence(canvas, paint, nBeg2, nEnd, boxes.get(nBeg2.value - 1), info, daata);
        canvas.translate(-wholeRightOut, -boxTmp0.ascent);
        canvas.translate(0.0f, style.combinationAxis);

        if (bShouldScale)
            canvas.restore();
    }

    public void drawAbs(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);

        float aeMark = style.charWidth('|');

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(style.absLineWidth));

        canvas.drawLine(aeMark * 0.5f, -box.ascent + style.barGap * 0.5f, aeMark * 0.5f, -box.descent - style.barGap * 0.5f, paint);

        canvas.drawLine(aeMark * 1.5f + boxTmp1.width, style.barGap * 0.5f + -box.ascent, aeMark * 1.5f + boxTmp1.width, -box.descent - style.barGap * 0.5f, paint);
        canvas.translate(aeMark, 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-aeMark, 0.0f);
    }

    public void drawSqrt(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float lift = 1.0f / style.radicalRatio * style.radicalWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(style.radicalLineWidth));

        Path path = new Path();
        path.moveTo(0.065f * lift, -box.descent + style.descent - style.midHeight * 0.575f);
        path.lineTo(0.2f * lift, -box.descent + style.descent - style.midHeight * 0.575f);
        path.lineTo(lift * 0.55f, -box.descent + style.descent * 0.625f);
        path.lineTo(lift * 1.0f, -box.ascent + style.barGap * 0.55f);
        path.lineTo(box.width - (style.radicalRatio - 1.0f) * 0.1f * lift, -box.ascent + style.barGap * 0.55f);
        canvas.drawPath(path, paint);

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();

        canvas.translate(lift * 1.05f, 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-lift * 1.05f, 0.0f);
    }

    public void drawRoot(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;
        float lift = 1.0f / style.rootRatio * style.rootWidth;

        canvas.save();
        if (box.scale * style.rootIndexScale >= style.rootIndexMinScale && style.rootIndexScale != 0.0f)
            fSaveScale = style.rootIndexScale;
        else
            fSaveScale = 1.0f;

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg.value - 1);

        canvas.translate(lift * 0.025f, -box.ascent + (boxTmp0.height + boxTmp0.descent) * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxTmp0, info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(-lift * 0.025f, box.ascent - (boxTmp0.height + boxTmp0.descent) * fSaveScale);

        float aeMark = boxTmp0.width * fSaveScale - 0.3f * lift;
        if (aeMark < 0.0f)
            aeMark = 0.0f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(style.radicalLineWidth));

        Path path = new Path();
        path.moveTo(0.065f * lift + aeMark, -box.descent + style.descent - style.midHeight * 0.575f);
        path.lineTo(0.2f * lift + aeMark, -box.descent + style.descent - style.midHeight * 0.575f);
        path.lineTo(0.55f * lift + aeMark, -box.descent + style.descent * 0.625f);
        path.lineTo(lift * 1.0f + aeMark, -boxes.get(nEnd).ascent - style.barGap * 0.45f);
        path.lineTo(box.width - (style.radicalRatio - 1.0f) * 0.1f * lift, -boxes.get(nEnd).ascent - style.barGap * 0.45f);
        canvas.drawPath(path, paint);
        nBeg.value = box.args.get(1).intValue() + 1;
        int nEnd1 = box.args.get(2).intValue();

        canvas.translate(aeMark + lift * 1.05f, 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd1, boxes.get(nBeg.value - 1), info, daata);
        canvas.restore();
    }

    public void drawCubeRoot(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;
        float lift = 1.0f / style.rootRatio * style.rootWidth;

        canvas.save();

        if (box.scale * style.rootIndexScale >= style.rootIndexMinScale && style.rootIndexScale != 0.0f)
            fSaveScale = style.rootIndexScale;
        else
            fSaveScale = 1.0f;

        MutableInt nBeg = new MutableInt(0);
        float end3 = style.charWidth('3');
        canvas.translate(lift * 0.025f, -box.ascent + (style.height + style.descent) * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        paint.setStyle(Paint.Style.FILL);
        style.drawChar('3', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(-lift * 0.025f, box.ascent - (style.height + style.descent) * fSaveScale);

        float aeMark = end3 * fSaveScale - 0.3f * lift;
        if (aeMark < 0.0f)
            aeMark = 0.0f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(style.radicalLineWidth));

        Path path = new Path();
        path.moveTo(0.065f * lift + aeMark, -box.descent + style.descent - style.midHeight * 0.575f);
        path.lineTo(0.2f * lift + aeMark, -box.descent + style.descent - style.midHeight * 0.575f);
        path.lineTo(lift * 0.55f + aeMark, -box.descent + style.descent * 0.625f);
        path.lineTo(lift * 1.0f + aeMark, -box.ascent + style.barGap * 0.55f);
        path.lineTo(box.width - (style.radicalRatio - 1.0f) * 0.1f * lift, -box.ascent + style.barGap * 0.55f);
        canvas.drawPath(path, paint);
        nBeg.value = box.args.get(0).intValue() + 1;
        int nEnd = box.args.get(1).intValue();

        canvas.translate(aeMark + lift * 1.05f, 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.restore();
    }

    public void drawLog(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;

        canvas.save();
        if (box.scale * style.logBaseScale >= style.logBaseMinScale && style.logBaseScale != 0.0f)
            fSaveScale = style.logBaseScale;
        else
            fSaveScale = 1.0f;

        paint.setStyle(Paint.Style.FILL);
        style.drawString("log", canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        canvas.translate(style.measureString("log", style.fontSize), 0.0f);

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg.value - 1);

        canvas.translate(0.0f, boxTmp0.ascent * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxTmp0, info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(boxTmp0.width * fSaveScale, -boxTmp0.ascent * fSaveScale);

        nBeg.value = box.args.get(1).intValue() + 1;
        nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);

        style.drawDelimiter('(', canvas, paint, new PointF(0.0f, 0.0f), boxTmp1.ascent, boxTmp1.descent, style.charWidth('('), info.glyphCache);
        canvas.translate(style.charWidth('('), 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(boxTmp1.width, 0.0f);
        style.drawDelimiter(')', canvas, paint, new PointF(0.0f, 0.0f), boxTmp1.ascent, boxTmp1.descent, style.charWidth(')'), info.glyphCache);
        canvas.translate(style.charWidth(')'), 0.0f);
        canvas.restore();
    }

    public void drawPower(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;

        if (box.scale * style.exponentScale >= style.exponentMinScale && style.exponentScale != 0.0f)
            fSaveScale = style.exponentScale;
        else
            fSaveScale = 1.0f;

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg.value - 1);

        canvas.translate(0.0f, -box.ascent + (boxTmp0.height + boxTmp0.descent) * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxTmp0, info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(0.0f, box.ascent - (boxTmp0.height + boxTmp0.descent) * fSaveScale);
    }

    public void drawPowerText(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;

        if (box.scale * style.exponentScale >= style.exponentMinScale && style.exponentScale != 0.0f)
            fSaveScale = style.exponentScale;
        else
            fSaveScale = 1.0f;

        canvas.translate(0.0f, -box.ascent + (style.height + style.descent) * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        Object o1 = tokens.getExponentValues().get(box.token.desc);
        String str = o1 instanceof String ? (String) o1 : "";
        paint.setStyle(Paint.Style.FILL);
        style.drawString(str, canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(0.0f, box.ascent - (style.height + style.descent) * fSaveScale);
    }

    public void drawExp(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;

        if (box.scale * style.exponentScale >= style.exponentMinScale && style.exponentScale != 0.0f)
            fSaveScale = style.exponentScale;
        else
            fSaveScale = 1.0f;
        float compressScale;
        if (fSaveScale < 1.0)
            compressScale = 0.85f;
        else
            compressScale = 1.0f;

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp0 = boxes.get(nBeg.value - 1);

        canvas.scale(compressScale, compressScale);
        canvas.translate(style.charWidth(' ') * 0.5f, 0.0f);
        paint.setStyle(Paint.Style.FILL);
        float aeRep;
        if (box.token.desc == CTokenSet.CTokenDesc.CTk_LF_EPow) {
            aeRep = style.charWidth('e') * compressScale;
            style.drawChar('e', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        } else if (box.token.desc == CTokenSet.CTokenDesc.CTk_LF_10Pow) {
            aeRep = (style.charWidth('1') + style.charWidth('0')) * compressScale;
            style.drawString("10", canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        } else {
            aeRep = 0.0f;
        }
        canvas.translate(-style.charWidth(' ') * 0.5f, 0.0f);
        float unCompress = 1.0f / compressScale;
        canvas.scale(unCompress, unCompress);
        canvas.translate(style.charWidth(' ') * 0.5f * compressScale + aeRep, -box.ascent + (boxTmp0.height + boxTmp0.descent) * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxTmp0, info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(-style.charWidth(' ') * 0.5f * compressScale - aeRep, box.ascent - (boxTmp0.height + boxTmp0.descent) * fSaveScale);
    }

    public void drawIntegral(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale = box.scale * style.integralScale >= style.integralMinScale ? style.integralScale : 1.0f;

        canvas.save();
        float intWidth = style.charWidth('S');
        style.drawIntegralSign(canvas, paint, new PointF(0.0f, 0.0f), box.ascent, box.descent, intWidth, info.glyphCache);
        canvas.translate(intWidth, 0.0f);

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(boxTmp1.width + style.charWidth(' ') * 0.5f, 0.0f);

        nBeg.value = box.args.get(1).intValue() + 1;
        nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox boxTmp3 = boxes.get(nBeg.value - 1);
        paint.setStyle(Paint.Style.FILL);
        style.drawChar('d', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        canvas.translate(style.charWidth('d'), 0.0f);
        float fSaveScaleLo = fSaveScale + (1.0f - fSaveScale) * 0.5f;
        canvas.scale(fSaveScaleLo, fSaveScaleLo);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        float unScaleLo = 1.0f / fSaveScaleLo;
        canvas.scale(unScaleLo, unScaleLo);
        canvas.translate(-style.charWidth('d') - boxTmp1.width - style.charWidth(' ') * 0.5f, 0.0f);

        nBeg.value = box.args.get(2).intValue() + 1;
        nEnd = box.args.get(3).intValue();
        GMathStringFoundation.GMathBox boxTmp2 = boxes.get(nBeg.value - 1);
        canvas.translate(0.0f, -Math.min(boxTmp1.descent, boxTmp3.descent * fSaveScaleLo) + boxTmp2.ascent * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(0.0f, Math.min(boxTmp1.descent, boxTmp3.descent * fSaveScaleLo) - boxTmp2.ascent * fSaveScale);

        nBeg.value = box.args.get(3).intValue() + 1;
        nEnd = box.args.get(4).intValue();
        GMathStringFoundation.GMathBox boxTmp4 = boxes.get(nBeg.value - 1);
        canvas.translate(0.0f, -Math.max(boxTmp1.ascent, boxTmp3.ascent * fSaveScaleLo) + boxTmp4.descent * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.restore();
    }

    public void drawIntegralX(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale;

        if (box.scale * style.integralScale >= style.integralMinScale)
            fSaveScale = style.integralScale;
        else
            fSaveScale = 1.0f;

        canvas.save();
        float intWidth = style.charWidth('S');
        style.drawIntegralSign(canvas, paint, new PointF(0.0f, 0.0f), box.ascent, box.descent, intWidth, info.glyphCache);
        canvas.translate(intWidth, 0.0f);

        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();
        GMathStringFoundation.GMathBox boxTmp1 = boxes.get(nBeg.value - 1);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(boxTmp1.width + style.charWidth(' ') * 0.5f, 0.0f);

        paint.setStyle(Paint.Style.FILL);
        style.drawChar('d', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        canvas.translate(style.charWidth('d'), 0.0f);
        float fSaveScaleLo = fSaveScale + (1.0f - fSaveScale) * 0.5f;
        canvas.scale(fSaveScaleLo, fSaveScaleLo);
        style.drawChar('x', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        float unScaleLo = 1.0f / fSaveScaleLo;
        canvas.scale(unScaleLo, unScaleLo);
        canvas.translate(-style.charWidth('d') - boxTmp1.width - style.charWidth(' ') * 0.5f, 0.0f);

        nBeg.value = box.args.get(1).intValue() + 1;
        nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox boxTmp2 = boxes.get(nBeg.value - 1);
        canvas.translate(0.0f, -Math.min(boxTmp1.descent, style.descent * fSaveScaleLo) + boxTmp2.ascent * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(0.0f, Math.min(boxTmp1.descent, style.descent * fSaveScaleLo) - boxTmp2.ascent * fSaveScale);

        nBeg.value = box.args.get(2).intValue() + 1;
        nEnd = box.args.get(3).intValue();
        GMathStringFoundation.GMathBox boxTmp4 = boxes.get(nBeg.value - 1);
        canvas.translate(0.0f, -Math.max(boxTmp1.ascent, style.ascent * fSaveScaleLo) + boxTmp4.descent * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.restore();
    }

    public void drawDerivative(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale, numWidth, argWidth;

        if (box.scale * style.derivativeScale >= style.derivativeMinScale)
            fSaveScale = style.derivativeScale;
        else
            fSaveScale = 1.0f;

        canvas.save();
        int numBeg = box.args.get(0).intValue() + 1;
        int denBeg = box.args.get(1).intValue() + 1;
        GMathStringFoundation.GMathBox numTmp1 = boxes.get(numBeg - 1);
        GMathStringFoundation.GMathBox denTmp1 = boxes.get(denBeg - 1);

        numWidth = (style.charWidth('d') + denTmp1.width) * fSaveScale;
        argWidth = style.charWidth('(') + numTmp1.width + style.charWidth(')') + style.charWidth(' ') * 0.2f;
        canvas.scale(fSaveScale, fSaveScale);

        // d over d-denominator, with a bar between
        float aeMark = style.charWidth(' ');
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(style.fractionLineWidth));
        float inset = aeMark * 0.1f;
        float barWidth = numWidth / fSaveScale;
        canvas.drawLine(inset, -style.fractionAxis, barWidth - inset, -style.fractionAxis, paint);
        canvas.translate(0.0f, -style.fractionAxis);

        paint.setStyle(Paint.Style.FILL);
        canvas.translate((barWidth - style.charWidth('d')) * 0.5f, -style.fractionAxis * 0.5f);
        style.drawChar('d', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);
        canvas.translate(-(barWidth - style.charWidth('d')) * 0.5f, style.fractionAxis * 0.5f);

        MutableInt nBeg = new MutableInt(box.args.get(1).intValue() + 1);
        int nEnd = box.args.get(2).intValue();
        GMathStringFoundation.GMathBox denTmp0 = boxes.get(nBeg.value - 1);
        canvas.translate((barWidth - denTmp0.width + style.charWidth('d')) * 0.5f, denTmp0.ascent);
        style.drawChar('d', canvas, paint, new PointF(-style.charWidth('d'), 0.0f), info.glyphCache);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(-(barWidth - denTmp0.width + style.charWidth('d')) * 0.5f, -denTmp0.ascent);
        canvas.translate(0.0f, style.fractionAxis);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);

        nBeg.value = box.args.get(0).intValue() + 1;
        nEnd = box.args.get(1).intValue();

        canvas.translate(numWidth + style.charWidth(' ') * 0.1f, 0.0f);
        style.drawDelimiter('(', canvas, paint, new PointF(0.0f, 0.0f), numTmp1.ascent, numTmp1.descent, style.charWidth('('), info.glyphCache);
        canvas.translate(style.charWidth('('), 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(numTmp1.width, 0.0f);
        style.drawDelimiter(')', canvas, paint, new PointF(0.0f, 0.0f), numTmp1.ascent, numTmp1.descent, style.charWidth('('), info.glyphCache);
        canvas.translate(-numWidth - style.charWidth(' ') * 0.1f - numTmp1.width - style.charWidth('('), 0.0f);

        nBeg.value = box.args.get(1).intValue() + 1;
        nEnd = box.args.get(2).intValue();

        canvas.translate(numWidth + argWidth, style.ascent * fSaveScale);
        paint.setStrokeWidth(dpToPx(style.derivativeBarWidth));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(style.charWidth('|') * 0.35f, -style.ascent + style.barGap * 0.5f - style.ascent * fSaveScale, style.charWidth('|') * 0.35f, 0.0f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.translate(style.charWidth('|'), 0.0f);

        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(denTmp1.width, 0.0f);
        paint.setStyle(Paint.Style.FILL);
        style.drawChar('=', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);

        canvas.translate(style.charWidth('='), 0.0f);
        nBeg.value = box.args.get(2).intValue() + 1;

        drawSequence(canvas, paint, nBeg, box.args.get(3).intValue(), boxes.get(nBeg.value - 1), info, daata);
        canvas.restore();
    }

    public void drawSigma(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        float fSaveScale, sumWidth, boxBodyPos;

        if (box.scale * style.sigmaScale >= style.sigmaMinScale)
            fSaveScale = style.sigmaScale;
        else
            fSaveScale = 1.0f;

        canvas.save();
        int bodyBeg = box.args.get(0).intValue() + 1;
        int varBeg = box.args.get(1).intValue() + 1;
        int loBeg = box.args.get(2).intValue() + 1;
        int hiBeg = box.args.get(3).intValue() + 1;
        GMathStringFoundation.GMathBox mainBody0 = boxes.get(bodyBeg - 1);
        GMathStringFoundation.GMathBox mainBody1 = boxes.get(varBeg - 1);
        GMathStringFoundation.GMathBox mainBody2 = boxes.get(loBeg - 1);
        GMathStringFoundation.GMathBox mainBody3 = boxes.get(hiBeg - 1);

        float lowerWidth = (mainBody1.width + style.charWidth('=') + mainBody2.width) * fSaveScale;
        sumWidth = Math.max(lowerWidth, mainBody3.width * fSaveScale);

        int testChr = box.token.desc == CTokenSet.CTokenDesc.CTk_LF_fPi ? 0x220F : 0x03A3;
        float rascWidth = style.charWidth((char) testChr);
        paint.setStyle(Paint.Style.FILL);
        style.drawChar((char) testChr, canvas, paint, new PointF((sumWidth - rascWidth) * 0.5f, style.sigmaSymbolOffset), info.glyphCache);
        MutableInt nBeg = new MutableInt(box.args.get(0).intValue() + 1);
        int nEnd = box.args.get(1).intValue();

        canvas.translate(style.charWidth(' ') * 0.125f + sumWidth, 0.0f);
        style.drawDelimiter('(', canvas, paint, new PointF(0.0f, 0.0f), mainBody0.ascent, mainBody0.descent, style.charWidth('('), info.glyphCache);
        canvas.translate(style.charWidth('('), 0.0f);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(mainBody0.width, 0.0f);
        style.drawDelimiter(')', canvas, paint, new PointF(0.0f, 0.0f), mainBody0.ascent, mainBody0.descent, style.charWidth('('), info.glyphCache);
        canvas.translate(-sumWidth - style.charWidth(' ') * 0.125f - mainBody0.width - style.charWidth('('), 0.0f);

        boxBodyPos = style.descent - Math.max(mainBody1.ascent, mainBody2.ascent) * fSaveScale;

        nBeg.value = box.args.get(1).intValue() + 1;
        nEnd = box.args.get(2).intValue();
        float lowerOffset = sumWidth - lowerWidth;
        canvas.translate(lowerOffset * 0.5f, -boxBodyPos);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.translate(mainBody1.width, 0.0f);
        style.drawChar('=', canvas, paint, new PointF(0.0f, 0.0f), info.glyphCache);

        canvas.translate(style.charWidth('='), 0.0f);
        nBeg.value = box.args.get(2).intValue() + 1;

        drawSequence(canvas, paint, nBeg, box.args.get(3).intValue(), boxes.get(nBeg.value - 1), info, daata);
        float unScale = 1.0f / fSaveScale;
        canvas.scale(unScale, unScale);
        canvas.translate(-lowerOffset * 0.5f - mainBody1.width * fSaveScale - style.charWidth('=') * fSaveScale, boxBodyPos);

        nBeg.value = box.args.get(3).intValue() + 1;
        nEnd = box.args.get(4).intValue();
        canvas.translate((sumWidth - mainBody3.width * fSaveScale) * 0.5f, -style.ascent + mainBody3.descent * fSaveScale);
        canvas.scale(fSaveScale, fSaveScale);
        drawSequence(canvas, paint, nBeg, nEnd, boxes.get(nBeg.value - 1), info, daata);
        canvas.restore();
    }

    public void drawMatrix(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox box, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        String textStr = getDisplayText();
        CTokenSet bTokens = tokens;
        float fSaveScale;

        if (box.scale * style.matrixScale >= style.matrixMinScale)
            fSaveScale = style.matrixScale;
        else
            fSaveScale = 1.0f;
        canvas.save();
        canvas.scale(fSaveScale, fSaveScale);

        style.drawDelimiter(bTokens.openBracket, canvas, paint, new PointF(0.0f, 0.0f), box.ascent / fSaveScale, box.descent / fSaveScale, style.charWidth(bTokens.openBracket), info.glyphCache);
        canvas.translate(box.width / fSaveScale - style.charWidth(bTokens.closeBracket), 0.0f);
        style.drawDelimiter(bTokens.closeBracket, canvas, paint, new PointF(0.0f, 0.0f), box.ascent / fSaveScale, box.descent / fSaveScale, style.charWidth(bTokens.closeBracket), info.glyphCache);
        canvas.translate(-box.width / fSaveScale + style.charWidth(bTokens.closeBracket) + style.charWidth(bTokens.openBracket), -box.ascent / fSaveScale);

        ArrayList<Number> argLst = box.args;
        int nLast = argLst.size() - 1;
        if (box.extra != null && box.extra instanceof ArrayList) {
            int nCols0 = ((Number) ((ArrayList) box.extra).get(1)).intValue();
            ArrayList colWidths = (ArrayList) ((ArrayList) box.extra).get(2);
            ArrayList rowHeights = (ArrayList) ((ArrayList) box.extra).get(3);

            int k0 = 0;
            float rowDepth = 0.0f;
            float rowWidth = 0.0f;
            int ndx = 0;
            while (k0 < nLast) {
                MutableInt nBeg = new MutableInt(argLst.get(k0).intValue() + 1);
                k0++;
                int nEnd = argLst.get(k0).intValue() + 1;

                if (textStr.charAt(nBeg.value - 1) == bTokens.closeBracket) {
                    if (textStr.charAt(nEnd - 1) == bTokens.openBracket || textStr.charAt(nEnd - 1) == bTokens.closeBracket)
                        continue; // gap between rows
                }

                GMathStringFoundation.GMathBox matrixEntry = boxes.get(nBeg.value - 1);
                int rowIndex = ndx / nCols0;
                float colWidth = ((Number) colWidths.get(ndx % nCols0)).floatValue();
                float rowHeight = ((Number) rowHeights.get(rowIndex)).floatValue();
                rowWidth = (float) (rowWidth + (colWidth + style.charWidth(' ') * 1.5));
                rowDepth = Math.max(rowDepth, matrixEntry.height);

                canvas.translate((colWidth - matrixEntry.width) * 0.5f, rowHeight);
                drawSequence(canvas, paint, nBeg, nEnd - 1, boxes.get(nBeg.value - 1), info, daata);
                canvas.translate(-(colWidth - matrixEntry.width) * 0.5f + colWidth + style.charWidth(' ') * 1.5f, -rowHeight);
                ndx++;
                if (ndx % nCols0 == 0) {
                    canvas.translate(-rowWidth, rowDepth);
                    rowDepth = 0.0f;
                    rowWidth = 0.0f;
                }
            }
            canvas.restore();
        }
    }

    public void drawSequence(Canvas canvas, Paint paint, MutableInt beginOp, int afterOp, GMathStringFoundation.GMathBox returnBox, GMathStringFoundation.DrawInfo info, Object daata) {
        GMathStringFoundation.MathStyle style = info.style;
        CTokenSet bTokens = tokens;
        String strObj = getDisplayText();
        HashMap m1 = info.glyphCache;
        RectF r2 = new RectF(0.0f, 0.0f, info.bounds.width(), info.bounds.height()); // clip box
        boolean drawPlaceholder = !info.suppressDrawing;

        if (info.debugFrames) {
            float fOldWidth = paint.getStrokeWidth();

            paint.setStrokeWidth(0.0f);
            paint.setColor(Color.argb(0x7f, 0x7f, 0x7f, 0x7f));
            canvas.drawLine(0.0f, 0.0f, returnBox.width, 0.0f, paint);
            paint.setStrokeWidth(fOldWidth);
            paint.setColor(info.color);
        }

        PointF p1 = new PointF(0.0f, 0.0f); // pen position
        Matrix m = canvas.getMatrix();
        if (beginOp.value == afterOp && boxes.size() > 0) {
            // empty argument: draw a placeholder
            if (drawPlaceholder) {
                style.drawPlaceholder(p1, info.color, canvas, paint);
            }
            float nHeight = returnBox.ascent;
            float nWidth = returnBox.width;
            float nAdvance = returnBox.height;
            returnBox.frame = mapRect(mapRect(new RectF(p1.x, p1.y - nHeight, p1.x + nWidth, nAdvance + p1.y - nHeight), m), info.inverseMatrix);
            p1.x = (float) (p1.x + nWidth * 0.5);
            returnBox.anchor = mapPoint(mapPoint(p1, m), info.inverseMatrix);
        } else if (returnBox == rootBox) {
            float nHeight = returnBox.ascent;
            float nWidth = returnBox.width;
            float nAdvance = returnBox.height;
            returnBox.frame = mapRect(mapRect(new RectF(p1.x, p1.y - nHeight, p1.x + nWidth, nAdvance + p1.y - nHeight), m), info.inverseMatrix);
        }

        int skipLen = 0;
        for (int k0 = beginOp.value; k0 < afterOp; k0++) {
            if (skipLen > 0)
                skipLen--;

            boolean visible = !info.suppressDrawing;
            char c0 = strObj.charAt(k0);
            GMathStringFoundation.GMathBox returnBox1 = boxes.get(k0);
            CTokenSet.TokenEntry result = returnBox1.token;
            float nHeight = returnBox1.ascent;
            float nWidth = returnBox1.width;
            float nAdvance = returnBox1.height;

            RectF r1 = new RectF(p1.x, p1.y - nHeight, p1.x + nWidth, nAdvance + p1.y - nHeight);
            returnBox1.frame = mapRect(mapRect(r1, m), info.inverseMatrix);
            returnBox1.anchor = mapPoint(mapPoint(p1, m), info.inverseMatrix);
            if (!RectF.intersects(r2, returnBox1.frame)) {
                visible = false;
            }

            if (result != null && drawRules[result.desc.ordinal()] != null) {
                GMathStringFoundation.DrawRule currRule = drawRules[result.desc.ordinal()];
                MutableInt nBegin = new MutableInt(k0);
                canvas.translate(p1.x, 0.0f);
                currRule.draw(this, canvas, paint, nBegin, afterOp, returnBox1, info, daata);
                canvas.translate(-p1.x, 0.0f);
                k0 = returnBox1.endIndex;
            } else if (result != null && result.tokenType == CTokenSet.CTokenType.CTkType_MarkupColor) {
                if (!info.suppressDrawing) {
                    boolean bFakeStore = paint.isFakeBoldText();
                    paint.setFakeBoldText(true);
                    int tokenColor;
                    if (result.desc == CTokenSet.CTokenDesc.CTk_Variable)
                        tokenColor = info.variableColor;
                    else
                        tokenColor = 0;
                    if (tokenColor == 0) {
                        Integer colorRetrieved = colorMap.get(result.text);
                        if (colorRetrieved != null)
                            tokenColor = colorRetrieved.intValue();
                    }
                    paint.setColor(tokenColor);
                    paint.setStyle(Paint.Style.FILL);
                    if (result.text.endsWith("(")) {
                        style.drawString(result.text.substring(0, result.text.length() - 1), canvas, paint, p1, m1);
                    } else
                        style.drawString(result.text, canvas, paint, p1, m1);
                    paint.setColor(info.color);
                    paint.setFakeBoldText(bFakeStore);
                }
                skipLen = result.text.length();
                if (result.text.endsWith("(")) // the parenthesis is drawn as its own character
                    skipLen--;
            } else if (visible) {
                paint.setStyle(Paint.Style.FILL);
                if (c0 < '\u0100' && bTokens.closeMarkFlags[c0] != '\0') {
                    style.drawDelimiter(c0, canvas, paint, p1, nHeight, returnBox1.descent, nWidth, m1);
                } else if (skipLen <= 0) { // characters already drawn as part of a colored token are skipped
                    style.drawChar(c0, canvas, paint, p1, m1);
                }
            }
            p1.x += nWidth;
        }
    }

    public void drawLayout(Canvas canvas, Paint paint, GMathStringFoundation.DrawInfo info) {
        if (!layoutDone && !layoutString(info))
            return;

        if (info.debugFrames)
            canvas.save();
        canvas.clipRect(0.0f, 0.0f, info.bounds.width(), info.bounds.height());

        MutableInt beginOp = new MutableInt(0);
        info.matrix = canvas.getMatrix();
        info.inverseMatrix = new Matrix(info.matrix);
        info.matrix.invert(info.inverseMatrix);
        canvas.scale(info.size.getWidth(), info.size.getHeight());
        SizeF currSz = new SizeF(info.bounds.width(), info.bounds.height());
        SizeF scaledSz = new SizeF(currSz.getWidth() / info.size.getWidth(), currSz.getHeight() / info.size.getHeight());

        canvas.translate(-info.bounds.left, -info.bounds.top);
        paint.setColor(info.color);
        canvas.translate(0.0f, rootBox.ascent);
        if (getDisplayText().length() > 0) {
            drawSequence(canvas, paint, beginOp, getDisplayText().length(), rootBox, info, null);
        }

        if (info.debugFrames) {
            canvas.restore();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0.0f);
            paint.setColor(Color.argb(0x69, 0xFF, 0xFF, 0));
            canvas.drawRect(0.0f, 0.0f, info.bounds.width(), info.bounds.height(), paint);
            int i;
            GMathStringFoundation.GMathBox box;
            int boxTot = getDisplayText().length();

            paint.setColor(Color.argb(0x5a, 0x73, 0x23, 0));
            for (i = 0; i < boxTot; i++) {
                box = boxes.get(i);
                if (Math.abs(box.frame.height()) < 1.0f)
                    continue;
                canvas.drawRect(box.frame, paint);
            }
            paint.setColor(Color.argb(0x96, 0x73, 0x23, 0));
            if (Math.abs(rootBox.frame.height()) > 1.0f)
                canvas.drawRect(rootBox.frame, paint);
            paint.setColor(Color.argb(0x82, 0xFF, 0, 0));
            for (i = 0; i < boxTot; i++) {
                box = boxes.get(i);
                if (box.frame.height() != 0.0f) {
                    if (box.token != null) {
                        canvas.drawCircle(box.anchor.x + box.frame.width(), box.anchor.y, 2.0f, paint);
                    }
                    canvas.drawCircle(box.anchor.x, box.anchor.y, 2.0f, paint);
                }
            }
        }
    }

    public void draw(Canvas canvas, Paint paint, GMathStringFoundation.DrawInfo info) {
        if (tokens == null) {
            tokens = CTokenSet.forCoreType();
        }
        GMathStringFoundation.MathStyle style = info.style;
        canvas.save();

        if (paint == null) {
            if (defaultPaint == null)
                defaultPaint = new Paint();
            if (style != null && style.getPaint() != null)
                defaultPaint.set(style.getPaint());
            paint = defaultPaint;
            paint.setStyle(Paint.Style.STROKE);
            paint.setFlags(1);
        }

        if (style != null && style.getPaint() != null) {
            paint.setTypeface(style.getPaint().getTypeface());
            paint.setTextSize(style.getPaint().getTextSize());
        } else
            paint.setTextSize(dpToPx(20.0f));

        if (info.drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)
            drawClassic(canvas, paint, info);
        else
            drawLayout(canvas, paint, info);
        canvas.restore();
    }

    public void drawClassic(Canvas canvas, Paint paint, GMathStringFoundation.DrawInfo info) {
        // classic mode is the plain text on one line, with its baseline one ascent below the top
        float baseline = info.style != null ? info.style.ascent : -paint.ascent();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(info.color);
        canvas.drawText(getDisplayText(), -info.bounds.left, baseline - info.bounds.top, paint);
    }
}
