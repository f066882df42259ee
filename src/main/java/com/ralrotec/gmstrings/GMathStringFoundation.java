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
 * Shared font metrics, delimiter drawing, layout and draw rule tables, and the box type used to
 * place parts of a math expression.
 */
public class GMathStringFoundation {
    /**
     * Font-derived metrics for drawing math, computed once per instance from a Paint sized in dp.
     * Every drawing helper here measures and positions against these values.
     */
    public static class MathStyle {
        public final float textSize;
        public final float scaleOne;
        public final float scaleOneB;
        public final float lineHeight;
        public final float ascentTop;
        public final float capHeight;
        public final float xHeight;
        public final float descentBelow;
        public final float fullHeight;
        public final float gap;
        public final float lineSpan;
        public final float wideGlyph;
        public final float leading;
        public final float subscriptShift;
        public final float superShift;
        public final float ceilSpan;
        public final char zeroChar;
        public final float ruleWidth;
        public final float closeTop;
        public final float bracketHeight;
        public final float openBottom;
        public final float strokeWidth1;
        public final float fracShift;
        public final float strokeWidth2;
        public final float smallRule;
        public final float strokeWidth3;
        public final float sum;
        public final float strokeWidth4;
        public final float rootRadical;
        public final float sqrtGap;
        public final float sqrtGap2;
        public final float stroke5;
        public final float arcOffset;
        public final float sumDescent;
        public final float stroke6;
        public final float halfText;
        public final float closeTopAlt;
        public final float openBottomAlt;
        public final float bracketAlt;
        public final float baselineRatio;
        public final float ratioA;
        public final float ratioB;
        public final float rootRadical2;
        public final float ratioC;
        public final float ratioD;
        public final float ratioE;
        public final float ratioF;
        public final float ratioG;
        public final float ratioH;
        public final float ratioI;
        public final float ratioJ;
        public final float ratioK;
        public final float ratioL;
        public final float ratioM;
        public final float ratioN;
        public final float ratioO;
        public final float ratioP;
        public final float ratioQ;
        public final float ratioR;

        protected float[] glyphWidths;
        public final int cacheSize;
        protected Paint paint;

        private static MathStyle cachedDefault;
        private static MathStyle cachedTi84;

