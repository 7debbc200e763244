/*
 * Checks NewFFT against a pure cosine and checks that an odd length is refused.
 */
package com.bralavia.util.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewFFTTest {

    @Test
    public void aToneAtBin900PeaksAtBin900WithHalfTheLengthTimesItsAmplitude() {
        Complex[] tone = new Complex[2048];
        for (int k = 0; k < tone.length; k++) {
            // 3·cos(2π·900k/2048) runs exactly 900 cycles over the array, so its energy lands only
            // in bins 900 and 2048−900.
            tone[k] = new Complex(3 * Math.cos(2 * Math.PI * 900 * k / 2048), 0);
        }
        Complex[] spectrum = NewFFT.fft(tone);
        int peak = 0;
        // Only the first half is scanned, since a real input mirrors into the second half.
        for (int i = 0; i < 1024; i++) {
            if (spectrum[i].abs() > spectrum[peak].abs()) {
                peak = i;
            }
        }
        assertEquals(900, peak);
        // Each of the two bins gets half the amplitude times the length: 3/2 · 2048 = 3072.
        assertEquals(3 * 1024, spectrum[900].abs(), 1e-6);
        // A whole number of cycles leaks nothing, so the neighbouring bin is near zero.
        assertEquals(0, spectrum[899].abs(), 1e-6);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aLengthThatIsNoPowerOfTwoIsRefused() {
        // Length 3 is odd, so the first call throws before any recursion.
        NewFFT.fft(new Complex[]{new Complex(1, 0), new Complex(1, 0), new Complex(1, 0)});
    }
}
