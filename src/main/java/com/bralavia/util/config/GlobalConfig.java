/*
 * An activity base class that loads the native library bralavia_engine when the class is
 * initialized. It exposes thirteen native getters, each returning a string built by that library,
 * plus a float with a plain getter and setter.
 */
package com.bralavia.util.config;

import android.support.v7.app.AppCompatActivity;

public class GlobalConfig extends AppCompatActivity {
    static {
        // Because the library loads in a static initializer, it is in place before any native
        // method can run; if it cannot be loaded, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("bralavia_engine");
    }

    public native String getEnginePhoto();

    public native String getEngineDemo();

    public native String getEngineLogin();

    public native String getEngineSignup();

    public native String getEngineProject();

    public native String getEngineSeqDemo();

    public native String getEngineSeqProject();

    public native String getEngineCalendarDate();

    public native String getEngineCalendar();

    public native String getEngineVersion();

    public native String getEngineConcert();

    public native String getEngineSongConcert();

    public native String getEngineSongDemo();

    /**
     * Holds 0 until setMIPS is called.
     */
    private float mips;

    public float getMIPS() {
        return mips;
    }

    public void setMIPS(float mips) {
        this.mips = mips;
    }


}
