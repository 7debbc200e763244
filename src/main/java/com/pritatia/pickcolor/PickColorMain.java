package com.pritatia.pickcolor;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.TransitionDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pritatia.R;

/**
 * Shows a full-screen color that can be changed by swiping left and right;
 * swiping up and down changes the screen brightness.
 * 
 * Double tapping toggles pattern blink mode, whose tempo the user can change
 * by tapping the screen at the desired pace.
 * 
 * */

public class PickColorMain extends AppCompatActivity {
	/**
	 * 1 sets a 750 ms blink period and 2 sets 250 ms in PatternBlink; any other value keeps the
	 * current period.
	 */
	public static int speed = 0;
	public static boolean tutorial = true;
	static Dialog marqueeDialog;
	static Handler handler = new Handler();
	static Handler blinkHandler = new Handler(); // For Pattern blinking method
	static Runnable blinkRunnable;
	static boolean blinkstatus = false;
	static boolean blinkpattern = false;

	static ValueAnimator anim;
	static long tapNext = 0;
	static long tapPrev;
	/**
	 * Blink period in ms. It is both the repost delay (minus 5) and the transition length.
	 */
	static int period = 500;
	static View rootView;
	static boolean randomize;
	static Handler randomizeHandler = new Handler();
	static Runnable randomizeRunnable;
	private static Context mContext;
	static int initialColor = 0;
	static int finalColor = 0;
	static boolean rotated = false;
	static ScrollTextView scrollText;
	static boolean isFlash = false;

	/**
	 * Always 1..5 once flings start; it wraps at both ends.
	 */
	private static int colorcode = 4; // 1: lmu_color1, 2: lmu_color2....

	Camera cam;
	/** The open camera's parameters; the flash item switches their flash mode. */
	Parameters p;

