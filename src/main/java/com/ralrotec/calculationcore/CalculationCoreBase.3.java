package com.ralrotec.calculationcore;

import com.ralrotec.calculationcore.CObject.Variable;
import com.ralrotec.calculationcore.entries.PrimaryEntry;
import com.ralrotec.calculationcore.entries.SecondaryEntry;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfoundation.MCObject.MCMatrix;
import com.ralrotec.mcfoundation.MCObject.MCString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each entry in variables maps a name to an ArrayList holding one Variable; code that reads
 * entries casts the list and takes element 0. Constants live separately in constants2.
 */
public class CalculationCoreBase {
    public GraphingCore graphingCore;
    public ArrayList history;
    public int rightMargin;
    protected ArrayList<HashMap> history2;
    protected HashMap<String, Integer> nameIndexMap;
    protected HashMap cacheMap;
    protected HashMap optionsMap;
    protected HashMap commandMap;
    public HashMap<Object, Object> variables;
    public HashMap<Object, Object> constants2;
    public HashMap functionMap;
    public HashMap<String, String> aliases;
    public HashMap<Object, Object> cacheMap2;
    public String defaultVariable;
    public String ansName = "Ans";
    public PrimaryEntry[] primaryEntries = new PrimaryEntry[65];
    public SecondaryEntry[] secondaryEntries = new SecondaryEntry[769];

    //region Nested Types
    public interface ResultListener {
        void onResult(Object result, HashMap statusinfo);

        void onResults(ArrayList resultList);
    }

    public static class StateFlag {
        public boolean enabled;

        /**
         * The constructor goes through reset, so a new flag and a reset one are both disabled;
         * anything added to reset applies to both.
         */
        public StateFlag() {
            reset();
        }

        public void reset() {
            enabled = false;
        }

        public static StateFlag create() {
            return new StateFlag();
        }
    }

    public static class OutputRecord {
        /**
         * owner and parentRef are weak, so the record does not keep those objects alive and get()
         * can return null once they are collected.
         */
        public WeakReference<CObject.ErrorState> owner;
        public PCOutputType outputType;
        public CObject.TokenNode formatter;
        public CObject.ResultValue result;
        public String label = null;
        /**
         * Both widths start at -1 and error at TI_SUCCESS until set.
         */
        public float minWidth = -1;
        public float maxWidth = -1;
        public ArrayList<String> items;
        public CUtility.ErrorCondition error = CUtility.ErrorCondition.TI_SUCCESS;
        public WeakReference<CallFrame> parentRef;
        public boolean done;
    }

    public static class CallFrame {
        public String name;
        public CObject.Editor target = null;
        public int index;

        public CallFrame() {
        }

        /**
         * The no-argument constructor leaves target null; this one sets it.
         */
        public CallFrame(CObject.Editor editor) {
            this.target = editor;
        }
    }
    //endregion

    //region Core Variables

