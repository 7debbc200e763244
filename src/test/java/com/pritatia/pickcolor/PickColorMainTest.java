/*
 * Tests the colour screen by sending synthetic MotionEvents to its root layout and reading back
 * the background drawable, the window brightness and the toolbar's effects. open() reaches the
 * screen through MainActivity's pick colour menu item and stores the controller, activity and root
 * view in fields the helpers share, so each test must call it first. fling sends down, move and up
 * over 20 ms and then lets 400 ms pass through Engine.idle; tap is down and up 30 ms apart at one
 * point; colour() maps a solid background back to its palette index. The tests cover colour steps,
 * brightness steps, blinking with a tapped period, the torch, the shout dialog and the marquee.
 */
package com.pritatia.pickcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritatia.Engine;
import com.pritatia.R;
import com.pritatia.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickColorMainTest {
    /**
     * The order here defines the index colour() returns; the tests expect a left fling to move one
     * index down and a right fling one up, wrapping at the ends.
     */
    private static final List<Integer> PALETTE = Arrays.asList(R.color.lmu_color1, R.color.lmu_color2,
            R.color.lmu_color3, R.color.lmu_color4, R.color.lmu_color5);

    private ActivityController<PickColorMain> controller;
    private PickColorMain screen;
    private View root;

    /** Opens the screen as a user does, from the main screen's "Pick Color" item. */
    private void open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.pick_color);
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(PickColorMain.class, intent).setup();
        screen = controller.get();
        root = screen.findViewById(R.id.pickColorRelativeLayout);
    }

    private void touch(int action, long down, long at, float x, float y) {
        // The last argument is the meta state; 0 means no modifier keys are held.
        root.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    private void fling(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, x1, y1);
        // A midpoint move between down and up gives the gesture a path, so it can be seen as a
        // fling rather than a tap.
        touch(MotionEvent.ACTION_MOVE, t, t + 10, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_UP, t, t + 20, x2, y2);
        Engine.idle(400);
    }

    private void tap() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 100, 100);
        touch(MotionEvent.ACTION_UP, t, t + 30, 100, 100);
    }

    private void doubleTap() {
        tap();
        // The 100 ms gap keeps the two taps close enough to count as one double tap.
        Engine.idle(100);
        tap();
        Engine.idle(400);
    }

    /** The palette index (0 to 4) of the solid background. */
    private int colour() {
        // The cast fails while the background is a blinking TransitionDrawable, so colour() is
        // only called when the colour is solid.
        int shown = ((ColorDrawable) root.getBackground()).getColor();
        for (int i = 0; i < PALETTE.size(); i++) {
            // Palette resource colours are resolved to ints and compared with the shown colour;
            // the first equal entry gives the index.
            if (screen.getResources().getColor(PALETTE.get(i)) == shown) {
                return i;
            }
        }
        throw new AssertionError("not a palette colour: " + Integer.toHexString(shown));
    }

    private float brightness() {
        return screen.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void flingsStepTheColourRoundThePaletteBothWays() {
        open();
        // One fling first puts a palette colour on the background, so colour() has a known value
        // to start from.
        fling(300, 100, 50, 100);
        int before = colour();
        for (int i = 0; i < 5; i++) { // left: 1 wraps to 5
            fling(300, 100, 50, 100);
            // Each left fling steps down one index modulo 5; from 0, for example, (0 + 4) % 5 = 4,
            // and five steps return to the start.
            assertEquals((before + 4) % 5, colour());
            before = colour();
        }
        for (int i = 0; i < 5; i++) { // right: 5 wraps to 1
            fling(50, 100, 300, 100);
            // Each right fling steps up one, so 4 becomes (4 + 1) % 5 = 0.
            assertEquals((before + 1) % 5, colour());
            before = colour();
        }
        // Horizontal flings must not touch brightness, which stays at its starting 0.8.
        assertEquals(0.8f, brightness(), 1e-6f);
    }

    @Test
    public void flingsStepTheBrightnessByATenthWithinZeroAndOne() {
        open();
        fling(100, 300, 100, 100);
        // An upward fling raises brightness by a tenth, from 0.8 to 0.9.
        assertEquals(0.9f, brightness(), 1e-6f);
        for (int i = 0; i < 3; i++) {
            fling(100, 300, 100, 100);
        }
        // Three more upward flings would reach 1.2, but brightness must stop at exactly 1, so the
        // delta here is 0.
        assertEquals(1f, brightness(), 0f);
        fling(100, 100, 100, 300);
        assertEquals(0.9f, brightness(), 1e-6f);
        // Twelve downward flings from 0.9 would go well below zero; brightness must stop at
        // exactly 0.
        for (int i = 0; i < 12; i++) {
            fling(100, 100, 100, 300);
        }
        assertEquals(0f, brightness(), 0f);
    }

    private int blinkPeriod() {
        // Reads TransitionDrawable's private mDuration field by reflection, the length of the
        // transition it last ran.
        return ReflectionHelpers.getField(root.getBackground(), "mDuration");
    }

    @Test
    public void doubleTapsToggleBlinkingWhoseTapsSetThePeriod() throws Exception {
        open();
        // A right fling puts a known solid colour in place, which blinking must start from and
        // later give back.
        fling(50, 100, 300, 100);
        int solid = colour();
        doubleTap();
        assertEquals("Blinking is ON!", ShadowToast.getTextOfLatestToast());
        TransitionDrawable blink = (TransitionDrawable) root.getBackground();
        // The transition's first layer must be the colour that was solid when blinking began.
        assertEquals(screen.getResources().getColor(PALETTE.get(solid)), ((ColorDrawable) blink.getDrawable(0)).getColor());
        // Before any tap has set a period, blinking runs at 500 ms.
        assertEquals(500, blinkPeriod());

        tap();
        // A real sleep is used so the two taps are about 400 ms apart in wall-clock time; the
        // accepted range below shows that such a gap sets the blink period.
        Thread.sleep(400);
        Engine.idle(400);
        tap();
        int period = PickColorMain.period;
        assertTrue(period >= 400 && period < 2000);
        Engine.idle(period);
        // After one period has passed, the blink must run with the tapped period.
        assertEquals(period, blinkPeriod());

        // A gap of 2.1 s lies outside the range a period may take, so this tap must leave the
        // period unchanged.
        Thread.sleep(2100);
        tap();
        assertEquals(period, PickColorMain.period);

        // The pause keeps the lone tap above apart from the double tap that follows.
        Engine.idle(400);
        doubleTap();
        assertEquals("Blinking is OFF!", ShadowToast.getTextOfLatestToast());
        // Turning blinking off must bring back the same solid colour index as before.
        assertEquals(solid, colour());
    }

    /**
     * Searches the view tree depth first and returns the first EditText found, or null if there is
     * none; the dialog's input field is found this way.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theToolbarSwitchesTheTorchShoutsTextAcrossTheScreenAndTurnsIt() {
        open();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.bottom_toolbar);
        // performIdentifierAction runs the item's action as if it were chosen; the flash item
        // switches the torch on and then off again.
        toolbar.getMenu().performIdentifierAction(R.id.flash, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.cam.getParameters().getFlashMode());
        toolbar.getMenu().performIdentifierAction(R.id.flash, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.cam.getParameters().getFlashMode());

        toolbar.getMenu().performIdentifierAction(R.id.setting, 0);
        Dialog shout = ShadowDialog.getLatestDialog();
        assertTrue(shout.isShowing());
        ((AlertDialog) shout).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Engine.idle(0) runs pending work, so the dismissal has happened before isShowing is
        // checked.
        Engine.idle(0);
        assertFalse(shout.isShowing());

        toolbar.getMenu().performIdentifierAction(R.id.setting, 0);
        // shout is not fetched again, so the setting item must show the same dialog object a
        // second time.
        editTextIn(shout.getWindow().getDecorView()).setText("Go Beacons");
        ((AlertDialog) shout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Engine.idle(0);
        assertFalse(shout.isShowing());
        // Confirming stores the text in the static scrollTextGlobal field, turns the screen to
        // landscape and puts the text on the marquee.
        assertEquals("Go Beacons", ScrollTextView.scrollTextGlobal);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        ScrollTextView marquee = (ScrollTextView) screen.findViewById(R.id.scrolltext);
        assertEquals("Go Beacons", marquee.getText().toString());
        // computeScroll is called by hand to apply the scroller's position; the position must
        // differ after 500 ms, so the text is moving.
        marquee.computeScroll();
        int start = marquee.getScrollX();
        Engine.idle(500);
        marquee.computeScroll();
        assertNotEquals(start, marquee.getScrollX());

        toolbar.getMenu().performIdentifierAction(R.id.stop, 0);
        // Stop returns the screen to portrait and play turns it back to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        toolbar.getMenu().performIdentifierAction(R.id.play, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    /** The torch is the flash item's: after stop or play keeps the screen, and after the screen is left and back. */
    @Test
    public void theTorchStillSwitchesOnAfterTheCameraWasReleased() {
        open();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.bottom_toolbar);
        // The flash is switched after stop, and the camera must still be open with the torch on.
        toolbar.getMenu().performIdentifierAction(R.id.stop, 0);
        toolbar.getMenu().performIdentifierAction(R.id.flash, 0);
        assertFalse(shadowOf(screen.cam).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.cam.getParameters().getFlashMode());

        // A full pause, stop, restart and resume cycle runs before the flash is used again; it
        // must still find an open camera and turn the torch on.
        controller.pause().stop().restart().resume();
        toolbar.getMenu().performIdentifierAction(R.id.flash, 0);
        assertFalse(shadowOf(screen.cam).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.cam.getParameters().getFlashMode());
    }
}