	/**
	 * Codes outside 1..5 leave the background unchanged. Needs rootView and mContext from
	 * onCreate.
	 */
	public static void renderColor(int code) {
		switch (code) {
		case 1:
			rootView.setBackgroundColor(mContext.getResources().getColor(
					R.color.lmu_color1));
			break;
		case 2:
			rootView.setBackgroundColor(mContext.getResources().getColor(
					R.color.lmu_color2));
			break;
		case 3:
			rootView.setBackgroundColor(mContext.getResources().getColor(
					R.color.lmu_color3));
			break;
		case 4:
			rootView.setBackgroundColor(mContext.getResources().getColor(
					R.color.lmu_color4));
			break;
		case 5:
			rootView.setBackgroundColor(mContext.getResources().getColor(
					R.color.lmu_color5));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because the static helpers and PatternBlink read it.
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pickcolor_main);

		// Starting level for the brightness flings, which step by 0.1 from here.
		getWindow().getAttributes().screenBrightness = 0.8f;

		openCamera();

		scrollText = (ScrollTextView) findViewById(R.id.scrolltext);
		scrollText.setText("");
		scrollText.setTextColor(mContext.getResources().getColor(
				R.color.lmu_black));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Shout Here");

		// Set up the input
		final EditText input = new EditText(this);
		// Plain text input
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("Play",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kept in a static field so the text survives the switch to landscape,
						// which recreates the activity; the ROTATION_90 branch below reads it
						// back.
						ScrollTextView.scrollTextGlobal = input
								.getText().toString();
						dialog.dismiss();
						marqueeDialog.dismiss();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						scrollText
								.setText(ScrollTextView.scrollTextGlobal);
						scrollText.startScroll();
						getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						marqueeDialog.dismiss();
					}
				});

		marqueeDialog = builder.create();

		// Attaching the layout to the toolbar object
		Toolbar bottomToolbar = (Toolbar) findViewById(R.id.bottom_toolbar);

		// Setting onMenuItemClickListener to handle item clicks
		bottomToolbar
				.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Handle item clicks
						switch (item.getItemId()) {

						// isFlash tracks the torch state, so each tap toggles between torch and
						// off. A camera that play, stop or onStop released, or that could not be
						// opened, is opened again first.
						case R.id.flash: {
							if (cam == null) {
								openCamera();
							}
							if (cam == null) {
								break;
							}
							if (!isFlash) {
								p.setFlashMode(Parameters.FLASH_MODE_TORCH);
								cam.setParameters(p);
								cam.startPreview();
								isFlash = true;
							} else {
								p.setFlashMode(Parameters.FLASH_MODE_OFF);
								if (cam != null) {
									cam.setParameters(p);
									cam.startPreview();
								}
								isFlash = false;
							}
							break;
						}

						case R.id.setting: {
							marqueeDialog.show();
							break;
						}

						case R.id.play: {
							releaseCamera();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							break;
						}

						case R.id.stop: {
							releaseCamera();
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							break;

						}

						default:
							break;
						}
						return true;
					}
				});

		// Inflating the selected menu
		bottomToolbar.inflateMenu(R.menu.pickcolor_menu_buttom);

		rootView = findViewById(R.id.pickColorRelativeLayout);

		// check if the device is rotated into landscape
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();

		// Portrait hides and pauses the marquee, and landscape replays the stored text. Other
		// rotations keep the empty text set above.
		if (rotation == Surface.ROTATION_0) {
			scrollText.setText("");
			scrollText.pauseScroll();
		} else if (rotation == Surface.ROTATION_90) {
			scrollText.setText(ScrollTextView.scrollTextGlobal);
			scrollText.startScroll();
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		final GestureDetector gesture = new GestureDetector(mContext,
				new GestureDetector.SimpleOnGestureListener() {

					// Returning true claims the down event; otherwise the view gets no further
					// events and taps and flings are never detected.
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent event) {
						// Reset before every toggle; PatternBlink may override it from speed.
						period = 500; // initial period of 500 ms is set for
										// when user gets on the pattern mode
                        randomizeHandler.removeCallbacks(randomizeRunnable);
						// The first double tap turns blinking on, and the next one turns it off.
						blinkHandler.post(new PatternBlink());
						return true;
					}

					// tapping tempo to set the new color-changing pattern
					@Override
					public boolean onSingleTapUp(MotionEvent event) {
						// Taps count only while blinking. The gap between two taps becomes the
						// period if it is under 2000 ms, e.g. taps 400 ms apart give period 400. A
						// first tap after a long pause only records tapPrev.
						if (blinkpattern) {
							tapNext = System.currentTimeMillis();
							long diff = tapNext - tapPrev;
							if (diff < 2000) { // tap is not counted if diff
												// exceeds 2 seconds
								period = (int) diff;
							}
							tapPrev = tapNext;
						}
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						try {
							// A swipe needs more than 120 px of travel and 200 px/s. Left steps
							// the code down (1 wraps to 5), and right steps it up (5 wraps to 1).
							if ((e1.getX() - e2.getX()) > 120
									&& Math.abs(velocityX) > 200) { // Fling Left
								if (colorcode > 1) {
									colorcode -= 1;
								} else {
									colorcode = 5;
								}
								renderColor(colorcode);
							} else if ((e2.getX() - e1.getX()) > 120
									&& Math.abs(velocityX) > 200) { // Fling
																	// Right
								if (colorcode < 5) {
									colorcode += 1;
								} else {
									colorcode = 1;
								}
								renderColor(colorcode);
							}

							// increase brightness
							if ((e1.getY() - e2.getY()) > 50
									&& Math.abs(velocityY) > 200) {

								// get the current Layout Parameters
								WindowManager.LayoutParams layoutParams = ((Activity) mContext)
										.getWindow().getAttributes();

								// 1 means it is already full brightness
								if (layoutParams.screenBrightness != 1) {
									// Example: 0.8 → 0.9 → 1.0. The clamp absorbs float overshoot
									// past 1.
									layoutParams.screenBrightness += .1f;
									// value should never exceed 1
									if (layoutParams.screenBrightness > 1) {
										layoutParams.screenBrightness = 1;
									}
								}

								// set the new Layout Parameters
								((Activity) mContext).getWindow().setAttributes(
										layoutParams);

							} else if ((e2.getY() - e1.getY()) > 50
									&& Math.abs(velocityY) > 200) {

								// decrease brightness
								WindowManager.LayoutParams layoutParams = ((Activity) mContext)
										.getWindow().getAttributes();

								// 0 means it is already at lowest brightness
								if (layoutParams.screenBrightness != 0) {
									// Steps down by 0.1 and is clamped so it never goes below 0.
									layoutParams.screenBrightness -= .1f;
									// value should never go below 0
									if (layoutParams.screenBrightness < 0) {
										layoutParams.screenBrightness = 0;
									}
								}

								// set the new Layout Parameters
								((Activity) mContext).getWindow().setAttributes(
										layoutParams);
							}

						} catch (Exception e) {
						}

						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});

		// Every touch on the root goes through the gesture detector.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});

	}

    @Override
    protected void onStop() {
        super.onStop();
        releaseCamera();
        // Clearing the flag makes any already queued blink step stop instead of reposting.
        blinkpattern = false;
        blinkHandler.removeCallbacks(blinkRunnable);
        randomizeHandler.removeCallbacks(randomizeRunnable);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        blinkpattern = false;
        blinkHandler.removeCallbacks(blinkRunnable);
        randomizeHandler.removeCallbacks(randomizeRunnable);
    }

	/**
	 * Opens the back camera with the torch off. cam stays null where another app holds the camera
	 * or the device has none.
	 */
	void openCamera() {
		try {
			cam = Camera.open();
		} catch (RuntimeException e) {
			cam = null;
		}
		if (cam != null) {
			p = cam.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			cam.setParameters(p);
			cam.startPreview();
		}
		isFlash = false;
	}

	/** Releases the camera, if one is open, so that the next flash tap opens it again. */
	void releaseCamera() {
		if (cam != null) {
			cam.release();
			cam = null;
		}
	}

	/**
	 * Toggles blink mode. Turning it on also cancels randomize, and turning it off restores the
	 * solid color.
	 */
	public static class PatternBlink implements Runnable {
		public void run() {
			if (speed == 1) {
				period = 750;
			} else if (speed == 2) {
				period = 250;
			}
			// Drops the previous loop so two loops never run at once.
			blinkHandler.removeCallbacks(blinkRunnable);
			if (!blinkpattern) {
				Toast.makeText(mContext, "Blinking is ON!", Toast.LENGTH_SHORT)
						.show();
				blinkpattern = true;
				randomize = false;
			} else {
				Toast.makeText(mContext, "Blinking is OFF!", Toast.LENGTH_SHORT)
						.show();
				blinkpattern = false;
				renderColor(colorcode);
			}
			blinkRunnable = new Runnable() {
				public void run() {
					if (blinkpattern) {
						// Reposted 5 ms short of the transition length, e.g. period 500 gives a
						// repost at 495 ms and a 500 ms fade, so the next cycle starts as the fade
						// ends.
						blinkHandler.postDelayed(this, period - 5);
						switch (colorcode) {
						case 1:
							rootView.setBackgroundResource(R.drawable.pickcolor_translate1);
							break;
						case 2:
							rootView.setBackgroundResource(R.drawable.pickcolor_translate2);
							break;
						case 3:
							rootView.setBackgroundResource(R.drawable.pickcolor_translate3);
							break;
						case 4:
							rootView.setBackgroundResource(R.drawable.pickcolor_translate4);
							break;
						case 5:
							rootView.setBackgroundResource(R.drawable.pickcolor_translate5);
							break;
						default:
							break;
						}
						TransitionDrawable transition = (TransitionDrawable) rootView
								.getBackground();
						transition.startTransition(period);
					} else {
						blinkHandler.removeCallbacks(blinkRunnable);
					}
				}
			};
			// When blinking was just turned off, this runs once and removes itself.
			blinkHandler.postDelayed(blinkRunnable, 0);
		}
	}

}
