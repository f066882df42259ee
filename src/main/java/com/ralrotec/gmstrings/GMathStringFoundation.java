/*
 * Provides the shared layout and drawing base for a math-expression renderer on Android. MathStyle
 * derives every size from one anti-aliased Paint: font metrics, rule and stroke widths, and
 * per-structure scale factors. It caches glyph widths, and it draws brackets, parentheses, braces,
 * integral signs and placeholder boxes straight onto a Canvas. DrawInfo carries the settings for
 * one draw pass, including the MathStyle in use. LayoutRule and DrawRule are stateless singletons
 * that forward each structure kind to its layout or draw method on EditableMathString. GMathBox
 * holds the metrics, frame and source indices of one laid-out piece, which the layout and draw
 * calls both receive.
 */
package com.ralrotec.gmstrings;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.MutableInt;
import android.util.SizeF;

import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.cfoundation.VersionControl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state of its own. It only groups the nested style, draw-settings, rule and box types.
 */
public class GMathStringFoundation {
    /**
     * All metrics are fixed once the constructor ends. Vertical values follow two sign
     * conventions: ascent-like fields are positive distances above the baseline, while descent is
     * stored negative.
     */
    public static class MathStyle {
        public final float fontSize;
        public final float scaleOne;
        public final float scaleOneB;
        public final float ascent;
        public final float ascentTop;
        public final float capHeight;
        public final float xHeight;
        public final float descent;
        public final float height;
        public final float barGap;
        public final float lineSpan;
        public final float wideGlyph;
        public final float leading;
        public final float subscriptShift;
        public final float superShift;
        public final float ceilSpan;
        public final char placeholderChar;
        public final float ruleWidth;
        public final float closeTop;
        public final float bracketHeight;
        public final float openBottom;
        public final float strokeWidth1;
        public final float fractionAxis;
        public final float fractionLineWidth;
        public final float combinationAxis;
        public final float absLineWidth;
        public final float sum;
        public final float radicalLineWidth;
        public final float radicalWidth;
        public final float rootIndexLift;
        public final float exponentLift;
        public final float stroke5;
        public final float arcOffset;
        public final float sigmaSymbolOffset;
        public final float derivativeBarWidth;
        public final float midHeight;
        public final float closeTopAlt;
        public final float openBottomAlt;
        public final float bracketAlt;
        public final float baselineRatio;
        public final float fractionScale;
        public final float fractionMinScale;
        public final float rootWidth;
        public final float combinationScale;
        public final float combinationMinScale;
        public final float rootIndexScale;
        public final float rootIndexMinScale;
        public final float logBaseScale;
        public final float logBaseMinScale;
        public final float exponentScale;
        public final float exponentMinScale;
        public final float integralScale;
        public final float integralMinScale;
        public final float derivativeScale;
        public final float derivativeMinScale;
        public final float sigmaScale;
        public final float sigmaMinScale;
        public final float matrixScale;
        public final float matrixMinScale;

        /**
         * Indexed by char code. An entry of 0 means the glyph has not been measured yet, so
         * measureChar goes to the paint.
         */
        protected float[] glyphWidths;
        public final int cacheSize;
        /**
         * Its text size is fontSize, and every width this style returns is rescaled against that
         * size.
         */
        protected Paint paint;

        /**
         * Both instances are built lazily by instance() and then reused for the life of the
         * process, one per core type.
         */
        private static MathStyle cachedDefault;
        private static MathStyle cachedTi84;