    protected void initVariables() {
        // Every map is replaced, so calling this again discards all values, aliases and constants
        // registered before it.
        variables = new HashMap<>();
        constants2 = new HashMap();
        functionMap = new HashMap();
        aliases = new HashMap();
        cacheMap2 = new HashMap();
        defaultVariable = "X";

        // Graphing core variables

        Complex fixedComplexValue = new Complex(0, 0);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        // Each accessor dereferences graphingCore every time it runs, so
                        // graphingCore must be assigned before any of these variables are read or
                        // written.
                        return new Complex(graphingCore.xMin,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        // Only the real part is stored: an imaginary part written here is dropped,
                        // and getValue always returns the field with imaginary part 0.
                        graphingCore.xMin =  value.getRealPart();
                    }
                },"Xmin",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.xMax,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.xMax = value.getRealPart();
                    }
                },"Xmax",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.yMin,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.yMin = value.getRealPart();
                    }
                },"Ymin",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.yMax,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.yMax = value.getRealPart();
                    }
                },"Ymax",false,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        // ΔX, ΔY, ScrWidth and ScrHeight are computed from graphingCore on every read and their
        // setters do nothing, so a stored value is discarded; these four are also the only ones
        // passing true as the third argument.
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getXPixelSpan(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"\u0394X",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getYPixelSpan(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"\u0394Y",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getXScale(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"ScrWidth",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.getYScale(),0);
                    }

                    @Override
                    public void setValue(Complex value) {
                    }
                },"ScrHeight",true,true,CObject.CVariableSaveMode.CVariableSave_NonSave);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.startAngle,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.startAngle = value.getRealPart();
                    }
                },"Tmin",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.maxRadius,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.maxRadius = value.getRealPart();
                    }
                },"Tmax",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.stepSize,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.stepSize = value.getRealPart();
                    }
                },"Tstep",false,true,CObject.CVariableSaveMode.CVariableSave_Default);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.startTheta,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.startTheta =  value.getRealPart();
                    }
                },"\u03b8min",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.fullCircle,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.fullCircle = value.getRealPart();
                    }
                },"\u03b8max",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.degToRad,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.degToRad = value.getRealPart();
                    }
                },"\u03b8step",false,true,CObject.CVariableSaveMode.CVariableSave_Default);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.unitScale,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.unitScale = value.getRealPart();
                    }
                },"PlotStart",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.zoomSpeed,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.zoomSpeed = value.getRealPart();
                    }
                },"PlotEnd",false,true,CObject.CVariableSaveMode.CVariableSave_NonNil);
        setCoreVariable(
                new MCObject.ComplexAccessor() {
                    @Override
                    public Complex getValue() {
                        return new Complex(graphingCore.sizeScale,0);
                    }

                    @Override
                    public void setValue(Complex value) {
                        graphingCore.sizeScale = value.getRealPart();
                    }
                },"PlotStep",false,true,CObject.CVariableSaveMode.CVariableSave_Default);

        //Statistics
        setVariable("\u2006n\u2006", MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u0305\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sx\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03c3x\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u0233\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sy\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03c3y\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006minX\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006maxX\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006minY\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006maxY\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3x\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3x\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3y\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3y\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03a3xy\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006a\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006b\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006c\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006d\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006e\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006r\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006r\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006R\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006z\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006t\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006\u03c7\u00b2\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006F\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006df\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u0302\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u0302\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006P\u0302\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006s\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u0305\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u0305\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sx\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sx\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Sxp\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006n\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006n\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006lower\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006upper\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006y\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006y\u2082\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006x\u2083\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006y\u2083\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Q\u2081\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Med\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006Q\u2083\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));


        //TblStart
        Variable tblStart;
        // TblStart is put into the map before its saveMode is set; that still takes effect because
        // the list holds the same Variable instance. The same holds for TMP, ηMin and the w entry
        // further down.
        tblStart = new Variable("TblStart", MCObject.fromReal(fixedComplexValue.getRealPart()), true);
        ArrayList varList = new ArrayList(Collections.singletonList(tblStart));
        variables.put("TblStart", varList);
        tblStart.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
        //\u0394Tbl
        Variable tblDelta;
        // ΔTbl starts at 1, TblInput as an empty list.
        tblDelta = new Variable("\u0394Tbl", MCObject.fromReal(1.0), true);
        varList = new ArrayList(Collections.singletonList(tblDelta));
        variables.put("\u0394Tbl", varList);
        //TblInput
        Variable tblInput= new Variable("TblInput", new MCList(), true);
        varList = new ArrayList(Collections.singletonList(tblInput));
        variables.put("TblInput", varList);



        // strings StrX, where  "X" is the numbers 0...9
        Variable strX;

        for (char nChar = '0'; nChar <= '9'; ++nChar) {
            // The loop gives ten names, Str0 through Str9, each holding an empty string.
            String str = String.format("Str%c", nChar);
            strX = new Variable(str, new MCString(""), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //List variables L1...L6
        String lstL1 = "L\u2081";
        String lstL2 = "L\u2082";
        String lstL3 = "L\u2083";
        String lstL4 = "L\u2084";
        String lstL5 = "L\u2085";
        String lstL6 = "L\u2086";
        List lHistory = Arrays.asList(new String[]{
                lstL1,
                lstL2,
                lstL3,
                lstL4,
                lstL5,
                lstL6});
        // Arrays.asList returns a fixed-size list, so history is copied into an ArrayList to allow
        // adding and removing names; the six list variables below use the same names.
        history = new ArrayList(lHistory);

        for(int i = 0; i < lHistory.size(); ++i) {
            String str = (String) lHistory.get(i);
            strX = new Variable(str, new MCList(), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //RESID
        strX = new Variable("RESID", new MCList(), true);
        varList = new ArrayList(Collections.singletonList(strX));
        variables.put("RESID", varList);

        //ʟRESID
        strX = new Variable("\u029fRESID", new MCList(), true);
        varList = new ArrayList(Collections.singletonList(strX));
        variables.put("\u029fRESID", varList);

        // [A]-[J]
        String str;
        for (char nchar = 'A'; nchar <= 'J'; ++nchar) {
            str = String.format("[%c]", nchar);
            // Ten matrices, [A] through [J], each 0 by 0.
            strX = new Variable(str, new MCMatrix(0, 0), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //General Storage A-Z
        for (char nchar = 'A'; nchar <= 'Z'; ++nchar) {
            str = String.format("%c", nchar);
            // Uppercase single letters A–Z, all zero. Later code depends on these: the Infinity
            // block links X, Y and Z and marks A–E non-persistent.
            strX = new Variable(str,MCObject.fromReal(fixedComplexValue.getRealPart()), true);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(str, varList);
        }

        //General Storage TMP_
        String strTmp = String.format("TMP");
        // String.format with no arguments yields just "TMP". TMP and TMP1–TMP9 pass false and are
        // set NonSave after being stored.
        strX = new Variable(strTmp,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
        varList = new ArrayList(Collections.singletonList(strX));
        variables.put(strTmp, varList);
        strX.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        //General Storage TMP1-9
        for (char nchar = '1'; nchar <= '9'; ++nchar) {
            strTmp = String.format("TMP%c", nchar);
            strX = new Variable(strTmp,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(strX));
            variables.put(strTmp, varList);
            strX.saveMode = CObject.CVariableSaveMode.CVariableSave_NonSave;
        }
        //θ (theta), η (eta)
        Variable varEta,varAns,varEtaMin;
        final Variable varTheta;
            varTheta = new Variable("θ",MCObject.fromReal(fixedComplexValue.getRealPart()), true);
            varList = new ArrayList(Collections.singletonList(varTheta));
            variables.put("θ", varList);
            varEta = new Variable("η",MCObject.fromReal(fixedComplexValue.getRealPart()), true);
            varList = new ArrayList(Collections.singletonList(varEta));
            variables.put("η", varList);
        //Ans
            varAns = new Variable(ansName,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            // The key comes from ansName, so ansName has to be changed before this runs or Ans is
            // stored under the old name.
            varList = new ArrayList(Collections.singletonList(varAns));
            variables.put(ansName, varList);
            //η Min
            varEtaMin = new Variable("\u03b7Min",MCObject.fromReal(1f), false);
            varList = new ArrayList(Collections.singletonList(varEtaMin));
            variables.put("\u03b7Min", varList);
            varEtaMin.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;
            //u (u η Min), v (v η Min), w (w η Min)
            String u = "u\u200a(\u03b7Min)";
            // The hair space U+200A before "(ηMin)" is part of the key; the MinValName strings in
            // cacheMap2 below must match these exactly or the lookup misses.
            Variable varUMin1 = new Variable(u,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varUMin1));
            variables.put(u, varList);
            String v = "v\u200a(\u03b7Min)";
            Variable varVMin = new Variable(v,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varVMin));
            variables.put(v, varList);
            String w= "w\u200a(\u03b7Min)";
            Variable varWMin = new Variable(w,MCObject.fromReal(fixedComplexValue.getRealPart()), false);
            varList = new ArrayList(Collections.singletonList(varWMin));
            variables.put(w, varList);
        //Constants : "e" (Euler's number), "π" (pi), "i" (imaginary unit)
        constants2.put("e",MCObject.fromReal(java.lang.Math.E));
            constants2.put("π",MCObject.fromReal(java.lang.Math.PI));
            MCObject mco = MCObject.fromComplex(Complex.I);
            constants2.put("i",mco);

        //financial variables
        setVariable("\u2006N\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006I%\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006PV\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006PMT\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        setVariable("\u2006FV\u2006",MCObject.fromReal(fixedComplexValue.getRealPart()));
        // P/Y, C/Y and PMTEnd start at 1; the other financial values start at 0.
        setVariable("\u2006P/Y\u2006",MCObject.fromReal(1f));
        setVariable("\u2006C/Y\u2006",MCObject.fromReal(1f));
        setVariable( "\u2006PMTEnd\u2006",MCObject.fromReal(1f));
        varWMin.saveMode = CObject.CVariableSaveMode.CVariableSave_NonNil;

        //functional variables
            for (int subScript = 0; subScript <= 9; ++subScript) {
                // 0x2080 + n is the subscript digit n, so subScript 0..9 yields Y₀ through Y₉, all
                // aliased to X.
                String str2 = String.format("Y%c",(char)(0x2080 + subScript));
                this.aliases.put(str2, "X");
            }
            this.aliases.put("RegEQ", "X");

            for (int subScript = 1; subScript <= 6; ++subScript) {
                // Subscripts run 1..6 here and U+1D1B is appended, so subScript 2 gives "X₂ᴛ" and
                // "Y₂ᴛ", both aliased to T.
                String str3 = String.format("X%c\u1d1b", new Object[]{Character.valueOf((char)(0x2080 + subScript))});
                this.aliases.put(str3, "T");
                String str4 = String.format("Y%c\u1d1b", new Object[]{Character.valueOf((char)(0x2080 + subScript))});
                this.aliases.put(str4, "T");
            }

            for (int subScript = 1; subScript <= 6; ++subScript) {
                // r₁ through r₆ alias θ, matching the θ variable stored above under the same
                // literal.
                String str5 = String.format("r%c", new Object[]{Character.valueOf(((char)(0x2080 + subScript)))});
                this.aliases.put(str5, "θ");
            }

            this.aliases.put("u", "η");
            this.aliases.put("v", "η");
            this.aliases.put("w", "η");
            // Each of u, v and w gets a map with MinVarName and MinValName; both values must equal
            // keys put into variables above.
            String uMap = "u";//(u η min)
            HashMap uHashMap = new HashMap();
            uHashMap.put("MinVarName", "\u03b7Min");
            uHashMap.put("MinValName", "u\u200a(\u03b7Min)");
            this.cacheMap2.put(uMap, uHashMap);

            String vMap = "v";
            HashMap vHashMap = new HashMap();
            vHashMap.put("MinVarName", "\u03b7Min");
            vHashMap.put("MinValName", "v\u200a(\u03b7Min)");
            this.cacheMap2.put(vMap, vHashMap);

            String wMap = "w";
            HashMap wHashMap = new HashMap();
            wHashMap.put("MinVarName", "\u03b7Min");
            wHashMap.put("MinValName", "w\u200a(\u03b7Min)");
            this.cacheMap2.put(wMap, wHashMap);


            for (int subScript2 = 1; subScript2 <= 7; ++subScript2) {
                // f₁ through f₇, plus f, g and h below, are given an empty alias.
                String str6 = String.format("f%c", new Object[]{Character.valueOf((char)(0x2080 + subScript2))});
                this.aliases.put(str6, "");
            }
            this.aliases.put("f", "");
            this.aliases.put("g", "");
            this.aliases.put("h", "");

        //3D variables  (only for Infinity core)
        if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
            // This block reads X, Y and Z through getVariable, so it depends on the
            // general-storage A–Z loop having already registered them and must stay after it.
            Variable varX3D;
            String x3D = "\u200ax\u200a";
            varX3D = new Variable(x3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varX3D));
            variables.put(x3D, varList);
            Variable varX = getVariable("X");
            varX.next = varX3D; // X and the 3D x refer to each other
            varX3D.next = varX;
            String y3D = "\u200ay\u200a";
            Variable varY3D;
            varY3D = new Variable(y3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varY3D));
            variables.put(y3D, varList);
            Variable varY = getVariable("Y");
            // Like X above, Y and its 3D twin form a two-node cycle through next, so anything that
            // follows next has to stop after one hop or it never ends; Z below is wired the same
            // way.
            varY.next = varY3D;
            varY3D.next = varY;
            String z3D = "\u200az\u200a";
            Variable varZ3D;
            varZ3D = new Variable(z3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varZ3D));
            variables.put(z3D, varList);
            Variable varZ = getVariable("Z");
            varZ.next = varZ3D;
            varZ3D.next = varZ;

            String m3D = "\u200aM\u200a";
            // varX3D is reused here for M, which is not linked to any uppercase variable; X keeps
            // its link to the earlier 3D x because that object was already wired.
            varX3D = new Variable(m3D,MCObject.fromReal(0), false);
            varList = new ArrayList(Collections.singletonList(varX3D));
            variables.put(m3D, varList);

            String modeString = "\u2006ModeX\u2006";
            // ModeX, σ₋₁x and RangeX use the U+2006 padding like the statistics names and pass
            // true, unlike the 3D and M entries.
            Variable modeVar = new Variable(modeString,  MCObject.fromReal(0), true);
            varList = new ArrayList(Collections.singletonList(modeVar));
            variables.put(modeString, varList);

            String xSigString = "\u2006\u03c3\u208b\u2081x\u2006"; //sigma x^-1
            Variable sigOneV = new Variable(xSigString,  MCObject.fromReal(0), true);
            varList = new ArrayList(Collections.singletonList(sigOneV));
            variables.put(xSigString, varList);

            String rangeString = "\u2006RangeX\u2006";
            Variable rangeV = new Variable(rangeString, MCObject.fromReal(0),true);
            varList = new ArrayList(Collections.singletonList(rangeV));
            variables.put(rangeString, varList);

            // F1-F3
            for (int subScript = 1; subScript <= 3; ++subScript) {
                String str6 = String.format("F%c",(char)(0x2080 + subScript));
                this.aliases.put(str6, "");
            }

            //M1-M5
            for(int subScript = 1; subScript <= 5; ++subScript) {
                Variable mVar;
                // M₁ through M₅ start at zero and pass false.
                String mStr = String.format("M%c",(char)(0x2080 + subScript));
                mVar = new Variable(mStr,  MCObject.fromReal(0),  false);
                varList = new ArrayList(Collections.singletonList(mVar));
                variables.put(mStr, varList);
            }

            // A-E are not persistent in this core
            for(int subScript = 0; subScript < 5; ++subScript) {
                // 0x0041 + 0..4 gives 'A' through 'E'. The lookup assumes each entry is a list
                // with the Variable at index 0; if one is missing or shaped differently the
                // exception is swallowed and that variable keeps its persistence.
                try {
                    String xStr = String.format("%c",(char)(0x0041 + subScript));
                    Variable varXX = (Variable)((ArrayList)this.variables.get(xStr)).get(0);
                    varXX.persistent = false;
                } catch (Exception ignored) {
                }
            }
        }
    }

    //endregion

    //region Solvers

    HashMap createSolverEntry(String str,String str2,String str3,String str4,int anInt) {
        // Builds a two-key map {str: str2, str3: str4} and, as a side effect, records str2 → anInt
        // in nameIndexMap, which must already exist; a repeated str2 keeps the last id.
        HashMap mapX = new HashMap();
        mapX.put(str,str2);
        mapX.put(str3,str4);
        nameIndexMap.put(str2,anInt);
        return mapX;
    }

    protected void initSolvers() {
        // history2 must be non-null. Clearing first means repeated calls rebuild the same six
        // entries instead of appending duplicates; rightMargin then equals the count, 6.
        this.history2.clear();
        this.history2.add(createSolverEntry("Name","QUAD_SOLVER","Desc","Quadratic Equation Solver", ResourceIds.Ids.quad_solver));
        this.history2.add(createSolverEntry("Name","SYS_EQN_XY_SOLVER","Desc","Linear Equations (X,Y) Solver", ResourceIds.Ids.sys_eqn_xy_solver));
        this.history2.add(createSolverEntry("Name","FIBO_GENERATOR","Desc","Fibonacci Numbers Generator", ResourceIds.Ids.fibo_generator));
        this.history2.add(createSolverEntry("Name","PRIME_CHECK","Desc","Test If a Number is a Prime or Not", ResourceIds.Ids.prime_check));
        this.history2.add(createSolverEntry("Name","PRIME_GENERATOR","Desc","Prime Numbers Generator", ResourceIds.Ids.prime_generator));
        this.history2.add(createSolverEntry("Name","NEXT_PRIME","Desc","Next Primes Generator", ResourceIds.Ids.next_prime));
        this.rightMargin = history2.size();
    }

    public void setSolvers(ArrayList maps) {
        // The list is stored by reference, not copied; a later initSolvers clears and refills this
        // same list, and rightMargin is not updated here.
        this.history2 = maps;
    }

    //endregion
}
