package com.pritatia.pickcolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A one-line marquee: the text enters at the right edge, leaves at the left and starts again,
 * until pauseScroll stops it where it is.
 */
public class ScrollTextView extends TextView {

    /** The text to scroll, kept across the activity's re-creation on rotation. */
    public static String scrollTextGlobal = "";

    private static final int PIXELS_PER_SECOND = 200;

    private final Scroller scroller;
    private boolean paused = true;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(null);
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    /** Starts the text from the right edge. */
    public void startScroll() {
        paused = false;
        scrollFromRightEdge();
    }

    /** Stops the text at its current place. */
    public void pauseScroll() {
        paused = true;
        scroller.forceFinished(true);
    }

    private void scrollFromRightEdge() {
        int start = -getWidth();
        int distance = (int) getPaint().measureText(getText().toString()) - start;
        if (distance > 0) {
            scroller.startScroll(start, 0, distance, 0, distance * 1000 / PIXELS_PER_SECOND);
            invalidate();
        }
    }

    /** A marquee started before it had a size enters from the right edge once it has one. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!paused && oldw == 0) {
            scrollFromRightEdge();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!paused && scroller.isFinished()) {
            scrollFromRightEdge();
        }
    }
}