        /**
         * Fields must be set in this order. paint and glyphWidths exist before any measureChar
         * call, and fontSize is read back from the paint before the first measurement, because
         * measureChar divides by it.
         */
        public MathStyle(int type) {
            // Must be set before the array is allocated, because the array length and the clearing
            // loop both read it.
            cacheSize = 256;
            glyphWidths = new float[cacheSize];

            paint = new Paint();

            // Only type 1 scales all metrics up by 1.5; every other type keeps the base size
            float multiplier = 1.0f;
            if (type == 0) {
                multiplier = 1.0f;
            } else if (type == 1) {
                multiplier = 1.5f;
            }

            int drawingFlags = Paint.ANTI_ALIAS_FLAG;
            paint.setFlags(drawingFlags);
            // The base size is 20 dp, converted to pixels by toPx. For example, on a 480 dpi
            // screen type 1 gives 20 × 1.5 × 3 = 90 px.
            paint.setTextSize(toPx(20.0f * multiplier));

            // Read after setTextSize so the metrics match the final size.
            Paint.FontMetrics metrics = paint.getFontMetrics();
            fontSize = paint.getTextSize();
            baselineRatio = 0.9f;
            midHeight = fontSize * 0.5f;

            scaleOne = 1.0f;
            scaleOneB = 1.0f;

            Rect bounds = new Rect();
            // The same Rect is reused for "x" below, so capH must be copied out before that second
            // measurement overwrites it.
            paint.getTextBounds("A", 0, "A".length(), bounds);
            float capH = (float) bounds.height();
            // ascent is negative in Android font metrics. -ascent minus the height of "A" gives
            // the space above capital letters, so the ascent field on the next line equals the
            // font's full ascent.
            ascentTop = (-metrics.ascent - capH) * scaleOne;
            ascent = ascentTop + capH;
            capHeight = capH;
            paint.getTextBounds("x", 0, "x".length(), bounds);
            xHeight = (float) bounds.height();
            // Android reports descent as a positive distance below the baseline, so negating it
            // makes this field negative.
            descent = -metrics.descent;
            // Because ascentTop + capHeight equals -metrics.ascent, height is the font's full
            // ascent plus descent. For example, ascent -84 and descent 22 give 106.
            height = ascentTop + capHeight + Math.abs(descent);
            barGap = height * 0.1f;
            // For example, height 106 gives barGap 10.6 and lineSpan 116.6.
            lineSpan = height + barGap;
            // Measured at fontSize, so this is the paint's raw advance for 'W'.
            wideGlyph = charWidth('W');
            leading = metrics.leading;
            // For example, capHeight 60 and ascentTop 24 give 60 + 14.4 = 74.4.
            subscriptShift = capHeight + (ascentTop * 0.6f);
            // descent is negative, so this adds 0.6 of the descent. For example,
            // subscriptShift 40 and descent -10 give 46.
            superShift = (subscriptShift - descent * 0.6f);
            // Rounded up to a whole pixel. For example, type 1 at 420 dpi gives 2 × 1.5 × 2.625 =
            // 7.875, so ceilSpan is 8.
            float span = (float) Math.ceil((double) toPx(2.0f * multiplier));
            ceilSpan = span;
            placeholderChar = '0';
            // This and strokeWidth1 and stroke5 are in dp: the draw methods below pass them
            // through toPx before setting a stroke width.
            ruleWidth = 1.25f * multiplier;
            // This uses the raw positive metrics.descent, not the negated descent field. For
            // example, descent 22 and capHeight 60 give 82. drawDelimiter treats this as the
            // natural height of a parenthesis glyph.
            closeTop = metrics.descent + capHeight;
            // For example, capHeight 60 gives 62.31. drawDelimiter uses it as the baseline drop
            // inside a stretched parenthesis.
            bracketHeight = capHeight * 1.0385f;
            closeTopAlt = closeTop;
            bracketAlt = bracketHeight;
            openBottom = closeTop;
            openBottomAlt = bracketHeight;
            strokeWidth1 = 1.485f * multiplier;
            fractionAxis = ascent * 0.3f;
            fractionLineWidth = 1.8f * multiplier;
            // Scale factors come in pairs per structure, and the second value of each pair is
            // always smaller than the first. None of them depend on the type multiplier or on the
            // font metrics.
            fractionScale = 0.9f;
            fractionMinScale = 0.5f;
            combinationAxis = ascent * 0.475f;
            combinationScale = 0.85f;
            combinationMinScale = 0.5f;
            absLineWidth = 1.7f * multiplier;
            sum = ascent + ascentTop;
            radicalLineWidth = 1.35f * multiplier;
            radicalRatio = 1.15f;
            // radicalRatio is declared after the constructor, but it is assigned just above, before it
            // is read here. '√' is outside the 256-entry cache, so it is measured directly.
            radicalWidth = charWidth('√') * radicalRatio;
            rootIndexScale = 0.545f;
            rootIndexMinScale = 0.35f;
            // rootRatio gets the same 1.15 as radicalRatio, so rootWidth comes out equal to
            // radicalWidth.
            rootRatio = 1.15f;
            rootWidth = charWidth('√') * rootRatio;
            rootIndexLift = ascent * 0.7f;
            logBaseScale = 0.545f;
            logBaseMinScale = 0.35f;
            exponentScale = 0.545f;
            exponentMinScale = 0.35f;
            exponentLift = ascent * 0.7f;
            integralScale = 0.6f;
            integralMinScale = 0.35f;
            stroke5 = 1.65f * multiplier;
            // drawIntegralSign reads this as the gap it leaves between the top of its given space
            // and the top of the sign.
            arcOffset = ascentTop * 0.375f;
            derivativeScale = 0.6f;
            derivativeMinScale = 0.35f;
            // descent is negative, so this offset is negative too. For example, descent -22 gives
            // -6.6.
            sigmaSymbolOffset = descent * 0.3f;
            sigmaScale = 0.85f;
            sigmaMinScale = 0.5f;
            derivativeBarWidth = 2.0f * multiplier;
            matrixScale = 0.85f;
            matrixMinScale = 0.5f;

            // This also clears the 'W' width cached by the charWidth call above, so that glyph
            // is measured again on first use.
            for (int i = 0; i < cacheSize; i++) {
                glyphWidths[i] = 0.0f;
            }
        }

