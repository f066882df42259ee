/*
 * Defines the value objects of a math engine: a base MCObject holding one complex Number and an
 * integer Status, plus nested subclasses for lists, linked element or size references, matrices,
 * dictionaries, strings and accessor-backed variables. An error is an object whose Status differs
 * from TI_SUCCESS's value, usually with a NaN number. For such an object the number predicates
 * fail and the display methods print errorMessage text or an ERR code. Values compare through
 * compareTo, which rounds doubles to fourteen significant digits and dispatches on the receiver's
 * class. Writes into containers go through MCLinkedObject: getElementRef, getSizeList and
 * getDimList hand out a link holding a weak reference to its list or matrix plus a callback, and
 * assign stores the new value, then calls back so the container updates an element or resizes.
 * Java serialization uses each class's private writeObject and readObject, which keep numeric
 * parts, text or key and value pairs rather than default fields.
 */
package com.ralrotec.mcfoundation;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * MCObject - 核心对象基类
 * 
 * 所有数学对象(复数、列表、矩阵等)都通过继承 MCObject 来实现。
 * 它提供了统一的比较、类型检查、显示格式化和序列化功能。
 */
public class MCObject extends MCBase implements Serializable, Cloneable {
    
    // ==================== 核心字段 ====================
    
    /**
     * 自定义的版本错误提示（为空时使用 "VERSION"）
     */
    public static String versionErrorMessage;
    
    /**
     * 复数值
     */
    public Complex Number = Complex.ZERO;
    
    /**
     * 对象状态码
     */
    public int Status = CUtility.ErrorCondition.TI_SUCCESS.getValue();
    
    // ==================== 模式设置 ====================
    
    /**
     * 模式设置类
     */
    public static class ModeSettings {
        /**
         * Default mode values are radians and real. The class only holds these two fields and acts
         * on nothing itself.
         */
        public MCBase.MCAngleUnit angleUnit = MCBase.MCAngleUnit.MCAngleUnitRAD;
        public MCBase.MCNumType numType = MCBase.MCNumType.MCNumREAL;
    }
    