        /**
         * Fields must be set in this order. paint and glyphWidths exist before any measureChar
         * call, and textSize is read back from the paint before the first measurement, because
         * measureChar divides by it.
         */
        public MathStyle(int type) {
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
            // 20dp is turned into pixels once here. At densityDpi 480 with type 1 that is 20 * 1.5
            // * 3 = 90px.
            paint.setTextSize(toPx(20.0f * multiplier));

            Paint.FontMetrics metrics = paint.getFontMetrics();
            textSize = paint.getTextSize();
            baselineRatio = 0.9f;
            halfText = textSize * 0.5f;

            scaleOne = 1.0f;
            scaleOneB = 1.0f;

            Rect bounds = new Rect();
            paint.getTextBounds("A", 0, "A".length(), bounds);
            float capH = (float) bounds.height();
            // ascent is negative in Android font metrics. -ascent minus the height of "A" gives
            // the space above capital letters, so lineHeight on the next line equals the full
            // ascent.
            ascentTop = (-metrics.ascent - capH) * scaleOne;
            lineHeight = ascentTop + capH;
            capHeight = capH;
            paint.getTextBounds("x", 0, "x".length(), bounds);
            xHeight = (float) bounds.height();
            // descent is positive in Android font metrics, so this value is negative. Later uses
            // take Math.abs of it or subtract it.
            descentBelow = -metrics.descent;
            fullHeight = ascentTop + capHeight + Math.abs(descentBelow);
            gap = fullHeight * 0.1f;
            lineSpan = fullHeight + gap;
            wideGlyph = measureChar('W');
            leading = metrics.leading;
            subscriptShift = capHeight + (ascentTop * 0.6f);
            // descentBelow is negative, so this adds 0.6 of the descent. For example,
            // subscriptShift 40 and descentBelow -10 give 46.
            superShift = (subscriptShift - descentBelow * 0.6f);
            // Rounded up to whole pixels. At 2.625 pixels per dp with type 1, 3dp gives 7.875,
            // which becomes 8.
            float span = (float) Math.ceil((double) toPx(2.0f * multiplier));
            ceilSpan = span;
            zeroChar = '0';
            ruleWidth = 1.25f * multiplier;
            closeTop = metrics.descent + capHeight;
            bracketHeight = capHeight * 1.0385f;
            closeTopAlt = closeTop;
            bracketAlt = bracketHeight;
            openBottom = closeTop;
            openBottomAlt = bracketHeight;
            strokeWidth1 = 1.485f * multiplier;
            fracShift = lineHeight * 0.3f;
            strokeWidth2 = 1.8f * multiplier;
            ratioA = 0.9f;
            ratioB = 0.5f;
            smallRule = lineHeight * 0.475f;
            ratioC = 0.85f;
            ratioD = 0.5f;
            strokeWidth3 = 1.7f * multiplier;
            sum = lineHeight + ascentTop;
            strokeWidth4 = 1.35f * multiplier;
            factorA = 1.15f;
            // factorA is declared after the constructor, but it is assigned just above, before it
            // is read here. '√' is outside the 256-entry cache, so it is measured directly.
            rootRadical = measureChar('√') * factorA;
            ratioE = 0.545f;
            ratioF = 0.35f;
            factorB = 1.15f;
            rootRadical2 = measureChar('√') * factorB;
            sqrtGap = lineHeight * 0.7f;
            ratioG = 0.545f;
            ratioH = 0.35f;
            ratioI = 0.545f;
            ratioJ = 0.35f;
            sqrtGap2 = lineHeight * 0.7f;
            ratioK = 0.6f;
            ratioL = 0.35f;
            stroke5 = 1.65f * multiplier;
            arcOffset = ascentTop * 0.375f;
            ratioM = 0.6f;
            ratioN = 0.35f;
            sumDescent = descentBelow * 0.3f;
            ratioO = 0.85f;
            ratioP = 0.5f;
            stroke6 = 2.0f * multiplier;
            ratioQ = 0.85f;
            ratioR = 0.5f;

            // This also clears the 'W' width cached by the measureChar call above, so that glyph
            // is measured again on first use.
            for (int i = 0; i < cacheSize; i++) {
                glyphWidths[i] = 0.0f;
            }
        }

        public final float factorA;
        public final float factorB;

        /**
         * Builds one lazily cached style per core type. The TI-84 core gets type 0 (base size);
         * every other core gets type 1. Switching defaultCore returns the other cached instance
         * and does not rebuild either one.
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
         * Uses system display metrics rather than a Context, with 160 dpi as 1dp = 1px. At 480
         * dpi, 10dp gives 30px.
         */
        public static float toPx(float dp) {
            return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
        }

        public Paint getPaint() {
            return paint;
        }

        /**
         * Widths are cached at the paint's own textSize and rescaled to the requested size. For
         * example, with textSize 90, a cached width 45 and size 60, the result is 60 / 90 * 45 =
         * 30. Only chars below 256 are cached.
         */
        public float measureChar(char ch, float size) {
            if (paint == null) return 0.0f;
            // A stored 0 means "not measured yet". A glyph that really measures 0 is therefore
            // measured again on every call.
            if (ch >= 0 && ch < 256 && glyphWidths[ch] > 0) {
                return size / textSize * glyphWidths[ch];
            }
            String str = String.valueOf((char) ch);
            float raw = paint.measureText(str, 0, str.length());
            if (ch >= 0 && ch < 256) glyphWidths[ch] = raw;
            return size / textSize * raw;
        }

        public float measureChar(char ch) {
            return measureChar(ch, this.textSize);
        }

        /**
         * Uncached, and scaled the same way as measureChar. Returns 0 when no paint is set.
         */
        public float measureString(String text, float size) {
            if (paint == null) return 0.0f;
            float w = paint.measureText(text, 0, text.length());
            return size / textSize * w;
        }

        public float measureStringAlt(String text, float size) {
            return measureString(text, size);
        }

        public void drawCharAt(char ch, Canvas canvas, Paint outPaint, PointF pos, HashMap map) {
            String text = String.valueOf(ch);
            canvas.drawText(text, pos.x, pos.y, outPaint);
        }