        /**
         * Java allows these final fields to be declared after the constructor, as long as the
         * constructor assigns each one exactly once.
         */
        public final float radicalRatio;
        public final float rootRatio;

        /**
         * The TI-84 core gets type 0 at the base size, and every other core gets type 1 at 1.5
         * times that size. If defaultCore changes later, the other cached instance is returned;
         * neither one is rebuilt.
         */
        public static MathStyle instance() {
            if (VersionControl.defaultCore == VersionControl.CoreType.CoreTi84) {
                if (cachedTi84 == null) cachedTi84 = new MathStyle(0);
                return cachedTi84;
            }
            if (cachedDefault == null) cachedDefault = new MathStyle(1);
            return cachedDefault;
        }

        /**
         * Divides densityDpi by 160, the baseline density. For example, at 480 dpi the factor is
         * 3, so 20 dp becomes 60 px. It reads the system display metrics, not those of any
         * particular Context.
         */
        public static float toPx(float dp) {
            return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        }

        /**
         * Returns the internal Paint itself. Changing its text size would put new measurements out
         * of step with fontSize, which measureChar and measureString divide by.
         */
        public Paint getPaint() {
            return paint;
        }

        /**
         * Widths are cached at the paint's own fontSize and rescaled to the requested size. For
         * example, with fontSize 90, a cached width 45 and size 60, the result is 60 / 90 * 45 =
         * 30. Only chars below 256 are cached.
         */
        public float measureChar(char ch, float size) {
            if (paint == null) return 0.0f;
            // A zero-width glyph never passes the > 0 test, so it is measured again on every call
            // instead of being read from the cache.
            if (ch >= 0 && ch < 256 && glyphWidths[ch] > 0) {
                return size / fontSize * glyphWidths[ch];
            }
            String str = String.valueOf((char) ch);
            float raw = paint.measureText(str, 0, str.length());
            // The width is stored unscaled, at fontSize, so one cache entry can serve any
            // requested size.
            if (ch >= 0 && ch < 256) glyphWidths[ch] = raw;
            return size / fontSize * raw;
        }

        /**
         * Because the size passed is fontSize itself, the factor size / fontSize is 1 and the raw
         * paint width comes back.
         */
        public float charWidth(char ch) {
            return measureChar(ch, this.fontSize);
        }

