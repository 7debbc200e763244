/*
 * Checks ScrollTextView's marquee on a PickColorMain built step by step: a scroll started before
 * layout must still begin with the text just off the right edge, at a scrollX of minus the view
 * width. The text then moves left over time, starts again from that edge once past the end, and
 * stays where it is after pauseScroll while the view remains visible.
 */
package com.pritatia.pickcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pritatia.Engine;
import com.pritatia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScrollTextViewTest {

    @Test
    public void theMarqueeEntersAtTheRightMovesLeftStartsAgainAndPausesWhereItIs() {
        // Only create() runs here, so the view has no width yet when startScroll is called.
        ActivityController<PickColorMain> controller =
                Robolectric.buildActivity(PickColorMain.class).create();
        ScrollTextView marquee =
                (ScrollTextView) controller.get().findViewById(R.id.scrolltext);
        marquee.setText("Go");
        marquee.startScroll(); // before layout, as onCreate replays the stored text
        controller.start().resume().visible();
        Engine.idle(0);
        int width = marquee.getWidth();
        assertTrue(width > 0);
        marquee.computeScroll();
        // A scrollX of minus the width puts the text exactly one view width to the right of the
        // start.
        assertEquals(-width, marquee.getScrollX());

        // Calling startScroll again restarts from the right edge.
        marquee.startScroll();
        marquee.computeScroll();
        assertEquals(-width, marquee.getScrollX());
        Engine.idle(1000);
        marquee.computeScroll();
        int moved = marquee.getScrollX();
        // After a second the position must have moved left, to a value above minus the width.
        assertTrue(moved > -width);

        // Sixty seconds is far longer than the two-letter text needs to cross, so the scroll must
        // have ended and begun again.
        Engine.idle(60000); // past the end: it starts again from the right edge
        marquee.computeScroll();
        marquee.computeScroll();
        assertEquals(-width, marquee.getScrollX());

        Engine.idle(1000);
        marquee.computeScroll();
        marquee.pauseScroll();
        int paused = marquee.getScrollX();
        Engine.idle(1000);
        marquee.computeScroll();
        // After pauseScroll, a further second must not change the position.
        assertEquals(paused, marquee.getScrollX());
        assertEquals(View.VISIBLE, marquee.getVisibility());
    }
}
