/*
 * Persists the calculation core on Android app-private storage through Java serialization.
 * saveObject and loadObject wrap ObjectOutputStream and ObjectInputStream around
 * Context.openFileOutput and openFileInput; every other save and load path goes through them.
 * Settings go into the file named by configFileName as a ConfigData record, packed into an int
 * array in a fixed order that restoreConfig reads back in the same order. Variables, Y-functions
 * and the program list go into the file named by variablesFileName as a CoreData record, and
 * loading only updates entries that already exist in variables. User code is stored as plain text
 * under names from toSafeFileName.
 */
package com.ralrotec.calculationcore;

import android.content.Context;
import android.util.Log;

import com.ralrotec.mcfoundation.MCObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class DataSavingCore extends com.ralrotec.calculationcore.ProgramExecutor {
    /**
     * Save data to file.
     *
     * @param std  Global Context
     * @param name File name to store
     * @param data Target data object to store
     */
    public static void saveObject(final Context std, String name, final Object data) {
        // On any IOException the stack trace is printed and nothing reaches the caller, so the
        // caller cannot tell whether the save succeeded.
        try {
            // MODE_PRIVATE replaces any existing file of this name in the app's private storage.
            FileOutputStream fos = std.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos;
                oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                // Closing the object stream flushes the serialized bytes; the finally block closes
                // fos even when writeObject throws.
                oos.close();
            } finally {
                fos.close();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load data from file
     *
     * @param std  Global context
     * @param name File to load
     * @return Return the File Object or Null
     */
    public static Object loadObject(final Context std, String name) {
        // Returns null when the file is missing (FileNotFoundException is an IOException), when it
        // cannot be read, or when it holds a class that cannot be resolved; callers treat null as
        // nothing stored.
        try {
            FileInputStream fis = std.openFileInput(name);
            try {
                ObjectInputStream ois;
                ois = new ObjectInputStream(fis);
                Object obj = ois.readObject();
                ois.close();
                return obj;
            } finally {
                fis.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Save global configuration data
     *
     * @param ctx Global Context
     */
    public void saveConfig(final Context ctx) {
        // The cast assumes this core is a TokenEvaluator; the constructor copies its settings at
        // this moment.
        final ConfigData data = new ConfigData((TokenEvaluator) this);
        saveObject(ctx, configFileName, data);
    }

    /**
     * Restore global configuration
     *
     * @param std Global Context
     * @return Return true if ok
     */
    public boolean loadConfig(final Context std) {
        // A null result returns false before the cast matters; a stored object of another class
        // would throw ClassCastException here.
        final ConfigData data = (com.ralrotec.calculationcore.DataSavingCore.ConfigData) loadObject(std, configFileName);
        if (data == null) return false;
        data.restoreConfig((TokenEvaluator) this);
        return true;
    }

    /**
     * Save variables, Y-Functions and the program list
     *
     * @param std Global Context
     */
    public void saveCoreData(final Context std) {
        final long time = System.nanoTime();
        final CoreData data = new CoreData();

        final Collection<Object> variablelist;
        // values() is a live view of the map, and both passes below walk it in the same map order.
        variablelist = variables.values();

        // Both arrays get one slot per map entry, so the slots after the last stored variable stay
        // null; loadCoreData skips null values.
        data.VariableNames = new String[variablelist.size()];
        data.Variables = new MCObject[variablelist.size()];
        data.Version = 1;

        CObject.Variable store;
        // idx is shared by both passes, so user-defined variables are stored after the default and
        // system ones.
        int idx = 0;
        for (Object variable : variablelist) {
            store = null;
            try {
                // A map value is either a Variable or an ArrayList whose first element is used;
                // any other kind yields null and is skipped.
                store = variable instanceof ArrayList ? (CObject.Variable) ((ArrayList) variable).get(0) : variable instanceof CObject.Variable ? (CObject.Variable) variable : null;

                if (store == null) continue;
                if (store.saveMode == CObject.CVariableSaveMode.CVariableSave_NonSave) continue;

                // The first pass keeps only Default and System status, and the second pass only
                // UserDefined.
                if (!(store.status == CObject.CVariableStatus.CVariable_Default || store.status == CObject.CVariableStatus.CVariable_System))
                    continue;

                if (store.getValue() == null) continue;

                //Skip empty entries
                if (store.saveMode == CObject.CVariableSaveMode.CVariableSave_Default && store.getValue().isEmpty()) continue;

                data.VariableNames[idx] = store.name;
                data.Variables[idx] = store.getValue();
                idx++;
            } catch (Exception e) {
                Log.i("*Core", "Error Save Variable " + store.name);
            }
        }

        // counter sums sizeInBytes of the user-defined values only; default and system variables
        // do not count toward the limit.
        int counter = 0;
        for (Object variable : variablelist) {
            store = null;
            try {
                store = variable instanceof ArrayList ? (CObject.Variable) ((ArrayList) variable).get(0) : variable instanceof CObject.Variable ? (CObject.Variable) variable : null;

                if (store == null) continue;
                if (store.saveMode == CObject.CVariableSaveMode.CVariableSave_NonSave) continue;

                if (store.status != CObject.CVariableStatus.CVariable_UserDefined) continue;
                if (store.getValue() == null) continue;

                //Skip empty entries
                if (store.saveMode == CObject.CVariableSaveMode.CVariableSave_Default && store.getValue().isEmpty()) continue;

                data.VariableNames[idx] = store.name;
                data.Variables[idx] = store.getValue();
                idx++;
                counter += store.getValue().sizeInBytes();

                // The variable that crosses the limit is still stored. Example: values of
                // 1,000,000 and 600,000 bytes give counter 1,600,000 after the second, which is
                // stored before the break.
                if (counter > 1500000) break;
            } catch (Exception e) {
                Log.i("*Core", "Error Save Variable " + store.name);
            }
        }

        Set keys = functionMap.keySet();
        // Sized by the key count; keys that are skipped leave null slots at the end.
        data.YVars = new YVarData[keys.size()];
        idx = 0;
        for (Object key : keys) {
            if (!(key instanceof String)) {
                continue;
            }

            String name = (String) key;
            if (name == null) continue;

            try {
                // buildYVarData returns null for an expression that has no editor text, so such
                // functions are not saved.
                YVarData vardt = buildYVarData(name, (CObject.Expression) functionMap.get(name));
                if (vardt == null) continue;
                data.YVars[idx] = vardt;
                idx++;
            } catch (Exception e) {
                Log.i("*Core", "Error Save Y-Variable " + name);
            }
        }

        try {
            //Save Program History
            ArrayList<Object> List = new ArrayList<Object>(this.history2.subList(0, this.history2.size() - rightMargin));
            if (List.size() > 0) {
                // Pairs are flattened so that even slots hold a name and odd slots its
                // description; entries that are skipped leave null slots at the end.
                data.ProgramInfos = new String[List.size() * 2];
                int prgidx = 0;
                for (Object objprg : List) {
                    try {
                        // An entry that is not a map fails the cast, and the empty catch below
                        // skips it.
                        HashMap<String, String> mapValue = (HashMap<String, String>) objprg;
                        String progName = mapValue.get("Name");
                        String progDesc = mapValue.get("Desc");
                        // An entry missing either key is skipped whole, which keeps names and
                        // descriptions paired.
                        if (progName == null || progDesc == null) continue;
                        data.ProgramInfos[prgidx] = progName;
                        prgidx++;
                        data.ProgramInfos[prgidx] = progDesc;
                        prgidx++;

                    } catch (Exception e) {
                        ;
                    }
                }
            }

        } catch (
                Exception exx) {
            Log.i("*Core", "Error Save Program");
        }

        // Core data is stored under the file name held in variablesFileName. loadCoreData must use
        // the same name.
        saveObject(std, variablesFileName, data);

        // Nanoseconds are divided by 1,000,000 to get milliseconds. Example: 2,500,000 ns logs as
        // 2 ms.
        final long time2 = System.nanoTime() - time;
        Log.i("*Core", String.format("Var Save Time %d ms", time2 / 1000000l));
    }

    /**
     * Load saved results and data from store
     *
     * @param std Global Context
     */
    public void loadCoreData(final Context std) {
        try {
            // A null result leaves the current state untouched.
            final CoreData data = (com.ralrotec.calculationcore.DataSavingCore.CoreData) loadObject(std, variablesFileName);
            if (data == null) return;

            if (data.Variables != null && data.VariableNames != null) {
                // Taking the shorter length keeps both indexes in range if the stored arrays
                // differ in length.
                final int count = Math.min(data.Variables.length, data.VariableNames.length);
                for (int i = 0; i < count; i++) {
                    try {
                        if (data.Variables[i] == null) continue;

                        // A saved name with no entry in variables throws inside this try and is
                        // logged and skipped, so loading never creates new variables.
                        final Object entry = variables.get(data.VariableNames[i]);
                        final CObject.Variable v = entry instanceof CObject.Variable ? (CObject.Variable) entry : (CObject.Variable) ((ArrayList) entry).get(0);
                        if (v == null) continue;
                        final MCObject dv = data.Variables[i];
                        // A persistent variable keeps its kind: a stored value of a different kind
                        // is rejected and the current value stays.
                        if (v.persistent && !MCObject.isSameKind(v.getValue(), dv)) {
                            Log.i("*Core", "Core Var " + v.name + " Type Mismatch");
                            continue;
                        }

                        // A core variable object is never replaced; only a numeric stored value is
                        // copied into it as a complex number, and anything else is ignored.
                        if (v.getValue() instanceof MCObject.MCCoreVar) {
                            if (dv.isNumeric()) {
                                v.getValue().setNumber(dv.getComplex());
                            }
                            continue;
                        }

                        // Linked objects are updated in place through assign rather than replaced,
                        // so other holders of the same object see the change.
                        if (v.getValue() instanceof MCObject.MCLinkedObject) {
                            ((MCObject.MCLinkedObject) v.getValue()).assign(dv, true);
                            continue;
                        }

                        // Every other variable gets the deserialized object as its new value.
                        v.setValue(dv);
                    } catch (Exception e) {
                        if (i < data.VariableNames.length) {
                            Log.i("*Core", "Error Load Variable " + (data.VariableNames[i] != null ? data.VariableNames[i] : "NULL"));
                        }
                    }
                }
            }
            if (data.YVars != null && data.YVars.length > 0) {
                YVarData vardt;
                for (int i = 0; i < data.YVars.length; i++) {
                    try {
                        if (data.YVars[i] == null) continue;
                        vardt = data.YVars[i];
                        if (vardt != null && vardt.Name != null) {
                            // expr may be null when no function of that name exists yet;
                            // applyYVarData rebuilds the function from the stored text and does
                            // not read expr.
                            CObject.Expression expr = (CObject.Expression) functionMap.get(vardt.Name);
                            applyYVarData(vardt.Name, expr, vardt);
                        }
                    } catch (Exception e) {
                        Log.i("*Core", "Error Load Y Variable ");
                    }
                }
            }
            if (data.ProgramInfos != null && data.ProgramInfos.length > 0) {
                // initSolvers runs once, before any saved program entry is inserted.
                initSolvers();
                String Name, Desc;
                int i = 0;
                // Steps over name and description pairs. i inserts at the front in saved order, so
                // [A, a, B, b] places A at 0 and B at 1, ahead of entries already in history2.
                for (int k = 0; k < data.ProgramInfos.length; k += 2) {
                    Name = data.ProgramInfos[k];
                    // With an odd length the lone last name ends the method; the pairs inserted
                    // before it stay.
                    if(k + 1 >= data.ProgramInfos.length) return;
                    Desc = data.ProgramInfos[k + 1];
                    HashMap<String, String> mapValue = new HashMap<>();
                    mapValue.put("Name", Name);
                    mapValue.put("Desc", Desc);
                    history2.add(i, mapValue);
                    i++;
                }
            }
        } catch (Exception ex) {
            // Any failure outside the per-entry catches abandons the rest of the load without
            // reporting it.
            ;
        }
    }

    /**
     * Create Y-Variable storage data
     *
     * @param varName Name of Y-Variable
     * @param expr    Expression to store
     * @return Return a YVarData object
     */
    public YVarData buildYVarData(String varName, CObject.Expression expr) {
        // Returns null when there is no expression, no editor, or empty display text; callers skip
        // null.
        if (expr == null) return null;
        if (expr.editor == null) return null;
        if (expr.editor.getDisplayText() == null) return null;
        if (!(expr.editor.getDisplayText().length() > 0)) return null;

        YVarData vardt = new YVarData();
        // Type is a fixed tag; applyYVarData does not read it.
        vardt.Type = "CAsmExpression";
        vardt.Name = varName;
        vardt.MString = expr.editor.getDisplayText();

        // With a non-empty alias, RefVars stays null, and restoring then calls defineFunction with
        // no variable list.
        Object obj = aliases.get(varName);
        String alias = obj instanceof String ? (String) obj : null;
        if (alias == null || !(alias.length() > 0)) {
            // One slot more than the variable count; entries that are neither Variable nor String
            // are skipped, so the unused slots at the end stay null.
            vardt.RefVars = new String[expr.variables.size() + 1];
            int idx = 0;
            for (final Object varobj : expr.variables) {
                if (varobj instanceof CObject.Variable) {
                    vardt.RefVars[idx] = ((CObject.Variable) varobj).name;
                    idx++;
                    continue;
                }

                if (varobj instanceof String) {
                    vardt.RefVars[idx] = (String) varobj;
                    idx++;
                    continue;
                }
            }
        }
        return vardt;
    }

    /**
     * Restore expression and properties from storage data
     *
     * @param varName Name of Y-Function to restore
     * @param expr    Current expression to apply
     * @param vardt   Variable data to apply from store
     */
    public void applyYVarData(String varName, CObject.Expression expr, YVarData vardt) {
        if (vardt.MString == null) return;
        if (!(vardt.MString.length() > 0)) return;

        // A null or empty RefVars array both become null, so no variable list is built.
        String[] mvars = (vardt.RefVars != null) ? (vardt.RefVars.length > 0) ? vardt.RefVars : null : null;

        ArrayList<Object> vars = null;

        if (mvars != null) {
            vars = new ArrayList<Object>(mvars.length);
            for (final String name : mvars) {
                // Names that no longer resolve are dropped, so vars can be shorter than RefVars.
                CObject.Variable var = getVariable(name);
                if (var == null) continue;
                vars.add(var);
            }
        }

        // The function is rebuilt from its stored text rather than deserialized, so the stored
        // text has to parse under the current core.
        defineFunction(vardt.MString, varName, vars);
    }

    /**
     * Y-Function storage data
     */
    public static class YVarData implements java.io.Serializable {
        public String Type;
        public String Name;
        public String MString;
        public String[] RefVars;

        /**
         * Write a Instance to stream
         *
         * @param out ObjectOutput Stream to write
         */
        private void writeObject(final ObjectOutputStream out) throws IOException {
            // The field order here must match readObject exactly.
            out.writeObject(Type);
            out.writeObject(Name);
            out.writeObject(MString);
            out.writeObject(RefVars);
        }

        /**
         * Read a instance from an object input stream
         *
         * @param in Source Stream to read
         */
        private void readObject(final ObjectInputStream in) throws ClassNotFoundException {
            // An IOException in mid-read is swallowed, leaving the remaining fields null.
            try {
                Type = (String) in.readObject();
                Name = (String) in.readObject();
                MString = (String) in.readObject();
                RefVars = (String[]) in.readObject();
            } catch (final IOException e) {
                ;
            }
        }
    }

    /**
     * Serializable configuration data
     */
    public static class ConfigData implements Serializable {
        /**
         * A flat record of 30 slots in which booleans are 1 or 0; the constructor fills 29 of
         * them, so adding more than one further write overflows the array.
         */
        int Entries[];
        String ListEditor[];
        /**
         * cursor is not serialized; restoreConfig resets it to 0 before reading.
         */
        transient int cursor;

        /**
         * Store current configuration of running Core into storage data
         *
         * @param Core Running Core to store
         */
        public ConfigData(TokenEvaluator Core) {
            Entries = new int[30];
            ListEditor = null;
            cursor = 0;

            writeInt(Core.cursorPos);
            // Enums are stored by ordinal, so reordering their constants changes what saved files
            // mean.
            writeInt(Core.notation.ordinal());
            writeInt(Core.precision);
            writeInt(Core.angleUnit.ordinal());
            writeInt(Core.fxMode.ordinal());
            writeInt(Core.digitSeparator.ordinal());
            writeInt(Core.numMode.ordinal());
            writeInt(Core.decimalPlaces);
            writeBoolean(Core.showLabels);
            writeInt(Core.expMode.ordinal());
            writeBoolean(Core.autoRound);
            writeInt(Core.defaultIndex);
            writeBoolean(Core.autoSave);
            writeInt(Core.historyIndex);
            writeBoolean(Core.locked);
            writeBoolean(Core.showTable);
            writeInt(Core.stepIndex);
            writeBoolean(Core.graphingCore.polarCoordinates);
            writeBoolean(Core.graphingCore.showGrid);
            writeBoolean(Core.graphingCore.showAxes);
            writeBoolean(Core.graphingCore.showLabels);
            writeInt(Core.maxDigits);
            // calcMode is stored through getIntValue and restored through fromValue, not by
            // ordinal.
            writeInt(Core.calcMode.getIntValue());
            writeBoolean(Core.allowNegative);
            writeBoolean(Core.pendingRedraw);
            writeBoolean(Core.pendingStore);

            writeInt(Core.lastErrorCode);
            writeInt(Core.errorCount);
            writeInt(Core.entryCount);

            if (Core.history != null && Core.history.size() > 0) {
                try {
                    // The history is copied only when it is non-empty; a non-String element makes
                    // toArray throw, and ListEditor then stays null.
                    ListEditor = (String[]) Core.history.toArray(new String[0]);
                } catch (final Exception ex3) {
                    ;
                }
            }
        }

        public boolean readBoolean(boolean defaultValue) {
            // Out of range, the default is returned and no slot is consumed; otherwise one slot is
            // read and cursor advances by one.
            if (cursor < 0 || cursor > Entries.length) return defaultValue;
            cursor++;
            return Entries[cursor - 1] != 0;
        }

        /**
         * Reads one slot in sequence, returning the default only when cursor is out of range.
         */
        public int readInt(int defaultValue) {
            if (cursor < 0 || cursor > Entries.length) return defaultValue;
            cursor++;
            return Entries[cursor - 1];
        }

        /**
         * There is no bounds check, so writes must stay within the 30 slots allocated by the
         * constructor.
         */
        public void writeInt(int value) {
            Entries[cursor] = value;
            cursor++;
        }

        public void writeBoolean(boolean value) {
            Entries[cursor] = value ? 1 : 0;
            cursor++;
        }

        /**
         * Restore all saved configurations into a running core instance.
         *
         * @param Core Target running core to restore
         */
        public void restoreConfig(TokenEvaluator Core) {
            try {
                // Reading starts from slot 0 so that each read below matches the write in the same
                // position in the constructor.
                cursor = 0;
                // Each read passes the current value as its default, so a value that cannot be
                // read leaves the setting unchanged.
                Core.cursorPos = readInt(Core.cursorPos);
                Core.notation = CalculationCoreBase.CoreNotation.fromIndex(readInt(Core.notation.ordinal()));
                Core.precision = readInt(Core.precision);
                Core.angleUnit = CalculationCoreBase.CoreAngleUnit.fromIndex(readInt(Core.angleUnit.ordinal()));
                Core.fxMode = CalculationCoreBase.CoreFxMode.fromIndex(readInt(Core.fxMode.ordinal()));
                Core.digitSeparator = CalculationCoreBase.CoreDisplay.fromIndex(readInt(Core.digitSeparator.ordinal()));
                Core.numMode = CalculationCoreBase.CoreNum.fromIndex(readInt(Core.numMode.ordinal()));
                Core.decimalPlaces = readInt(Core.decimalPlaces);
                Core.showLabels = readBoolean(Core.showLabels);
                Core.expMode = CalculationCoreBase.CoreExpMode.fromIndex(readInt(Core.expMode.ordinal()));
                Core.autoRound = readBoolean(Core.autoRound);
                Core.defaultIndex = readInt(Core.defaultIndex);
                Core.autoSave = readBoolean(Core.autoSave);
                Core.historyIndex = readInt(Core.historyIndex);
                Core.locked = readBoolean(Core.locked);
                Core.showTable = readBoolean(Core.showTable);
                Core.stepIndex = readInt(Core.stepIndex);
                Core.graphingCore.polarCoordinates = readBoolean(Core.graphingCore.polarCoordinates);
                Core.graphingCore.showGrid = readBoolean(Core.graphingCore.showGrid);
                Core.graphingCore.showAxes = readBoolean(Core.graphingCore.showAxes);
                Core.graphingCore.showLabels = readBoolean(Core.graphingCore.showLabels);
                Core.maxDigits = readInt(Core.maxDigits);
                Core.calcMode = CalculationCoreBase.CalcMode.fromValue(readInt(Core.calcMode.getIntValue()));
                Core.allowNegative = readBoolean(Core.allowNegative);
                Core.pendingRedraw = readBoolean(Core.pendingRedraw);
                Core.pendingStore = readBoolean(Core.pendingStore);

                Core.lastErrorCode = readInt(Core.lastErrorCode);
                Core.errorCount = readInt(Core.errorCount);
                Core.entryCount = readInt(Core.entryCount);
                // The history is replaced only when the saved list is non-empty; otherwise the
                // current history stays.
                if (ListEditor != null && ListEditor.length > 0) {
                    Core.history.clear();
                    for (int i = 0; i < ListEditor.length; i++) {
                        Core.history.add(ListEditor[i]);
                    }
                }
            } catch (final Exception ex2) {
                // Any exception stops the restore; settings already read keep their new values.
                ;
            }
        }

        /**
         * Write a instance to stream
         *
         * @param out ObjectOutput Stream to write
         */
        private void writeObject(final ObjectOutputStream out) throws IOException {
            // Only Entries and ListEditor are written; cursor is left out.
            out.writeObject(Entries);
            out.writeObject(ListEditor);
        }

        /**
         * Read a instance from an object input stream
         *
         * @param in Source Stream to read
         */
        private void readObject(final ObjectInputStream in) {
            try {
                // If reading fails, Entries can stay null; restoreConfig then fails on its first
                // read and stops through its catch.
                Entries = (int[]) in.readObject();
                ListEditor = (String[]) in.readObject();
            } catch (final IOException | ClassNotFoundException e) {
                ;
            }
        }
    }

    /**
     * Core data for user programs, results and functions
     */
    public static class CoreData implements Serializable {
        /**
         * saveCoreData writes 1 here; loadCoreData does not check it.
         */
        public int Version;
        public String[] VariableNames;
        public MCObject Variables[];
        YVarData YVars[];
        public String ProgramInfos[];

        /**
         * Write a Instance to stream
         *
         * @param out ObjectOutput Stream to write
         */
        private void writeObject(final ObjectOutputStream out) throws IOException {
            // The write order must match readObject, with Version as a primitive int first.
            out.writeInt(Version);
            out.writeObject(VariableNames);
            out.writeObject(Variables);
            out.writeObject(YVars);
            out.writeObject(ProgramInfos);
        }

        /**
         * Read a instance from an object input stream
         *
         * @param in Source Stream to read
         */
        private void readObject(final ObjectInputStream in) throws ClassNotFoundException {
            // An IOException is logged and the remaining fields stay null, which loadCoreData
            // tolerates through its null checks.
            try {
                Version = in.readInt();
                VariableNames = (String[]) in.readObject();
                Variables = (MCObject[]) in.readObject();
                YVars = (YVarData[]) in.readObject();
                ProgramInfos = (String[]) in.readObject();
            } catch (final IOException e) {
                Log.i("*CoreSaveLoad", "Message " + e.getMessage());
                Log.i("*CoreSaveLoad", "String " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Quote safe a filename
     *
     * @param fileName Name of file to safe
     * @return Return a safed file name
     */
    public String toSafeFileName(String fileName) {
        // Five characters are replaced with tokens and ".Code" is appended. Example: "a/b*c"
        // becomes "a_F_b_S_c.Code".
        return fileName.replace("/", "_F_").replace("\\", "_f_").replace("*", "_S_").replace("'", "_C_").replace("\"", "_Q_") + ".Code";
    }

    /**
     * Save user function to filesystem
     *
     * @param codeName Name of function to save
     * @return Return true if stored
     */
    public boolean saveCode(String codeName) {
        // Only definitions held as an Editor can be saved; a missing definition or any other kind
        // returns false.
        Object val = this.definitions.get(codeName);
        if (val == null || !(val instanceof CObject.Editor)) return false;
        CObject.Editor editor = (CObject.Editor) val;
        String fileName = toSafeFileName(codeName);
        try {
            FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                OutputStreamWriter out = new OutputStreamWriter(outStream);
                // The display text is written through OutputStreamWriter in the platform default
                // charset.
                out.write(editor.getDisplayText());
                out.close();
            } finally {
                outStream.close();
            }
            return true;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Load the code of a script, user function or program from its file,
     * or else from the bundled raw resource, into the definitions table
     *
     * @param code Name of function to load
     * @return Return true if the code was loaded
     */
    @Override
    public boolean isFunctionSupported(String code) {
        // The saved file is tried first, then the bundled raw resource mapped in nameIndexMap.
        String fileName = toSafeFileName(code);
        boolean isCoded = true;
        try {
            // When the file is missing, openFileInput throws FileNotFoundException, which is
            // caught below with isCoded still true, so the raw resource is tried.
            InputStream inStream = context.openFileInput(fileName);
            if (inStream != null) {
                BufferedReader buffReader = null;
                InputStreamReader streamReader = new InputStreamReader(inStream);
                buffReader = new BufferedReader(streamReader);
                StringBuilder lines = new StringBuilder();
                String line;
                try {
                    while ((line = buffReader.readLine()) != null) {
                        // Lines are joined with newline and no trailing one; a leading blank line
                        // adds nothing because lines is still empty. Example: "", "x", "y" gives
                        // "x\ny".
                        if (!(lines.length() > 0)) {
                            lines.append(line);
                        } else {
                            lines.append("\n");
                            lines.append(line);
                        }
                    }
                } finally {
                    inStream.close();
                }
                // Replaces any existing definition of that name.
                this.definitions.put(code, new CObject.Editor(lines.toString()));
                return true;
            }
            // Reached only when inStream is null, which skips the raw-resource fallback.
            isCoded = false;
        } catch (final Exception ex) {
            ;
        }

        if (isCoded && nameIndexMap.get(code) != null) {
            try {
                // nameIndexMap gives the raw resource id for the code name; the text is joined the
                // same way as the file contents above.
                InputStream inputStream = context.getResources().openRawResource(nameIndexMap.get(code));
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!(buffer.length() > 0)) {
                        buffer.append(line);
                    } else {
                        buffer.append("\n");
                        buffer.append(line);
                    }
                }
                inputStream.close();
                this.definitions.put(code, new CObject.Editor(buffer.toString()));

                return true;
            } catch (final Exception ex) {
                // Any failure while reading the resource returns false and leaves definitions
                // unchanged.
                return false;
            }
        }
        return false;
    }

    /**
     * Delete the stored code file
     *
     * @param codeName The name of code to delete.
     */
    public void deleteCode(String codeName) {
        String fileName = toSafeFileName(codeName);
        try {
            // The result of deleteFile is ignored, so a missing file is not reported.
            context.deleteFile(fileName);
        } catch (final Exception ex) {
            ;
        }
    }
}