        /**
         * The whole string is measured as one run and is not cached. An empty string gives 0.
         */
        public float measureString(String text, float size) {
            if (paint == null) return 0.0f;
            float w = paint.measureText(text, 0, text.length());
            return size / fontSize * w;
        }

        public float measureStringAlt(String text, float size) {
            return measureString(text, size);
        }

        /**
         * pos.y is the text baseline, as with Canvas.drawText. The glyph size comes from outPaint,
         * not from this style's paint.
         */
        public void drawChar(char ch, Canvas canvas, Paint outPaint, PointF pos, HashMap map) {
            String text = String.valueOf(ch);
            canvas.drawText(text, pos.x, pos.y, outPaint);
        }

        public void drawString(String text, Canvas canvas, Paint outPaint, PointF pos, HashMap map) {
            canvas.drawText(text, pos.x, pos.y, outPaint);
        }

        /**
         * Leaves outPaint set to the given color, STROKE style and the placeholder stroke width;
         * callers that draw text afterwards must reset it. The box spans capHeight upward from the
         * baseline at pos and is one '0' wide at fontSize.
         */
        public void drawPlaceholder(PointF pos, int color, Canvas canvas, Paint outPaint) {
            PointF point2 = pos;
            outPaint.setColor(color);
            outPaint.setStyle(Paint.Style.STROKE);
            outPaint.setStrokeWidth(toPx(ruleWidth));
            float width = charWidth(placeholderChar);
            RectF rect = new RectF(point2.x, point2.y - capHeight, point2.x + width, point2.y);
            canvas.drawRect(rect, outPaint);
        }

