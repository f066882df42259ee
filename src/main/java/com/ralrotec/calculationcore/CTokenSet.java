package com.ralrotec.calculationcore;

import android.util.Log;
import android.util.MutableBoolean;
import android.util.MutableInt;

import com.ralrotec.cfoundation.IntPoints;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.LongRadix;
import com.ralrotec.mcfoundation.MCObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Instances are fully built in the constructor, and afterwards the parse and match methods read
 * the tables without adding tokens. The public char fields and the maps returned by the getters
 * are the same objects every caller sees, so writing to them changes tokenizing for every user of
 * a cached instance.
 */
public class CTokenSet {

    /**
     * Result of a parse step. Most parse methods store getCode() into an errCodeRef MutableInt
     * rather than returning the enum, and callers compare that int with CToken_SUCCESS.getCode().
     * parseCompound also returns the constant directly.
     */
    public enum CTokenStatus {
        CToken_SUCCESS(0),
        CToken_SYNTAX(30),
        CToken_DOMAIN(12);

        private int Value;

        private CTokenStatus(int value) {
            Value = value;
        }

        /**
         * Returns the integer fixed for each constant at declaration. This number, not the
         * ordinal, is what travels through errCodeRef.
         */
        public int getCode() {
            return Value;
        }
    }

    /* ############################### TOKENTYPE ############################### */
    public enum CTokenType {
        /**
         * Broad class of a token, which the parser branches on. For example, parseCompound accepts
         * only a CTkType_Value as a minute or second value, and matchMarkupToken prefers an entry
         * from the markup map only when its type is CTkType_MarkupColor.
         */
        CTkType_None,
        CTkType_NoneOne,
        CTkType_Value,
        CTkType_Variable,
        CTkType_Constant,
        CTkType_YVarFunct,
        CTkType_Mark,
        CTkType_BaseType,
        CTkType_Operator,
        CTkType_RelOperator,
        CTkType_EquOperator,
        CTkType_BitOperator,
        CTkType_LogicOperator,
        CTkType_LeftFunction,
        CTkType_MidFunction,
        CTkType_MidPriFunct,
        CTkType_RightFunction,
        CTkType_Final2SideOp,
        CTkType_Final1SideOp,
        CTkType_Command,
        CTkType_StaticCmd,

        CTkType_ProgCommand,
        CTkType_ProgStaticCmd,

        CTkType_MarkupColor /* Markup Color */
    }

    /* ############################### TOKEN DESC ############################### */
    public enum CTokenDesc {
        /**
         * Exact meaning of a token. Ordinals are used as data: arityByDesc is indexed by ordinal,
         * fromIndex maps an int back to a constant, and parseBaseNumber derives a radix from the
         * distance to CTk_Base_BIN. Inserting or reordering constants therefore shifts every
         * stored index.
         */
        CTk_None,
        CTk_NoneOne,
        CTk_Value,
        CTk_ValueList,
        CTk_ValueMatrix,

        CTk_Variable,
        CTk_Constant,
        CTk_YVarFunct,
        CTk_YVarSeqFunct,

        CTk_Mk_ParOpen, // Mark "("
        CTk_Mk_ParClose, // Mark ")"
        CTk_Mk_LstOpen, // Mark "{"
        CTk_Mk_LstClose, // Mark "}"
        CTk_Mk_MtrOpen, // Mark "["
        CTk_Mk_MtrClose, // Mark "]"
        CTk_Mk_StrQuote, // Mark '"'
        CTk_Mk_EndArg, // Mark ","
        CTk_Mk_EndExp, // Mark ":"

        /**
         * These fifteen constants must stay contiguous and in ascending base order.
         * parseBaseNumber computes the radix as ordinal + 2 - ordinal(CTk_Base_BIN), giving 2 for
         * CTk_Base_BIN, 8 for CTk_Base_OCT, 10 for CTk_Base_DEC and 16 for CTk_Base_HEX.
         */
        CTk_Base_BIN,
        CTk_Base_BASE3,
        CTk_Base_BASE4,
        CTk_Base_BASE5,
        CTk_Base_BASE6,
        CTk_Base_BASE7,
        CTk_Base_OCT,
        CTk_Base_BASE9,
        CTk_Base_DEC,
        CTk_Base_BASE11,
        CTk_Base_BASE12,
        CTk_Base_BASE13,
        CTk_Base_BASE14,
        CTk_Base_BASE15,
        CTk_Base_HEX,

        /**
         * CTk_Op_Sub and CTk_Op_Minus are separate meanings. populate registers the U+2212
         * character as CTk_Op_Sub and the ASCII hyphen as CTk_Op_Minus, and formatExpression turns
         * a hyphen used between operands into U+2212.
         */
        CTk_Op_Add,
        CTk_Op_Sub,
        CTk_Op_Mul,
        CTk_Op_Div,
        CTk_Op_Minus,
        CTk_Op_Great,
        CTk_Op_GreatEqual,
        CTk_Op_Less,
        CTk_Op_LessEqual,
        CTk_Op_Equal,
        CTk_Op_NotEqual,
        CTk_Op_ANDBit,
        CTk_Op_ORBit,
        CTk_Op_XORBit,
        CTk_Op_SHLBit,
        CTk_Op_SHRBit,
        CTk_Op_AND,
        CTk_Op_OR,
        CTk_Op_XOR,

        CTk_LF_Sin,
        CTk_LF_Cos,
        CTk_LF_Tan,
        CTk_LF_ASin,
        CTk_LF_ACos,
        CTk_LF_ATan,
        CTk_LF_Sinh,
        CTk_LF_Cosh,
        CTk_LF_Tanh,
        CTk_LF_ASinh,
        CTk_LF_ACosh,
        CTk_LF_ATanh,

        CTk_LF_Sqrt,
        CTk_LF_Cbrt,

        CTk_LF_Ln,
        CTk_LF_Log,
        CTk_LF_LogBASE,
        CTk_LF_EPow,
        CTk_LF_10Pow,

        CTk_LF_fMin,
        CTk_LF_fMax,
        CTk_LF_nDeriv,
        CTk_LF_fnInt,
        CTk_LF_fSigma,
        CTk_LF_solve,

        CTk_LF_abs,
        CTk_LF_round,
        CTk_LF_iPart,
        CTk_LF_fPart,
        CTk_LF_int,
        CTk_LF_min,
        CTk_LF_max,
        CTk_LF_lcm,
        CTk_LF_gcd,
        CTk_LF_remainder,
        CTk_LF_ceiling,
        CTk_LF_floor,
        CTk_LF_sign,
        CTk_LF_shift,
        CTk_LF_hypot,
        CTk_LF_conj,
        CTk_LF_real,
        CTk_LF_imag,
        CTk_LF_angle,
        CTk_LF_rand,
        CTk_LF_randInt,
        CTk_LF_randNorm,
        CTk_LF_randBin,
        CTk_LF_randIntNoRep,
        CTk_LF_SortA,
        CTk_LF_SortD,
        CTk_LF_dim,
        CTk_LF_Fill,
        CTk_LF_seq,
        CTk_LF_cumSum,
        CTk_LF_DeltaList,
        CTk_LF_Select,
        CTk_LF_augment,
        CTk_LF_ListToMatr,
        CTk_LF_MatrToList,
        CTk_LF_mean,
        CTk_LF_median,
        CTk_LF_sum,
        CTk_LF_prod,
        CTk_LF_stdDev,
        CTk_LF_variance,
        CTk_LF_normalpdf,
        CTk_LF_normalcdf,
        CTk_LF_invNorm,
        CTk_LF_invT,
        CTk_LF_tpdf,
        CTk_LF_tcdf,
        CTk_LF_X2pdf,
        CTk_LF_X2cdf,
        CTk_LF_Fpdf,
        CTk_LF_Fcdf,
        CTk_LF_binompdf,
        CTk_LF_binomcdf,
        CTk_LF_poissonpdf,
        CTk_LF_poissoncdf,
        CTk_LF_geometpdf,
        CTk_LF_geometcdf,
        CTk_LF_det,
        CTk_LF_identity,
        CTk_LF_randM,
        CTk_LF_ref,
        CTk_LF_rref,
        CTk_LF_rowSwap,
        CTk_LF_rowPlus,
        CTk_LF_MulRow,
        CTk_LF_MulRowPlus,

        CTk_LF_DMS,
        CTk_LF_RToPr,
        CTk_LF_RToPO,
        CTk_LF_PToRx,
        CTk_LF_PToRy,

        CTk_LF_npv,
        CTk_LF_irr,
        CTk_LF_bal,
        CTk_LF_SumPrn,
        CTk_LF_SumInt,
        CTk_LF_ToNom,
        CTk_LF_ToEff,
        CTk_LF_dbd,

        CTk_LF_ANOVA,

        CTk_LF_NOT,
        CTk_LF_NOTBit,
        CTk_LF_TwoS,
        CTk_LF_Frac,
        CTk_LF_mFrac,

        CTk_LF_RRoot,
        CTk_LF_nPr,
        CTk_LF_nCr,
        CTk_LF_Logab,
        CTk_LF_dayOfWk,

        CTk_LF_Line,
        CTk_LF_Tangent,
        CTk_LF_Shade,
        CTk_LF_Circle,
        CTk_LF_Text,
        CTk_LF_Path,
        CTk_LF_Polygon,
        CTk_LF_PtOn,
        CTk_LF_PtOff,
        CTk_LF_PtChange,
        CTk_LF_PxlOn,
        CTk_LF_PxlOff,
        CTk_LF_PxlChange,
        CTk_LF_PxlTest,

        CTk_LF_ShadeNorm,
        CTk_LF_Shade_t,
        CTk_LF_ShadeX2,
        CTk_LF_ShadeF,

        /**
         * Mid functions sit between two operands. CTk_MF_Pow is registered twice: as the bare
         * caret, and with the CTkType_MidPriFunct type as the head of a bracketed exponent.
         */
        CTk_MF_Pow,
        CTk_MF_RRoot,
        CTk_MF_nPr,
        CTk_MF_nCr,
        CTk_MF_Conv,

        /**
         * Right functions follow their operand. Four of them, the three powers and the transpose,
         * also carry an exponent text in exponentValues.
         */
        CTk_RF_Pow_1,
        CTk_RF_Pow2,
        CTk_RF_Pow3,
        CTk_RF_Percent,
        CTk_RF_Factorial,
        CTk_RF_Transpose,
        CTk_RF_Degree,
        CTk_RF_Radian,

        /**
         * Final operators. CTk_FO_Store and CTk_FO_PreStore, declared much later, are registered
         * as two-sided operators; the conversions here are registered as one-sided.
         */
        CTk_FO_Store,
        CTk_FO_ToDec,
        CTk_FO_ToFrac,
        CTk_FO_TomFrac,
        CTk_FO_ToDMS,
        CTk_FO_ToBIN,
        CTk_FO_ToOCT,
        CTk_FO_ToDEC,
        CTk_FO_ToHEX,
        CTk_FO_ToPolar,
        CTk_FO_ToRect,

        CTk_LF_EquToString,
        CTk_LF_expr,
        CTk_LF_toString,
        CTk_LF_inString,
        CTk_LF_length,
        CTk_LF_sub,
        CTk_LF_StringToEqu,

        CTk_LF_geo_TriSolve,
        CTk_LF_geo_RectSolve,
        CTk_LF_geo_SqrSolve,
        CTk_LF_geo_ParaSolve,
        CTk_LF_geo_TrapSolve,
        CTk_LF_geo_CirSolve,
        CTk_LF_geo_ElpSolve,
        CTk_LF_geo_SecCirSolve,
        CTk_LF_geo_SecElpSolve,
        CTk_LF_geo_RingSolve,

        CTk_LF_chem_Name,
        CTk_LF_chem_AtomNum,
        CTk_LF_chem_GroupNum,
        CTk_LF_chem_Period,
        CTk_LF_chem_AtomMass,
        CTk_LF_chem_MeltPt,
        CTk_LF_chem_BoiltPt,
        CTk_LF_chem_MeltPt_F,
        CTk_LF_chem_BoiltPt_F,
        CTk_LF_chem_MeltPt_K,
        CTk_LF_chem_BoiltPt_K,
        CTk_LF_chem_Density,
        CTk_LF_chem_MolMass,
        CTk_LF_chem_MassInfo,
        CTk_LF_chem_MassIndex,
        CTk_LF_polySolve,
        CTk_LF_timeCnv,
        CTk_LF_DictToList,
        CTk_LF_ValueforKey,

        CTk_CMD_1VarStats,
        CTk_CMD_2VarStats,
        CTk_CMD_MedMed,
        CTk_CMD_LinRegaxb,
        CTk_CMD_QuadReg,
        CTk_CMD_CubicReg,
        CTk_CMD_QuartReg,
        CTk_CMD_LinRegabx,
        CTk_CMD_LnReg,
        CTk_CMD_ExpReg,
        CTk_CMD_PwrReg,
        CTk_CMD_Logistic,
        CTk_CMD_SinReg,

        CTk_CMD_Z_Test,
        CTk_CMD_T_Test,

        CTk_CMD_2_SampZTest,
        CTk_CMD_2_SampTTest,

        CTk_CMD_1_PropZTest,
        CTk_CMD_2_PropZTest,
        CTk_CMD_ZInterval,
        CTk_CMD_TInterval,

        CTk_CMD_2_SampZInt,
        CTk_CMD_2_SampTInt,

        CTk_CMD_1_PropZInt,
        CTk_CMD_2_PropZInt,

        CTk_CMD_X2_Test,
        CTk_CMD_X2GOF_Test,
        CTk_CMD_2_SampFTest,

        CTk_CMD_LinRegTTest,
        CTk_CMD_LinRegTInt,

        CTk_CMD_ClrList,
        CTk_CMD_SetUpEditor,
        CTk_CMD_DelVar,

        CTk_CMDCtrl_Real,
        CTk_CMDCtrl_a_bi,
        CTk_CMDCtrl_reOi,

        CTk_CMDCtrl_AxesOn,
        CTk_CMDCtrl_AxesOff,
        CTk_CMDCtrl_GridOn,
        CTk_CMDCtrl_GridOff,

        CTk_CMDCtrl_Degree,
        CTk_CMDCtrl_Radian,

        CTk_CMDCtrl_Fix,

        CTk_CMDCtrl_Float,

        CTk_CMDCtrl_Sci,
        CTk_CMDCtrl_Eng,

        CTk_CMDCtrl_Full,
        CTk_CMDCtrl_G_T,

        CTk_CMDCtrl_Func,
        CTk_CMDCtrl_Param,
        CTk_CMDCtrl_Pol,
        CTk_CMDCtrl_Seq,
        CTk_CMDCtrl_RectGC,
        CTk_CMDCtrl_PolarGC,

        CTk_CMDCtrl_Pmt_Bgn,
        CTk_CMDCtrl_Pmt_End,

        CTk_CMD_tvm_Pmt,
        CTk_CMD_tvm_IPer,
        CTk_CMD_tvm_PV,
        CTk_CMD_tvm_N,
        CTk_CMD_tvm_FV,

        CTk_CMD_ClrDraw,
        CTk_CMD_Horizontal,
        CTk_CMD_Vertical,
        CTk_CMD_DrawF,
        CTk_CMD_DrawInv,
        CTk_CMD_BGPhoto,
        CTk_CMD_BGPhotoFill,
        CTk_CMD_ClearEntries,
        CTk_CMD_ClearAllLists,
        CTk_CMD_ResetAllRAM,
        CTk_CMD_ResetDefault,

        CTk_PR_PROGRAM,

        CTk_PR_If,
        CTk_PR_Then,
        CTk_PR_Else,

        CTk_PR_ForInit,
        CTk_PR_ForLoop,
        CTk_PR_While,
        CTk_PR_Repeat,
        CTk_PR_End,

        CTk_PR_Pause,
        CTk_PR_Lbl,
        CTk_PR_Goto,
        CTk_PR_ISCheck,
        CTk_PR_DSCheck,
        CTk_PR_Menu,
        CTk_PR_Prgm,
        CTk_PR_Return,
        CTk_PR_Stop,
        CTk_PR_GraphStyle,