    /**
     * 克隆对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Routes through copy so that a subclass's overridden copy decides how deep the clone
        // goes. For a plain number it yields a separate object with a new Complex built from this
        // one.
        return copy();
    }
    
    // ==================== 数值比较 ====================
    
    /**
     * 按 %.13E 重新解析数值，消除浮点尾差
     */
    public static double normalizeDouble(double value) {
        // %.13E keeps one digit before the point and thirteen after it, so fourteen significant
        // digits survive. For example, 0.1 + 0.2 = 0.30000000000000004 prints as
        // 3.0000000000000E-01 and parses back to exactly 0.3. Locale.US keeps the decimal
        // separator a dot so Double.parseDouble can read the text.
        String text = String.format(Locale.US, "%.13E", value);
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            // If the formatted text does not parse, the input is handed back unchanged, so the
            // caller still gets a value.
            return value;
        }
    }
    
    /**
     * 按 %.13E 重新解析复数的实部和虚部
     */
    public static Complex normalizeComplex(Complex complex) {
        // A null complex passes through as null; compareComplex rules out null before calling
        // this.
        if (complex == null) {
            return null;
        }
        // Each part is rounded separately with the same fourteen-significant-digit rule as
        // normalizeDouble.
        String realText = String.format(Locale.US, "%.13E", complex.getReal());
        String imagText = String.format(Locale.US, "%.13E", complex.getImaginary());
        try {
            return new Complex(Double.parseDouble(realText), Double.parseDouble(imagText));
        } catch (NumberFormatException ex) {
            return complex;
        }
    }
    
    /**
     * Orders two doubles after rounding both to fourteen significant digits, so values that differ
     * only in their last few bits compare Equal. NaN on either side gives Different, because NaN
     * has no order.
     */
    public static MCBase.MCObjectComparison compareDouble(double left, double right) {
        if (Double.isNaN(left) || Double.isNaN(right)) {
            return MCBase.MCObjectComparison.MCObjectDifferent;
        }
        if (normalizeDouble(left) == normalizeDouble(right)) {
            return MCBase.MCObjectComparison.MCObjectEqual;
        }
        if (normalizeDouble(left) > normalizeDouble(right)) {
            return MCBase.MCObjectComparison.MCObjectGreat;
        }
        return MCBase.MCObjectComparison.MCObjectLess;
    }
    
    /**
     * Two complex numbers are Equal when their rounded forms match under Complex.equals. They are
     * ordered as reals through compareDouble only when both imaginary parts are exactly zero.
     * Every other mismatch, such as 1+2i against 1+3i, is Different, and so is a null side.
     */
    public static MCBase.MCObjectComparison compareComplex(Complex left, Complex right) {
        if (left == null || right == null) {
            return MCBase.MCObjectComparison.MCObjectDifferent;
        }
        if (normalizeComplex(left).equals(normalizeComplex(right))) {
            return MCBase.MCObjectComparison.MCObjectEqual;
        }
        // 两者均为实数时按大小比较
        if (left.getImaginary() == 0.0 && right.getImaginary() == 0.0) {
            return compareDouble(left.getReal(), right.getReal());
        }
        return MCBase.MCObjectComparison.MCObjectDifferent;
    }
    
    /**
     * Tests element-wise equality only and never yields Less or Greater. The same reference,
     * including two nulls, is Equal; one null or a size mismatch is Different. Otherwise each pair
     * must give Equal through the left element's compareTo, so the result follows the element
     * classes' own dispatch.
     */
    public static MCBase.MCObjectComparison compareLists(ArrayList<MCObject> left, ArrayList<MCObject> right) {
        if (left == right) {
            return MCBase.MCObjectComparison.MCObjectEqual;
        }
        if (left == null || right == null) {
            return MCBase.MCObjectComparison.MCObjectDifferent;
        }
        if (left.size() != right.size()) {
            return MCBase.MCObjectComparison.MCObjectDifferent;
        }
        for (int i = 0; i < left.size(); i++) {
            if (left.get(i).compareTo(right.get(i)) != MCBase.MCObjectComparison.MCObjectEqual) {
                return MCBase.MCObjectComparison.MCObjectDifferent;
            }
        }
        return MCBase.MCObjectComparison.MCObjectEqual;
    }
    
    // ==================== 错误信息 ====================
    
    public static String errorMessage(CUtility.ErrorCondition condition) {
        // Null and TI_SUCCESS give an empty string rather than a message.
        if (condition == null || condition == CUtility.ErrorCondition.TI_SUCCESS) {
            return "";
        }
        String message = "";
        // Each listed condition gets fixed upper-case text. A condition not listed falls to
        // default, leaves message empty and ends as UNKNOWN ERROR through the final length check.
        switch (condition) {
            case TI_ERROR_ARCHIED:
                message = "ARCHIED ERROR";
                break;
            case TI_ERROR_ARCHIED_FULL:
                message = "ARCHIED FULL ERROR";
                break;
            case TI_ERROR_ARGUMENT:
                message = "ARGUMENT ERROR";
                break;
            case TI_ERROR_BAD_ADDRESS:
                message = "BAD ADDRESS";
                break;
            case TI_ERROR_BAD_GUESS:
                message = "BAD GUESS";
                break;
            case TI_ERROR_BOUND:
                message = "BOUND ERROR";
                break;
            case TI_ERROR_BREAK:
                message = "BREAK";
                break;
            case TI_ERROR_DATA_TYPE:
                message = "DATA TYPE ERROR";
                break;
            case TI_ERROR_DATE:
                message = "DATE ERROR";
                break;
            case TI_ERROR_DIM_MISMATCH:
                message = "DIM MISMATCH";
                break;
            case TI_ERROR_DIVIDE_BY_0:
                message = "DIVIDE BY 0";
                break;
            case TI_ERROR_DOMAIN:
                message = "DOMAIN";
                break;
            case TI_ERROR_DUPLICATE:
                message = "DUPLICATE";
                break;
            case TI_ERROR_EXPIRED:
                message = "EXPIRED";
                break;
            case TI_ERROR_ID_NOT_FOUND:
                message = "ID NOT FOUND";
                break;
            case TI_ERROR_ILLEGAL_NEST:
                message = "ILLEGAL NEST";
                break;
            case TI_ERROR_INCREMENT:
                message = "INCREMENT ERROR";
                break;
            case TI_ERROR_INVALID:
                message = "INVALID";
                break;
            case TI_ERROR_INVALID_DIM:
                message = "INVALID DIM";
                break;
            case TI_ERROR_INTERATIONS:
                message = "INTERATIONS";
                break;
            case TI_ERROR_LABEL:
                message = "LABEL ERROR";
                break;
            case TI_ERROR_MEMORY:
                message = "MEMORY ERROR";
                break;
            case TI_ERROR_MODE:
                message = "MODE ERROR";
                break;
            case TI_ERROR_NONREAL_ANS:
                message = "NONREAL ANS";
                break;
            case TI_ERROR_OVERFLOW:
                message = "OVERFLOW";
                break;
            case TI_ERROR_SINGULAR_MAT:
                message = "SINGULAR MAT";
                break;
            case TI_ERROR_SINGULARITY:
                message = "SINGULARITY";
                break;
            case TI_ERROR_STAT:
                message = "STAT ERROR";
                break;
            case TI_ERROR_STAT_PLOT:
                message = "STAT PLOT ERROR";
                break;
            case TI_ERROR_SYNTAX:
                message = "SYNTAX ERROR";
                break;
            case TI_ERROR_TOL_NOT_MET:
                message = "TOL NOT MET";
                break;
            case TI_ERROR_UNDEFINED:
                message = "UNDEFINED";
                break;
            case TI_ERROR_VALIDATION:
                message = "VALIDATION ERROR";
                break;
            case TI_ERROR_VARIABLE:
                message = "VARIABLE ERROR";
                break;
            case TI_ERROR_VERSION:
                // A non-null versionErrorMessage replaces the built-in VERSION text, for this
                // condition only.
                if (versionErrorMessage != null) {
                    message = versionErrorMessage;
                    break;
                }
                message = "VERSION";
                break;
            case TI_ERROR_WINDOW_RANGE:
                message = "WINDOW RANGE ERROR";
                break;
            case TI_ERROR_ZOOM:
                message = "ZOOM ERROR";
                break;
            case TI_ERROR_NO_SIGN_CHNG:
                message = "NO SIGN CHANGE";
                break;
            case TI_ERROR_OTHER:
                message = "UNKNOWN ERROR";
                break;
            default:
                break;
        }
        // Any message left with length zero becomes UNKNOWN ERROR, so a non-success condition
        // never returns an empty result.
        return message.length() <= 0 ? "UNKNOWN ERROR" : message;
    }
    
    // ==================== 数值格式化 ====================
    
    // 可插拔的数字格式化协议
    public interface NumberFormatter {
        /**
         * Receives the raw double and the requested count of significant digits. formatNumber
         * returns its result as is, without the built-in zero trimming.
         */
        String format(double value, int precision);
    }

    // 可配置的格式化器（为空时走内置实现）
    public static MCObject.NumberFormatter numberFormatter;
    
    public static String formatNumber(double num, int precision) {
        // 如果设置了自定义格式化器，优先调用
        MCObject.NumberFormatter formatter = numberFormatter;
        if (formatter != null) {
            return formatter.format(num, precision);
        }
        // 按指定有效位数格式化 (%.<precision>G)
        String fmt = "%." + String.format(java.util.Locale.US, "%d", precision) + "G";
        String payload = String.format(java.util.Locale.US, fmt, num);

        // 1. 处理特殊值
        if (Double.isNaN(num) || Double.isInfinite(num)) {
            return payload;
        }
        
        // 2. 最基本的修剪与格式化
        int length = payload.length();
        int len = payload.length();
        
        if (len <= 0) return payload;
        
        // 寻找小数点和科学计数法指示符
        int cur = 0;
        int cur_dot = -1;    // 小数点位置
        int cur_ten = -1;    // 科学计数法位置
        
        // Records the last '.' and the last 'E' in the text; each stays -1 when absent. The
        // mantissa to trim ends just before the 'E'.
        for (cur = 0; cur < length; cur++) {
            char character = payload.charAt(cur);
            if (character == '.') {
                cur_dot = cur;
            } else if (character == 'E') {
                cur_ten = cur;
            }
        }
        
        // 3. 修剪处理
        if (cur_dot < 0) {      // 无小数点，不需要修剪
            // Without a point there are no fractional zeros to remove; for example, 12345 at
            // precision 5 prints as 12345.
            return payload;
        }
        
        if (cur_ten < 0)  {     // 无科学计数，末尾设置
            // In plain decimal form the mantissa runs to the end of the text, so the suffix
            // re-attached after trimming is empty.
            cur_ten = payload.length();
        }
        
        // 从后向前扫描修剪尾部的 "0"，若到达小数点则一并去掉
        for (cur = cur_ten - 1; cur >= 0; cur--) {
            char character = payload.charAt(cur);
            // The first non-zero character from the right decides the cut. A digit is kept, so
            // 2.500000000000 becomes 2.5, while reaching the point drops the point too, so
            // 100.0000000000 becomes 100. Any exponent suffix is then re-attached, so
            // 1.500000000000E+20 becomes 1.5E+20.
            if (character != '0') {
                if (character != '.') {
                    return payload.substring(0, cur + 1) + 
                           payload.substring(cur_ten, length);
                }
                return payload.substring(0, cur) +
                       payload.substring(cur_ten, length);
            }
        }
        
        return payload;
    }

    // ==================== 状态管理 ====================

    public void setNumber(Complex number) {
        // Stores the reference as given; MCCoreVar overrides this to write through to its target
        // as well.
        this.Number = number;
    }

    public Complex getNumber() {
        return this.Number;
    }

    public Complex getComplex() {
        // Goes through getNumber, so an override there, as in MCCoreVar, also governs this
        // accessor.
        return getNumber();
    }

    public CUtility.ErrorCondition getErrorCondition() {
        return CUtility.ErrorCondition.fromValue(Status);
    }

    public static boolean isString(MCObject object) {
        if (object == null) return false;
        return object instanceof MCObject.MCString;
    }
    
    public static boolean isLinkedObject(MCObject object) {
        if (object == null) return false;
        return (object instanceof MCObject.MCLinkedObject);
    }
    
    public static boolean isMatrix(MCObject object) {
        if (object == null) return false;
        return object instanceof MCObject.MCMatrix;
    }
    
    /**
     * 判断是否为列表（LinkedObject且非numeric且状态为成功，或List类型）
     */
    public static boolean isList(MCObject obj) {
        if (obj == null) return false;
        // A linked object in list mode passes this first test: its Number is NaN and its status is
        // success.
        if (obj instanceof MCObject.MCLinkedObject && !obj.isNumeric() && obj.Status == CUtility.ErrorCondition.TI_SUCCESS.getValue()) return true;
        return obj instanceof MCObject.MCList;
    }
    
    public static boolean isDictionary(MCObject obj) {
        if (obj == null) return false;
        return obj instanceof MCObject.MCDictionary;
    }
    
    /**
     * A plain number object: not a list (or list-mode link), matrix, string or dictionary.
     */
    public boolean isScalar() {
        // Numbers, error objects and MCCoreVar values all count as scalars here, since only the
        // container and text kinds are excluded.
        return !isList(this) && !isMatrix(this) && !isString(this) && !isDictionary(this);
    }

    public static boolean isNumber(MCObject obj) {
        return obj != null && obj.isNumeric();
    }

    public static boolean isSameType(MCObject obj1, MCObject obj2) {
        return isSameKind(obj1, obj2);
    }

    public static boolean isSameKind(MCObject obj1, MCObject obj2) {
        if (obj1 == null || obj2 == null) return false;
        // Checked from narrowest to widest. Two reals match first, then any two numbers, so 2 and
        // 1+3i are the same kind; then strings, lists and matrices are matched in pairs.
        // Dictionaries and plain error objects from fromStatus match nothing, not even each other.
        if (obj1.isReal() && obj2.isReal()) return true;
        if (obj1.isNumeric() && obj2.isNumeric()) return true;
        if (isString(obj1) && isString(obj2)) return true;
        if (isList(obj1) && isList(obj2)) return true;
        return (isMatrix(obj1) && isMatrix(obj2));
    }

    // ==================== 静态工厂方法 ====================

    public static MCObject fromReal(double value) {
        MCObject rs = new MCObject();
        double realValue = value;
        // The test is true for both +0.0 and -0.0, because IEEE comparison treats them as equal.
        // Either zero is therefore stored as +0.0, while every other value passes through
        // unchanged.
        if (realValue == -0.0) realValue = 0.0;
        rs.Number = new Complex(realValue, 0.0);
        return rs;
    }

    public static MCObject fromDouble(double value) {
        return fromReal(value);
    }

    public static MCObject fromRealImag(double real, double imag) {
        MCObject rs = new MCObject();
        double realValue = real;
        double imagValue = imag;
        // Each part loses a negative zero sign through the same equal-to-zero test as fromReal.
        if (realValue == -0.0) realValue = 0.0;
        if (imagValue == -0.0) imagValue = 0.0;
        rs.Number = new Complex(realValue, imagValue);
        return rs;
    }

    public static MCObject fromComplex(Complex complex) {
        // A null complex yields a real zero rather than null.
        if (complex == null) return MCObject.fromDouble(0.0);
        MCObject rs = new MCObject();
        // Only the real part's zero sign is normalized here; the imaginary part, even -0.0, is
        // kept as given.
        if (Math.abs(complex.getReal()) == 0.0) {
            rs.Number = new Complex(0.0, complex.getImaginary());
        } else {
            rs.Number = new Complex(complex);
        }
        return rs;
    }

    public static MCObject fromStatus(int status) {
        MCObject rs = new MCObject();
        // NaN marks the object as non-numeric on top of its non-success status, so both the status
        // tests and the NaN tests reject it.
        rs.Number = Complex.NAN;
        rs.Status = status;
        return rs;
    }

    public static MCObject fromErrorCondition(CUtility.ErrorCondition error) {
        MCObject rs = new MCObject();
        rs.Number = Complex.NAN;
        rs.Status = error.getValue();
        return rs;
    }

    public static MCObject valueOf(double value) {
        return fromDouble(value);
    }

    public static MCObject valueOf(double real, double imag) {
        return fromRealImag(real, imag);
    }

    public static MCObject valueOf(Complex complex) {
        return fromComplex(complex);
    }

    public static MCObject ofReal(double value) {
        return fromReal(value);
    }

    public static MCObject failure(int status) {
        return fromStatus(status);
    }

    public static MCObject failure(CUtility.ErrorCondition error) {
        return fromStatus(error.getValue());
    }

    public static MCObject fromString(String str) {
        // Wraps the text in an MCString, whose Number is NaN.
        return new MCString(str);
    }

    // Other names the math library uses for the factories above.
    public static MCObject wrapReal(double value) { return fromReal(value); }
    public static MCObject wrapRealImag(double real, double imag) { return fromRealImag(real, imag); }
    public static MCObject wrapComplex(Complex complex) { return fromComplex(complex); }
    public static MCObject fromStatusCode(int status) { return fromStatus(status); }
    public static MCObject fromError(int status) { return fromStatus(status); }
    public static MCObject fromError(CUtility.ErrorCondition error) { return fromErrorCondition(error); }
    public static MCObject fromErrorValue(CUtility.ErrorCondition error) { return fromErrorCondition(error); }
    public static MCObject fromErrorCondition(int status) { return fromStatus(status); }
    public static Complex normalizedComplex(Complex complex) { return normalizeComplex(complex); }
    public static MCObject wrapDouble(double value) { return fromDouble(value); }
    public static MCObject wrapDouble(Complex complex) { return fromComplex(complex); }
    public static MCObject complexFromReal(double value) { return fromReal(value); }
    public static MCObject makeNumberValue(double value) { return fromReal(value); }
    public static MCObject makeStringValue(String str) { return fromString(str); }
    public static MCObject makeError(int status) { return fromStatus(status); }
    public static MCObject fromErrorCode(int status) { return fromStatus(status); }
    public static MCObject makeErrorStatus(CUtility.ErrorCondition error) { return fromErrorCondition(error); }

    // ==================== 克隆和复制 ====================

    public MCObject copy() throws CloneNotSupportedException {
        // super.clone() supplies an object of the runtime class. Number is then replaced with a
        // new Complex built from this one, and Status is copied explicitly. Subclass copy methods
        // call this first and then rebuild their own containers.
        MCObject copy = (MCObject) super.clone();
        copy.setNumber(new Complex(this.Number));
        copy.Status = this.Status;
        return copy;
    }

    // ==================== 比较实现 ====================

    public MCBase.MCObjectComparison compareTo(MCObject obj) {
        // A null argument is Different. Any other argument, linked or not, is compared by its
        // Number, so the receiver's class decides the outcome. A number compared with a list
        // compares against the list's NaN Number, while a list compared with a number is handled
        // by MCList.compareTo.
        if (obj == null) return MCBase.MCObjectComparison.MCObjectDifferent;
        if (obj instanceof MCObject.MCLinkedObject) {
            MCObject.MCObjectComparison rst = compareComplex(this.Number, obj.Number);
            return rst;
        }
        if (obj instanceof MCObject) {
            return compareComplex(this.Number, obj.Number);
        }
        return MCBase.MCObjectComparison.MCObjectDifferent;
    }

    // ==================== 显示格式化 ====================

    public String toDisplayString() {
        // The base display form is the full form; containers override this with shorter previews.
        return toFullString();
    }

    public String toFullString() {
        // An error object shows its message text instead of a number.
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            return errorMessage(CUtility.ErrorCondition.fromValue(Status));
        }
        String strResult = "";
        // A real value uses 13 significant digits. For magnitudes of one or more, the plus sign
        // and leading exponent zero are then dropped, so 2.5E20 goes 2.500000000000E+20, then
        // 2.5E+20, then 2.5E20. Below one, only a zero after the exponent's minus is removed, so
        // 1E-05 becomes 1E-5.
        if (Number.getImaginaryPart() == 0.0) {
            strResult = MCObject.formatNumber(Number.getRealPart(), 13);
            if (Math.abs(Number.getRealPart()) >= 1.0) {
                strResult = strResult.replace("E+", "E").replace("E0", "E");
            } else if (0.0 < Math.abs(Number.getRealPart()) && Math.abs(Number.getRealPart()) < 1.0) {
                strResult = strResult.replace("E-0", "E-");
            }
        } else {
            // A complex value prints as a+bi or a-bi. The sign comes from the imaginary part and
            // only its magnitude is printed. Each part uses 13 digits, and the exponent cleanup
            // runs once over the joined text.
            if (Number.getImaginaryPart() >= 0) {
                strResult = String.format("%s+%si", MCObject.formatNumber(Number.getRealPart(), 13), 
                    MCObject.formatNumber(Number.getImaginaryPart(), 13));
            } else {
                strResult = String.format("%s-%si", MCObject.formatNumber(Number.getRealPart(), 13), 
                    MCObject.formatNumber(Math.abs(Number.getImaginaryPart()), 13));
            }
            strResult = strResult.replace("E+", "E").replace("E0", "E").replace("E-0", "E-");
        }
        return strResult;
    }
    
    /**
     * 按指定精度格式化数值
     */
    protected String formatWithPrecision(int precision) {
        // Error objects and non-numeric objects fall back to toFullString, so the precision
        // applies only to numbers.
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            return toFullString();
        }
        if (!isNumeric()) {
            return toFullString();
        }
        
        // Precisions below one are raised to one, which keeps formatWithWidth's shrinking, even
        // negative, widths in range.
        int width = Math.max(precision, 1);
        String strResult = "";
        if (Number.getImaginaryPart() == 0.0) {
            // For a real value, precision is the count of significant digits. For example, 1234567
            // at precision 5 goes 1.2346E+06, then 1.2346E06, then 1.2346E6.
            strResult = MCObject.formatNumber(Number.getRealPart(), width);
            if (Math.abs(Number.getRealPart()) >= 1.0) {
                strResult = strResult.replace("E+", "E").replace("E0", "E");
            } else if (0.0 < Math.abs(Number.getRealPart()) && Math.abs(Number.getRealPart()) < 1.0) {
                strResult = strResult.replace("E-0", "E-");
            }
        } else {
            // A complex value splits the precision between its two parts, so precision 9 gives 4
            // digits each; %G reads a half of zero as one digit.
            int halfWidth = Math.max(width / 2, 0);
            if (Number.getImaginaryPart() >= 0) {
                strResult = String.format("%s+%si", MCObject.formatNumber(Number.getRealPart(), halfWidth), 
                    MCObject.formatNumber(Number.getImaginaryPart(), halfWidth));
            } else {
                strResult = String.format("%s-%si", MCObject.formatNumber(Number.getRealPart(), halfWidth), 
                    MCObject.formatNumber(Math.abs(Number.getImaginaryPart()), halfWidth));
            }
            strResult = strResult.replace("E+", "E").replace("E0", "E").replace("E-0", "E-");
        }
        return strResult;
    }
    
    /**
     * 在宽度限制内格式化数值，超宽时逐步降低精度
     */
    public String formatWithWidth(int width) {
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            return toFullString();
        }
        if (!isNumeric()) {
            return toFullString();
        }
        
        // Widths below one are raised to one. The first attempt uses as many significant digits as
        // the width allows, which overshoots whenever a point, sign or exponent is added.
        int targetWidth = Math.max(width, 1);
        String strResult = "";
        
        if (Number.getImaginaryPart() == 0.0) {
            strResult = formatWithPrecision(targetWidth);
            // cut is the number of characters by which the text exceeds the width. When positive,
            // the loop retries with the precision lowered by the overflow plus one more per round,
            // for up to twelve rounds. For example, width 6 and 3.14159265358979 give 3.14159
            // (seven characters, cut 1); precision 5 then gives 3.1416, which fits.
            int cut = strResult.length() - targetWidth;
            if (cut > 0) {
                for (int i = 0; i < 12; i++) {
                    int width2 = targetWidth - cut - i;
                    strResult = formatWithPrecision(width2);
                    cut = strResult.length() - targetWidth;
                    if (cut > 0) {
                        // Stops when the next precision would fall below zero. The last text tried
                        // is returned even if it is still wider than asked, as it also is after
                        // twelve rounds.
                        if (targetWidth - cut - i < 0) break;
                        continue;
                    }
                    break;
                }
            }
        } else {
            // The complex path runs the same search, but formatWithPrecision then halves each
            // precision between the two parts.
            strResult = formatWithPrecision(targetWidth);
            int cut = strResult.length() - targetWidth;
            if (cut > 0) {
                for (int i = 0; i < 12; i++) {
                    int width2 = targetWidth - cut - i;
                    strResult = formatWithPrecision(width2);
                    cut = strResult.length() - targetWidth;
                    if (cut > 0) {
                        if (targetWidth - cut - i < 0) break;
                        continue;
                    }
                    break;
                }
            }
        }
        
        return strResult;
    }

    public String toCompactString() {
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            // Compact form shows an error as ERR followed by the numeric status, not as message
            // text.
            return String.format(Locale.US, "ERR%d", Status);
        }
        if (Number.getImaginaryPart() == 0.0) {
            // Uses five significant digits with zero trimming but no exponent cleanup, so 3.14159
            // gives 3.1416 and 1/3 gives 0.33333. Matrix cells and dictionary values are printed
            // this way.
            return MCObject.formatNumber(Number.getRealPart(), 5);
        } else if (Number.getImaginaryPart() >= 0) {
            return String.format("%s+%si", MCObject.formatNumber(Number.getRealPart(), 5), 
                MCObject.formatNumber(Number.getImaginaryPart(), 5));
        } else {
            return String.format("%s-%si", MCObject.formatNumber(Number.getRealPart(), 5), 
                MCObject.formatNumber(Math.abs(Number.getImaginaryPart()), 5));
        }
    }

    // ==================== 类型判断 ====================

    public boolean isInteger() {
        // True only for a success-status real that equals its truncation to long. For example, 3.0
        // passes, while 3.5 casts to 3 and fails; a nonzero imaginary part always fails.
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return false;
        return (Math.abs(Number.getImaginaryPart()) == 0.0 && 
                !Double.isNaN(Number.getRealPart()) && 
                (Number.getRealPart() == (long)Number.getRealPart()));
    }

    public boolean isReal() {
        // Infinite real parts count as real here; only NaN is excluded.
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return false;
        return (Math.abs(Number.getImaginaryPart()) == 0.0 && 
                !Double.isNaN(Number.getRealPart()));
    }

    public boolean isRealNumber() {
        return isReal();
    }

    public boolean isNumber() {
        return isNumeric();
    }

    public boolean isNumeric() {
        // A NaN in either part makes the object non-numeric. This is how NaN-valued strings and
        // list-mode links are told apart from numbers.
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return false;
        return (!Double.isNaN(Number.getRealPart()) && !Double.isNaN(Number.getImaginaryPart()));
    }

    public boolean isZero() {
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return false;
        // Both signed zeros pass these tests, so -0.0 counts as zero.
        return (Math.abs(Number.getRealPart()) == 0.0 && 
                Math.abs(Number.getImaginaryPart()) == 0.0);
    }

    // ==================== 序列化支持 ====================

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the status int followed by the real and imaginary doubles. Java serialization
        // runs each class's writeObject from the superclass down, so subclass data follows these
        // fields.
        out.writeInt(this.Status);
        out.writeDouble(this.Number.getRealPart());
        out.writeDouble(this.Number.getImaginaryPart());
    }

    private void readObject(ObjectInputStream in) {
        try {
            // The fields are filled from the stream because deserialization does not run
            // MCObject's field initializers. An IOException leaves whatever was read so far.
            this.Status = in.readInt();
            // Java evaluates constructor arguments left to right, so the first double read becomes
            // the real part, matching writeObject.
            this.setNumber(new Complex(in.readDouble(), in.readDouble()));
        } catch (IOException ex) {
            // 遇到缺失字段保持默认
        }
    }

    public boolean isEmpty() {
        // An error object, or a number that is zero in both parts, reports empty; containers
        // override this with their own element checks.
        if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            return true;
        }
        return Number.getRealPart() == 0.0 && Number.getImaginaryPart() == 0.0;
    }

    public int sizeInBytes() {
        // A fixed size per number. MCList and MCMatrix multiply 16 by their capped element count,
        // and MCDictionary sums its values.
        return 16;
    }

    // ==================== MCList 类 ====================
    
    /**
     * MCList - 列表对象
     */
    public static class MCList extends MCObject {
        
        /**
         * Elements in order. setElement and getElementRef take 1-based positions, while removeAt
         * takes 0-based ones.
         */
        protected ArrayList<MCObject> _List;
        /**
         * Cached link from getSizeList, created on first use and returned again by later calls;
         * copies reset it to null.
         */
        protected MCLinkedObject _Dim;
        
        // 静态回调类
        public static class ListSetCallback implements MCObject.MCLinkedObject.LinkedCallback {
            /**
             * MCLinkedObject.assign invokes this with the weakly held parent. When the parent is
             * an MCList it performs the element write; otherwise the assigned value is returned
             * unchanged.
             */
            @Override
            public MCObject apply(Object source, MCLinkedObject linkObj, MCObject param) {
                if (source == null) return param;
                if (source instanceof MCList) {
                    return ((MCList)source).setElement(linkObj);
                }
                return param;
            }
        }
        
        /**
         * Same routing as ListSetCallback, but resizes the list to the link's number.
         */
        public static class ListResizeCallback implements MCObject.MCLinkedObject.LinkedCallback {
            @Override
            public MCObject apply(Object source, MCLinkedObject linkObj, MCObject param) {
                if (source == null) return param;
                if (source instanceof MCList) {
                    return ((MCList)source).resizeList(linkObj);
                }
                return param;
            }
        }
        
        @Override
public Object clone() throws CloneNotSupportedException {
            // Uses the deep copy below, so a cloned list owns new element objects.
            return this.copy();
        }
        
        public MCList() {
            super();
            // NaN also makes a newly built MCLinkedObject start in list mode, because its
            // constructors run this one.
            this.Number = Complex.NAN;
            this._List = new ArrayList<MCObject>();
        }
        
        /**
         * count is only the initial capacity, and the list starts empty. A single int argument
         * selects this constructor over the varargs one.
         */
        public MCList(int count) {
            super();
            this.Number = Complex.NAN;
            this._List = new ArrayList<MCObject>(count);
        }
        
        /**
         * Each argument is cast to MCObject, so an argument of any other type throws
         * ClassCastException.
         */
        public MCList(Object... elements) {
            super();
            this.Number = Complex.NAN;
            this._List = new ArrayList<MCObject>(elements.length);
            for (int i = 0; i < elements.length; i++) {
                this._List.add((MCObject)elements[i]);
            }
        }
        
        public ArrayList<MCObject> getList() {
            // Returns the live backing list, so changes made through it alter this object
            // directly.
            return _List;
        }

        public ArrayList<MCObject> elements() { return _List; }
        public ArrayList<MCObject> items() { return _List; }
        public int count() { return size(); }
        public ArrayList<MCObject> getValue() { return _List; }
        public ArrayList<MCObject> getItems() { return _List; }
        public int getCount() { return size(); }
        
        @Override
        public MCObject copy() throws CloneNotSupportedException {
            // The inherited copy handles Number and Status. The list is then rebuilt from a copy
            // of every element, so no element is shared with the source.
            MCList copy = (MCList) super.copy();
            copy.setNumber(new Complex(this.Number));
            copy.Status = this.Status;
            copy._List = new ArrayList<MCObject>(this._List.size());
            // Dropped so the copy builds its own size link, because the cached link's weak
            // reference points at the source list.
            copy._Dim = null;
            for (MCObject obj : this._List) {
                copy._List.add((MCObject) obj.copy());
            }
            return copy;
        }
        
        public void clear() {
            // Also resets Status to success, so a list in error becomes a valid empty list.
            this.getList().clear();
            this.Status = CUtility.ErrorCondition.TI_SUCCESS.getValue();
        }
        
        @Override
        public MCBase.MCObjectComparison compareTo(MCObject obj) {
            // 链接对象持有数值（非 NaN）时视为不同
            if (obj instanceof MCObject.MCLinkedObject) {
                MCLinkedObject linkObj = (MCLinkedObject) obj;
                // A value equals itself unless it is NaN, so this branch catches a link in number
                // mode. A list-mode link, whose real part is NaN, is compared element by element
                // instead.
                if (linkObj.Number.getRealPart() == linkObj.Number.getRealPart()) {
                    return MCBase.MCObjectComparison.MCObjectDifferent;
                } else {
                    return compareLists(this._List, ((MCLinkedObject)obj).getList());
                }
            }
            
            if (obj instanceof MCObject.MCList) {
                MCObject.MCObjectComparison rst = compareLists(this._List, ((MCList)obj).getList());
                return rst;
            }
            
            return MCBase.MCObjectComparison.MCObjectDifferent;
        }
        
        @Override
        public String toDisplayString() {
            // Builds a preview: elements in full form separated by commas, stopping once the text
            // passes 32 characters, then a size suffix. For example, {1,2} gives {1,2}  Dim = 2
            // and an empty list gives {}  Dim = 0. A cut-off preview ends at the last comma
            // written.
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return errorMessage(CUtility.ErrorCondition.fromValue(Status));
            }
            String result = "{";
            int idx = 0;
            for (MCObject item : this._List) {
                if (idx == (this._List.size() - 1)) {
                    result = result + String.format("%s}", item.toFullString());
                } else {
                    result = result + String.format("%s,", item.toFullString());
                }
                idx++;
                if (result.length() > 32) break;
            }
            if (this._List.size() <= 0) {
                result = result + "}";
            }
            result = result + String.format(Locale.US, "  Dim = %d", this._List.size());
            return result;
        }
        
        @Override