        /**
         * Draws a delimiter stretched over the span from height above pos.y to depth. Each case
         * moves or mirrors the canvas and then undoes those steps in reverse order, so the canvas
         * matrix ends as it began. The caller's paint keeps the style and stroke set here. A char
         * other than the six handled draws nothing.
         */
        public void drawDelimiter(char c, Canvas canvas, Paint paint, PointF pos, float height, float depth, float size, HashMap map) {
            switch (c) {
                case '[':
                case ']':
                    // Trims an equal margin at the top and bottom. For example, height 200 and
                    // closeTopAlt 82 leave 59 on each side.
                    float verticalOffset = (height - closeTopAlt) * 0.5f;
                    float arcRadius = size * 0.25f;
                    // This is 0.765 × size. For example, size 40 gives arcRadius 10 and totalW
                    // 30.6.
                    float totalW = arcRadius * 3.06f;
                    PointF anchor = new PointF(pos.x + totalW, pos.y - height + verticalOffset);
                    if (c == '[') {
                        canvas.translate(anchor.x, anchor.y);
                    } else {
                        // The closing bracket reuses the opening bracket's path, mirrored about
                        // the new origin. The extra translation puts the mirrored shape back in
                        // the delimiter's slot.
                        canvas.translate(anchor.x - totalW + size * 0.235f, anchor.y);
                        canvas.scale(-1.0f, 1.0f);
                    }
                    float radius = arcRadius * 1.28f;
                    float stroke = arcRadius * 0.4f;
                    Path arcPath = new Path();
                    float length = stroke;
                    // One open stroke: a short top arm from x = stroke back to -radius, down by
                    // drawHeight, then out to stroke again.
                    arcPath.moveTo(length, 0.0f);
                    arcPath.lineTo(-radius, 0.0f);
                    float drawHeight = (height - depth - verticalOffset * 2.0f);
                    arcPath.lineTo(-radius, drawHeight);
                    arcPath.lineTo(stroke, drawHeight);
                    paint.setStrokeWidth(toPx(strokeWidth1));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(arcPath, paint);
                    if (c == '[') {
                        canvas.translate(-anchor.x, -anchor.y);
                    } else {
                        canvas.scale(-1.0f, 1.0f);
                        canvas.translate(-(anchor.x - totalW + size * 0.235f), -anchor.y);
                    }
                    break;

                case '(':
                case ')':
                    float braceTop = (height - closeTop) * 0.5f;
                    // Here height cancels out, so heightSpace equals closeTop - depth. For
                    // example, closeTop 82 and depth -41 give heightSpace 123 and scaleY 1.5. A
                    // zero closeTop keeps scaleY at 1, which avoids a division by zero.
                    float heightSpace = height - depth - braceTop * 2.0f;
                    float scaleY = 1.0f;
                    if (closeTop != 0.0f) scaleY = heightSpace / closeTop;
                    float charW = charWidth(c);
                    // Stretches the glyph to exactly size wide. A zero-width glyph keeps scaleX at
                    // 1 for the same reason.
                    float scaleX = (charW == 0.0f) ? 1.0f : size / charW;
                    // Puts the scaled glyph's baseline bracketHeight × scaleY below the trimmed
                    // top, so its top lines up with that margin.
                    PointF offset = new PointF(pos.x, pos.y - height + braceTop + bracketHeight * scaleY);
                    canvas.translate(offset.x, offset.y);
                    canvas.scale(scaleX, scaleY);
                    paint.setStyle(Paint.Style.FILL);
                    drawChar(c, canvas, paint, new PointF(0.0f, 0.0f), map);
                    // Reversing the scale before the translate restores the canvas exactly.
                    // Skipping either step would shift everything drawn after this call.
                    canvas.scale(1.0f / scaleX, 1.0f / scaleY);
                    canvas.translate(-offset.x, -offset.y);
                    break;

                case '{':
                case '}':
                    float braceSpace = (height - closeTopAlt) * 0.5f;
                    float totalWidth = size * 0.25f;
                    float length2 = totalWidth * 3.06f;
                    PointF start = new PointF(pos.x + length2, pos.y - height + braceSpace);
                    if (c == '{') {
                        canvas.translate(start.x, start.y);
                    } else {
                        canvas.translate(start.x - length2 + size * 0.235f, start.y);
                        canvas.scale(-1.0f, 1.0f);
                    }
                    // Used as the radius of every hook and of the centre point, so thicker sizes
                    // give rounder braces.
                    float halfStroke = size * 0.3f;
                    // This equals height - braceSpace, the distance from the path origin down to
                    // the baseline. bottomY therefore comes to height - depth - 2 × braceSpace,
                    // which is twice halfHeight.
                    float currY = pos.y - start.y;
                    float halfHeight = (height - depth - braceSpace * 2.0f) * 0.5f;
                    Path brace = new Path();
                    float dx = totalWidth * 0.4f;
                    brace.moveTo(dx, 0.0f);
                    brace.lineTo(0.0f, 0.0f);
                    // With forceMoveTo true, each arc starts a new contour instead of joining the
                    // previous point with a line. The brace is built as pieces whose ends meet.
                    brace.arcTo(-halfStroke, 0.0f, halfStroke, halfStroke * 2.0f, -90.0f, -90.0f, true);
                    brace.lineTo(-halfStroke, halfHeight - halfStroke);
                    // These two quarter arcs form the centre point at halfHeight: the first curves
                    // out to the left, and the second curves back.
                    brace.arcTo(-halfStroke - halfStroke * 2.0f, halfHeight - halfStroke * 2.0f, -halfStroke, halfHeight, 0.0f, 90.0f, true);
                    brace.arcTo(-halfStroke - halfStroke * 2.0f, halfHeight, -halfStroke, halfHeight + halfStroke * 2.0f, -90.0f, 90.0f, true);
                    float bottomY = currY - depth - braceSpace;
                    brace.lineTo(-halfStroke, bottomY - halfStroke);
                    brace.arcTo(-halfStroke, bottomY - halfStroke * 2.0f, -halfStroke + halfStroke * 2.0f, bottomY, -180.0f, -90.0f, true);
                    brace.lineTo(dx, bottomY);
                    paint.setStrokeWidth(toPx(strokeWidth1));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(brace, paint);
                    if (c == '{') {
                        canvas.translate(-start.x, -start.y);
                    } else {
                        canvas.scale(-1.0f, 1.0f);
                        canvas.translate(-(start.x - length2 + size * 0.235f), -start.y);
                    }
                    break;
            }
        }