        CTk_PR_Input,
        CTk_PR_Prompt,
        CTk_PR_Disp,
        CTk_PR_DispGraph,
        CTk_PR_DispTable,
        CTk_PR_Output,
        CTk_PR_getKey,
        CTk_PR_ClrHome,
        CTk_PR_ClrTable,

        /**
         * Constants from here on come after CTk_PR_ClrTable. Adding more at the end of the enum
         * leaves every earlier ordinal, every arityByDesc index and the base radix arithmetic
         * unchanged.
         */
        CTk_Result,
        CTk_Op_MOD,
        CTk_Op_EqualTo,
        CTk_MF_Angle,
        CTk_MF_Cross,
        CTk_MF_Dot,

        CTk_LF_fnIntX,
        CTk_LF_fPi,
        CTk_LF_NPr,
        CTk_LF_Eigen,
        CTk_LF_CRR,
        CTk_LF_Percentile,
        CTk_CMD_Inf1VStats,
        CTk_CMD_SolveEQN,
        CTk_FO_PreStore,

        /**
         * One conversion per base, ordered from base 2 to base 16 like the CTk_Base constants.
         */
        CTk_FO_ToBase02,
        CTk_FO_ToBase03,
        CTk_FO_ToBase04,
        CTk_FO_ToBase05,
        CTk_FO_ToBase06,
        CTk_FO_ToBase07,
        CTk_FO_ToBase08,
        CTk_FO_ToBase09,
        CTk_FO_ToBase10,
        CTk_FO_ToBase11,
        CTk_FO_ToBase12,
        CTk_FO_ToBase13,
        CTk_FO_ToBase14,
        CTk_FO_ToBase15,
        CTk_FO_ToBase16;

        /**
         * Helper to convert ordinal to enum.
         */
        public static CTokenDesc fromIndex(int index) {
            // An index below zero, or at or past the constant count, maps to CTk_None instead of
            // throwing ArrayIndexOutOfBoundsException. values() builds a fresh array on each call,
            // so this method creates two arrays per lookup.
            if (index >= 0 && index < values().length) {
                return values()[index];
            } else {
                return CTk_None;
            }
        }
    }

    /* ############################### TOKEN ENTRY ############################### */
    public static class TokenEntry extends CObject {

        /**
         * A TokenEntry is either a registry entry or a parsed token. desc starts as CTk_None and
         * is set by create or copied by duplicate; tokenType lives in CObject and is set the same
         * way.
         */
        public CTokenDesc desc;
        /**
         * For registry entries this is the lookup key. It is null for number values, word values
         * and bare quote marks. It holds the inner text for quoted strings, the digit run for base
         * numbers, and the marker plus the name for list names.
         */
        public String text;
        /**
         * Position in the source text as (start, length). The parse methods build it with
         * IntPoint.of(start, length) and slice text from getCoordX() to getCoordX() + getCoordY().
         */
        public IntPoints.IntPoint range;
        public WeakReference<Object> ownerRef;

        /**
         * text stays null and range points at the shared IntPoint.ORIGIN constant. create and
         * duplicate replace range with a copy.
         */
        public TokenEntry() {
            desc = CTokenDesc.CTk_None;
            range = IntPoints.IntPoint.ORIGIN;
        }

        /**
         * copy and clone both return duplicate(), so every cloning path yields a TokenEntry with
         * its own range.
         */
        @Override
        public CObject copy() throws CloneNotSupportedException {
            return duplicate();
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return duplicate();
        }

        /**
         * tRange is copied, so entries built from the single fixedRange object in populate each
         * hold their own range. text is stored as given; null is allowed here, although addToken
         * refuses null text.
         */
        public static TokenEntry create(String text, CTokenType ttype, CTokenDesc tdesc, IntPoints.IntPoint tRange) {
            TokenEntry result = new TokenEntry();
            result.text = text;
            result.tokenType = ttype;
            result.desc = tdesc;
            result.range = tRange.copy();
            return result;
        }

        /**
         * Returns a field copy. Base-class state comes from CObject.copy, text is shared because
         * Strings are immutable, and range is copied. parseToken, matchToken and matchMarkupToken
         * call it when flag is true so they can set range without touching the registered entry.
         */
        public TokenEntry duplicate() throws CloneNotSupportedException {
            // super.copy() names the CObject version explicitly. Calling copy() here would
            // re-enter this class's override, which calls duplicate again and recurses without
            // end.
            TokenEntry copy = (TokenEntry) super.copy();
            copy.text = text;
            copy.tokenType = tokenType;
            copy.desc = desc;
            copy.range = range.copy();
            return copy;
        }
    }

    /* Token Map data */
    protected int tokenCount;
    /**
     * Keeps every bucket map in creation order; tokenBuckets points at the same maps by bucket
     * index. tokenCount, declared just above, rises on every accepted addToken, including a text
     * that replaces an earlier entry, so it can exceed the number of distinct texts.
     */
    protected ArrayList bucketList;
    /**
     * Bucket index [0..256] -> token map.
     */
    protected HashMap<Object, Object>[] tokenBuckets = new HashMap[256 + 2];
    /**
     * Longest text accepted by addToken over all buckets, at most 31.
     */
    protected int maxTokenLength;

    /* Extension maps */
    /**
     * token -> TokenEntry.
     */
    protected HashMap gmTokenMap;
    /**
     * token desc -> exponent text.
     */
    protected HashMap exponentValues;
    /**
     * template -> list of two integers.
     */
    protected HashMap argCounts;
    /**
     * token desc -> empty string.
     */
    protected HashMap emptySuffixes;
    /**
     * operator token -> empty string.
     */
    protected HashMap operatorTokens;
    /**
     * template -> selection action name.
     */
    protected HashMap selectionMap;
    /**
     * token -> closing symbol.
     */
    protected HashMap closingParens;

    /**
     * For each bucket, the length of its longest token text. It is stored as a char because the
     * value is at most 31. The search loops in parseToken and matchToken start at this length, so
     * no longer substring is ever built.
     */
    protected char[] maxLenByBucket = new char[256 + 2];
    /**
     * lengthFlags[b][n] becomes true when bucket b receives a text of length n. The search uses it
     * to skip lengths that no text in the bucket has, without building a substring. Lengths run
     * from 1 to 31, inside rows of 34 slots.
     */
    protected boolean[][] lengthFlags = new boolean[256 + 2][31 + 3];

    /* GM map data */
    protected char[] gmMaxLenByBucket = new char[256 + 2];
    /**
     * The same two tables for texts registered through addGmToken. matchMarkupToken searches only
     * these lengths, so a longer plain token at the same position is never considered there.
     */
    protected boolean[][] gmLengthFlags = new boolean[256 + 2][31 + 3];

    /* Close Mark Flag data */
    public char[] closeMarkFlags = new char[256 + 2];

    /* Arity data indexed by CTokenDesc ordinal */
    public char[] arityByDesc = new char[3 * 256 + 2];

    /**
     * Characters and words the parser and other code compare against. populate assigns every one
     * of them; degree, minute, second and the minus sign are changed for the Infinity core.
     */
    public char argSeparator;
    /**
     * parseToken treats this character as the start of a name: the marker plus the letters, digits
     * and underscores after it become one CTk_Variable token.
     */
    public char stringQuoteMarker;
    /**
     * Opens and closes string constants in parseToken. In the default core it is the same
     * character as secondChar, which parseCompound checks only right after reading a seconds
     * value.
     */
    public char quoteChar;
    public char openBracket;
    public char closeBracket;
    public char baseMarkerA;
    public char baseMarkerB;
    public char closeParenChar;
    /**
     * The '(' that ends a template head. The laid-out box at it, like the one at an argSeparator,
     * stands for the argument that follows.
     */
    public char placeholderPrefixChar;
    public char colonChar;
    public String elseWord;
    public String endWord;
    public String lineBreakPrefix;
    /**
     * decimalPoint, expChar and the two sign fields drive number scanning in parseToken.
     */
    public char decimalPoint;
    /**
     * Differs from negativeSign only in the Infinity core, where it is U+2212. Only negativeSign
     * lets an exponent mark start a number, but either sign is accepted right after the exponent
     * mark, and parseToken maps U+2212 to '-' before calling Double.parseDouble.
     */
    public char minusSign;
    public char negativeSign;
    public char expChar;
    /**
     * degreeChar after a number triggers DMS parsing; minuteChar and secondChar must follow the
     * minute and second values. In the Infinity core all three are the same character, so a minute
     * value followed by it comes back from parseToken as a nested DMS group.
     */
    public char degreeChar;
    public char minuteChar;
    public char secondChar;
    /**
     * parseCompound tokenizes this text to open a DMS group. It must match a registered token, or
     * every degree-marked number fails with CToken_SYNTAX. Because the match is a LeftFunction
     * ending in '(', the group also receives a separate '(' mark and a closing ')'.
     */
    public String dmsPrefix;
    /**
     * Name of the last-answer variable: Ans for CoreTi84, Res for any other core. Both names are
     * registered as variables whatever the core.
     */
    public String lastAnswerName;

    /**
     * Populates every table at once. There is no separate init step, so a new instance is ready to
     * parse when the constructor returns; coreType is compared by reference with the
     * VersionControl.CoreType constants.
     */
    public CTokenSet(Object coreType) {
        populate(coreType);
    }

    /**
     * Returns the map itself, not a copy; the same holds for the five getters below.
     */
    public HashMap getExponentValues() {
        return exponentValues;
    }

    public HashMap getArgCounts() {
        return argCounts;
    }

    public HashMap getEmptySuffixes() {
        return emptySuffixes;
    }

    public HashMap getOperatorTokens() {
        return operatorTokens;
    }

    public HashMap getSelectionMap() {
        return selectionMap;
    }

    public HashMap getClosingParens() {
        return closingParens;
    }

    /**
     * Cached instances. Each is created on first request and reused afterwards.
     */
    protected static CTokenSet defaultInstance;

    protected static CTokenSet infinityInstance;

    /**
     * Chooses the cache by the current VersionControl.activeCore: CoreInfinity gets the infinity
     * instance, and every other core gets the default one.
     */
    public static CTokenSet forCoreType() {
        return VersionControl.activeCore == VersionControl.CoreType.CoreInfinity ? getInfinity() : getDefault();
    }

    /**
     * synchronized, so two threads asking at once share one instance. The instance is built from
     * the activeCore value of the first call and is not rebuilt when activeCore changes later.
     */
    public static synchronized CTokenSet getDefault() {
        if (defaultInstance != null) {
            return defaultInstance;
        }
        defaultInstance = new CTokenSet(VersionControl.activeCore);
        return defaultInstance;
    }

    /**
     * Same lazy, synchronized caching as getDefault, with its own field; like getDefault it hands
     * the current activeCore to the constructor.
     */
    public static synchronized CTokenSet getInfinity() {
        if (infinityInstance != null) {
            return infinityInstance;
        }
        infinityInstance = new CTokenSet(VersionControl.activeCore);
        return infinityInstance;
    }

    /**
     * Clears the bucket maps, their maximum lengths and the close-mark flags for buckets 0 to 255,
     * and clears all 768 arity slots. It then seeds closeMarkFlags so each closing bracket maps to
     * its opening bracket and each opening bracket holds 0x01.
     */
    protected void reset() {
        tokenCount = 0;
        maxTokenLength = 0;
        // A fresh list drops references to any earlier bucket maps; addToken appends to it.
        bucketList = new ArrayList(256);
        for (int i = 0; i < 256; i++) {
            tokenBuckets[i] = null;
            maxLenByBucket[i] = gmMaxLenByBucket[i] = 0;
            closeMarkFlags[i] = 0;
        }
        for (int i = 0; i < 3 * 256; i++) {
            arityByDesc[i] = 0;
        }
        // After these lines closeMarkFlags['}'] is '{', so a lookup by closing character returns
        // the character that opens the pair. The opening characters get 0x01, which is non-zero
        // and differs from every bracket character.
        closeMarkFlags[')'] = '(';
        closeMarkFlags['}'] = '{';
        closeMarkFlags[']'] = '[';
        closeMarkFlags['('] = closeMarkFlags['{'] = closeMarkFlags['['] = 0x01;
    }