        public void drawStringAt(String text, Canvas canvas, Paint outPaint, PointF pos, HashMap map) {
            canvas.drawText(text, pos.x, pos.y, outPaint);
        }

        /**
         * Draws an outlined box one '0' wide and capHeight tall, sitting on pos.y as a baseline.
         * It leaves outPaint's color, style and stroke width changed.
         */
        public void drawBarMark(PointF pos, int color, Canvas canvas, Paint outPaint) {
            PointF point2 = pos;
            outPaint.setColor(color);
            outPaint.setStyle(Paint.Style.STROKE);
            // ruleWidth is already scaled by the type multiplier and is only turned into pixels
            // here.
            outPaint.setStrokeWidth(toPx(ruleWidth));
            float width = measureChar(zeroChar);
            RectF rect = new RectF(point2.x, point2.y - capHeight, point2.x + width, point2.y);
            canvas.drawRect(rect, outPaint);
        }

        /**
         * Draws a bracket, parenthesis or brace stretched to span height minus depth. It changes
         * the canvas for the draw and undoes each change in reverse order, so the canvas ends as
         * it started. It also leaves the passed paint's style and stroke width changed.
         */
        public void drawDelimiter(char c, Canvas canvas, Paint paint, PointF pos, float height, float depth, float size, HashMap map) {
            switch (c) {
                case '[':
                case ']':
                    // Half of the space left over after closeTopAlt is used as a margin at both
                    // top and bottom of the bracket.
                    float verticalOffset = (fullHeight - closeTopAlt) * 0.5f;
                    float arcRadius = size * 0.25f;
                    float totalW = arcRadius * 3.06f;
                    PointF anchor = new PointF(pos.x + totalW, pos.y - height + verticalOffset);
                    // ']' reuses the '[' path mirrored horizontally. With totalW = 0.765 * size,
                    // its origin lands at pos.x + 0.235 * size before the flip.
                    if (c == '[') {
                        canvas.translate(anchor.x, anchor.y);
                    } else {
                        canvas.translate(anchor.x - totalW + size * 0.235f, anchor.y);
                        canvas.scale(-1.0f, 1.0f);
                    }
                    float radius = arcRadius * 1.28f;
                    float stroke = arcRadius * 0.4f;
                    Path arcPath = new Path();
                    float length = stroke;
                    arcPath.moveTo(length, 0.0f);
                    arcPath.lineTo(-radius, 0.0f);
                    // The vertical stroke runs from 0 to this length, which is the span minus both
                    // margins.
                    float drawHeight = (height - depth - verticalOffset * 2.0f);
                    arcPath.lineTo(-radius, drawHeight);
                    arcPath.lineTo(stroke, drawHeight);
                    paint.setStrokeWidth(toPx(strokeWidth1));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(arcPath, paint);
                    // The undo must mirror the setup exactly, scale before translate for ']'.
                    // Otherwise later drawing on this canvas is shifted or flipped.
                    if (c == '[') {
                        canvas.translate(-anchor.x, -anchor.y);
                    } else {
                        canvas.scale(-1.0f, 1.0f);
                        canvas.translate(-(anchor.x - totalW + size * 0.235f), -anchor.y);
                    }
                    break;

                case '(':
                case ')':
                    float braceTop = (fullHeight - closeTop) * 0.5f;
                    float heightSpace = height - depth - braceTop * 2.0f;
                    float scaleY = 1.0f;
                    // The parenthesis glyph is stretched so its closeTop height fills heightSpace.
                    // The scale stays 1 when closeTop is 0, to avoid dividing by zero.
                    if (closeTop != 0.0f) scaleY = heightSpace / closeTop;
                    float charW = measureChar(c);
                    // Horizontal scale makes the glyph exactly size wide. It stays 1 when the
                    // glyph measures 0.
                    float scaleX = (charW == 0.0f) ? 1.0f : size / charW;
                    PointF offset = new PointF(pos.x, -height + braceTop + bracketHeight * scaleY);
                    canvas.translate(offset.x, offset.y);
                    canvas.scale(scaleX, scaleY);
                    paint.setStyle(Paint.Style.FILL);
                    drawCharAt(c, canvas, paint, new PointF(0.0f, 0.0f), map);
                    // Undo in reverse order of the translate and scale above.
                    canvas.scale(1.0f / scaleX, 1.0f / scaleY);
                    canvas.translate(-offset.x, -offset.y);
                    break;

                case '{':
                case '}':
                    float braceSpace = (fullHeight - closeTopAlt) * 0.5f;
                    float totalWidth = size * 0.25f;
                    float length2 = totalWidth * 3.06f;
                    PointF start = new PointF(pos.x + length2, pos.y - height + braceSpace);
                    if (c == '{') {
                        canvas.translate(start.x, start.y);
                    } else {
                        canvas.translate(start.x - length2 + size * 0.235f, start.y);
                        canvas.scale(-1.0f, 1.0f);
                    }
                    float halfStroke = size * 0.3f;
                    // This equals height - braceSpace, so bottomY below comes out as height -
                    // depth - 2 * braceSpace. That is the same span that halfHeight halves.
                    float currY = pos.y - start.y;
                    float halfHeight = (height - depth - braceSpace * 2.0f) * 0.5f;
                    Path brace = new Path();
                    float dx = totalWidth * 0.4f;
                    brace.moveTo(dx, 0.0f);
                    brace.lineTo(0.0f, 0.0f);
                    // Path order: top hook, left stroke down to the middle, two arcs forming the
                    // centre cusp at halfHeight, stroke down, bottom hook, then the short
                    // horizontal end. The arcs use forceMoveTo true, so each arc starts a new
                    // contour.
                    brace.arcTo(-halfStroke, 0.0f, halfStroke, halfStroke * 2.0f, -90.0f, -90.0f, true);
                    brace.lineTo(-halfStroke, halfHeight - halfStroke);
                    brace.arcTo(-halfStroke - halfStroke * 2.0f, halfHeight - halfStroke * 2.0f, -halfStroke, halfHeight, 0.0f, 90.0f, true);
                    brace.arcTo(-halfStroke - halfStroke * 2.0f, halfHeight, -halfStroke, halfHeight + halfStroke * 2.0f, -90.0f, 90.0f, true);
                    float bottomY = currY - depth - braceSpace;
                    brace.lineTo(-halfStroke, bottomY - halfStroke);
                    brace.arcTo(-halfStroke, bottomY - halfStroke * 2.0f, -halfStroke + halfStroke * 2.0f, bottomY, -180.0f, -90.0f, true);
                    brace.lineTo(dx, bottomY);
                    paint.setStrokeWidth(toPx(strokeWidth1));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(brace, paint);
                    // Reverse of the setup above. ']' and '}' share this mirrored pattern.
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
         * Draws a stroked mark with a hook at the top and a hook at the bottom, anchored 0.765 *
         * size right of pos. The canvas translate is undone at the end, and the paint's style and
         * stroke width are left changed.
         */
        public void drawArcMark(Canvas canvas, Paint paint, PointF pos, float width, float depth, float size, HashMap map) {
            float verticalOffset = this.arcOffset;
            float lift = size * 0.765f;
            PointF anchor = new PointF(pos.x + lift, pos.y - width + verticalOffset);
            float radius = size * 0.39f * 0.5f;
            // This is width - arcOffset. radiusY below subtracts depth and arcOffset again, so the
            // mark stops above the lower margin.
            float totalHeight = pos.y - anchor.y;
            float arcR = size * 0.09f * 0.5f;
            canvas.translate(anchor.x + size * 0.19f * 0.5f, anchor.y);
            Path arc = new Path();
            arc.moveTo(-arcR, 0.0f);
            arc.arcTo(-arcR - radius * 2.0f, 0.0f, -arcR, radius * 2.0f, 0.0f, -180.0f, true);
            float inset = radius * 0.5f;
            float radiusY = totalHeight - depth - verticalOffset;
            arc.lineTo(-radius + arcR - inset, radiusY - radius);
            arc.arcTo(radius * (-3.0f) + arcR - inset, radiusY - radius * 2.0f, -radius + arcR - inset, radiusY, 0.0f, 180.0f, true);
            paint.setStrokeWidth(toPx(stroke5));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(arc, paint);
            // This must match the translate above exactly. That translate includes the 0.19 * size
            // * 0.5 nudge.
            canvas.translate(-anchor.x - size * 0.19f * 0.5f, -anchor.y);
        }
    }
    /**
     * Per-draw settings passed through layout and drawing.
     */
    public static class DrawInfo {
        public GMathDrawingType drawingType;
        public HashMap colorMap;
        public boolean italic;
        public boolean bold;
        public RectF bounds;
        public SizeF size;
        public int color;
        public int mode;
        public Matrix transform;
        public Matrix inverse;
        public Rect clip;
        public int level;
        public MathStyle style;
        public float scale;

        public DrawInfo() {
            drawingType = GMathDrawingType.GMathDrawing_Classic;
            bounds = new RectF();
            size = new SizeF(1.0f, 1.0f);
            // Opaque black, 0xFF000000, as an ARGB int.
            color = -16777216;
            mode = 0;
            clip = new Rect();

            // Default drawing area 720 wide and 150 tall. Callers overwrite it as needed.
            bounds.set(0, 0, 720, 150);
        }
    }
    /**
     * Layout strategies for each math construct. Each one only forwards to the matching layout
     * method on EditableMathString and holds no state, so the shared constant instances can be
     * reused everywhere.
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
     * Drawing counterparts of LayoutRule, also stateless forwards to EditableMathString. MATRIX
     * has a draw rule but no layout rule.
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
        class MatrixRule implements DrawRule {
            @Override
            public void draw(EditableMathString editable, Canvas canvas, Paint paint, MutableInt index, int state, GMathBox dx, DrawInfo type, Object context) {
                editable.drawMatrix(canvas, paint, index, state, dx, type, context);
            }
        }
    }
    /**
     * Placement record for one laid-out piece. It holds an edge box (left, top, right, bottom), a
     * bounds rect, an origin, a token, and a source index range.
     */
    public static class GMathBox implements Cloneable {
        public RectF bounds;
        public PointF origin;
        public int flags;
        public CTokenSet.TokenEntry token;

        public float left;
        public float top;
        public float right;
        public float bottom;
        public float baseline;

        public ArrayList<Number> values;
        public int startIndex;
        public int endIndex;
        public int level;
        public int order;

        public Object payload;

        public GMathBox() {
            bounds = new RectF(0, 0, 0, 0);
            origin = new PointF(0, 0);
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * bounds, origin and the values list are new objects, so changing them does not affect the
         * source. The list elements, token and payload stay shared with the source. A null values
         * stays null.
         */
        public GMathBox copy() throws CloneNotSupportedException {
            GMathBox b = (GMathBox) super.clone();
            b.token = this.token;
            b.left = this.left;
            b.top = this.top;
            b.right = this.right;
            b.bottom = this.bottom;
            b.flags = this.flags;
            b.baseline = this.baseline;
            b.bounds = new RectF(this.bounds);
            b.origin = new PointF(this.origin.x, this.origin.y);
            b.startIndex = this.startIndex;
            b.endIndex = this.endIndex;
            b.level = this.level;
            b.order = this.order;
            if (this.values != null) b.values = new ArrayList<>(this.values);
            else b.values = null;
            b.payload = this.payload;
            return b;
        }
        /**
         * Only the four edge fields are scaled. bounds, origin and baseline are left as they were.
         */
        public void scale(float factor) {
            this.left *= factor;
            this.top *= factor;
            this.right *= factor;
            this.bottom *= factor;
        }

        /**
         * Copies only the edges, flags and bounds. baseline, origin, token, indices and values
         * keep this box's own values.
         */
        public void copyFrom(GMathBox other) {
            this.left = other.left;
            this.top = other.top;
            this.right = other.right;
            this.bottom = other.bottom;
            this.flags = other.flags;
            // The RectF is shared, not copied. Later changes to either box's bounds show in both.
            this.bounds = other.bounds;
        }
    }

    public enum GMathDrawingType {
        GMathDrawing_Classic,
        GMathDrawing_MathPrint,
    }
}