        /**
         * width is subtracted from pos.y, so here it acts as the distance above the baseline where
         * the sign's space begins. For example, pos.y 200, width 100 and arcOffset 9 put anchor.y
         * at 109, and totalHeight comes to 91.
         */
        public void drawIntegralSign(Canvas canvas, Paint paint, PointF pos, float width, float depth, float size, HashMap map) {
            float verticalOffset = this.arcOffset;
            float lift = size * 0.765f;
            PointF anchor = new PointF(pos.x + lift, pos.y - width + verticalOffset);
            float radius = size * 0.39f * 0.5f;
            float totalHeight = pos.y - anchor.y;
            float arcR = size * 0.09f * 0.5f;
            // The extra 0.095 × size shift must be removed again in the last line together with
            // the anchor. Otherwise the canvas would stay offset for later drawing.
            canvas.translate(anchor.x + size * 0.19f * 0.5f, anchor.y);
            Path arc = new Path();
            arc.moveTo(-arcR, 0.0f);
            // The top hook is a half circle with diameter 2 × radius, swept -180 degrees, ending
            // at the left side where the stem begins.
            arc.arcTo(-arcR - radius * 2.0f, 0.0f, -arcR, radius * 2.0f, 0.0f, -180.0f, true);
            float inset = radius * 0.5f;
            float radiusY = totalHeight - depth - verticalOffset;
            // The bottom hook is shifted left by inset, so the stem between the two hooks slants
            // instead of standing vertical.
            arc.lineTo(-radius + arcR - inset, radiusY - radius);
            arc.arcTo(radius * (-3.0f) + arcR - inset, radiusY - radius * 2.0f, -radius + arcR - inset, radiusY, 0.0f, 180.0f, true);
            paint.setStrokeWidth(toPx(stroke5));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(arc, paint);
            canvas.translate(-anchor.x - size * 0.19f * 0.5f, -anchor.y);
        }
    }
    /**
     * A mutable set of settings for one layout or draw pass. style, matrix, inverseMatrix and
     * glyphCache stay null until a caller sets them. bounds starts as a 720 × 150 rect and size as
     * 1 × 1.
     */
    public static class DrawInfo {
        public GMathDrawingType drawingType;
        public HashMap glyphCache;
        public boolean italic;
        public boolean bold;
        public RectF bounds;
        public SizeF size;
        public int color;
        public int mode;
        public Matrix matrix;
        public Matrix inverseMatrix;
        public Rect clip;
        public int depth;
        public MathStyle style;
        public float scale;
        public int variableColor;
        public boolean suppressDrawing;
        public boolean debugFrames;
        public boolean benchmark;

        public DrawInfo() {
            drawingType = GMathDrawingType.GMathDrawing_Classic;
            bounds = new RectF();
            size = new SizeF(1.0f, 1.0f);
            color = -16777216;
            mode = 0;
            clip = new Rect();

            bounds.set(0, 0, 720, 150);
        }
    }
    /**
     * Each constant is one shared, stateless instance; Java makes interface fields public, static
     * and final. A rule passes every argument unchanged to one EditableMathString method and
     * returns its result. Because index is a MutableInt, that method can update the position in
     * place.
     */
    public interface LayoutRule {
        Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context);

        LayoutRule FRACTION = new Fraction();
        LayoutRule MIXED_FRACTION = new MixedFraction();
        LayoutRule COMBINATION = new Combination();
        LayoutRule ABS = new Abs();
        LayoutRule SQRT = new Sqrt();
        LayoutRule ROOT = new Root();
        LayoutRule CUBE_ROOT = new CubeRoot();
        LayoutRule LOG = new Log();
        LayoutRule POWER = new Power();
        LayoutRule POWER_TEXT = new PowerText();
        LayoutRule EXP = new Exp();
        LayoutRule INTEGRAL = new Integral();
        LayoutRule INTEGRAL_X = new IntegralX();
        LayoutRule DERIVATIVE = new Derivative();
        LayoutRule SIGMA = new Sigma();