    /**
     * Fills the instance in a fixed order: character defaults, per-core overrides, plain tokens
     * through addToken, markup tokens through addGmToken, then arity and the side maps. addGmToken
     * refuses any text not already in the plain table, so each markup registration must follow the
     * plain one for the same text.
     */
    protected void populate(Object coreType) {
        reset();

        // One range object is passed to every create call; create copies it, so the entries do not
        // share it.
        IntPoints.IntPoint fixedRange = IntPoints.IntPoint.of(0, 0);

        expChar = 'E';
        decimalPoint = '.';
        negativeSign = '-';
        minusSign = '-';
        closeParenChar = ')';
        placeholderPrefixChar = '(';
        stringQuoteMarker = 0x029f;
        quoteChar = '"';
        argSeparator = ',';
        colonChar = ':';
        degreeChar = 0x00b0;
        minuteChar = '\'';
        secondChar = '"';
        openBracket = '[';
        closeBracket = ']';
        baseMarkerA = 'B';
        baseMarkerB = 'B';
        dmsPrefix = "DMS(";

        // Infinity core: one character marks degrees, minutes and seconds, and the minus sign
        // becomes U+2212. parseToken accepts that sign after an exponent mark and rewrites it
        // before parsing.
        if (coreType == VersionControl.CoreType.CoreInfinity) {
            degreeChar = minuteChar = secondChar = 0x00b0;
            minusSign = 0x2212;
        }

        // Bracket, separator and colon marks. parseCompound re-reads '(', ',' and ')' through
        // parseToken, so these entries must exist for DMS parsing to succeed.
        addToken(TokenEntry.create("(", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_ParOpen, fixedRange));
        addToken(TokenEntry.create(")", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_ParClose, fixedRange));
        addToken(TokenEntry.create("{", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_LstOpen, fixedRange));
        addToken(TokenEntry.create("}", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_LstClose, fixedRange));
        addToken(TokenEntry.create("[", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_MtrOpen, fixedRange));
        addToken(TokenEntry.create("]", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_MtrClose, fixedRange));
        addToken(TokenEntry.create(",", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_EndArg, fixedRange));
        addToken(TokenEntry.create(":", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_EndExp, fixedRange));

        // Every base suffix begins with 'B', so all of them share bucket 66 with the variable B.
        // At 'Bh' the two-character key is found first because longer lengths are tried before
        // shorter ones.
        addToken(TokenEntry.create("Bb", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BIN, fixedRange));
        addToken(TokenEntry.create("B\u2083", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE3, fixedRange));
        addToken(TokenEntry.create("B\u2084", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE4, fixedRange));
        addToken(TokenEntry.create("B\u2085", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE5, fixedRange));
        addToken(TokenEntry.create("B\u2086", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE6, fixedRange));
        addToken(TokenEntry.create("B\u2087", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE7, fixedRange));
        addToken(TokenEntry.create("Bo", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_OCT, fixedRange));
        addToken(TokenEntry.create("B\u2089", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE9, fixedRange));
        addToken(TokenEntry.create("Bd", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_DEC, fixedRange));
        addToken(TokenEntry.create("B\u2081\u2081", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE11, fixedRange));
        addToken(TokenEntry.create("B\u2081\u2082", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE12, fixedRange));
        addToken(TokenEntry.create("B\u2081\u2083", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE13, fixedRange));
        addToken(TokenEntry.create("B\u2081\u2084", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE14, fixedRange));
        addToken(TokenEntry.create("B\u2081\u2085", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_BASE15, fixedRange));
        addToken(TokenEntry.create("Bh", CTokenType.CTkType_BaseType, CTokenDesc.CTk_Base_HEX, fixedRange));

        // Because the ASCII hyphen is registered as CTk_Op_Minus, a hyphen between operands
        // tokenizes as CTk_Op_Minus unless formatExpression has first rewritten it to U+2212.
        addToken(TokenEntry.create("+", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Add, fixedRange));
        addToken(TokenEntry.create("\u2212", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Sub, fixedRange));
        addToken(TokenEntry.create("*", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Mul, fixedRange));
        // Three multiply characters map to CTk_Op_Mul and two divide characters to CTk_Op_Div; the
        // desc, not the text, carries the meaning.
        addToken(TokenEntry.create("\u00d7", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Mul, fixedRange));
        addToken(TokenEntry.create("\u2731", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Mul, fixedRange));
        addToken(TokenEntry.create("/", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Div, fixedRange));
        addToken(TokenEntry.create("\u00f7", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Div, fixedRange));
        addToken(TokenEntry.create("-", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_Minus, fixedRange));
        addToken(TokenEntry.create(">", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_Great, fixedRange));
        addToken(TokenEntry.create("\u2265", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_GreatEqual, fixedRange));
        addToken(TokenEntry.create("<", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_Less, fixedRange));
        addToken(TokenEntry.create("\u2264", CTokenType.CTkType_RelOperator, CTokenDesc.CTk_Op_LessEqual, fixedRange));
        addToken(TokenEntry.create("=", CTokenType.CTkType_EquOperator, CTokenDesc.CTk_Op_Equal, fixedRange));
        addToken(TokenEntry.create("\u2260", CTokenType.CTkType_EquOperator, CTokenDesc.CTk_Op_NotEqual, fixedRange));
        // Word operators include their surrounding spaces in the key, so a match needs both spaces
        // and consumes them. All of them live in bucket 32, the space character's bucket.
        addToken(TokenEntry.create(" and ", CTokenType.CTkType_LogicOperator, CTokenDesc.CTk_Op_AND, fixedRange));
        addToken(TokenEntry.create(" or ", CTokenType.CTkType_LogicOperator, CTokenDesc.CTk_Op_OR, fixedRange));
        addToken(TokenEntry.create(" xor ", CTokenType.CTkType_LogicOperator, CTokenDesc.CTk_Op_XOR, fixedRange));
        addToken(TokenEntry.create(" ANDB ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_ANDBit, fixedRange));
        addToken(TokenEntry.create(" ORB ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_ORBit, fixedRange));
        addToken(TokenEntry.create(" XORB ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_XORBit, fixedRange));
        addToken(TokenEntry.create(" SHL ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHLBit, fixedRange));
        addToken(TokenEntry.create(" SHR ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHRBit, fixedRange));

        // Function heads include the opening '(' so one match consumes both the name and the
        // bracket, and the argument begins at the next character.
        addToken(TokenEntry.create("sin(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sin, fixedRange));
        addToken(TokenEntry.create("cos(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cos, fixedRange));
        addToken(TokenEntry.create("tan(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Tan, fixedRange));
        addToken(TokenEntry.create("sin\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ASin, fixedRange));
        addToken(TokenEntry.create("cos\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ACos, fixedRange));
        addToken(TokenEntry.create("tan\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ATan, fixedRange));
        addToken(TokenEntry.create("sinh(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sinh, fixedRange));
        addToken(TokenEntry.create("cosh(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cosh, fixedRange));
        addToken(TokenEntry.create("tanh(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Tanh, fixedRange));
        addToken(TokenEntry.create("sinh\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ASinh, fixedRange));
        addToken(TokenEntry.create("cosh\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ACosh, fixedRange));
        addToken(TokenEntry.create("tanh\u207b\u00b9(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ATanh, fixedRange));

        // Two texts lead to CTk_LF_Sqrt. Only the '√(' form is also given to addGmToken, while
        // closingParens has keys for both.
        addToken(TokenEntry.create("\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sqrt, fixedRange));
        addToken(TokenEntry.create("sqrt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sqrt, fixedRange));
        addToken(TokenEntry.create("\u00b3\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cbrt, fixedRange));

        addToken(TokenEntry.create("ln(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Ln, fixedRange));
        addToken(TokenEntry.create("log(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Log, fixedRange));
        addToken(TokenEntry.create("logBASE(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_LogBASE, fixedRange));
        addToken(TokenEntry.create("logab(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Logab, fixedRange));
        // The leading U+200A hair space is part of the key. Text 'e^(' without it therefore
        // matches the one-character constant 'e' followed by the caret, not this head.
        addToken(TokenEntry.create("\u200ae^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_EPow, fixedRange));
        addToken(TokenEntry.create("\u200a10^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_10Pow, fixedRange));

        addToken(TokenEntry.create("fMin(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fMin, fixedRange));
        addToken(TokenEntry.create("fMax(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fMax, fixedRange));
        addToken(TokenEntry.create("nDeriv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nDeriv, fixedRange));
        addToken(TokenEntry.create("fnInt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnInt, fixedRange));
        addToken(TokenEntry.create("\u03a3(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fSigma, fixedRange));
        addToken(TokenEntry.create("solve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_solve, fixedRange));

        addToken(TokenEntry.create("abs(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_abs, fixedRange));
        addToken(TokenEntry.create("round(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_round, fixedRange));
        addToken(TokenEntry.create("iPart(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_iPart, fixedRange));
        addToken(TokenEntry.create("fPart(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fPart, fixedRange));
        addToken(TokenEntry.create("int(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_int, fixedRange));
        addToken(TokenEntry.create("min(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_min, fixedRange));
        addToken(TokenEntry.create("max(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_max, fixedRange));
        addToken(TokenEntry.create("lcm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_lcm, fixedRange));
        addToken(TokenEntry.create("gcd(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_gcd, fixedRange));
        addToken(TokenEntry.create("remainder(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_remainder, fixedRange));
        addToken(TokenEntry.create("ceiling(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ceiling, fixedRange));
        addToken(TokenEntry.create("floor(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_floor, fixedRange));
        addToken(TokenEntry.create("sign(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_sign, fixedRange));
        addToken(TokenEntry.create("shift(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_shift, fixedRange));
        addToken(TokenEntry.create("hypot(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_hypot, fixedRange));
        addToken(TokenEntry.create("conj(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_conj, fixedRange));
        addToken(TokenEntry.create("real(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_real, fixedRange));
        addToken(TokenEntry.create("imag(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_imag, fixedRange));
        addToken(TokenEntry.create("angle(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_angle, fixedRange));
        // rand takes no bracket and is typed CTkType_Command. At the text 'randInt(1,6)' the
        // 8-character 'randInt(' is tried before the 4-character 'rand', so the longer head wins.
        addToken(TokenEntry.create("rand", CTokenType.CTkType_Command, CTokenDesc.CTk_LF_rand, fixedRange));
        addToken(TokenEntry.create("randInt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randInt, fixedRange));
        addToken(TokenEntry.create("randNorm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randNorm, fixedRange));
        addToken(TokenEntry.create("randBin(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randBin, fixedRange));
        addToken(TokenEntry.create("randIntNoRep(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randIntNoRep, fixedRange));

        addToken(TokenEntry.create("SortA(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SortA, fixedRange));
        addToken(TokenEntry.create("SortD(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SortD, fixedRange));
        addToken(TokenEntry.create("dim(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_dim, fixedRange));
        addToken(TokenEntry.create("Fill(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Fill, fixedRange));
        addToken(TokenEntry.create("seq(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_seq, fixedRange));
        addToken(TokenEntry.create("cumSum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_cumSum, fixedRange));
        addToken(TokenEntry.create("\u0394List(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_DeltaList, fixedRange));
        addToken(TokenEntry.create("Select(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Select, fixedRange));
        addToken(TokenEntry.create("augment(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_augment, fixedRange));
        addToken(TokenEntry.create("List\u2023matr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ListToMatr, fixedRange));
        addToken(TokenEntry.create("Matr\u2023list(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_MatrToList, fixedRange));

        addToken(TokenEntry.create("mean(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_mean, fixedRange));
        addToken(TokenEntry.create("median(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_median, fixedRange));
        addToken(TokenEntry.create("sum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_sum, fixedRange));
        addToken(TokenEntry.create("prod(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_prod, fixedRange));
        addToken(TokenEntry.create("stdDev(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_stdDev, fixedRange));
        addToken(TokenEntry.create("variance(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_variance, fixedRange));
        addToken(TokenEntry.create("normalpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalpdf, fixedRange));
        addToken(TokenEntry.create("normalcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalcdf, fixedRange));
        addToken(TokenEntry.create("invNorm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_invNorm, fixedRange));
        addToken(TokenEntry.create("invT(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_invT, fixedRange));
        addToken(TokenEntry.create("tpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_tpdf, fixedRange));
        addToken(TokenEntry.create("tcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_tcdf, fixedRange));
        addToken(TokenEntry.create("\u03c7\u00b2pdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_X2pdf, fixedRange));
        addToken(TokenEntry.create("\u03c7\u00b2cdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_X2cdf, fixedRange));
        addToken(TokenEntry.create("Fpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Fpdf, fixedRange));
        addToken(TokenEntry.create("Fcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Fcdf, fixedRange));
        addToken(TokenEntry.create("binompdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_binompdf, fixedRange));
        addToken(TokenEntry.create("binomcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_binomcdf, fixedRange));
        addToken(TokenEntry.create("poissonpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_poissonpdf, fixedRange));
        addToken(TokenEntry.create("poissoncdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_poissoncdf, fixedRange));
        addToken(TokenEntry.create("geometpdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geometpdf, fixedRange));
        addToken(TokenEntry.create("geometcdf(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geometcdf, fixedRange));

        addToken(TokenEntry.create("det(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_det, fixedRange));
        addToken(TokenEntry.create("identity(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_identity, fixedRange));
        addToken(TokenEntry.create("randM(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_randM, fixedRange));
        addToken(TokenEntry.create("ref(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ref, fixedRange));
        addToken(TokenEntry.create("rref(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rref, fixedRange));
        addToken(TokenEntry.create("rowSwap(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rowSwap, fixedRange));
        // Heads may start with operator characters. '*row(' and '*row+(' live in the '*' bucket
        // next to the one-character multiply token, and at '*row+(' the six-character key is found
        // first.
        addToken(TokenEntry.create("row+(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rowPlus, fixedRange));
        addToken(TokenEntry.create("*row(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_MulRow, fixedRange));
        addToken(TokenEntry.create("*row+(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_MulRowPlus, fixedRange));

        addToken(TokenEntry.create("DMS(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_DMS, fixedRange));
        addToken(TokenEntry.create("R\u2023Pr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RToPr, fixedRange));
        addToken(TokenEntry.create("R\u2023P\u03b8(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RToPO, fixedRange));
        addToken(TokenEntry.create("P\u2023Rx(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PToRx, fixedRange));
        addToken(TokenEntry.create("P\u2023Ry(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PToRy, fixedRange));

        addToken(TokenEntry.create("npv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_npv, fixedRange));
        addToken(TokenEntry.create("irr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_irr, fixedRange));
        addToken(TokenEntry.create("bal(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_bal, fixedRange));
        addToken(TokenEntry.create("\u03a3Prn(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SumPrn, fixedRange));
        addToken(TokenEntry.create("\u03a3Int(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_SumInt, fixedRange));
        addToken(TokenEntry.create("\u2023Nom(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ToNom, fixedRange));
        addToken(TokenEntry.create("\u2023Eff(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ToEff, fixedRange));
        addToken(TokenEntry.create("dbd(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_dbd, fixedRange));

        addToken(TokenEntry.create("ANOVA(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ANOVA, fixedRange));

        addToken(TokenEntry.create("not(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_NOT, fixedRange));
        addToken(TokenEntry.create("NOTB(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_NOTBit, fixedRange));
        addToken(TokenEntry.create("\u200a2's(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_TwoS, fixedRange));
        addToken(TokenEntry.create("n/d(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Frac, fixedRange));
        addToken(TokenEntry.create("Un/d\u200a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_mFrac, fixedRange));

        addToken(TokenEntry.create("\u02e3\u221ay(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RRoot, fixedRange));
        addToken(TokenEntry.create("Pnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nPr, fixedRange));
        addToken(TokenEntry.create("Cnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nCr, fixedRange));
        addToken(TokenEntry.create("dayOfWk(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_dayOfWk, fixedRange));

        addToken(TokenEntry.create("Line(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Line, fixedRange));
        addToken(TokenEntry.create("Tangent(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Tangent, fixedRange));
        addToken(TokenEntry.create("Shade(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Shade, fixedRange));
        addToken(TokenEntry.create("Circle(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Circle, fixedRange));
        addToken(TokenEntry.create("Text(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Text, fixedRange));
        addToken(TokenEntry.create("Path(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Path, fixedRange));
        addToken(TokenEntry.create("Polygon(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Polygon, fixedRange));
        addToken(TokenEntry.create("Pt-On(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PtOn, fixedRange));
        addToken(TokenEntry.create("Pt-Off(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PtOff, fixedRange));
        addToken(TokenEntry.create("Pt-Change(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PtChange, fixedRange));
        addToken(TokenEntry.create("Pxl-On(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlOn, fixedRange));
        addToken(TokenEntry.create("Pxl-Off(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlOff, fixedRange));
        addToken(TokenEntry.create("Pxl-Change(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlChange, fixedRange));
        addToken(TokenEntry.create("Pxl-Test(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_PxlTest, fixedRange));

        addToken(TokenEntry.create("ShadeNorm(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ShadeNorm, fixedRange));
        addToken(TokenEntry.create("Shade_t(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Shade_t, fixedRange));
        addToken(TokenEntry.create("Shade\u03c7\u00b2(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ShadeX2, fixedRange));
        addToken(TokenEntry.create("ShadeF(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ShadeF, fixedRange));

        addToken(TokenEntry.create("Equ\u2023String(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_EquToString, fixedRange));
        addToken(TokenEntry.create("expr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_expr, fixedRange));
        addToken(TokenEntry.create("toString(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_toString, fixedRange));
        addToken(TokenEntry.create("inString(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_inString, fixedRange));
        addToken(TokenEntry.create("length(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_length, fixedRange));
        addToken(TokenEntry.create("sub(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_sub, fixedRange));
        addToken(TokenEntry.create("String\u2023Equ(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_StringToEqu, fixedRange));

        addToken(TokenEntry.create("geo_TriSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_TriSolve, fixedRange));
        addToken(TokenEntry.create("geo_RectSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_RectSolve, fixedRange));
        addToken(TokenEntry.create("geo_SqrSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_SqrSolve, fixedRange));
        addToken(TokenEntry.create("geo_ParaSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_ParaSolve, fixedRange));
        addToken(TokenEntry.create("geo_TrapSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_TrapSolve, fixedRange));
        addToken(TokenEntry.create("geo_CirSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_CirSolve, fixedRange));
        addToken(TokenEntry.create("geo_ElpSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_ElpSolve, fixedRange));
        addToken(TokenEntry.create("geo_SecCirSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_SecCirSolve, fixedRange));
        addToken(TokenEntry.create("geo_SecElpSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_SecElpSolve, fixedRange));
        addToken(TokenEntry.create("geo_RingSolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_geo_RingSolve, fixedRange));

        addToken(TokenEntry.create("chem_Name(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_Name, fixedRange));
        addToken(TokenEntry.create("chem_AtomNum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_AtomNum, fixedRange));
        addToken(TokenEntry.create("chem_GroupNum(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_GroupNum, fixedRange));
        addToken(TokenEntry.create("chem_Period(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_Period, fixedRange));
        addToken(TokenEntry.create("chem_AtomMass(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_AtomMass, fixedRange));
        addToken(TokenEntry.create("chem_MeltPt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MeltPt, fixedRange));
        addToken(TokenEntry.create("chem_BoiltPt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_BoiltPt, fixedRange));
        addToken(TokenEntry.create("chem_MeltPt_F(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MeltPt_F, fixedRange));
        addToken(TokenEntry.create("chem_BoiltPt_F(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_BoiltPt_F, fixedRange));
        addToken(TokenEntry.create("chem_MeltPt_K(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MeltPt_K, fixedRange));
        addToken(TokenEntry.create("chem_BoiltPt_K(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_BoiltPt_K, fixedRange));
        addToken(TokenEntry.create("chem_Density(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_Density, fixedRange));
        addToken(TokenEntry.create("chem_MolMass(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MolMass, fixedRange));
        addToken(TokenEntry.create("chem_MassInfo(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MassInfo, fixedRange));
        addToken(TokenEntry.create("chem_MassIndex(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_chem_MassIndex, fixedRange));
        addToken(TokenEntry.create("polySolve(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_polySolve, fixedRange));

        addToken(TokenEntry.create("timeCnv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_timeCnv, fixedRange));
        addToken(TokenEntry.create("Dict\u2023list(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_DictToList, fixedRange));
        addToken(TokenEntry.create("ValueforKey(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_ValueforKey, fixedRange));

        // The caret is a plain mid operator. 'ˆ(', written with a different character, U+02C6, is
        // typed CTkType_MidPriFunct and opens a bracketed exponent; both carry CTk_MF_Pow.
        addToken(TokenEntry.create("^", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Pow, fixedRange));
        addToken(TokenEntry.create("\u02c6(", CTokenType.CTkType_MidPriFunct, CTokenDesc.CTk_MF_Pow, fixedRange));
        addToken(TokenEntry.create("\u02e3\u221a", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_RRoot, fixedRange));

        addToken(TokenEntry.create(" nPr ", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_nPr, fixedRange));
        addToken(TokenEntry.create(" nCr ", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_nCr, fixedRange));
        addToken(TokenEntry.create("\u21e8", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Conv, fixedRange));

        // The squared and cubed tokens include a trailing hair space. formatExpression inserts
        // that space after ² and ³ so typed text matches these keys.
        addToken(TokenEntry.create("\u207b\u00b9", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow_1, fixedRange));
        addToken(TokenEntry.create("\u00b2\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow2, fixedRange));
        addToken(TokenEntry.create("\u00b3\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow3, fixedRange));
        addToken(TokenEntry.create("%", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Percent, fixedRange));
        addToken(TokenEntry.create("!", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Factorial, fixedRange));
        addToken(TokenEntry.create("\u1d40", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Transpose, fixedRange));

        // This is the same character as the default degreeChar. The table is reached for it only
        // when no number precedes it, because a number followed by it is handed to parseCompound.
        addToken(TokenEntry.create("\u00b0", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Degree, fixedRange));
        addToken(TokenEntry.create("\u02b3", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Radian, fixedRange));

        // The store arrow and the ‣-prefixed conversions. All the ‣ texts fall in bucket 0x2023 %
        // 256 = 35 and are told apart by length and full text.
        addToken(TokenEntry.create("\u2192", CTokenType.CTkType_Final2SideOp, CTokenDesc.CTk_FO_Store, fixedRange));
        addToken(TokenEntry.create("\u2023Dec", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToDec, fixedRange));
        addToken(TokenEntry.create("\u2023Frac", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToFrac, fixedRange));
        addToken(TokenEntry.create("\u2023Un/d", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_TomFrac, fixedRange));
        addToken(TokenEntry.create("\u2023DMS", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToDMS, fixedRange));
        addToken(TokenEntry.create("\u2023BIN", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToBIN, fixedRange));
        addToken(TokenEntry.create("\u2023OCT", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToOCT, fixedRange));
        addToken(TokenEntry.create("\u2023DEC", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToDEC, fixedRange));
        addToken(TokenEntry.create("\u2023HEX", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToHEX, fixedRange));
        addToken(TokenEntry.create("\u2023Polar", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToPolar, fixedRange));
        addToken(TokenEntry.create("\u2023Rect", CTokenType.CTkType_Final1SideOp, CTokenDesc.CTk_FO_ToRect, fixedRange));

        // Statistics Command
        addToken(TokenEntry.create("\u200a1-Var Stats ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_1VarStats, fixedRange));
        // Command texts end with a space that is part of the key, so a name typed without it does
        // not match the command.
        addToken(TokenEntry.create("\u200a2-Var Stats ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2VarStats, fixedRange));
        addToken(TokenEntry.create("Med-Med ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_MedMed, fixedRange));
        addToken(TokenEntry.create("LinReg(ax+b) ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegaxb, fixedRange));
        addToken(TokenEntry.create("QuadReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_QuadReg, fixedRange));
        addToken(TokenEntry.create("CubicReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_CubicReg, fixedRange));
        addToken(TokenEntry.create("QuartReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_QuartReg, fixedRange));
        addToken(TokenEntry.create("LinReg(a+bx) ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegabx, fixedRange));
        addToken(TokenEntry.create("LnReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LnReg, fixedRange));
        addToken(TokenEntry.create("ExpReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ExpReg, fixedRange));
        addToken(TokenEntry.create("PwrReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_PwrReg, fixedRange));
        addToken(TokenEntry.create("Logistic ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Logistic, fixedRange));
        addToken(TokenEntry.create("SinReg ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_SinReg, fixedRange));

        // Statistics Test Command
        addToken(TokenEntry.create("Z-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Z_Test, fixedRange));
        addToken(TokenEntry.create("T-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_T_Test, fixedRange));

        addToken(TokenEntry.create("\u200a2-SampZTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampZTest, fixedRange));
        addToken(TokenEntry.create("\u200a2-SampTTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampTTest, fixedRange));

        addToken(TokenEntry.create("\u200a1-PropZTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_1_PropZTest, fixedRange));
        addToken(TokenEntry.create("\u200a2-PropZTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_PropZTest, fixedRange));

        addToken(TokenEntry.create("ZInterval ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ZInterval, fixedRange));
        addToken(TokenEntry.create("TInterval ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_TInterval, fixedRange));

        addToken(TokenEntry.create("\u200a2-SampZInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampZInt, fixedRange));
        addToken(TokenEntry.create("\u200a2-SampTInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampTInt, fixedRange));

        addToken(TokenEntry.create("\u200a1-PropZInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_1_PropZInt, fixedRange));
        addToken(TokenEntry.create("\u200a2-PropZInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_PropZInt, fixedRange));

        addToken(TokenEntry.create("\u03c7\u00b2-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_X2_Test, fixedRange));
        addToken(TokenEntry.create("\u03c7\u00b2GOF-Test ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_X2GOF_Test, fixedRange));
        addToken(TokenEntry.create("\u200a2-SampFTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_2_SampFTest, fixedRange));

        addToken(TokenEntry.create("LinRegTTest ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegTTest, fixedRange));
        addToken(TokenEntry.create("LinRegTInt ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_LinRegTInt, fixedRange));

        // Variable Command
        addToken(TokenEntry.create("ClrList ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClrList, fixedRange));
        addToken(TokenEntry.create("SetUpEditor ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_SetUpEditor, fixedRange));

        // TVM Solver Command
        addToken(TokenEntry.create("tvm_Pmt", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_Pmt, fixedRange));
        addToken(TokenEntry.create("tvm_I%", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_IPer, fixedRange));
        addToken(TokenEntry.create("tvm_PV", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_PV, fixedRange));
        addToken(TokenEntry.create("tvm_N", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_N, fixedRange));
        addToken(TokenEntry.create("tvm_FV", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_tvm_FV, fixedRange));

        // Draw Command
        addToken(TokenEntry.create("ClrDraw", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClrDraw, fixedRange));
        addToken(TokenEntry.create("Horizontal ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Horizontal, fixedRange));

        addToken(TokenEntry.create("Vertical ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Vertical, fixedRange));
        addToken(TokenEntry.create("DrawF ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_DrawF, fixedRange));
        addToken(TokenEntry.create("DrawInv ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_DrawInv, fixedRange));

        // 'Background Photo Fill' is five characters longer than 'Background Photo', so at that
        // text the longer key is tried first and wins; at 'Background Photo' alone only the
        // shorter key fits.
        addToken(TokenEntry.create("Background Photo", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_BGPhoto, fixedRange));
        addToken(TokenEntry.create("Background Photo Fill", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_BGPhotoFill, fixedRange));

        // Memory Command
        addToken(TokenEntry.create("Clear Entries", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClearEntries, fixedRange));
        addToken(TokenEntry.create("Clear All Lists", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ClearAllLists, fixedRange));
        addToken(TokenEntry.create("Reset All RAM", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ResetAllRAM, fixedRange));
        addToken(TokenEntry.create("Reset Default", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_ResetDefault, fixedRange));

        addToken(TokenEntry.create("DelVar ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_DelVar, fixedRange));

        /* setup CTokenType_StaticCmd */
        addToken(TokenEntry.create("Real", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Real, fixedRange));
        // Static commands take no argument and have no trailing space, unlike 'Fix ' further on in
        // this group, which is typed CTkType_Command.
        addToken(TokenEntry.create("a+bi", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_a_bi, fixedRange));
        addToken(TokenEntry.create("re^\u03b8i", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_reOi, fixedRange));

        addToken(TokenEntry.create("AxesOn", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_AxesOn, fixedRange));
        addToken(TokenEntry.create("AxesOff", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_AxesOff, fixedRange));
        addToken(TokenEntry.create("GridOn", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_GridOn, fixedRange));
        addToken(TokenEntry.create("GridOff", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_GridOff, fixedRange));

        addToken(TokenEntry.create("Degree", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Degree, fixedRange));
        addToken(TokenEntry.create("Radian", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Radian, fixedRange));

        addToken(TokenEntry.create("Fix ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMDCtrl_Fix, fixedRange));
        addToken(TokenEntry.create("Float", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Float, fixedRange));
        addToken(TokenEntry.create("Sci", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Sci, fixedRange));
        addToken(TokenEntry.create("Eng", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Eng, fixedRange));

        addToken(TokenEntry.create("Full", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Full, fixedRange));
        addToken(TokenEntry.create("G-T", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_G_T, fixedRange));

        addToken(TokenEntry.create("Func", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Func, fixedRange));
        addToken(TokenEntry.create("Param", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Param, fixedRange));
        addToken(TokenEntry.create("\u200aPolar\u200a", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Pol, fixedRange));

        addToken(TokenEntry.create("Seq", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Seq, fixedRange));
        addToken(TokenEntry.create("RectGC", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_RectGC, fixedRange));
        addToken(TokenEntry.create("PolarGC", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_PolarGC, fixedRange));

        addToken(TokenEntry.create("Pmt_Bgn", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Pmt_Bgn, fixedRange));
        addToken(TokenEntry.create("Pmt_End", CTokenType.CTkType_StaticCmd, CTokenDesc.CTk_CMDCtrl_Pmt_End, fixedRange));

        // Keywords that take something after them, such as 'If ' or 'For(', are
        // CTkType_ProgCommand; bare words such as 'Then' and 'End' are CTkType_ProgStaticCmd.
        addToken(TokenEntry.create("PROGRAM:", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_PROGRAM, fixedRange));

        addToken(TokenEntry.create("If ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_If, fixedRange));
        addToken(TokenEntry.create("Then", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Then, fixedRange));
        addToken(TokenEntry.create("Else", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Else, fixedRange));

        addToken(TokenEntry.create("For(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_ForLoop, fixedRange));
        addToken(TokenEntry.create("While ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_While, fixedRange));
        addToken(TokenEntry.create("Repeat ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Repeat, fixedRange));

        addToken(TokenEntry.create("End", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_End, fixedRange));

        addToken(TokenEntry.create("Pause ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Pause, fixedRange));

        addToken(TokenEntry.create("Lbl ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Lbl, fixedRange));
        addToken(TokenEntry.create("Goto ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Goto, fixedRange));

        addToken(TokenEntry.create("IS>(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_ISCheck, fixedRange));
        addToken(TokenEntry.create("DS<(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_DSCheck, fixedRange));

        addToken(TokenEntry.create("Menu(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Menu, fixedRange));
        addToken(TokenEntry.create("Prgm ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Prgm, fixedRange));

        addToken(TokenEntry.create("Return", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Return, fixedRange));
        addToken(TokenEntry.create("Stop", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_Stop, fixedRange));

        addToken(TokenEntry.create("GraphStyle(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_GraphStyle, fixedRange));

        addToken(TokenEntry.create("Input ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Input, fixedRange));
        addToken(TokenEntry.create("Prompt ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Prompt, fixedRange));
        addToken(TokenEntry.create("Disp ", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Disp, fixedRange));
        addToken(TokenEntry.create("DispGraph", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_DispGraph, fixedRange));
        addToken(TokenEntry.create("DispTable", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_DispTable, fixedRange));
        addToken(TokenEntry.create("Output(", CTokenType.CTkType_ProgCommand, CTokenDesc.CTk_PR_Output, fixedRange));

        addToken(TokenEntry.create("getKey", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_getKey, fixedRange));
        addToken(TokenEntry.create("ClrHome", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_ClrHome, fixedRange));
        addToken(TokenEntry.create("ClrTable", CTokenType.CTkType_ProgStaticCmd, CTokenDesc.CTk_PR_ClrTable, fixedRange));

        /* others */
        addToken(TokenEntry.create(" MOD ", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_MOD, fixedRange));
        // ' = ' with spaces is a different key from '='. As a plain token it means CTk_Op_EqualTo,
        // while the Infinity markup table maps the same text to CTk_FO_PreStore.
        addToken(TokenEntry.create(" = ", CTokenType.CTkType_Operator, CTokenDesc.CTk_Op_EqualTo, fixedRange));

        // '∠' is U+2220, and 0x2220 % 256 is 32, so it shares the space bucket with the word
        // operators; that bucket's lengthFlags include 1 as well as the word lengths.
        addToken(TokenEntry.create("\u2220", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Angle, fixedRange));
        addToken(TokenEntry.create("\u2715", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Cross, fixedRange));
        addToken(TokenEntry.create("\u2022", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Dot, fixedRange));

        addToken(TokenEntry.create("fnIntX(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnIntX, fixedRange));
        addToken(TokenEntry.create("\u220f(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fPi, fixedRange));
        addToken(TokenEntry.create("NPr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_NPr, fixedRange));

        addToken(TokenEntry.create("Eigen(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Eigen, fixedRange));
        addToken(TokenEntry.create("CRR(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_CRR, fixedRange));
        addToken(TokenEntry.create("Percentile(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Percentile, fixedRange));

        // Statistics Command
        addToken(TokenEntry.create("Infinity 1V Stats ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_Inf1VStats, fixedRange));

        addToken(TokenEntry.create("SolveEQN ", CTokenType.CTkType_Command, CTokenDesc.CTk_CMD_SolveEQN, fixedRange));

        addToken(TokenEntry.create("\u2190", CTokenType.CTkType_Final2SideOp, CTokenDesc.CTk_FO_PreStore, fixedRange));

        // Upper-case aliases map to the same descs as 'gcd(' and 'lcm(', so only the text tells
        // which spelling was typed.
        addToken(TokenEntry.create("GCD(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_gcd, fixedRange));
        addToken(TokenEntry.create("LCM(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_lcm, fixedRange));

        // Second spelling of the shift operators, sharing descs with ' SHL ' and ' SHR '.
        addToken(TokenEntry.create(" << ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHLBit, fixedRange));
        addToken(TokenEntry.create(" >> ", CTokenType.CTkType_BitOperator, CTokenDesc.CTk_Op_SHRBit, fixedRange));

        /* For Infinity */
        if (coreType == VersionControl.CoreType.CoreInfinity) {
            // Infinity only: ';' is a second expression separator with the same desc as ':'.
            addToken(TokenEntry.create(";", CTokenType.CTkType_Mark, CTokenDesc.CTk_Mk_EndExp, fixedRange));
        }

        // Registers 'Str0' to 'Str9'; the loop variable is a char running over the digit
        // characters.
        for (char i = 0x0030; i <= 0x0039; i++) {
            addToken(TokenEntry.create(String.format("Str%c", i), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        }

        // List names L₁ to L₆. parseToken keeps its own copy of the same six texts to decide
        // whether a quote directly before one of them is a bare quote mark.
        ArrayList array = new ArrayList(
                Arrays.asList(
                        "L\u2081",
                        "L\u2082",
                        "L\u2083",
                        "L\u2084",
                        "L\u2085",
                        "L\u2086"));
        for (int i = 0; i < array.size(); i++) {
            addToken(TokenEntry.create((String) array.get(i), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        }

        // 'RESID' shares bucket 82 with the letter R and is tried first because it is longer.
        addToken(TokenEntry.create("RESID", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        // Matrix names '[A]' to '[J]' share the '[' bucket, so the three-character name is tried
        // before the one-character '[' mark.
        for (char i = 0x0041; i <= 0x004a; i++) {
            addToken(TokenEntry.create(String.format("[%c]", i), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        }

        // Single letters A to Z are the shortest keys in their buckets, so they match only when no
        // longer registered text fits; for example 'Xmin' is taken over 'X'.
        for (char i = 0x0041; i <= 0x005a; i++) {
            addToken(TokenEntry.create(String.format("%c", i), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        }
        addToken(TokenEntry.create("\u03b8", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u03b7", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        // 'ηMin' and 'η' share a bucket; at 'ηMin' the four-character key wins.
        addToken(TokenEntry.create("\u03b7Min", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Ans", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Res", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        // The key includes a hair space and the '(ηMin)' suffix, so these match only that exact
        // form. Plain 'u', 'v' and 'w' are registered later as sequence functions.
        addToken(TokenEntry.create("u\u200a(\u03b7Min)", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("v\u200a(\u03b7Min)", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("w\u200a(\u03b7Min)", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("TMP", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        // Registers TMP1 to TMP9 after plain TMP; at 'TMP3' the four-character key wins over
        // 'TMP'.
        for (char i = 0x0031; i <= 0x0039; i++) {
            addToken(TokenEntry.create(String.format("TMP%c", i), CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        }
        // π, e and i are constants. 'e' shares bucket 101 with '≥', because 0x2265 % 256 is 0x65.
        addToken(TokenEntry.create("\u03c0", CTokenType.CTkType_Constant, CTokenDesc.CTk_Constant, fixedRange));
        addToken(TokenEntry.create("e", CTokenType.CTkType_Constant, CTokenDesc.CTk_Constant, fixedRange));
        addToken(TokenEntry.create("i", CTokenType.CTkType_Constant, CTokenDesc.CTk_Constant, fixedRange));

        // Finance and statistics names are wrapped in U+2006 characters. The wrapping keeps them
        // apart from the bare letters and puts them all in bucket 6.
        addToken(TokenEntry.create("\u2006N\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006I%\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006PV\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006PMT\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006FV\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006P/Y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006C/Y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006PMTEnd\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("Xmin", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Xmax", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Ymin", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Ymax", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u0394X", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u0394Y", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("ScrWidth", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("ScrHeight", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("Tmin", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Tmax", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("Tstep", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u03b8min", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u03b8max", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u03b8step", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("PlotStart", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("PlotEnd", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("PlotStep", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006n\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        // The bar is a combining character inside the key, so only that exact character sequence
        // matches.
        addToken(TokenEntry.create("\u2006x\u0305\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006Sx\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u03c3x\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u0233\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006Sy\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u03c3y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006minX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006maxX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006minY\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006maxY\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006\u03a3x\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u03a3x\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u03a3y\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u03a3y\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006\u03a3xy\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006a\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006b\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006c\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006d\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006e\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006r\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006r\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006R\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006P\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006z\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006t\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006\u03c7\u00b2\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006F\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006df\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006P\u0302\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006P\u0302\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006P\u0302\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006s\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006x\u0305\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006x\u0305\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006Sx\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006Sx\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006Sxp\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006n\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006n\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006lower\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006upper\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006x\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006y\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006x\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006y\u2082\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006x\u2083\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006y\u2083\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("\u2006Q\u2081\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006Med\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u2006Q\u2083\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        addToken(TokenEntry.create("TblStart", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("\u0394Tbl", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
        addToken(TokenEntry.create("TblInput", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

        // Registers Y₀ to Y₉. 0x2080 + i gives the subscript digit for i, and %C upper-cases its
        // argument, which leaves subscript digits unchanged.
        for (int i = 0; i <= 9; i++) {
            addToken(TokenEntry.create(
                    String.format("Y%C", (char) (0x2080 + i)),
                    CTokenType.CTkType_YVarFunct,
                    CTokenDesc.CTk_YVarFunct,
                    fixedRange));
        }

        // For i from 1 to 6, registers X with subscript i and a trailing U+1D1B, then Y the same
        // way, giving twelve parametric names.
        for (int i = 1; i <= 6; i++) {
            addToken(TokenEntry.create(
                    String.format("X%C\u1d1b", (char) (0x2080 + i)),
                    CTokenType.CTkType_YVarFunct,
                    CTokenDesc.CTk_YVarFunct,
                    fixedRange));
            addToken(TokenEntry.create(
                    String.format("Y%C\u1d1b", (char) (0x2080 + i)),
                    CTokenType.CTkType_YVarFunct,
                    CTokenDesc.CTk_YVarFunct,
                    fixedRange));
        }

        for (int i = 1; i <= 6; i++) {
            addToken(TokenEntry.create(
                    String.format("r%C", (char) (0x2080 + i)),
                    CTokenType.CTkType_YVarFunct,
                    CTokenDesc.CTk_YVarFunct,
                    fixedRange));
        }

        // f₁ to f₇. The bare 'f' registered next is one character shorter, so 'f₃' is matched as
        // the subscripted name.
        for (int i = 1; i <= 7; i++) {
            addToken(TokenEntry.create(
                    String.format("f%C", (char) (0x2080 + i)),
                    CTokenType.CTkType_YVarFunct,
                    CTokenDesc.CTk_YVarFunct,
                    fixedRange));
        }

        addToken(TokenEntry.create("f", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, fixedRange));
        addToken(TokenEntry.create("g", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, fixedRange));
        addToken(TokenEntry.create("h", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, fixedRange));

        // u, v and w differ from f, g and h only in their desc, CTk_YVarSeqFunct.
        addToken(TokenEntry.create("u", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarSeqFunct, fixedRange));
        addToken(TokenEntry.create("v", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarSeqFunct, fixedRange));
        addToken(TokenEntry.create("w", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarSeqFunct, fixedRange));

        addToken(TokenEntry.create("RegEQ", CTokenType.CTkType_YVarFunct, CTokenDesc.CTk_YVarFunct, fixedRange));

        /* For Infinity */
        if (coreType == VersionControl.CoreType.CoreInfinity) {
            // Infinity only: x, y, z and M padded with hair spaces; the padding keeps them apart
            // from the bare letters registered earlier.
            addToken(TokenEntry.create("\u200ax\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
            addToken(TokenEntry.create("\u200ay\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
            addToken(TokenEntry.create("\u200az\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
            addToken(TokenEntry.create("\u200aM\u200a", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

            addToken(TokenEntry.create("\u2006ModeX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));
            addToken(TokenEntry.create("\u2006\u03c3\u208b\u2081x\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

            addToken(TokenEntry.create("\u2006RangeX\u2006", CTokenType.CTkType_Variable, CTokenDesc.CTk_Variable, fixedRange));

            for (int i = 1; i <= 3; i++) { /* F₁,F₂,F₃ */
                addToken(TokenEntry.create(
                        String.format("F%c", (char) (0x2080 + i)),
                        CTokenType.CTkType_YVarFunct,
                        CTokenDesc.CTk_YVarFunct,
                        fixedRange));
            }

            for (int i = 1; i <= 5; i++) { /* M₁,M₂,M₃,M₄,M₅ */
                addToken(TokenEntry.create(
                        String.format("M%c", (char) (0x2080 + i)),
                        CTokenType.CTkType_Variable,
                        CTokenDesc.CTk_Variable,
                        fixedRange));
            }

            // Infinity aliases for existing descs. 'Conj(' and 'RRef(' are each registered twice,
            // so addToken logs an override on the second call and tokenCount counts both calls.
            addToken(TokenEntry.create("Arg(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_angle, fixedRange));
            addToken(TokenEntry.create("Conj(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_conj, fixedRange));
            addToken(TokenEntry.create("Det(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_det, fixedRange));
            addToken(TokenEntry.create("RRef(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rref, fixedRange));
            addToken(TokenEntry.create("Conj(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_conj, fixedRange));
            addToken(TokenEntry.create("RRef(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_rref, fixedRange));

            // 'PDF(' and 'CDF(' carry the normal-distribution descs.
            addToken(TokenEntry.create("PDF(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalpdf, fixedRange));
            addToken(TokenEntry.create("CDF(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_normalcdf, fixedRange));
        }

        /* Tokens also matched by matchMarkupToken */
        addGmToken(TokenEntry.create("n/d(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Frac, fixedRange));
        // addGmToken finds each of these texts in the plain table and marks its length in the gm
        // tables. These entries are not CTkType_MarkupColor, so matchMarkupToken hands back the
        // plain entry for them.
        addGmToken(TokenEntry.create("Un/d\u200a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_mFrac, fixedRange));
        addGmToken(TokenEntry.create("\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Sqrt, fixedRange));
        addGmToken(TokenEntry.create("\u02e3\u221ay(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_RRoot, fixedRange));
        addGmToken(TokenEntry.create("\u00b3\u221a(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Cbrt, fixedRange));
        addGmToken(TokenEntry.create("Cnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nCr, fixedRange));
        addGmToken(TokenEntry.create("Pnr(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nPr, fixedRange));
        addGmToken(TokenEntry.create("abs(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_abs, fixedRange));
        addGmToken(TokenEntry.create("logab(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_Logab, fixedRange));

        addGmToken(TokenEntry.create("fnInt(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnInt, fixedRange));
        addGmToken(TokenEntry.create("nDeriv(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_nDeriv, fixedRange));
        addGmToken(TokenEntry.create("\u03a3(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fSigma, fixedRange));
        addGmToken(TokenEntry.create("\u220f(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fPi, fixedRange));

        addGmToken(TokenEntry.create("\u200ae^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_EPow, fixedRange));
        addGmToken(TokenEntry.create("\u200a10^(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_10Pow, fixedRange));

        // This markup entry is typed CTkType_MidFunction, while the plain one is
        // CTkType_MidPriFunct. Since it is not CTkType_MarkupColor, matchMarkupToken returns the
        // plain entry.
        addGmToken(TokenEntry.create("\u02c6(", CTokenType.CTkType_MidFunction, CTokenDesc.CTk_MF_Pow, fixedRange));
        addGmToken(TokenEntry.create("\u207b\u00b9", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow_1, fixedRange));
        addGmToken(TokenEntry.create("\u00b2\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow2, fixedRange));
        addGmToken(TokenEntry.create("\u00b3\u200a", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Pow3, fixedRange));
        addGmToken(TokenEntry.create("\u1d40", CTokenType.CTkType_RightFunction, CTokenDesc.CTk_RF_Transpose, fixedRange));

        addGmToken(TokenEntry.create("fnIntX(", CTokenType.CTkType_LeftFunction, CTokenDesc.CTk_LF_fnIntX, fixedRange));

        /* For Infinity */
        if (coreType == VersionControl.CoreType.CoreInfinity) {
            // Infinity only: these entries are typed CTkType_MarkupColor, so matchMarkupToken
            // returns them instead of the plain entries with the same text. Some texts, such as
            // the padded x, y, z and M, exist in the plain table only through the Infinity block
            // above.
            addGmToken(TokenEntry.create("\u200ax\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u200ay\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u200az\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u200aM\u200a", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006a\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006b\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006c\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006d\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006e\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006r\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006r\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006R\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006n\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006x\u0305\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006Sx\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006\u03c3x\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006\u0233\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006Sy\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006\u03c3y\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006minX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006maxX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006minY\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006maxY\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006\u03a3x\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006\u03a3x\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006\u03a3y\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006\u03a3y\u00b2\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006\u03a3xy\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006s\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006x\u0305\u2081\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006x\u0305\u2082\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006n\u2081\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006n\u2082\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006Q\u2081\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006Med\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006Q\u2083\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006RangeX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));
            addGmToken(TokenEntry.create("\u2006ModeX\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create("\u2006\u03c3\u208b\u2081x\u2006", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Variable, fixedRange));

            addGmToken(TokenEntry.create(" ANDB ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_ANDBit, fixedRange));
            addGmToken(TokenEntry.create(" ORB ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_ORBit, fixedRange));
            addGmToken(TokenEntry.create(" XORB ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_XORBit, fixedRange));
            addGmToken(TokenEntry.create(" SHL ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHLBit, fixedRange));
            addGmToken(TokenEntry.create(" SHR ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHRBit, fixedRange));

            addGmToken(TokenEntry.create(" << ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHLBit, fixedRange));
            addGmToken(TokenEntry.create(" >> ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Op_SHRBit, fixedRange));

            addGmToken(TokenEntry.create("NOTB(", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_LF_NOTBit, fixedRange));
            addGmToken(TokenEntry.create("\u2715", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_MF_Cross, fixedRange));
            addGmToken(TokenEntry.create("\u2022", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_MF_Dot, fixedRange));
            addGmToken(TokenEntry.create(";", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Mk_EndExp, fixedRange));

            addGmToken(TokenEntry.create("\u2190", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_FO_PreStore, fixedRange));
            // ' = ' maps to CTk_FO_PreStore here, the same desc as '←', while the plain table
            // keeps CTk_Op_EqualTo for it; a caller sees one desc or the other depending on
            // whether it used matchMarkupToken.
            addGmToken(TokenEntry.create(" = ", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_FO_PreStore, fixedRange));

            addGmToken(TokenEntry.create("Bb", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BIN, fixedRange));
            addGmToken(TokenEntry.create("B\u2083", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE3, fixedRange));
            addGmToken(TokenEntry.create("B\u2084", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE4, fixedRange));
            addGmToken(TokenEntry.create("B\u2085", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE5, fixedRange));
            addGmToken(TokenEntry.create("B\u2086", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE6, fixedRange));
            addGmToken(TokenEntry.create("B\u2087", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE7, fixedRange));

            addGmToken(TokenEntry.create("Bo", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_OCT, fixedRange));
            addGmToken(TokenEntry.create("B\u2089", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE9, fixedRange));

            addGmToken(TokenEntry.create("Bd", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_DEC, fixedRange));
            addGmToken(TokenEntry.create("B\u2081\u2081", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE11, fixedRange));
            addGmToken(TokenEntry.create("B\u2081\u2082", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE12, fixedRange));

            addGmToken(TokenEntry.create("B\u2081\u2083", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE13, fixedRange));
            addGmToken(TokenEntry.create("B\u2081\u2084", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE14, fixedRange));
            addGmToken(TokenEntry.create("B\u2081\u2085", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_BASE15, fixedRange));

            addGmToken(TokenEntry.create("Bh", CTokenType.CTkType_MarkupColor, CTokenDesc.CTk_Base_HEX, fixedRange));
        }

        /* setup arity data */
        arityByDesc[CTokenDesc.CTk_LF_Frac.ordinal()] = 2;
        // Argument counts per desc, indexed by ordinal. Every left or mid function passed to
        // addGmToken outside the Infinity block gets one here, while the four right functions
        // passed to it (⁻¹, ², ³ and ᵀ) get an exponent text in exponentValues instead. Every
        // other desc keeps the 0 set by reset.
        arityByDesc[CTokenDesc.CTk_LF_mFrac.ordinal()] = 3;

        arityByDesc[CTokenDesc.CTk_LF_Sqrt.ordinal()] = 1;
        arityByDesc[CTokenDesc.CTk_LF_RRoot.ordinal()] = 2;
        arityByDesc[CTokenDesc.CTk_LF_Cbrt.ordinal()] = 1;

        arityByDesc[CTokenDesc.CTk_MF_Pow.ordinal()] = 1;

        arityByDesc[CTokenDesc.CTk_LF_nCr.ordinal()] = 2;
        arityByDesc[CTokenDesc.CTk_LF_nPr.ordinal()] = 2;

        arityByDesc[CTokenDesc.CTk_LF_abs.ordinal()] = 1;
        arityByDesc[CTokenDesc.CTk_LF_Logab.ordinal()] = 2;

        arityByDesc[CTokenDesc.CTk_LF_fnInt.ordinal()] = 4;
        arityByDesc[CTokenDesc.CTk_LF_nDeriv.ordinal()] = 3;
        arityByDesc[CTokenDesc.CTk_LF_fSigma.ordinal()] = 4;
        arityByDesc[CTokenDesc.CTk_LF_fPi.ordinal()] = 4;

        arityByDesc[CTokenDesc.CTk_LF_EPow.ordinal()] = 1;
        arityByDesc[CTokenDesc.CTk_LF_10Pow.ordinal()] = 1;

        arityByDesc[CTokenDesc.CTk_LF_fnIntX.ordinal()] = 3;

        /* setup exponentValues */
        exponentValues = new HashMap();
        // Maps a right-function desc to the text of the power it stands for; the transpose maps to
        // the letter T.
        exponentValues.put(CTokenDesc.CTk_RF_Pow_1, "-1");
        exponentValues.put(CTokenDesc.CTk_RF_Pow2, "2");
        exponentValues.put(CTokenDesc.CTk_RF_Pow3, "3");
        exponentValues.put(CTokenDesc.CTk_RF_Transpose, "T");

        /* setup argCounts */
        argCounts = new HashMap();
        // Keys are template texts: a head, one separator per extra argument, and ')'. In every
        // entry the first number is twice the template's argument count (two arguments in 'n/d(,)'
        // give 4, three in the Un/d template give 6) and the second is -1.
        argCounts.put("n/d(,)", new ArrayList(Arrays.asList(new Integer(4), new Integer(-1))));
        argCounts.put("Un/d\u200a(,,)", new ArrayList(Arrays.asList(new Integer(6), new Integer(-1))));
        argCounts.put("Cnr(,)", new ArrayList(Arrays.asList(new Integer(4), new Integer(-1))));
        argCounts.put("Pnr(,)", new ArrayList(Arrays.asList(new Integer(4), new Integer(-1))));
        argCounts.put("\u02e3\u221ay(,)", new ArrayList(Arrays.asList(new Integer(4), new Integer(-1))));

        /* setup emptySuffixes */
        emptySuffixes = new HashMap();
        // Descs with an empty-string entry. A lookup returns "" for them and null for any other
        // desc, so callers can use the map as a set.
        emptySuffixes.put(CTokenDesc.CTk_MF_Pow, "");

        emptySuffixes.put(CTokenDesc.CTk_RF_Pow_1, "");
        emptySuffixes.put(CTokenDesc.CTk_RF_Pow2, "");
        emptySuffixes.put(CTokenDesc.CTk_RF_Pow3, "");

        emptySuffixes.put(CTokenDesc.CTk_RF_Degree, "");
        emptySuffixes.put(CTokenDesc.CTk_RF_Radian, "");

        emptySuffixes.put(CTokenDesc.CTk_RF_Factorial, "");
        emptySuffixes.put(CTokenDesc.CTk_RF_Percent, "");

        lastAnswerName = (coreType == VersionControl.CoreType.CoreTi84) ? "Ans" : "Res";

        // lineBreakPrefix puts a newline before the ':' line mark; elseWord and endWord repeat the
        // texts registered for the Else and End keywords.
        lineBreakPrefix = "\n:";
        elseWord = "Else";
        endWord = "End";

        /* setup operatorTokens, selectionMap */
        operatorTokens = new HashMap();
        // operatorTokens is used as a set of operator texts, each mapped to "". The U+2212 minus
        // is added only for CoreTi84, and the ASCII hyphen is not added at all.
        selectionMap = new HashMap();
        closingParens = new HashMap();

        operatorTokens.put("+", "");
        if (coreType == VersionControl.CoreType.CoreTi84) {
            operatorTokens.put("\u2212", "");
        }
        operatorTokens.put("*", "");
        operatorTokens.put("\u00d7", "");
        operatorTokens.put("\u2731", "");
        operatorTokens.put("/", "");
        operatorTokens.put("\u00f7", "");
        operatorTokens.put("\u2715", "");
        operatorTokens.put("\u2022", "");

        operatorTokens.put("^", "");
        // This key is 'ˆ()' with a closing bracket, not the registered head 'ˆ(', so it names a
        // template text rather than a token text.
        operatorTokens.put("\u02c6()", "");

        operatorTokens.put(">", "");
        operatorTokens.put("\u2265", "");
        operatorTokens.put("<", "");
        operatorTokens.put("\u2264", "");

        operatorTokens.put("=", "");
        operatorTokens.put("\u2260", "");

        operatorTokens.put(" and ", "");
        operatorTokens.put(" or ", "");
        operatorTokens.put(" xor ", "");

        operatorTokens.put(" ANDB ", "");
        operatorTokens.put(" ORB ", "");
        operatorTokens.put(" XORB ", "");
        operatorTokens.put(" SHL ", "");
        operatorTokens.put(" SHR ", "");

        operatorTokens.put(" nPr ", "");
        operatorTokens.put(" nCr ", "");

        operatorTokens.put("\u207b\u00b9", "");
        operatorTokens.put("\u00b2\u200a", "");
        operatorTokens.put("\u00b3\u200a", "");
        operatorTokens.put("%", "");
        operatorTokens.put("!", "");

        operatorTokens.put("\u1d40", "");
        operatorTokens.put("\u00b0", "");
        operatorTokens.put("\u02b3", "");

        operatorTokens.put("\u02e3\u221a", "");

        operatorTokens.put("\u2192", "");
        operatorTokens.put("\u2023Dec", "");
        operatorTokens.put("\u2023Frac", "");
        operatorTokens.put("\u2023Un/d", "");
        operatorTokens.put("\u2023DMS", "");
        operatorTokens.put("\u2023BIN", "");
        operatorTokens.put("\u2023OCT", "");
        operatorTokens.put("\u2023DEC", "");
        operatorTokens.put("\u2023HEX", "");
        operatorTokens.put("\u2023Polar", "");
        operatorTokens.put("\u2023Rect", "");

        // The only selection entry, for the ˣ√y template.
        selectionMap.put("\u02e3\u221ay(,)", "SEL_MoveRight");

        // Maps a function head to the text that closes it; every value is ')'. Keys are a subset
        // of the heads registered above, and heads such as 'min(' and 'randInt(' have no entry.
        closingParens.put("sin(", ")");
        closingParens.put("cos(", ")");
        closingParens.put("tan(", ")");

        closingParens.put("sin\u207b\u00b9(", ")");
        closingParens.put("cos\u207b\u00b9(", ")");
        closingParens.put("tan\u207b\u00b9(", ")");

        closingParens.put("sinh(", ")");
        closingParens.put("cosh(", ")");
        closingParens.put("tanh(", ")");

        closingParens.put("sinh\u207b\u00b9(", ")");
        closingParens.put("cosh\u207b\u00b9(", ")");
        closingParens.put("tanh\u207b\u00b9(", ")");

        closingParens.put("\u221a(", ")");
        closingParens.put("sqrt(", ")");
        closingParens.put("\u00b3\u221a(", ")");

        closingParens.put("ln(", ")");
        closingParens.put("log(", ")");
        closingParens.put("\u200ae^(", ")");
        closingParens.put("\u200a10^(", ")");

        closingParens.put("abs(", ")");
        closingParens.put("iPart(", ")");
        closingParens.put("fPart(", ")");
        closingParens.put("int(", ")");
        closingParens.put("ceiling(", ")");
        closingParens.put("floor(", ")");
        closingParens.put("sign(", ")");

        closingParens.put("conj(", ")");
        closingParens.put("real(", ")");
        closingParens.put("imag(", ")");
        closingParens.put("angle(", ")");

        closingParens.put("dim(", ")");
        closingParens.put("cumSum(", ")");
        closingParens.put("\u0394List(", ")");

        closingParens.put("mean(", ")");
        closingParens.put("median(", ")");
        closingParens.put("sum(", ")");
        closingParens.put("prod(", ")");
        closingParens.put("stdDev(", ")");
        closingParens.put("variance(", ")");

        closingParens.put("det(", ")");
        closingParens.put("identity(", ")");
        closingParens.put("ref(", ")");
        closingParens.put("rref(", ")");

        closingParens.put("bal(", ")");

        // 'Det(' and 'RRef(' are registered as tokens only for the Infinity core, but their
        // entries here exist for every core.
        closingParens.put("Det(", ")");
        closingParens.put("CRR(", ")");
        closingParens.put("RRef(", ")");
        closingParens.put("Eigen(", ")");

        closingParens.put("NPr(", ")");

    }

    /**
     * Registers one text in its first-character bucket and updates the length tables the search
     * relies on. It returns false and changes nothing when the text is null or empty, or longer
     * than 31 characters.
     */
    public boolean addToken(TokenEntry tken) {

        if (tken.text == null || tken.text.length() <= 0) {
            Log.i("CTokenSet", "Empty Token");
            return false;
        }

        // Lengths above 31 are refused; accepted lengths index lengthFlags rows of 34 slots.
        if (tken.text.length() > 31) {
            Log.i("CTokenSet", "Token is too LONG");
            return false;
        }

        // The bucket is the low byte of the first character: '√' (U+221A) gives 0x221A % 256 = 26.
        // Characters with the same low byte share a bucket, which works because the map inside is
        // keyed by the full text.
        int bucketIndex = tken.text.charAt(0) % 256;
        if (bucketIndex > 256)
            bucketIndex = 256;

        // A bucket's map is created on first use and stored twice, in bucketList and in
        // tokenBuckets.
        if (tokenBuckets[bucketIndex] == null) {
            bucketList.add(new HashMap());
            tokenBuckets[bucketIndex] = (HashMap) bucketList.get(bucketList.size() - 1);
        }
        // A repeated text is only logged. The put below replaces the earlier entry, so the last
        // registration of a text decides its type and desc.
        if (tokenBuckets[bucketIndex].get(tken.text) != null) {
            Log.i("CTokenSet", "Token is exist -> Override");
        }

        // The length tables only ever grow, so they stay correct when an entry is replaced by one
        // with the same text.
        maxLenByBucket[bucketIndex] = (char) Math.max(maxLenByBucket[bucketIndex], tken.text.length());
        lengthFlags[bucketIndex][tken.text.length()] = true;

        tokenBuckets[bucketIndex].put(tken.text, tken);
        tokenCount++;
        maxTokenLength = Math.max(maxTokenLength, tken.text.length());

        return true;
    }

    /**
     * Marks an already registered text as searchable by matchMarkupToken. It stores the given
     * entry, which may differ from the plain one in type and desc, in gmTokenMap under that text.
     */
    public boolean addGmToken(TokenEntry tken) {
        if (gmTokenMap == null) {
            gmTokenMap = new HashMap();
        }
        // The map is written before validation, so gmTokenMap receives every non-null text even
        // when a check below then returns false.
        if (tken != null && tken.text != null) {
            gmTokenMap.put(tken.text, tken);
        }

        if (tken == null || tken.text == null || tken.text.length() <= 0) {
            Log.i("[CTokenSet]", "GM Token is NULL or EMPTY");
            return false;
        }

        if (tken.text.length() > 31) {
            Log.i("[CTokenSet]", "GM Token is too LONG");
            return false;
        }

        int bucketIndex = tken.text.charAt(0) % 256;
        if (bucketIndex > 256)
            bucketIndex = 256;

        // Creates an empty bucket map when none exists; the lookup just below then fails and the
        // method returns false.
        if (tokenBuckets[bucketIndex] == null) {
            bucketList.add(new HashMap());
            tokenBuckets[bucketIndex] = (HashMap) bucketList.get(bucketList.size() - 1);
        }

        // The text must be in the plain table because matchMarkupToken first finds the plain entry
        // and only then looks in gmTokenMap by its text.
        if (tokenBuckets[bucketIndex].get(tken.text) == null) {
            Log.i("[CTokenSet]", "GM Token is NOT exist");
            return false;
        }

        // Only the gm length tables change here; the plain length tables and tokenCount are
        // untouched.
        gmMaxLenByBucket[bucketIndex] = (char) Math.max(gmMaxLenByBucket[bucketIndex], tken.text.length());
        gmLengthFlags[bucketIndex][tken.text.length()] = true;

        return true;
    }

    /**
     * Expands a number followed by the degree mark into DMS( value , minutes , seconds ) tokens.
     *
     * @param list       token list, the DMS tokens are inserted before its last element
     * @param editor     source text
     * @param mi         position of the degree mark; moved to the last consumed character
     * @param errCodeRef status code output
     * @param flag       whether matched tokens are copied
     * @return parse status
     */
    public CTokenStatus parseCompound(ArrayList list, CObject.Editor editor, MutableInt mi, MutableInt errCodeRef, boolean flag) {

        char c;
        int length = 0;

        // editor.text is the full source; the positions in mi and pos2 index into it.
        String temp = editor.text;
        length = temp.length();

        // A small editor over dmsPrefix lets the method fetch the DMS head, and later '(', ',' and
        // ')', through parseToken. These are therefore registry entries (copies when flag is
        // true), with ranges inside the small editor rather than the source.
        CObject.Editor subEditor = new CObject.Editor(dmsPrefix);
        MutableInt subPos = new MutableInt(0);
        Object obj;

        obj = parseToken(
                subEditor, /* editor */
                subPos, /* pos */
                errCodeRef, /* errCodeRef */
                flag /* flag */
        );

        // list.size() - 1 is the index of the value parseToken placed in the list, so the head
        // goes in front of that value.
        if (errCodeRef.value == CTokenStatus.CToken_SUCCESS.getCode() && obj instanceof TokenEntry) {
            list.add(list.size() - 1, obj);
        } else {
            return CTokenStatus.CToken_SYNTAX;
        }

        TokenEntry tken = (TokenEntry) obj;
        boolean bl;

        boolean closeParen = false;

        // A LeftFunction head ending in '(' also gets a separate '(' mark inserted before the
        // value, and closeParen records that a ')' must end the group. With the shown dmsPrefix
        // the list becomes [DMS(, (, value].
        if (tken.tokenType == CTokenType.CTkType_LeftFunction && tken.text.endsWith("(")) {
            subEditor.setText("(");
            subPos.value = 0;

            obj = parseToken(
                    subEditor, /* editor */
                    subPos, /* pos */
                    errCodeRef, /* errCodeRef */
                    flag /* flag */
            );
            if (errCodeRef.value == CTokenStatus.CToken_SUCCESS.getCode() && obj instanceof TokenEntry) {
                list.add(list.size() - 1, obj);
                tken = (TokenEntry) obj;
            } else {
                return CTokenStatus.CToken_SYNTAX;
            }

            closeParen = true;
        }

        // pos++
        MutableInt pos2 = new MutableInt(mi.value + 1);

        // pos2 starts one past the degree mark that mi points at. c is 0 at the end of the text,
        // which matches none of the tests below.
        if (pos2.value < length) {
            c = temp.charAt(pos2.value);
        } else {
            c = 0;
        }

        // Minutes are read only when a number starts here. Otherwise the group holds just the
        // degree value and pos2 steps back onto the degree mark, so '30°' alone yields [DMS(, (,
        // 30, )].
        if (('0' <= c && c <= '9') || (c == decimalPoint) || (c == expChar)) {

            obj = parseToken(
                    editor, /* editor */
                    pos2, /* pos */
                    errCodeRef, /* errCodeRef */
                    flag /* flag */
            );

            // The value itself was a DMS expression
            if (obj instanceof ArrayList) {
                // parseToken returns a list when the minute number is itself followed by
                // degreeChar. This is how the Infinity core's '30°15°20°' is read, since there
                // minuteChar equals degreeChar.
                ArrayList arrl = (ArrayList) obj;

                // A nested group holds at least the head, '(', a value and ')'. A smaller or
                // non-DMS list falls through to the TokenEntry check below and fails with
                // CToken_SYNTAX.
                if (arrl.size() >= 4) {
                    TokenEntry dmsFunction = (TokenEntry) arrl.get(0);

                    if (dmsFunction.tokenType == CTokenType.CTkType_LeftFunction
                            && dmsFunction.desc == CTokenDesc.CTk_LF_DMS) {

                        int pos3;

                        // Skips the '(' mark when present, so only the values are scanned next.
                        TokenEntry firstArg = (TokenEntry) arrl.get(1);
                        if (firstArg.tokenType == CTokenType.CTkType_Mark && firstArg.desc == CTokenDesc.CTk_Mk_ParOpen) {
                            pos3 = 2;
                        } else {
                            pos3 = 1;
                        }

                        // Every CTk_Value token of the nested list is kept and its marks are
                        // dropped. For '30°15°20°' with all three marks equal, the innermost '20°'
                        // gives [DMS(, (, 20, )]. The '15°' level turns that into [DMS(, (, 15,
                        // ',', 20, )], and this level appends ',' 15 ',' 20 after 30 and closes
                        // with ')'.
                        ArrayList vals = new ArrayList();
                        TokenEntry val;
                        for (; pos3 < arrl.size(); pos3++) {
                            val = (TokenEntry) arrl.get(pos3);
                            if (val.tokenType == CTokenType.CTkType_Value && val.desc == CTokenDesc.CTk_Value) {
                                vals.add(val);
                            }
                        }

                        // One ',' mark is fetched, and the same object is added before each
                        // collected value whatever flag is.
                        subEditor.setText(",");
                        subPos.value = 0;

                        obj = parseToken(
                                subEditor, /* editor */
                                subPos, /* pos */
                                errCodeRef, /* errCodeRef */
                                flag /* flag */
                        );

                        for (int k = 0; k < vals.size(); k++) {
                            list.add(obj);
                            list.add(vals.get(k));
                        }

                        // mi takes the position where the nested parse stopped, the last character
                        // of the deepest group, so the caller resumes after every consumed mark.
                        mi.value = pos2.value;
                        if (closeParen) {

                            subEditor.setTextValue(")");
                            subPos.value = 0;

                            obj = parseToken(
                                    subEditor, /* editor */
                                    subPos, /* pos */
                                    errCodeRef, /* errCodeRef */
                                    flag /* flag */
                            );

                            if (errCodeRef.value == CTokenStatus.CToken_SUCCESS.getCode() && obj instanceof TokenEntry) {
                                list.add(obj);
                            } else {
                                return CTokenStatus.CToken_SYNTAX;
                            }
                        }

                        return CTokenStatus.CToken_SUCCESS;
                    }
                }
            }

            // From here on the minute value must be a single TokenEntry of type CTkType_Value; a
            // word, a mark or a failed parse ends with CToken_SYNTAX.
            bl = obj instanceof TokenEntry;
            if (!(errCodeRef.value == CTokenStatus.CToken_SUCCESS.getCode() && bl)) {
                return CTokenStatus.CToken_SYNTAX;
            }

            tken = (TokenEntry) obj;
            if (tken.tokenType != CTokenType.CTkType_Value) {
                return CTokenStatus.CToken_SYNTAX;
            }

            // Minutes
            subEditor.setTextValue(",");
            subPos.value = 0;

            // The ',' and the minute value are appended at the end of the list, after the degree
            // value, in source order.
            list.add(parseToken(
                    subEditor, /* editor */
                    subPos, /* pos */
                    errCodeRef, /* errCodeRef */
                    flag /* flag */
            ));

            list.add(tken);

            // pos2 was left on the last minute digit. Moving one on must land on minuteChar or the
            // group is rejected, so '30°15' without the mark fails.
            pos2.value++; // pos2++

            if (pos2.value < length) {
                c = temp.charAt(pos2.value);
            } else {
                c = 0;
            }

            if (c != minuteChar)
                return CTokenStatus.CToken_SYNTAX;

            // After the minute mark, seconds are optional and are read under the same rules.
            pos2.value++; // pos2++

            char nextC;
            if (pos2.value < length) {
                nextC = temp.charAt(pos2.value);
            } else {
                nextC = 0;
            }

            // Seconds
            if (('0' <= nextC && nextC <= '9') || (nextC == decimalPoint) || (nextC == expChar)) {
                obj = parseToken(
                        editor, /* editor */
                        pos2, /* pos */
                        errCodeRef, /* errCodeRef */
                        flag /* flag */
                );

                // The seconds must also be a single CTkType_Value token; a seconds number followed
                // by degreeChar comes back as a list and fails here.
                bl = obj instanceof TokenEntry;
                if (!(errCodeRef.value == CTokenStatus.CToken_SUCCESS.getCode() && bl)) {
                    return CTokenStatus.CToken_SYNTAX;
                }

                tken = (TokenEntry) obj;
                if (tken.tokenType != CTokenType.CTkType_Value) {
                    return CTokenStatus.CToken_SYNTAX;
                }

                subEditor.setText(",");
                subPos.value = 0;

                list.add(parseToken(
                        subEditor, /* editor */
                        subPos, /* pos */
                        errCodeRef, /* errCodeRef */
                        flag /* flag */
                ));

                list.add(tken);

                pos2.value++; // pos2++

                if (pos2.value < length) {
                    nextC = temp.charAt(pos2.value);
                } else {
                    nextC = 0;
                }
                // The seconds must be followed by secondChar, and on success pos2 stays on it.
                // Trace for 30°15'20" in the default core: 30 ends at 1, ° is at 2, 15 spans 3 to
                // 4, ' is at 5, 20 spans 6 to 7, the second mark is at 8, and mi ends at 8.
                if (nextC != secondChar)
                    return CTokenStatus.CToken_SYNTAX;
            } else {
                // With no seconds, pos2 steps back onto the minute mark so that mi points at the
                // last consumed character.
                pos2.value--; // pos2--
            }

        } else {
            // With no minutes, pos2 steps back onto the degree mark.
            pos2.value--; // pos2--
        }

        // CTK_ParClose required
        mi.value = pos2.value;
        // Appends the matching ')' when a '(' was inserted, giving for example [DMS(, (, 30, ',',
        // 15, )] for 30°15'.
        if (closeParen) {

            subEditor.setTextValue(")");
            subPos.value = 0;

            obj = parseToken(
                    subEditor, /* editor */
                    subPos, /* pos */
                    errCodeRef, /* errCodeRef */
                    flag /* flag */
            );

            if (errCodeRef.value == CTokenStatus.CToken_SUCCESS.getCode() && obj instanceof TokenEntry) {
                tken = (TokenEntry) obj;
                list.add(tken);
            } else {
                return CTokenStatus.CToken_SYNTAX;
            }
        }

        return CTokenStatus.CToken_SUCCESS;
    }

    /**
     * Reads a run of digits for the base given by baseDesc, which must be one of CTk_Base_BIN to
     * CTk_Base_HEX. It returns a CTk_Value token whose text is the digit run and whose value is
     * the parsed number.
     */
    public TokenEntry parseBaseNumber(CObject.Editor editor, MutableInt mi, CTokenDesc baseDesc,
            MutableInt errCodeRef,
            boolean flag) {
        errCodeRef.value = CTokenStatus.CToken_SUCCESS.getCode();
        String temp = editor.text;
        int length = temp.length();

        // null with CToken_SUCCESS means the position is already past the end; null with another
        // code means a real failure.
        if (mi.value >= length) {
            return null;
        }

        char c;
        int endPos;

        // Accepts 0-9 and upper-case A-F whatever the base, leaving to LongRadix.parseRadix
        // whether a digit fits the radix; a lower-case letter ends the run.
        for (endPos = mi.value; endPos < length; endPos++) {
            c = temp.charAt(endPos);
            if (('A' <= c) && c <= 'F')
                continue;
            if (('0' <= c) && c <= '9')
                continue;
            break;
        }

        // An empty run, such as a lower-case or punctuation character at mi, is a syntax error and
        // leaves mi unchanged.
        if (endPos <= mi.value) {
            errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
            return null;
        }

        IntPoints.IntPoint tokenRange = IntPoints.IntPoint.of(mi.value, endPos - mi.value);
        String tempToken = temp.substring(
                tokenRange.getCoordX(),
                tokenRange.getCoordX() + tokenRange.getCoordY());

        MutableBoolean outerRange = new MutableBoolean(false);
        // letterOffset is a static field of LongRadix, so this assignment affects every other user
        // of it; it is set again before each parse here.
        LongRadix.letterOffset = 55;
        // The radix is the distance from CTk_Base_BIN plus 2: CTk_Base_HEX is 14 constants after
        // it and gives 16, and CTk_Base_OCT is 6 after it and gives 8.
        long parsedValue = LongRadix.parseRadix(tempToken, baseDesc.ordinal() + 2 - CTokenDesc.CTk_Base_BIN.ordinal(), outerRange);
        // The value is accepted when parseRadix reports no overflow and the value, unless it is
        // zero, lies within ±0xFFFFFFFF (4294967295). Otherwise the result is null with
        // CToken_DOMAIN.
        if (!(outerRange.value || (parsedValue != 0 && (-(0xFFFFFFFFL) > parsedValue || parsedValue > 0xFFFFFFFFL)))) {
            TokenEntry tken = TokenEntry.create(tempToken, /* text */
                    CTokenType.CTkType_Value, /* tType */
                    CTokenDesc.CTk_Value, /* tDesc */
                    tokenRange /* range */
            );
            tken.setValue(MCObject.fromReal(parsedValue));
            // mi ends on the last digit; digits at positions 5 to 7 leave mi at 7.
            mi.value = endPos - 1;
            return tken;
        } else {
            errCodeRef.value = CTokenStatus.CToken_DOMAIN.getCode();
            return null;
        }
    }

    /**
     * Reads an identifier-like run of upper-case letters, digits and underscores, plus lower-case
     * letters when canLowerCase is true, and wraps it as an MCString value. It never consults the
     * registry, so it can read names no token defines.
     */
    public TokenEntry parseWord(CObject.Editor editor, MutableInt mi, boolean canLowerCase, MutableInt errCodeRef,
            boolean flag) {
        errCodeRef.value = CTokenStatus.CToken_SUCCESS.getCode();
        String temp = editor.text;
        int length = temp.length();

        // At or past the end it returns null with CToken_SUCCESS, as parseBaseNumber does.
        if (mi.value >= length) {
            return null;
        }

        char c;
        int endPos;

        // Collect [A-Z0-9_], plus [a-z] when allowed
        for (endPos = mi.value; endPos < length; endPos++) {
            // For 'AB_1+' starting at 0, the loop stops at '+' with endPos 4. With canLowerCase
            // false, 'Abc' stops at 'b' after one character.
            c = temp.charAt(endPos);

            if (('A' <= c) && c <= 'Z') // A..Z
                continue;
            if (canLowerCase && ('a' <= c) && c <= 'z') // a..z
                continue;
            if (('0' <= c) && c <= '9') { // 0..9
                continue;
            }
            if (c == '_') {
                continue;
            }
            break;
        }

        // When no accepted character is at mi, the result is CToken_SYNTAX and mi is not moved.
        if (endPos <= mi.value) {
            errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
            return null;
        }

        IntPoints.IntPoint valRange = IntPoints.IntPoint.of(mi.value, endPos - mi.value);
        String strValue = temp.substring(
                valRange.getCoordX(),
                valRange.getCoordX() + valRange.getCoordY());

        // text is left null; the word is available only through the value set next and through the
        // range.
        TokenEntry tken = TokenEntry.create(null, /* text */
                CTokenType.CTkType_Value, /* tType */
                CTokenDesc.CTk_Value, /* tDesc */
                valRange /* range */
        );
        tken.setValue(new MCObject.MCString(strValue));

        // mi ends on the last character read, which is 3 for 'AB_1+'.
        mi.value = endPos - 1;
        return tken;
    }

    /**
     * Reads one token at the given position.
     *
     * @param editor     source text
     * @param mi         start position; moved to the last consumed character
     * @param errCodeRef status code output
     * @param flag       whether matched tokens are copied
     * @return a TokenEntry, a token list for DMS values, or null
     */
    public Object parseToken(CObject.Editor editor,
            MutableInt mi,
            MutableInt errCodeRef,
            boolean flag) {
        // Every call starts at CToken_SUCCESS, so a null return with that code means no token (end
        // of text or an unknown character) rather than an error.
        errCodeRef.value = CTokenStatus.CToken_SUCCESS.getCode();
        String temp = editor.text;

        TokenEntry retVal = null;
        int length = temp.length();

        if (mi.value >= length)
            return null;

        TokenEntry tken;

        // nextC is 0 at the last character, so an exponent mark that ends the text is not taken as
        // a number.
        char curC = temp.charAt(mi.value);
        char nextC;
        if (mi.value < length - 1) {
            nextC = temp.charAt(mi.value + 1);
        } else {
            nextC = 0;
        }

        // A number starts at a digit, at a decimal point, or at an exponent mark directly followed
        // by a digit or negativeSign. 'E5' is a number, but 'E' before a letter falls through to
        // the table, where it can match the variable E.
        if (('0' <= curC && curC <= '9') || curC == decimalPoint
                || (curC == expChar && (('0' <= nextC && nextC <= '9') || nextC == negativeSign))) {
            // Step 1. Find the extent of the number
            int numIdx = mi.value;

            boolean hasDecimalPoint = false;

            boolean hasExponent = false;
            boolean hasMinusSign = false;

            // A leading point followed by the exponent mark, as in '.E3', is rejected with mi
            // moved onto the mark.
            if (curC == decimalPoint) {
                hasDecimalPoint = true;
                if (mi.value < length - 1 && temp.charAt(mi.value + 1) == expChar) {
                    mi.value++;
                    errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
                    return null;
                }
            } else if (curC == expChar) {
                // A leading exponent mark sets both flags, so no decimal point may follow it.
                hasDecimalPoint = hasExponent = true;
            }

            int numRangeIdx;
            // Scans forward from the second character. For '12.5E-3+', the digits and the point
            // pass, 'E' sets the exponent flag, and '-' is accepted because 'E' precedes it and
            // '3' follows it; the loop stops at '+' with numRangeIdx 8.
            for (numRangeIdx = mi.value + 1; numRangeIdx < length; numRangeIdx++) {
                curC = temp.charAt(numRangeIdx);
                if ('0' <= curC && curC <= '9') {
                    continue;
                } else if (curC == decimalPoint) {
                    // A second point, or a point after the exponent or its sign, is a syntax error
                    // that leaves mi on the offending point; '1.2.3' fails at index 3.
                    if (hasExponent || hasDecimalPoint || hasMinusSign) {
                        mi.value = numRangeIdx;
                        errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
                        return null;
                    }
                    hasDecimalPoint = true;

                } else if (curC == expChar) {
                    // 12EE -> error number format
                    if (hasExponent) {
                        mi.value = numRangeIdx;
                        errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
                        return null;
                    }

                    // The exponent also sets hasDecimalPoint, which forbids a point anywhere after
                    // it, for example in '1E2.5'.
                    hasDecimalPoint = hasExponent = true;

                } else if ((curC == negativeSign || curC == minusSign)) {
                    // a sign is only part of the number right after the exponent mark and before a digit
                    if (numRangeIdx <= 0 || temp.charAt(numRangeIdx - 1) != expChar)
                        break;

                    // A sign counts only when a digit follows it. In '1E-x' the number stops at
                    // the sign, and the check after the loop drops the dangling exponent mark,
                    // leaving '1'.
                    if (numRangeIdx < length - 1) {
                        nextC = temp.charAt(numRangeIdx + 1);
                        if (nextC >= '0' && nextC <= '9') {
                            hasDecimalPoint = true;
                            hasMinusSign = true;
                        } else {
                            break;
                        }
                    } else
                        break;
                } else {
                    break;
                }
            }

            // A trailing exponent mark without digits is left for the next token. '12E+' yields 12
            // with mi on the '2' at index 1, and the 'E' is read next.
            if (numRangeIdx > 0 && temp.charAt(numRangeIdx - 1) == expChar) {
                numRangeIdx--;
            }

            IntPoints.IntPoint numRange = IntPoints.IntPoint.of(numIdx, numRangeIdx - numIdx);
            String value = temp.substring(
                    numRange.getCoordX(),
                    numRange.getCoordX() + numRange.getCoordY());

            // A number written from the exponent mark gets an implied leading 1: 'E5' becomes
            // '1E5', which is 100000.
            if (value.startsWith(String.format("%c", expChar))) {
                value = "1" + value;
            }

            // In the Infinity core the U+2212 sign is mapped to '-', because Double.parseDouble
            // does not accept U+2212 as a sign.
            if (minusSign != negativeSign)
                value = value.replace('\u2212', '-');

            // An unparseable run such as a lone '.' makes Double.parseDouble throw; the exception
            // is swallowed and the token's value is 0.0.
            double num = 0.0;
            try {
                num = Double.parseDouble(value);
            } catch (Exception e) {
            }

            // Number tokens have null text; their value and range carry the data.
            tken = TokenEntry.create(null, /* text */
                    CTokenType.CTkType_Value, /* tType */
                    CTokenDesc.CTk_Value, /* tDesc */
                    numRange /* range */
            );
            tken.setValue(MCObject.fromReal(num));

            // mi ends on the last character of the number, which is 7 for '12.5E-3+'.
            mi.value = numRangeIdx - 1;
            // A degree mark right after the number turns the result into a DMS token list. The
            // number stays in the list, and mi is moved onto the mark before parseCompound reads
            // on.
            if (((numRangeIdx < length) ? temp.charAt(numRangeIdx) : 0) == degreeChar) {
                mi.value++;

                IntPoints.IntPoint degreeRange = IntPoints.IntPoint.of(mi.value, 1);

                ArrayList list = new ArrayList();
                list.add(tken);

                // parseCompound inserts the DMS head and '(' before the number, appends the
                // remaining tokens, and leaves mi on the last consumed character.
                CTokenStatus status = parseCompound(
                        list, /* list */
                        editor, /* editor */
                        mi, /* pos */
                        errCodeRef, /* errCodeRef */
                        flag /* flag */
                );

                if (status != CTokenStatus.CToken_SUCCESS) {
                    errCodeRef.value = status.getCode();
                    return null;
                }

                // After parseCompound, list.get(0) is the DMS head, not the number, and its range
                // is set to the single degree character. With flag false this head is the
                // registered entry itself, so the table's entry receives the new range.
                tken = (TokenEntry) list.get(0);
                tken.range = degreeRange;

                return list;
            }

            return tken;

        } else if (curC == stringQuoteMarker) {
            // List marker followed by a list name

            if (mi.value >= length) {
                errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
                return null;
            }

            // Scans letters of both cases, digits and underscores after the marker; nextChar 0 at
            // the end stops the loop.
            int nextPos = mi.value + 1;
            char nextChar = 0;

            boolean endTheLoop = false;
            while (!endTheLoop) {

                if (nextPos < length) {
                    nextChar = temp.charAt(nextPos);
                } else {
                    nextChar = 0;
                }

                if (('A' <= nextChar && nextChar <= 'Z') || /* Capital Alphabet */
                        ('a' <= nextChar && nextChar <= 'z') || /* Small Alphabet */
                        ('0' <= nextChar && nextChar <= '9') || /* Number */
                        nextChar == '_') { /* Underscore */
                    nextPos++;
                } else {
                    endTheLoop = true;
                }
            }

            // The marker needs at least one name character after it; on its own it is
            // CToken_SYNTAX.
            if ((nextPos - mi.value) <= 1) {
                errCodeRef.value = CTokenStatus.CToken_SYNTAX.getCode();
                return null;
            }

            // The variable text keeps the marker as its first character, and mi ends on the last
            // name character.
            String value = temp.substring(mi.value, nextPos);
            IntPoints.IntPoint r2 = IntPoints.IntPoint.of(mi.value, nextPos - mi.value);

            mi.value = nextPos - 1;
            return TokenEntry.create(value, /* text */
                    CTokenType.CTkType_Variable, /* tType */
                    CTokenDesc.CTk_Variable, /* tDesc */
                    r2 /* range */
            );

        } else if (curC == quoteChar) {
            // Step 1. A quote followed by a list name is a bare quote mark
            if ((mi.value < length - 2)) {
                // With at least two characters after the quote, those two decide whether the quote
                // is a bare mark. It is one when they start with the list-name marker character,
                // or when they are exactly one of L₁ to L₆, each two characters long.
                String specialFunction = temp.substring(mi.value + 1, mi.value + 1 + 2);
                // The literal here is the same character that populate assigns to
                // stringQuoteMarker.
                if (specialFunction.startsWith("\u029f")) {
                    // A bare mark covers only the quote and leaves mi unmoved, so the caller reads
                    // the marker or the list name as the next token.
                    IntPoints.IntPoint r2 = IntPoints.IntPoint.of(mi.value, 1);
                    return TokenEntry.create(null, /* text */
                            CTokenType.CTkType_Mark, /* tType */
                            CTokenDesc.CTk_Mk_StrQuote, /* tDesc */
                            r2 /* range */
                    );
                }

                ArrayList lst = new ArrayList(Arrays.asList("L\u2081",
                        "L\u2082",
                        "L\u2083",
                        "L\u2084",
                        "L\u2085",
                        "L\u2086"));
                String lName;
                for (Iterator iterator = lst.iterator(); iterator.hasNext();) {

                    lName = (String) iterator.next();

                    if (lName.equals(specialFunction)) {
                        IntPoints.IntPoint r2 = IntPoints.IntPoint.of(mi.value, 1);
                        return TokenEntry.create(null, /* text */
                                CTokenType.CTkType_Mark, /* tType */
                                CTokenDesc.CTk_Mk_StrQuote, /* tDesc */
                                r2 /* range */
                        );
                    }
                }
            }

            // Step 2. Read string between quotes
            int cIdx;
            // Otherwise the string runs to the next quoteChar; no escape exists for a quote inside
            // it.
            for (cIdx = mi.value + 1; cIdx < length; cIdx++) {
                char c = temp.charAt(cIdx);

                // found a string constant
                if (c == quoteChar) {
                    // For a quoted ab starting at 0, the closing quote is at 3, the value is 'ab',
                    // the range is (0, 3) and mi ends on the closing quote. An empty pair gives
                    // the value "" and the range (0, 1).
                    IntPoints.IntPoint r2 = IntPoints.IntPoint.of(mi.value, cIdx - mi.value);

                    String value = temp.substring(mi.value + 1,
                            mi.value + 1 + cIdx - mi.value - 1);
                    tken = TokenEntry.create(value, /* text */
                            CTokenType.CTkType_Value, /* tType */
                            CTokenDesc.CTk_Value, /* tDesc */
                            r2 /* range */
                    );
                    tken.setValue(new MCObject.MCString(value));

                    mi.value = cIdx;
                    return tken;
                }
            }

            // no closing quote: a bare quote mark
            IntPoints.IntPoint r3 = IntPoints.IntPoint.of(mi.value, 1);
            // An opening quote with no closing one is returned as a one-character mark, with mi
            // unchanged.
            return TokenEntry.create(null, /* text */
                    CTokenType.CTkType_Mark, /* tType */
                    CTokenDesc.CTk_Mk_StrQuote, /* tDesc */
                    r3 /* range */
            );
        }

        // Step 4. Read a token, longest match first
        int bucketIndex = curC % 256;
        if (bucketIndex > 256)
            bucketIndex = 256;

        // Table lookup uses the same bucket rule as addToken. A character whose bucket is missing
        // or empty returns null with CToken_SUCCESS.
        HashMap<Object, Object> tokenMap = tokenBuckets[bucketIndex];
        if (tokenMap == null || tokenMap.size() <= 0) {
            return null;
        }

        // Tries lengths from the bucket maximum down to 1, skipping lengths no text in the bucket
        // has and lengths that run past the end. The first hit is the longest match, so 'Xmin' is
        // chosen over 'X'.
        for (int matchLen = maxLenByBucket[bucketIndex]; matchLen > 0; matchLen--) {
            if (mi.value + matchLen <= length && lengthFlags[bucketIndex][matchLen]) {
                String subText = temp.substring(mi.value, mi.value + matchLen);
                tken = (TokenEntry) tokenMap.get(subText);

                if (tken != null) {
                    // With flag true a copy is returned, and its range can be set freely. With
                    // flag false the registered entry is returned, and the range assignment below
                    // overwrites that shared entry's range.
                    if (flag) {
                        try {
                            retVal = tken.duplicate();
                        } catch (CloneNotSupportedException e) {

                            e.printStackTrace();
                        }
                    } else {
                        retVal = tken;
                    }

                    retVal.range = IntPoints.IntPoint.of(mi.value, matchLen);
                    // mi ends on the last matched character, so a caller that steps one past it
                    // starts at the next token.
                    mi.value += subText.length() - 1;

                    return retVal;
                }
            }
        }

        // No registered text fits at this position; errCodeRef still reads CToken_SUCCESS.
        return null;
    }

    /**
     * Matches the longest registered token at the given position.
     *
     * @param editor     source text
     * @param mi         start position; moved to the last consumed character
     * @param errCodeRef status code output
     * @param flag       whether the matched token is copied and given a range
     * @return the matched token or null
     */
    public TokenEntry matchToken(CObject.Editor editor,
            MutableInt mi,
            MutableInt errCodeRef,
            boolean flag) {
        // Table lookup only: unlike parseToken it does not read numbers, strings or list markers,
        // so a digit returns null unless a registered text starts with it.
        errCodeRef.value = CTokenStatus.CToken_SUCCESS.getCode();
        String temp = editor.text;

        TokenEntry tken;
        int length = temp.length();

        if (mi.value >= length)
            return null;

        int bucketIndex = temp.charAt(mi.value) % 256;
        if (bucketIndex > 256)
            bucketIndex = 256;

        HashMap<Object, Object> tokenMap = tokenBuckets[bucketIndex];
        if (tokenMap == null || tokenMap.size() <= 0) {
            return null;
        }

        // Same longest-first search as parseToken, driven by maxLenByBucket and lengthFlags.
        for (int matchLen = maxLenByBucket[bucketIndex]; matchLen > 0; matchLen--) {

            if (mi.value + matchLen <= length && lengthFlags[bucketIndex][matchLen]) {

                String subText = temp.substring(mi.value, mi.value + matchLen);

                tken = (TokenEntry) tokenMap.get(subText);

                if (tken != null) {
                    // Without flag, the registered entry is returned as it is, including whatever
                    // range it last received. Only with flag is a copy made and given this match's
                    // range.
                    if (flag) {
                        try {
                            tken = tken.duplicate();
                        } catch (CloneNotSupportedException e) {

                            e.printStackTrace();
                        }
                    }

                    if (flag) {
                        tken.range = IntPoints.IntPoint.of(mi.value, matchLen);
                    }
                    mi.value += subText.length() - 1;

                    return tken;
                }
            }
        }

        return null;
    }

    // Like matchToken, but only for tokens registered with addGmToken; markup-color entries take precedence
    public TokenEntry matchMarkupToken(CObject.Editor editor, MutableInt mi, MutableInt errCodeRef, boolean flag) {
        // Returns null with CToken_SUCCESS both at the end of the text and when no markup text
        // fits.
        errCodeRef.value = CTokenStatus.CToken_SUCCESS.getCode();
        String temp = editor.text;

        TokenEntry tken;

        int length = temp.length();

        if (mi.value >= length)
            return null;

        int bucketIndex = temp.charAt(mi.value) % 256;
        if (bucketIndex > 256)
            bucketIndex = 256;

        HashMap<Object, Object> tokenMap = tokenBuckets[bucketIndex];
        if (tokenMap == null || tokenMap.size() <= 0) {
            return null;
        }

        // Only lengths registered through addGmToken are tried, up to gmMaxLenByBucket. 'abs(' is
        // the only markup text in bucket 97, so there only length 4 is searched, and the text
        // 'abs(x)' matches it.
        for (int matchLen = gmMaxLenByBucket[bucketIndex]; matchLen > 0; matchLen--) {

            if (mi.value + matchLen <= length && gmLengthFlags[bucketIndex][matchLen]) {

                String subText = temp.substring(mi.value, mi.value + matchLen);

                // The text must first be in the plain table. A gm length can also hit a plain-only
                // text of the same length in the same bucket; the gmTokenMap lookup below then
                // fails and shorter lengths are tried.
                tken = (TokenEntry) tokenMap.get(subText);

                if (tken != null) {
                    Object newTken = gmTokenMap.get(tken.text);

                    if (newTken != null) {
                        TokenEntry pTokenRetVal = null;

                        // A CTkType_MarkupColor entry wins over the plain one. Any other markup
                        // entry only marks the text as eligible and the plain entry is returned,
                        // which is why 'ˆ(' still comes back as CTkType_MidPriFunct.
                        if (newTken instanceof TokenEntry
                                && ((TokenEntry) newTken).tokenType == CTokenType.CTkType_MarkupColor) {
                            pTokenRetVal = (TokenEntry) newTken;
                        } else {
                            pTokenRetVal = tken;
                        }

                        // Copies and ranges follow the same rules as in matchToken.
                        if (flag) {
                            try {
                                pTokenRetVal = pTokenRetVal.duplicate();
                            } catch (CloneNotSupportedException e) {

                                e.printStackTrace();
                            }
                        }

                        if (flag) {
                            pTokenRetVal.range = IntPoints.IntPoint.of(mi.value, matchLen);
                        }

                        mi.value += subText.length() - 1;
                        return pTokenRetVal;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Bounds-checked character read: index -1, or any index at or past the length, returns 0,
     * which formatExpression uses to mean there is no previous character. value must not be null.
     */
    public static char charOrNul(String value, int index) {
        if (index >= 0 && index < value.length()) {
            return value.charAt(index);
        }
        return 0;
    }

    /**
     * Normalizes raw text toward the registered token texts. A hair space goes after ² and ³ so
     * the squared and cubed keys match, and a hyphen used as subtraction becomes U+2212 so it
     * reads as CTk_Op_Sub instead of CTk_Op_Minus.
     */
    public String formatExpression(String expression) {
        // null is treated as empty and yields "".
        String ss = expression != null ? expression : "";
        StringBuilder builder = new StringBuilder(ss.length() * 2);
        builder.append(ss);

        // Each local is the first character of its literal. minusSign here is always U+2212 and
        // shadows the per-core field of the same name.
        char superscriptTwo = charOrNul("\u00b2", 0);
        char superscriptThree = charOrNul("\u00b3", 0);
        char squareRoot = charOrNul("\u221a", 0);
        char minusSign = charOrNul("\u2212", 0);
        char multiplySign = charOrNul("\u00d7", 0);
        char heavyAsterisk = charOrNul("\u2731", 0);

        // builder.length() is read again on every pass, so the loop also covers the characters it
        // inserts; an inserted hair space is simply skipped on the next pass.
        for (int index = 0; index < builder.length(); index++) {
            char current = charOrNul(builder.toString(), index);
            if (current == superscriptTwo || current == superscriptThree) {
                String text = builder.toString();
                char next = charOrNul(text, index + 1);
                // A following √ or hair space is left alone. '³√(' keeps its form so it still
                // matches the cube-root head, and text that already has the space is not spaced
                // twice.
                if (next == squareRoot || next == '\u200a') {
                    continue;
                }
                // Example: 'x²+1' becomes 'x²' followed by U+200A and then '+1'.
                builder.insert(index + 1, "\u200a");
            }

            // A hyphen is kept as a negative sign after an operator, an opening bracket or a
            // comma, or at the start, where the previous character reads as 0. After anything else
            // it is subtraction: '3-2' becomes '3−2', while '-2' and '(-2' keep the hyphen.
            if (current == '-') {
                char previous = charOrNul(builder.toString(), index - 1);
                if (previous != minusSign && previous != '-' && previous != '+' && previous != multiplySign
                    && previous != heavyAsterisk && previous != '*' && previous != '/' && previous != '(' && previous != '{'
                    && previous != '[' && previous != ',' && previous != '\u00f7' && previous != 0) {
                    builder.replace(index, index + 1, "\u2212");
                }
            }
        }
        return builder.toString();
    }
}
