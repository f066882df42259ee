/*
 * Wraps a SQLite database that SQLiteAssetHelper opens from the packaged asset
 * unit_converter_db.db at schema version 1, and maps its rows to Unit and Constant objects.
 * searchUnits and getConstants only read. updateUnit rewrites rows of UnitConverterDB chosen by
 * unit_name, and the rate fetcher in this package calls it once per currency. No method here
 * closes the database it obtains, so closing is left to whoever holds the helper.
 */
package com.synovel.app.conversion;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lorrerio.app.model.Constant;
import com.lorrerio.app.model.Unit;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class UnitDatabase extends SQLiteAssetHelper {

    public UnitDatabase(Context context) {
        super(context, "unit_converter_db.db", null, 1);
    }

    /**
     * Runs two LIKE searches, first on unit_name and then on unit_full_name, and appends the
     * second result set after the first, so name matches come first. Each query returns at most 50
     * rows, giving up to 100 units.
     */
    public ArrayList<Unit> searchUnits(String queryValue){

        SQLiteDatabase db = getWritableDatabase();
        String[] columns = new String[]{
                "id",
                "unit_name",
                "unit_full_name",
                "type_of_calculation",
                "standard_unit",
                "type",
                "length"};
        String whereClause = "unit_name LIKE ?";
        // The query text is bound as an argument and wrapped in % for a substring match; for
        // example, "met" becomes "%met%". A % or _ inside the query still acts as a wildcard, and
        // a null query becomes the pattern "%null%".
        String[] whereArgs = new String[]{"%" + queryValue + "%"};
        // db.query places this text after ORDER BY, so appending "limit 50" caps each query at the
        // 50 rows with the smallest length values.
        String orderBy = "length ASC limit 50 ";

        Cursor results = db.query("UnitConverterDB",
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                orderBy);

        ArrayList<Unit> allUnits = new ArrayList<Unit>();

        // retrieve search results:

        while (results.moveToNext()){
            try {
                Unit thisUnit = new Unit();
                thisUnit.setId(results.getInt(results.getColumnIndex("id")));
                thisUnit.setName(results.getString(results.getColumnIndex("unit_name")));
                thisUnit.setSymbol(results.getString(results.getColumnIndex("unit_full_name")));
                thisUnit.setGroup(results.getInt(results.getColumnIndex("type_of_calculation")));
                thisUnit.setFactor(results.getDouble(results.getColumnIndex("standard_unit")));
                thisUnit.setUnitName(results.getString(results.getColumnIndex("type")));
                thisUnit.setOrder(results.getInt(results.getColumnIndex("length")));
                allUnits.add(thisUnit);
            } catch (Exception e) {
                continue;
            }
        }   // while
        results.close();

        whereClause = "unit_full_name LIKE ?";
        whereArgs = new String[]{"%" + queryValue + "%"};

        results = db.query("UnitConverterDB",
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                orderBy
        );

        while (results.moveToNext()){
            try {
                Unit thisUnit = new Unit();
                thisUnit.setId(results.getInt(results.getColumnIndex("id")));
                thisUnit.setName(results.getString(results.getColumnIndex("unit_name")));
                thisUnit.setSymbol(results.getString(results.getColumnIndex("unit_full_name")));
                thisUnit.setGroup(results.getInt(results.getColumnIndex("type_of_calculation")));
                thisUnit.setFactor(results.getDouble(results.getColumnIndex("standard_unit")));
                thisUnit.setUnitName(results.getString(results.getColumnIndex("type")));
                thisUnit.setOrder(results.getInt(results.getColumnIndex("length")));
                // contains relies on Unit.equals, so whether a row already found by unit_name is
                // dropped here depends on how Unit defines equality.
                if (!allUnits.contains(thisUnit)) {
                    allUnits.add(thisUnit);
                }
            } catch (Exception e) {
                continue;
            }
        }   // while
        results.close();

        return allUnits;
    }   // searchUnits


    /**
     * Reads every row of the Const table with no filter or ordering, so the list follows SQLite's
     * row order. standard_unit becomes the constant's value and type becomes its unit.
     */
    public ArrayList<Constant> getConstants() {
        SQLiteDatabase db = getWritableDatabase();
        String[] columns = new String[]{
                "id",
                "const_name",
                "const_full_name",
                "value_name",
                "type_of_calculation",
                "standard_unit",
                "type",
                "length"};
        Cursor results = db.query("Const",
                columns,
                null,
                null,
                null,
                null,
                null);
        ArrayList<Constant> allConstants = new ArrayList<Constant>();
        while (results.moveToNext()) {
            Constant thisConst = new Constant();

            thisConst.setId(results.getInt(results.getColumnIndex("id")));
            thisConst.setName(results.getString(results.getColumnIndex("const_name")));
            thisConst.setSymbol(results.getString(results.getColumnIndex("const_full_name")));
            thisConst.setDescription(results.getString(results.getColumnIndex("value_name")));
            thisConst.setGroup(results.getInt(results.getColumnIndex("type_of_calculation")));
            thisConst.setValue(results.getDouble(results.getColumnIndex("standard_unit")));
            thisConst.setUnit(results.getString(results.getColumnIndex("type")));
            thisConst.setOrder(results.getInt(results.getColumnIndex("length")));

            allConstants.add(thisConst);
        }   // while
        results.close();
        return allConstants;
    }   // getConstants

    /**
     * Updates existing rows whose unit_name equals unitName and never inserts one. A null
     * unitFullName leaves unit_full_name as stored. Returns false only when SQLiteException is
     * thrown, so true also covers an update that matched no row.
     */
    public boolean updateUnit(String unitName,
                              String unitFullName,
                              String typeOfCalculation,
                              String standardUnit,
                              String type,
                              String length){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues editValues = new ContentValues();
        editValues.put("unit_name", unitName);
        if (unitFullName != null) {
            editValues.put("unit_full_name", unitFullName);
        }   // if
        editValues.put("type_of_calculation", typeOfCalculation);
        editValues.put("standard_unit", standardUnit);
        editValues.put("type", type);
        editValues.put("length", length);
        try {
            db.update("UnitConverterDB", editValues,
                    "unit_name = ?",
                    new String[]{unitName});
        } catch (SQLiteException e) {
            return false;
        }
        return true;
    }   // updateUnit
}   // UnitDatabase
