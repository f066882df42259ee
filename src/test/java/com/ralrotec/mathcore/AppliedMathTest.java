/*
 * Calls the finance, number-base, triangle and chemistry builtins directly through MathArgs.call
 * and reads back numbers, dictionary entries and list elements. The TVM tests chain two builtins:
 * the payment computed by one is fed to the other to get the rate back.
 */
package com.ralrotec.mathcore;

import static com.ralrotec.mathcore.MathArgs.call;
import static com.ralrotec.mathcore.MathArgs.element;
import static com.ralrotec.mathcore.MathArgs.entry;
import static com.ralrotec.mathcore.MathArgs.real;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.MutableBoolean;

import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;

/** Finance, number bases, geometry and chemistry. */
public class AppliedMathTest {

    /** tvm_Pmt (tvmPaymentFunction) and tvm_I% (tvmRateFunction, which runs the solver). */
    @Test
    public void timeValueOfMoney() {
        // With 360 periods at 6 and a value of 200000, the payment comes out near -1199.10, with
        // the opposite sign to the 200000.
        MCObject pmt = call(BuiltinFunctionTable.tvmPaymentFunction, real(360), real(6), real(200000), real(0), real(12), real(12));
        assertEquals(-1199.10, pmt.Number.getRealPart(), 0.005);
        // The payment from the call above is passed back in, so the solver should recover the 6 it
        // started from, within 1e-6.
        MCObject rate = call(BuiltinFunctionTable.tvmRateFunction, real(360), real(200000), real(pmt.Number.getRealPart()), real(0), real(12), real(12));
        assertEquals(6.0, rate.Number.getRealPart(), 1e-6);
        // At I% = 0 the payment is the plain share: 1200 over 12 periods.
        assertEquals(-100.0, call(BuiltinFunctionTable.tvmPaymentFunction, real(12), real(0), real(1200), real(0), real(12), real(12)).Number.getRealPart(), 1e-9);
    }

    /** The parser reads based literals with letters offset by 55 ('A' = 10); results are grouped. */
    @Test
    public void numberBases() {
        MutableBoolean invalid = new MutableBoolean(false);
        // letterOffset is a static field, so it is set here before parsing. 'F' is 70, and 70 - 55
        // gives 15, so FF = 15·16 + 15 = 255.
        LongRadix.letterOffset = 55;
        assertEquals(255L, LongRadix.parseRadix("FF", 16, invalid));
        assertFalse(invalid.value);
        // 10 is 1010 in base 2. It comes back padded to eight digits and grouped in fours.
        assertEquals("0000 1010", LongRadix.formatSigned(10, 2, false, 0L));
        // The same flag is reused; it was false after FF. The digit 2 is outside base 2, so the
        // flag is set.
        LongRadix.parseRadix("12", 2, invalid);
        assertTrue(invalid.value);
    }

    /** geo_TriSolve with sides 3, 4, 5 (angles unknown). */
    @Test
    public void triangleFromThreeSides() {
        // The three zeros leave the angles unknown. Sides 3-4-5 form a right triangle: area 3·4/2
        // = 6, perimeter 12, and the angle C read here is π/2 radians.
        MCObject t = call(MCGeoFunction.triangleHandler, real(0), real(0), real(0), real(3), real(4), real(5));
        assertEquals(6.0, entry(t, "S"), 1e-9);
        assertEquals(12.0, entry(t, "P"), 1e-9);
        assertEquals(Math.PI / 2, entry(t, "C"), 1e-9);
    }

    /** chem_MolMass (molarMassFunction) and chem_MassIndex (massIndexFunction) of H2O. */
    @Test
    public void molarMassFromThePeriodicTable() {
        assertEquals(18.01535, call(BuiltinFunctionTable.molarMassFunction, MCObject.fromString("H2O")).Number.getRealPart(), 1e-9);
        MCObject index = call(BuiltinFunctionTable.massIndexFunction, MCObject.fromString("H2O"));
        // The index maps each element symbol to a list. For hydrogen, entry 0 is the atom count,
        // 2. Entry 2 is about 11.19, which matches the percentage of 18.01535 that hydrogen's mass
        // makes up.
        MCObject hydrogen = ((MCObject.MCDictionary) index).getDictionary().get("H");
        assertEquals(2.0, element(hydrogen, 0), 0.0);
        assertEquals(11.19, element(hydrogen, 2), 0.01);
    }
}
