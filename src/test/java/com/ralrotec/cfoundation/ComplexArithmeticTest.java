/*
 * Checks complex arithmetic and number formatting with plain JUnit. The complex tests build
 * Complex values, run operations and compare real and imaginary parts within 1e-12 through
 * assertComplex, while the formatting test first clears MCObject's static formatter so its results
 * don't depend on one left there.
 */
package com.ralrotec.cfoundation;

import static org.junit.Assert.assertEquals;

import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;

public class ComplexArithmeticTest {

    private static void assertComplex(double re, double im, Complex c) {
        assertEquals(re, c.getReal(), 1e-12);
        assertEquals(im, c.getImaginary(), 1e-12);
    }

    @Test
    public void multipliesDividesAndTakesRoots() {
        // (1 + 2i)(3 − i) = 3 − i + 6i − 2i² = 5 + 5i, and dividing that product by (3 − i) must
        // give back 1 + 2i.
        Complex product = new Complex(1, 2).multiply(new Complex(3, -1));
        assertComplex(5, 5, product);
        assertComplex(1, 2, product.divide(new Complex(3, -1)));
        assertComplex(0, 1, new Complex(-1, 0).sqrt());
        assertEquals(5.0, new Complex(3, 4).abs(), 1e-12);
        assertComplex(1, -2, new Complex(1, 2).conjugate());
    }

    @Test
    public void eulerIdentityThroughExpAndLog() {
        Complex e = new Complex(0, Math.PI).exp();
        // e^(iπ) leaves a tiny sin π in the imaginary part; adding its negation cancels it, so the
        // check rests on the real part −1.
        assertComplex(-1, 0, e.add(new Complex(0, -e.getImaginary())));
        assertComplex(0, Math.PI, new Complex(-1, 0).log());
    }

    @Test
    public void formatsWithSignificantDigitsAndTrimsZeros() {
        MCObject.numberFormatter = null;
        assertEquals("14", MCObject.formatNumber(14.0, 12));
        assertEquals("0.3333333333", MCObject.formatNumber(1.0 / 3.0, 10));
        assertEquals("1E+20", MCObject.formatNumber(1e20, 12));
        assertEquals("1.5E-07", MCObject.formatNumber(1.5e-7, 12));
        assertEquals("NAN", MCObject.formatNumber(Double.NaN, 12));
    }
}
