/*
 * Computes the transform recursively. It splits the input into even- and odd-indexed samples,
 * transforms each half, then joins them with twiddle factors in butterflies. An odd length above 1
 * throws at once. An even length that is no power of two, such as 6, throws when its half of 3
 * recurses.
 */
package com.bralavia.util.audio;

/**
 * Radix-2 decimation-in-time FFT.
 */
public class NewFFT {

    /**
     * Returns the discrete Fourier transform of x, whose length must be a power of 2.
     */
    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        if (n % 2 != 0) {
            throw new IllegalArgumentException("length is not a power of 2: " + n);
        }

        // Reused for the odd samples once the even transform returns, since each call builds and
        // returns its own array.
        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k];
        }
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k + 1];
        }
        Complex[] odd = fft(half);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            // The twiddle e^(−2πik/n). For n = 4 and k = 1 the angle is −π/2, giving about (0,
            // −1).
            double angle = -2 * Math.PI * k / n;
            Complex t = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
            y[k] = even[k].plus(t);
            // The twiddle for k + n/2 is the negative of the one for k, so the second half reuses
            // t with its sign flipped.
            y[k + n / 2] = even[k].minus(t);
        }
        return y;
    }
}