public String toFullString() {
    // Unlike the preview, this writes every element; nested lists recurse through their own
    // toFullString.
    if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
        return errorMessage(CUtility.ErrorCondition.fromValue(Status));
    }
    String result = "{";
    int idx = 0;
    for (MCObject item : this._List) {
        if (idx == (this._List.size() - 1)) {
            result = result + String.format("%s}", item.toFullString());
        } else {
            result = result + String.format("%s,", item.toFullString());
        }
        idx++;
    }
    if (this._List.size() <= 0) {
        result = result + "}";
    }
    return result;
}

/**
 * 按数值形式返回完整字符串表示
 */
public String toBaseString() {
    // Applies MCObject's formatting to Number, bypassing the list form; MCLinkedObject uses this
    // to show its value in number mode.
    return super.toFullString();
}

@Override
public String toCompactString() {
    // Elements use the five-digit compact form, and a list in error shows ERR with its status
    // code.
    if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
        return String.format(Locale.US, "ERR%d", Status);
    }
    String result = "{";
    int idx = 0;
    for (MCObject item : this._List) {
        if (idx == (this._List.size() - 1)) {
            result = result + String.format("%s}", item.toCompactString());
        } else {
            result = result + String.format("%s,", item.toCompactString());
        }
        idx++;
    }
    if (this._List.size() <= 0) {
        result = result + "}";
    }
    return result;
}
        
        public MCObject setElement(MCLinkedObject linkObj) {
            // The link must carry exactly one index in its add-on data, as getElementRef leaves
            // it. The index must be an integer from 1 to size, and the link must hold a number.
            // For example, index 2 writes into the element at position 1. Each failure returns a
            // new error object and leaves the list unchanged; success returns the link.
            if (linkObj.getAddOnData().size() != 1) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_ARGUMENT.getValue());
            }
            MCObject row = (MCObject) linkObj.getAddOnData().get(0);
            if (!row.isInteger()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            int r = (int)row.Number.getRealPart();
            if ((r < 1) || (this._List.size() < r)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if (!linkObj.isNumeric()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
            }
            // Only the element's Number changes; the element object itself stays in place.
            this._List.get(r-1).setNumber(new Complex(linkObj.Number));
            return linkObj;
        }
        
        public MCObject resizeList(MCLinkedObject linkObj) {
            // The link's number is the new size and must be an integer from 0 to 10000. For
            // example, with five elements, 3 removes the last two and 7 appends two real zeros,
            // while 0 empties the list. Other sizes return an INVALID_DIM error object and leave
            // the list unchanged.
            if (!linkObj.isNumeric()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if (!linkObj.isInteger()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            int r = (int)linkObj.Number.getRealPart();
            if ((0 > r) || (10000 < r)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if (r < 1) {
                this._List.clear();
                return linkObj;
            }
            int rows_old = this._List.size();
            int i = 0;
            // At most one of these loops runs: the first trims from the end, the second pads with
            // zero numbers.
            for (i = 0; i < (rows_old - r); i++) {
                this._List.remove(this._List.size()-1);
            }
            for (i = 0; i < (r - rows_old); i++) {
                this._List.add(MCObject.fromReal(0.0));
            }
            return linkObj;
        }
        
        public MCLinkedObject getSizeList() {
            // The link stays in number mode holding the current size, which is refreshed on every
            // call. Assigning a number to it triggers ListResizeCallback.
            if (_Dim == null) {
                _Dim = new MCLinkedObject(this, new ListResizeCallback());
            }
            _Dim.setNumber(new Complex(this._List.size(), 0));
            return _Dim;
        }
        
        /**
         * 获取元素引用
         */
        public MCObject getElementRef(MCObject elementIndex) {
            // Returns a number-mode link seeded with the element's value and the index object.
            // Assigning a number to that link writes it back through ListSetCallback and
            // setElement. A non-integer or out-of-range 1-based index gives an INVALID_DIM error
            // object instead.
            if (!elementIndex.isInteger()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            MCLinkedObject rst = new MCLinkedObject(this, new ListSetCallback());
            int r = (int)elementIndex.Number.getRealPart();
            if ((r < 1) || (this._List.size() < r)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            rst.setNumber(new Complex(this._List.get(r-1).Number));
            // The add-on list is created on demand, so after this it holds a single entry: the
            // caller's index object itself.
            if (rst.getAddOnData() != null) {
                rst.getAddOnData().clear();
                rst.getAddOnData().add(elementIndex);
            }
            return rst;
        }
        
        /**
         * 移除指定索引的元素
         */
        public boolean removeAt(int index) {
            // Uses 0-based positions, unlike setElement and getElementRef; an out-of-range index
            // returns false and changes nothing.
            if ((index < 0) || (index >= this._List.size())) {
                return false;
            }
            this._List.remove(index);
            return true;
        }
        
        /**
         * 获取列表大小
         */
        public int size() {
            return this._List.size();
        }
        
        public MCObject assign(MCObject src, boolean copy) throws CloneNotSupportedException {
            // A number is refused with a DATA_TYPE error object. A list replaces this list's
            // contents, either with copies of its elements or, when copy is false, with the same
            // element objects. Anything else returns src and leaves this list untouched.
            MCObject result = src;
            if (src.isNumeric()) {
                result = MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
            }
            else if (isList(src)) {
                this._List.clear();
                MCList obj = (MCList)src;
                ArrayList<MCObject> arr = obj.getList();
                for (MCObject value : arr) {
                    if (copy) {
                        this._List.add((MCObject)value.copy());
                    } else {
                        this._List.add(value);
                    }
                }
            }
            return result;
        }
        
        // 序列化支持
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Only each element's Number is saved, as alternating real and imaginary doubles, for
            // at most 10000 elements. An empty or null list writes null.
            if ((this._List != null) && (this._List.size() > 0)) {
                int count = this._List.size();
                if (count > 10000) {
                    count = 10000;
                }
                double[] valueArray = new double[count*2];
                for (int k = 0; k < count; k++) {
                    MCObject value = this._List.get(k);
                    valueArray[k*2] = value.Number.getRealPart();
                    valueArray[k*2 + 1] = value.Number.getImaginaryPart();
                }
                out.writeObject(valueArray);
            } else {
                out.writeObject(null);
            }
        }
        
        private void readObject(ObjectInputStream in) throws ClassNotFoundException {
            try {
                // Deserialization skips the constructor, so _List may be null here and must be
                // created.
                if (this._List == null) {
                    this._List = new ArrayList<MCObject>();
                } else {
                    this._List.clear();
                }
                double[] buffer = (double[])in.readObject();
                if ((buffer != null) && (buffer.length > 0)) {
                    int len = buffer.length;
                    this._List.ensureCapacity(len / 2);
                    // Each pair becomes a plain number object, so elements that were strings or
                    // nested containers come back as numbers built from their saved Number.
                    for (int k = 0; k < len; k += 2) {
                        this._List.add(MCObject.fromRealImag(buffer[k], buffer[k+1]));
                    }
                }
            } catch (IOException ex) {
                // 遇到缺失字段保持默认
            }
        }

        /**
         * Lists are never real or numeric, whatever Number holds.
         */
        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isNumeric() {
            return false;
        }

        @Override
        public int sizeInBytes() {
            // Counts 16 per element, capped at the same 10000 elements that writeObject saves.
            int count = this._List.size();
            if (count > 10000) {
                count = 10000;
            }
            return count * 16;
        }

        @Override
        public boolean isEmpty() {
            // Reports empty when in error or holding no elements; element values are not
            // inspected.
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return true;
            }
            if ((this._List == null) || (this._List.size() <= 0)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * MCLinkedObject - 链接对象
     * 
     * 赋值时通过回调通知其父对象
     */
    public static class MCLinkedObject extends MCList {
        
        /**
         * Weak, so a handed-out link does not keep its list or matrix alive. Once the parent is
         * collected, assign stops calling back.
         */
        public WeakReference<Object> ParentWk;
        /**
         * Index objects for element links: one for a list element, or row then column for a matrix
         * element. It stays null until getAddOnData first runs.
         */
        protected ArrayList<Object> _AddOnData;
        /**
         * Called at the end of assign with the parent, this link and the assigned object; its
         * return value becomes assign's result.
         */
        public MCLinkedObject.LinkedCallback CallBack;
        
        // 回调函数类型
        @FunctionalInterface
        public static interface LinkedCallback {
            /**
             * parent is the dereferenced weak parent and is never null when assign calls this;
             * param is the object that was assigned.
             */
            MCObject apply(Object parent, MCLinkedObject linkObj, MCObject param);
        }
        
        public MCLinkedObject(Object parent, LinkedCallback callback) {
            // The superclass constructor leaves Number NaN, so a new link starts in list mode with
            // an empty list.
            super();
            this.ParentWk = new WeakReference<Object>(parent);
            this.CallBack = callback;
            this._AddOnData = null;
        }
        
        public MCLinkedObject(int count) {
            // Builds a link with no parent or callback, so assign only stores the value.
            super(count);
        }
        
        @Override
        public MCObject.MCObjectComparison compareTo(MCObject obj) {
            // 路由：LinkedObject vs LinkedObject；LinkedObject vs MCList；否则按数值比较
            if (obj instanceof MCLinkedObject) {
                MCLinkedObject left = this;
                MCLinkedObject right = (MCLinkedObject)obj;
                // This link's own mode picks the test: in number mode the values are compared
                // numerically, and in list mode the element lists are compared.
                if (this.isNumeric()) {
                    return compareComplex(left.Number, right.Number);
                }
                return compareLists(left.getList(), right.getList());
            }
            if (obj instanceof MCList) {
                MCList left = this;
                MCList right = (MCList)obj;
                // A number-mode link never equals a plain list.
                if (this.isNumeric()) {
                    return MCObjectComparison.MCObjectDifferent;
                }
                return compareLists(left.getList(), right.getList());
            }
            // Anything else is compared by Number, so a number-mode link can equal a plain number
            // of the same value.
            return compareComplex(this.Number, obj.Number);
        }
        
        @Override
        public String toFullString() {
            // Number mode shows the value through MCObject's formatting; list mode shows the
            // braces form.
            if (this.isNumeric()) {
                return this.toBaseString();
            }
            return super.toFullString();
        }
        
        @Override
        public String toCompactString() {
            if (this.isNumeric()) {
                if (Number.getImaginaryPart() == 0.0) {
                    return formatNumber(Number.getRealPart(), 5);
                }
                if (Number.getImaginaryPart() >= 0) {
                    // Each complex part here uses raw %.5G without formatNumber's zero trimming,
                    // so 1+2i prints as 1.0000+2.0000i.
                    return String.format(Locale.US, "%.5G+%.5Gi", Number.getRealPart(), Number.getImaginaryPart());
                }
                return String.format(Locale.US, "%.5G-%.5Gi", Number.getRealPart(), Math.abs(Number.getImaginaryPart()));
            }
            return super.toCompactString();
        }
        
        /**
         * Restores MCObject's number tests, which MCList turns off. A link therefore reports
         * numeric exactly when its status is success and its Number has no NaN part.
         */
        @Override
        public boolean isReal() {
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return false;
            return (Math.abs(Number.getImaginaryPart()) == 0.0 && 
                    !Double.isNaN(Number.getRealPart()));
        }

        @Override
        public boolean isNumeric() {
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return false;
            return (!Double.isNaN(Number.getRealPart()) && !Double.isNaN(Number.getImaginaryPart()));
        }
        
        public ArrayList<Object> getAddOnData() {
            // Created on first request, so links that never carry indexes hold no list.
            if (this._AddOnData == null) {
                _AddOnData = new ArrayList<Object>();
            }
            return this._AddOnData;
        }
        
        /**
         * 赋值方法
         * 
         * 处理LinkedObject的特殊赋值逻辑，包括回调机制
         * 
         * @param object 要赋值的对象
         * @param useCopy 是否使用复制语义（true=复制，false=引用）
         * @return 赋值后的对象或错误状态对象
         * @throws CloneNotSupportedException 复制失败时抛出
         */
        @Override
        public MCObject assign(MCObject object, boolean useCopy) throws CloneNotSupportedException {
            MCObject rst = object;
            // A number sets number mode: its value is stored and any elements are dropped.
            if (object.isNumeric()) {
                this.setNumber(new Complex(object.Number));
                this._List.clear();
            }
            else if (isList(object)) {
                MCList list = (MCList)object;
                ArrayList<MCObject> value = list.getList();
                
                // A list sets list mode: Number becomes NaN and the elements are copied or shared
                // according to useCopy. Other kinds, such as strings, leave the link's contents as
                // they were, but the callback below still runs.
                this.setNumber(new Complex(Double.NaN, Double.NaN));
                this._List.clear();
                for (MCObject v : value) {
                    if (useCopy) {
                        this._List.add((MCObject)v.copy());
                    } else {
                        this._List.add(v);
                    }
                }
            }
            
            // With a live parent and a callback, the callback's result is returned instead: an
            // error object from resizeList or setElement, or the link itself on success. A missing
            // callback or a collected parent returns the assigned object.
            if (this.ParentWk != null && this.CallBack != null) {
                Object parent = ParentWk.get();
                if (parent != null) {
                    MCObject result = this.CallBack.apply(parent, this, rst);
                    return result;
                }
            }
            
            return rst;
        }
    }
    
    /**
     * MCMatrix - 矩阵对象
     */
    public static class MCMatrix extends MCObject {
        /**
         * Cells in row-major order: 0-based row r and column c live at r * _Col + c, so a 2 by 3
         * matrix keeps row 1 at indexes 3 to 5.
         */
        protected ArrayList<MCObject> _Matrix;
        /**
         * Cached dimension link from getDimList; copies reset it to null.
         */
        protected MCLinkedObject _Dim;
        protected int _Row;
        protected int _Col;
        
        // 静态回调类
        public static class MatrixSetCallback implements MCObject.MCLinkedObject.LinkedCallback {
            /**
             * Routes an element write from a matrix element link to setElement; a parent that is
             * not a matrix gets the assigned value back.
             */
            @Override
            public MCObject apply(Object source, MCLinkedObject linkObj, MCObject param) {
                if (source == null) return param;
                if (source instanceof MCMatrix) {
                    return ((MCMatrix)source).setElement(linkObj);
                }
                return param;
            }
        }
        
        public static class MatrixResizeCallback implements MCObject.MCLinkedObject.LinkedCallback {
            /**
             * Routes an assignment to the dimension link into resizeFromList.
             */
            @Override
            public MCObject apply(Object source, MCLinkedObject linkObj, MCObject param) {
                if (source == null) return param;
                if (source instanceof MCMatrix) {
                    return ((MCMatrix)source).resizeFromList(linkObj);
                }
                return param;
            }
        }
        
        @Override
public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }
        
        public MCMatrix() {
            super();
            // Starts with no cells and zero rows and columns; the NaN Number marks it as
            // non-numeric.
            this.Number = Complex.NAN;
            this._Matrix = new ArrayList<MCObject>();
        }
        
        public MCMatrix(int rows, int cols) {
            super();
            this.Number = Complex.NAN;
            this._Row = rows;
            this._Col = cols;
            // Capacity is at least one, so a zero or negative product never reaches the ArrayList
            // constructor, which rejects negative capacities. The loop then adds rows * cols
            // zero-valued cells.
            int capacity = (rows * cols > 0) ? (rows * cols) : 1;
            this._Matrix = new ArrayList<MCObject>(capacity);
            for (int idx = rows * cols - 1; idx >= 0; idx--) {
                this._Matrix.add(new MCObject());
            }
        }
        
        /**
         * Sets the shape but adds no cells. The caller fills _Matrix, and until it holds rows *
         * cols cells, toFullString and toCompactString print [].
         */
        public MCMatrix(int rowCount, int colCount, int capacity) {
            super();
            this.Number = Complex.NAN;
            this._Row = rowCount;
            this._Col = colCount;
            this._Matrix = new ArrayList<MCObject>(capacity);
        }
        
        public int getRowCount() {
            return _Row;
        }
        
        public int getColCount() {
            return _Col;
        }
        
        public ArrayList<MCObject> getElements() {
            // The live backing list of cells in row-major order.
            return _Matrix;
        }

        public ArrayList<MCObject> cells() { return getElements(); }
        public int rows() { return getRowCount(); }
        public int columns() { return getColCount(); }
        public int columnCount() { return getColCount(); }
        
        /**
         * Replaces every cell with a zero-valued MCObject, discarding the old values, whereas
         * resizeFromList keeps them.
         */
        public void resize(int newRow, int newCol) {
            this._Row = newRow;
            this._Col = newCol;
            int capacity = (_Row * _Col > 0) ? (_Row * _Col) : 1;
            this._Matrix = new ArrayList<MCObject>(capacity);
            for (int idx = _Row * _Col - 1; idx >= 0; idx--) {
                this._Matrix.add(new MCObject());
            }
        }
        
        @Override
        public MCObject copy() throws CloneNotSupportedException {
            MCMatrix copy = (MCMatrix) super.copy();
            copy.setNumber(new Complex(this.Number));
            copy.Status = this.Status;
            // Rebuilt from copies of every cell, so the copy shares no cells. The dimension link
            // is dropped because its weak reference points at the source matrix.
            copy._Matrix = new ArrayList<MCObject>(this._Matrix.size());
            copy._Dim = null;
            for (MCObject obj : this._Matrix) {
                copy._Matrix.add((MCObject) obj.copy());
            }
            return copy;
        }
        
        public Complex getValueAt(int r, int c) {
            // Uses 0-based indexes. Only an index at or past the end of the cell list is caught,
            // and it yields NaN.
            int index = r * _Col + c;
            if (index >= _Matrix.size()) {
                return Complex.NAN;
            }
            MCObject value = _Matrix.get(index);
            return value.Number;
        }
        
        public void setValueAt(Complex newVal, int r, int c) {
            // Writes at or past the end are ignored without any signal; the cell keeps the Complex
            // reference passed in.
            int index = r * _Col + c;
            if (index >= _Matrix.size()) {
                return;
            }
            _Matrix.get(index).setNumber(newVal);
        }
        
        // 1-based 索引访问
        public MCObject elementAt(ArrayList<MCObject> arr, int r, int c) {
            // Takes a 1-based row and column; in a 2 by 3 matrix, (2, 1) maps to (2 - 1) * 3 + 1 -
            // 1 = 3. It indexes whatever list is passed, using this matrix's column count.
            return arr.get((r - 1) * _Col + c - 1);
        }
        
        // 0-based 索引访问
        public MCObject elementAtZeroBased(ArrayList<MCObject> arr, int r, int c) {
            // The 0-based counterpart of elementAt.
            return arr.get(r * _Col + c);
        }
        
        // 维度相同时逐元比较
        @Override
        public MCBase.MCObjectComparison compareTo(MCObject obj) {
            // Matrices of different shape are Different even with equal cell counts, such as 2 by
            // 3 against 3 by 2. Same-shape matrices are Equal only if every cell is.
            if (obj instanceof MCMatrix) {
                MCMatrix other = (MCMatrix) obj;
                if (!(_Col == other.getColCount() && _Row == other.getRowCount())) {
                    return MCBase.MCObjectComparison.MCObjectDifferent;
                }
                return compareLists(_Matrix, other.getElements());
            }
            return MCBase.MCObjectComparison.MCObjectDifferent;
        }
        
        @Override
        public String toDisplayString() {
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return errorMessage(CUtility.ErrorCondition.fromValue(Status));
            }
            // Shows only the shape in brackets; a shape with no positive row or column count shows
            // an empty string.
            if ((_Row <= 0) && (_Col <= 0)) {
                return "";
            }
            return String.format(Locale.US, "[%d \u00d7 %d]", _Row, _Col);
        }
        
        @Override
public String toFullString() {
    if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
        return errorMessage(CUtility.ErrorCondition.fromValue(Status));
    }
    // Too few cells for the declared shape prints []. Rows are bracketed with no separator between
    // them and cells use the five-digit compact form, so a 2 by 2 matrix gives [[1,2][3,4]].
    if (_Matrix.size() < _Col * _Row) {
        return "[]";
    }
    String result = "[";

    for (int i = 1; i <= _Row; i++) {
        result += "[";
        for (int j = 1; j <= _Col; j++) {
            MCObject item = elementAt(this._Matrix, i, j);
            if (j == _Col) {
                result = result + item.toCompactString() + "]";
            } else {
                result = result + item.toCompactString() + ",";
            }
        }
        if (i == _Row) {
            result += "]";
        }
    }
    return result;
}
        
        @Override
public String toCompactString() {
    if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
        return String.format(Locale.US, "ERR%d", Status);
    }
    // Like toFullString but with a comma between rows, giving [[1,2],[3,4]]; a matrix in error
    // shows ERR and its code.
    if (_Matrix.size() < _Col * _Row) {
        return "[]";
    }
    String result = "[";

    for (int i = 1; i <= _Row; i++) {
        result += "[";
        for (int j = 1; j <= _Col; j++) {
            MCObject item = elementAt(this._Matrix, i, j);
            if (j == _Col) {
                result += String.format("%s]", item.toCompactString());
            } else {
                result += String.format("%s,", item.toCompactString());
            }
        }
        if (i == _Row) {
            result += "]";
        } else {
            result += ",";
        }
    }
    return result;
}
        
        public MCObject setElement(MCLinkedObject linkObj) {
            // The link must carry exactly two index objects, row then column, as getElementRef
            // leaves them. Both must be integers within 1 to the row and column counts, and the
            // link must hold a number. On success the cell takes the link's Complex and the link
            // is returned; any failure returns an error object and leaves the matrix unchanged.
            if (linkObj.getAddOnData().size() != 2) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_ARGUMENT.getValue());
            }
            MCObject row = (MCObject) linkObj.getAddOnData().get(0);
            MCObject col = (MCObject) linkObj.getAddOnData().get(1);
            if (!row.isInteger() || !col.isInteger()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            int r = (int)row.Number.getRealPart();
            int c = (int)col.Number.getRealPart();
            if ((r <1) || (_Row < r)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if ((c <1) || (_Col < c)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if (!linkObj.isNumeric()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue());
            }
            MCObject target = elementAt(this._Matrix, r, c);
            target.setNumber(linkObj.Number);
            return linkObj;
        }
        
        public MCObject resizeFromList(MCLinkedObject linkObj) {
            // Needs a list-mode link with exactly two elements, the new row and column counts,
            // each an integer from 0 to 99.
            if (!isList(linkObj) || (linkObj._List.size() != 2)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            MCObject rowObj = linkObj._List.get(0);
            MCObject colObj = linkObj._List.get(linkObj._List.size() - 1);
            int r = (int)rowObj.Number.getRealPart();
            int c = (int)colObj.Number.getRealPart();
            if (!rowObj.isInteger() || (r < 0) || (r >= 100)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if (!colObj.isInteger() || (c < 0) || (c >= 100)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            // The overlapping top-left block keeps its cell objects and the rest are new zeros.
            // For example, going from 2 by 3 to 3 by 2, new (row, col) with row < 2 and col < 2
            // takes old index row * 3 + col. Old (1, 1) at index 4 therefore lands at new index 3,
            // and row 2 is zero-filled.
            ArrayList<MCObject> oldMatrix = this._Matrix;
            int oldCol = this._Col;
            int oldRow = this._Row;
            this._Row = r;
            this._Col = c;
            int capacity = r * c;
            this._Matrix = new ArrayList<MCObject>(capacity);

            for (int row = 0; row < r; row++) {
                for (int col = 0; col < c; col++) {
                    if ((row < oldRow) && (col < oldCol)) {
                        this._Matrix.add(oldMatrix.get(row * oldCol + col));
                    } else {
                        this._Matrix.add(MCObject.fromReal(0.0));
                    }
                }
            }
            return linkObj;
        }
        
        public MCLinkedObject getDimList() {
            // The link is in list mode holding {rows, cols}, rebuilt on each call. Assigning a
            // two-element list to it resizes the matrix through MatrixResizeCallback.
            if (_Dim == null) {
                _Dim = new MCLinkedObject(this, new MatrixResizeCallback());
            }
            _Dim.setNumber(Complex.NAN);
            _Dim._List.clear();
            _Dim._List.add(MCObject.fromDouble(this._Row));
            _Dim._List.add(MCObject.fromDouble(this._Col));
            return _Dim;
        }
        
        /**
         * 获取元素引用
         */
        public MCObject getElementRef(MCObject rowObj, MCObject colObj) {
            // Both indexes must be integers within 1 to the row and column counts. The returned
            // number-mode link holds the cell's value and both index objects, and assigning a
            // number to it writes the cell through MatrixSetCallback.
            if (!rowObj.isInteger()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if (!colObj.isInteger()) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            int r = (int)rowObj.Number.getRealPart();
            int c = (int)colObj.Number.getRealPart();
            if ((r < 1) || (_Row < r)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            if ((c < 1) || (_Col < c)) {
                return MCObject.fromStatus(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM.getValue());
            }
            MCLinkedObject rst = new MCLinkedObject(this, new MatrixSetCallback());
            MCObject item = elementAt(this._Matrix, r, c);
            rst.setNumber(item.Number);
            rst.getAddOnData().clear();
            rst.getAddOnData().add(rowObj);
            rst.getAddOnData().add(colObj);
            return rst;
        }
        
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Row and column counts come first. Then come up to 10000 cells as alternating real
            // and imaginary doubles, or null when there are no cells; readObject reads them in
            // this order.
            out.writeInt(this._Row);
            out.writeInt(this._Col);
            if ((_Matrix != null) && (_Matrix.size() > 0)) {
                int count = Math.min(_Matrix.size(), 10000);
                double[] valueArray = new double[count * 2];
                for (int k = 0; k < count; k++) {
                    MCObject value = _Matrix.get(k);
                    valueArray[k * 2] = value.Number.getRealPart();
                    valueArray[k * 2 + 1] = value.Number.getImaginaryPart();
                }
                out.writeObject(valueArray);
            } else {
                out.writeObject(null);
            }
        }
        
        private void readObject(ObjectInputStream in) throws ClassNotFoundException {
            try {
                this._Row = in.readInt();
                this._Col = in.readInt();
                // Deserialization skips the constructor, so the cell list may still be null here.
                if (_Matrix == null) {
                    _Matrix = new ArrayList<MCObject>();
                } else {
                    _Matrix.clear();
                }
                double[] buffer = (double[]) in.readObject();
                if ((buffer != null) && (buffer.length > 0)) {
                    int len = buffer.length;
                    _Matrix.ensureCapacity(len / 2);
                    // Each pair becomes a plain number cell. The restored shape comes from the
                    // stream and is not checked against the cell count, though isEmpty reports a
                    // mismatch as empty.
                    for (int k = 0; k < len; k += 2) {
                        _Matrix.add(MCObject.fromRealImag(buffer[k], buffer[k + 1]));
                    }
                }
            } catch (IOException ex) {
                // 遇到缺失字段保持默认
            }
        }

        /**
         * Matrices are never real or numeric.
         */
        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isNumeric() {
            return false;
        }

        @Override
        public int sizeInBytes() {
            // Counts 16 per cell, up to the same 10000-cell cap that writeObject uses.
            return Math.min(_Matrix.size(), 10000) * 16;
        }

        @Override
        public boolean isEmpty() {
            // Reports empty on error, with no cells, with a non-positive dimension, or with a cell
            // count that differs from rows times columns.
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return true;
            }
            if ((_Matrix == null) || (_Matrix.size() <= 0)) {
                return true;
            }
            if ((_Row <= 0) || (_Col <= 0)) {
                return true;
            }
            if (_Matrix.size() != _Row * _Col) {
                return true;
            }
            return false;
        }
    }

    
    /**
     * MCDictionary - 字典对象
     */
    public static class MCDictionary extends MCObject {
        /**
         * Values by key; keys are matched by their own equals and hashCode, as HashMap requires.
         */
        protected HashMap<Object, MCObject> _Dictionary;
        /**
         * Key sequence used for display and serialization when it has entries. Apart from copying
         * and readObject, nothing in this class adds to it, so code that fills the map must keep
         * it in step.
         */
        protected ArrayList<Object> _Order;
        public String Title;
        public String SubTitle;
        
        @Override
public Object clone() throws CloneNotSupportedException {
            return this.copyDictionary();
        }
        
        /**
         * Both clone and copy go through copyDictionary, so every copy owns copies of the values.
         */
        @Override
        public MCObject copy() throws CloneNotSupportedException {
            return copyDictionary();
        }
        
        public MCDictionary() {
            super();
            // Unlike the other containers, a dictionary's Number is zero rather than NaN; it is
            // kept non-numeric by overriding isReal and isNumeric to false instead.
            this.Number = new Complex(0.0, 0.0);
            this._Dictionary = new HashMap<Object, MCObject>();
            this._Order = new ArrayList<Object>();
        }
        
        public HashMap<Object, MCObject> getDictionary() {
            return _Dictionary;
        }
        
        public ArrayList<Object> getOrder() {
            return _Order;
        }

        public HashMap<Object, MCObject> getMap() { return getDictionary(); }
        public ArrayList<Object> getKeys() { return getOrder(); }
        public HashMap<Object, MCObject> getItems() { return getDictionary(); }
        
        public MCDictionary copyDictionary() throws CloneNotSupportedException {
            // Values are copied one by one, while the keys and order entries are the same key
            // objects. The copy gets its own map and order list.
            MCDictionary copy = (MCDictionary) super.copy();
            copy._Dictionary = new HashMap<Object, MCObject>();
            copy._Order = new ArrayList<Object>();
            
            Collection<Object> keys = this._Dictionary.keySet();
            for (Object key : keys) {
                MCObject value = this._Dictionary.get(key);
                copy._Dictionary.put(key, (MCObject) value.copy());
            }
            for (Object rec : this._Order) {
                copy._Order.add(rec);
            }
            copy.setNumber(new Complex(this.Number));
            copy.Status = this.Status;
            return copy;
        }
        
        @Override
        public String toFullString() {
            // Both forms print key=value pairs, each followed by a comma. For example, keys a then
            // b with values 1 and 2 give a=1,b=2, and an empty dictionary gives an empty string.
            return toCompactString();
        }
        
        @Override
public String toCompactString() {
    String result = "";
    // The order list drives the output when it has entries; otherwise HashMap iteration order is
    // used, which is not defined.
    if (this._Order.size() > 0) {
        for (Object key : this._Order) {
            MCObject obj = this._Dictionary.get(key);

            result = result + String.format("%s=%s,", key.toString(), obj.toCompactString());
        }
    } else {
        Collection<Object> keys = this._Dictionary.keySet();
        for (Object key : keys) {
            MCObject obj = this._Dictionary.get(key);

            result = result + String.format("%s=%s,", key.toString(), obj.toCompactString());
        }
    }
    return result;
}
        
        // 序列化支持：按键值对交替写入
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Writes one Object array of alternating keys and values, following _Order when it has
            // entries and map order otherwise. Values are serialized as whole objects, unlike list
            // elements.
            Collection<Object> keys = this._Dictionary.keySet();
            if (this._Order != null && this.getOrder().size() > 0) {
                keys = this._Order;
            }
            Object[] buffer = new Object[keys.size() * 2];
            int i = 0;
            for (Object key : keys) {
                MCObject value = this._Dictionary.get(key);
                buffer[i] = key;
                buffer[i + 1] = value;
                i += 2;
            }
            out.writeObject(buffer);
        }

        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isNumeric() {
            return false;
        }
        
        private void readObject(ObjectInputStream in) throws ClassNotFoundException {
            try {
                // Both collections may be null after deserialization, because the constructor does
                // not run.
                if (this._Dictionary == null) {
                    this._Dictionary = new HashMap<Object, MCObject>();
                }
                if (this._Order == null) {
                    this._Order = new ArrayList<Object>();
                }
                
                Object[] buffer = (Object[]) in.readObject();
                
                int i = 0;
                int len = buffer.length;
                // Each pair is put in the map and its key appended to the order, so after a round
                // trip the order list is filled even if it was empty before.
                while (i < len) {
                    Object key = buffer[i];
                    MCObject value = (MCObject) buffer[i + 1];
                    this._Dictionary.put(key, value);
                    this._Order.add(key);
                    i += 2;
                }
            } catch (IOException ex) {
                // 遇到缺失字段保持默认
            }
        }

        @Override
        public int sizeInBytes() {
            // Sums the values' own sizes; keys are not counted.
            Collection<MCObject> values = getDictionary().values();
            int rs = 0;
            for (MCObject value : values) {
                rs = rs + value.sizeInBytes();
            }
            return rs;
        }

        @Override
        public boolean isEmpty() {
            // Reports empty on error or with no map entries; the order list is not consulted.
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return true;
            }
            if ((this._Dictionary == null) || (this._Dictionary.size() <= 0)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * MCString - 字符串对象
     */
    public static class MCString extends MCObject {
        /**
         * The text; Number stays NaN, so the object is never numeric.
         */
        protected String _String;
        
        @Override
public Object clone() throws CloneNotSupportedException {
            return this.copyString();
        }
        
        @Override
        public MCObject copy() throws CloneNotSupportedException {
            return copyString();
        }
        
        public MCString() {
            super();
            this.Number = Complex.NAN;
            this._String = "";
        }
        
        public MCString(String str) {
            super();
            this.Number = Complex.NAN;
            // A null argument is stored as is, whereas readObject turns a null text into an empty
            // string.
            this._String = str;
        }
        
        public void setString(String str) {
            this._String = str;
        }
        
        public String getString() {
            return _String;
        }

        public String getText() { return getString(); }
        
        public MCString copyString() throws CloneNotSupportedException {
            MCString copy = (MCString) super.copy();
            copy.setNumber(new Complex(this.Number));
            copy.Status = this.Status;
            // The String is shared; Java strings are immutable, so neither copy can change the
            // other's text.
            copy._String = this._String;
            return copy;
        }
        
        @Override
public MCBase.MCObjectComparison compareTo(MCObject obj) {
    // Orders lexically by String.compareTo, which compares UTF-16 code units. For example, abc
    // against abd is Less and against ab is Greater; a non-string argument is Different.
    if (obj instanceof MCString) {
        MCString other = (MCString) obj;
        int the_result = _String.compareTo(other._String);
        if (the_result == 0) {
            return MCBase.MCObjectComparison.MCObjectEqual;
        } else if (the_result < 0) {
            return MCBase.MCObjectComparison.MCObjectLess;
        } else if (the_result > 0) {
            return MCBase.MCObjectComparison.MCObjectGreat;
        }
    }
    return MCBase.MCObjectComparison.MCObjectDifferent;
}
        
        @Override
        public String toDisplayString() {
            return toFullString();
        }
        
        @Override
        public String toFullString() {
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return errorMessage(CUtility.ErrorCondition.fromValue(Status));
            }
            // Returns the text itself, without quotes; a string in error shows its message
            // instead.
            return _String;
        }
        
        @Override
        public String toCompactString() {
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return String.format(Locale.US, "ERR%d", Status);
            }
            return _String;
        }
        
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Only the text is added after the base fields.
            out.writeObject(this._String);
        }

        @Override
        public boolean isReal() {
            return false;
        }

        @Override
        public boolean isNumeric() {
            return false;
        }
        
        private void readObject(ObjectInputStream in) throws ClassNotFoundException {
            try {
                this._String = (String) in.readObject();
                if (this._String == null) {
                    this._String = "";
                }
            } catch (IOException ex) {
                // 遇到缺失字段保持默认
            }
        }

        @Override
        public int sizeInBytes() {
            // Counts two bytes per UTF-16 char; a null text counts as zero.
            return (this._String == null) ? 0 : (this._String.length() * 2);
        }

        @Override
        public boolean isEmpty() {
            // Reports empty on error, or when the text is null or has zero length.
            if (Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return true;
            }
            if ((this._String == null) || (this._String.length() <= 0)) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * MCCoreVar - 核心变量
     * 
     * 数值可由 Target（ComplexAccessor）提供和写回
     */
    public static class MCCoreVar extends MCObject {
        /**
         * Source of the value: when it implements ComplexAccessor, reads and writes of the number
         * go through it. Any other object, or null, leaves this a plain number.
         */
        public Object Target;
        public String Key;
        public boolean Readonly;
        
        @Override
public Object clone() throws CloneNotSupportedException {
            return super.copy();
        }
        
        @Override
        public void setNumber(Complex number) {
            // Writes the value to the accessor first and then caches it in Number, so formatting
            // code that reads the field sees the same value.
            if (Target instanceof MCObject.ComplexAccessor) {
                ((MCObject.ComplexAccessor)Target).setValue(number);
            }
            super.setNumber(number);
        }
        
        @Override
        public Complex getNumber() {
            if (Target instanceof MCObject.ComplexAccessor) {
                // Each read refreshes the cached field from the accessor, so the returned value
                // tracks the target.
                super.Number = ((MCObject.ComplexAccessor)Target).getValue();
            }
            return super.getNumber();
        }
        
        @Override
        public Complex getComplex() {
            return getNumber();
        }
        
        /**
         * 工厂方法
         * 
         * @param target 目标对象
         * @param key 键值
         * @param readonly 是否只读
         * @return 创建的MCCoreVar实例
         */
        public static MCCoreVar create(Object target, String key, boolean readonly) {
            MCCoreVar coreVar = new MCCoreVar();
            
            // 设置属性
            coreVar.Target = target;
            // All three fields are set before initialize runs, so the hook can rely on them.
            coreVar.Key = key;
            coreVar.Readonly = readonly;
            
            // 初始化
            coreVar.initialize();
            
            return coreVar;
        }
        
        /**
         * 初始化方法，默认不做特殊初始化
         */
        void initialize() {
        }
        
        @Override
        public String toDisplayString() {
            // Base formatting reads the Number field directly, so the field is refreshed from the
            // target first. super.setNumber is used so the value is not written back to the
            // target.
            super.setNumber(this.getComplex());
            return super.toDisplayString();
        }
        
        @Override
        public String toFullString() {
            super.setNumber(this.getComplex());
            return super.toFullString();
        }
        
        private void writeObject(ObjectOutputStream out) throws IOException {
            // Called for its side effect of refreshing Number from the target before the base
            // fields are written.
            this.getComplex();
            super.writeObject(out);
        }
        
        private void readObject(ObjectInputStream in) {
            // Delegates to MCObject's private reader, which a nested class may call.
            super.readObject(in);
        }
    }

    /**
     * 复数值的读写访问接口
     */
    public interface ComplexAccessor {
        /**
         * getValue supplies MCCoreVar's number on every read, and setValue receives each new
         * number.
         */
        Complex getValue();
        void setValue(Complex value);
    }

    /**
     * 图形窗口数据类
     * 用于保存绘图窗口的坐标范围和缩放比例
     */
    public static class GraphWindow {
        /**
         * Plain data holder: the bounds start at zero and the three scale factors start at 1.0.
         */
        public double xMin;
        public double yMin;
        public double xMax;
        public double yMax;
        public double zMin;
        public double xScale = 1.0;
        public double yScale = 1.0;
        public double zScale = 1.0;
        public double thetaMin;
        public double thetaMax;
    }
}
