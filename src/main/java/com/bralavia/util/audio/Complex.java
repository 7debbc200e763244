/*
 * Each operation reads both parts and builds a new Complex, leaving the operands unchanged, so one
 * value can be shared across FFT stages.
 */
package com.bralavia.util.audio;

/**
 * An immutable complex number: the values that NewFFT transforms.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double real, double imag) {
        re = real;
        im = imag;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    public Complex times(Complex b) {
        // (a+bi)(c+di) = (ac−bd) + (ad+bc)i. For example, i·i gives (0·0−1·1, 0·1+1·0) = −1.
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    /** The magnitude. */
    public double abs() {
        // Math.hypot avoids overflow and underflow in the intermediate squares.
        return Math.hypot(re, im);
    }
}