        /**
         * Like the other nested classes in this interface, this one is implicitly public and
         * static, so it needs no enclosing instance.
         */
        class Fraction implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutFraction(index, state, output, type, context);
            }
        }
        class MixedFraction implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutMixedFraction(index, state, output, type, context);
            }
        }
        class Combination implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutCombination(index, state, output, type, context);
            }
        }
        class Abs implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutAbs(index, state, output, type, context);
            }
        }
        class Sqrt implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutSqrt(index, state, output, type, context);
            }
        }
        class Root implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutRoot(index, state, output, type, context);
            }
        }
        class CubeRoot implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutCubeRoot(index, state, output, type, context);
            }
        }
        class Log implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutLog(index, state, output, type, context);
            }
        }
        class Power implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutPower(index, state, output, type, context);
            }
        }
        class PowerText implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutPowerText(index, state, output, type, context);
            }
        }
        class Exp implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutExp(index, state, output, type, context);
            }
        }
        class Integral implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutIntegral(index, state, output, type, context);
            }
        }
        /**
         * Forwards to layoutIntegralX, which is separate from layoutIntegral used by the Integral
         * rule above.
         */
        class IntegralX implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutIntegralX(index, state, output, type, context);
            }
        }
        class Derivative implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutDerivative(index, state, output, type, context);
            }
        }
        class Sigma implements LayoutRule {
            @Override
            public Object layout(EditableMathString editable, MutableInt index, int state, GMathBox output, DrawInfo type, Object context) {
                return editable.layoutSigma(index, state, output, type, context);
            }
        }
    }
    /**
     * The draw-side counterpart of LayoutRule, with the same forwarding pattern but no return
     * value. It has sixteen constants, one more than LayoutRule, the extra one being MATRIX.
     */
    public interface DrawRule {
        void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context);

        DrawRule FRACTION = new Fraction();
        DrawRule MIXED_FRACTION = new MixedFraction();
        DrawRule COMBINATION = new Combination();
        DrawRule ABS = new Abs();
        DrawRule SQRT = new Sqrt();
        DrawRule ROOT = new Root();
        DrawRule CUBE_ROOT = new CubeRoot();
        DrawRule LOG = new Log();
        DrawRule POWER = new Power();
        DrawRule POWER_TEXT = new PowerText();
        DrawRule EXP = new Exp();
        DrawRule INTEGRAL = new Integral();
        DrawRule INTEGRAL_X = new IntegralX();
        DrawRule DERIVATIVE = new Derivative();
        DrawRule SIGMA = new Sigma();
        DrawRule MATRIX = new MatrixRule();

        class Fraction implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawFraction(canvas, paint, index, state, dx, type, context);
            }
        }
        class MixedFraction implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawMixedFraction(canvas, paint, index, state, dx, type, context);
            }
        }
        class Combination implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawCombination(canvas, paint, index, state, dx, type, context);
            }
        }
        class Abs implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawAbs(canvas, paint, index, state, dx, type, context);
            }
        }
        class Sqrt implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawSqrt(canvas, paint, index, state, dx, type, context);
            }
        }
        class Root implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawRoot(canvas, paint, index, state, dx, type, context);
            }
        }
        class CubeRoot implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawCubeRoot(canvas, paint, index, state, dx, type, context);
            }
        }
        class Log implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawLog(canvas, paint, index, state, dx, type, context);
            }
        }
        class Power implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawPower(canvas, paint, index, state, dx, type, context);
            }
        }
        class PowerText implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawPowerText(canvas, paint, index, state, dx, type, context);
            }
        }
        class Exp implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawExp(canvas, paint, index, state, dx, type, context);
            }
        }
        class Integral implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawIntegral(canvas, paint, index, state, dx, type, context);
            }
        }
        class IntegralX implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawIntegralX(canvas, paint, index, state, dx, type, context);
            }
        }
        class Derivative implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawDerivative(canvas, paint, index, state, dx, type, context);
            }
        }
        class Sigma implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawSigma(canvas, paint, index, state, dx, type, context);
            }
        }
        /**
         * Forwards to drawMatrix. Its box argument arrives under the parameter name dx, as in
         * every rule here.
         */
        class MatrixRule implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawMatrix(canvas, paint, index, state, dx, type, context);
            }
        }
    }
    /**
     * Placement record for one laid-out piece. It holds the four metrics (ascent above the
     * baseline, descent below it as a negative value, width and height), the layout scale and
     * nesting depth, a frame rect and an anchor point from the last draw, a token, and source
     * indices: ownerIndex..endIndex for a structure, nextIndex/prevIndex linking its separators.
     */
    public static class GMathBox implements Cloneable {
        public RectF frame;
        public PointF anchor;
        public int flags;
        public CTokenSet.TokenEntry token;

        public float height;
        public float ascent;
        public float width;
        public float descent;
        /**
         * Neither copyMetrics nor applyScale changes this field. It is carried over only by copy,
         * through super.clone.
         */
        public float baseline;
        public float scale;

        /**
         * copy gives the clone its own list, but the Number elements in it are shared with the
         * source.
         */
        public ArrayList<Number> args;
        public int ownerIndex;
        public int endIndex;
        public int nextIndex;
        public int prevIndex;
        public int depth;
        public int order;

        /**
         * copy keeps the same reference, so both boxes point to one object.
         */
        public Object extra;

        public GMathBox() {
            frame = new RectF(0, 0, 0, 0);
            anchor = new PointF(0, 0);
        }

        /**
         * Delegates to copy, so clone also gives the new box its own frame, anchor and args.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * frame, anchor and the args list are new objects, so changing them does not affect the
         * source. The list elements, token and extra stay shared with the source. A null args
         * stays null.
         */
        public GMathBox copy() throws CloneNotSupportedException {
            // super.clone already copies every field shallowly, including scale, nextIndex and
            // prevIndex, which the lines below do not list. Only frame, anchor and args are then
            // replaced with new objects.
            GMathBox b = (GMathBox) super.clone();
            b.token = this.token;
            b.height = this.height;
            b.ascent = this.ascent;
            b.width = this.width;
            b.descent = this.descent;
            b.flags = this.flags;
            b.baseline = this.baseline;
            b.frame = new RectF(this.frame);
            b.anchor = new PointF(this.anchor.x, this.anchor.y);
            b.ownerIndex = this.ownerIndex;
            b.endIndex = this.endIndex;
            b.depth = this.depth;
            b.order = this.order;
            if (this.args != null) b.args = new ArrayList<>(this.args);
            else b.args = null;
            b.extra = this.extra;
            return b;
        }
        /**
         * Only the four metrics are scaled. frame, anchor and baseline are left as they were.
         */
        public void applyScale(float factor) {
            // For example, factor 0.5 turns width 80 into 40 and descent -20 into -10, so descent
            // keeps its negative sign. The scale field itself is not updated.
            this.height *= factor;
            this.ascent *= factor;
            this.width *= factor;
            this.descent *= factor;
        }

        /**
         * Copies only the metrics, flags and frame. baseline, anchor, token, indices and args
         * keep this box's own values.
         */
        public void copyMetrics(GMathBox other) {
            this.height = other.height;
            this.ascent = other.ascent;
            this.width = other.width;
            this.descent = other.descent;
            this.flags = other.flags;
            // The RectF is shared, not copied. Later changes to either box's frame show in both.
            this.frame = other.frame;
        }
    }

    /**
     * Selects between two drawing modes. DrawInfo starts with Classic.
     */
    public enum GMathDrawingType {
        GMathDrawing_Classic,
        GMathDrawing_MathPrint,
    }
}
