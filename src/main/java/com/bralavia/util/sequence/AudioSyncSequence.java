/*
 * Plays a light show from a JSON pattern file in the app's private storage. Entry 0 of the file
 * gives the sync type, tempo and logo URIs, and later entries fill parallel per-beat arrays. A
 * one-thread timer posts PatternColorStart or PatternImageStart to the UI thread every tempo
 * period; each tick paints beat beatPoint as a color or image plus torch state and advances it.
 * For concerts and demos, AudioIn runs an FFT over each microphone buffer and, after two marker
 * bins, reads a third bin as a command to stop, recolor, restart or flash. Static flags coordinate
 * the threads: showsyncColor and showsyncImage gate the beats, and stopped gates the microphone.
 */
package com.bralavia.util.sequence;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bralavia.util.R;
import com.bralavia.util.audio.Complex;
import com.bralavia.util.audio.NewFFT;
import com.bralavia.util.config.GlobalConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioSyncSequence extends AppCompatActivity {
	    /**
	     * Set to the newest instance in onCreate, as are the static view references below, so the
	     * static helpers and inner runnables reach the current screen.
	     */
	    static Activity activity;
	    /**
	     * Ends AudioIn's read loop when true. onPause, onStop and onDestroy set it. onResume and
	     * any beat tick with both show flags off clear it, after which the next scheduled AudioIn
	     * run records again.
	     */
	    private static boolean stopped = false;
	    private static int threshold = 0;
	    private static int activepattern = 0;
	    private static boolean introLoop = true;
	    /**
	     * Header field type: 1 plays colors and 2 plays images. Any other value schedules no beat
	     * timer, and the mic restart command then turns neither show flag on.
	     */
	    private static int syncType = 0;

	    /**
	     * lowSigTrigger and lowSigTrigger2 record how far AudioIn has got through its marker
	     * sequence; the mic thread sets them, and both the mic thread and the UI thread clear
	     * them.
	     */
	    private static boolean lowSigTrigger = false;
	    private static boolean lowSigTrigger2 = false;
	    private static boolean lowSigTrigger3 = false;
	    private static boolean lowSigTrigger4 = false;
	    private static int lowSigCounter = 0;
	    static Bitmap[] bm = new Bitmap[5];
	    /**
	     * Bin index and magnitude of the strongest qualifying FFT bin in the current AudioIn pass;
	     * both are zeroed at the end of each pass.
	     */
	    private static int tempY = 0;
	    private static double tempDouble = 0.0;
	    /**
	     * Latest buffering percentage of the demo player; the play button starts audio only once
	     * it reaches 100.
	     */
	    private int audio_buffer_state;

	    static Handler handler = new Handler();
	    static Handler blinkHandler = new Handler();
	    static Runnable blinkRunnable;
	    static boolean blinkstatus = false;
	    static boolean blinkpattern = false;
	    static Handler flashHandler = new Handler();
	    static Runnable flashRunnable;
	    static boolean flash_status = false;
	    /**
	     * These fields are static, so they outlive an activity instance; onCreate resets only the
	     * flags it assigns (skipped and skipLimit among them), and beatPoint, tempY and tempDouble
	     * carry over from a previous launch until they are overwritten.
	     */
	    static int beatPoint = 0;
	    static int beatTotal = 0;
	    /**
	     * Beat period in milliseconds, from the header's tempo. A value of 0 or less makes
	     * scheduleAtFixedRate throw, so onResume checks it before scheduling.
	     */
	    static int tempoms = 0;
	    /**
	     * While skipped is true the color beats draw nothing and leave the torch as it is, until
	     * beatPoint reaches skipLimit.
	     */
	    static boolean skipped = false;
	    static int skipLimit = 0;
	    /**
	     * Gates for the two beat timers: a tick with its flag on plays a beat, and a tick with it
	     * off only clears stopped. The mic thread and the UI thread both write them.
	     */
	    static boolean showsyncColor = false;
	    static boolean showsyncImage = false;
	    private static int colorChoice = 2;
	    static int memoryDelay = 0;
	    static int computingDelay = 0;
	    private static boolean projectStart = false;

	    /**
	     * Per-beat values indexed by beat number, from the entry keys s, d, fp, t and i; index 0
	     * belongs to the header and stays 0.
	     */
	    static int[] skippedTo, animDuration, flashPattern, typePattern, imagePattern;
	    /**
	     * colorPattern and colorPattern2 hold the cp and cp2 strings. Each is passed to
	     * Color.parseColor unless it is exactly X.
	     */
	    static String[] colorPattern, colorPattern2, textPattern;
	    private static MediaPlayer audioDemo;

	    private boolean availability = false;

	    static String filename;
	    /**
	     * Last raw microphone buffer of interleaved left and right 16-bit samples, replaced with a
	     * new array at the start of each AudioIn run.
	     */
	    public static short[] audioData;
	    private static TextView LiveSyncText;
	    static ImageView LiveSyncImage;
	    static ImageView PatternImage;
	    JSONArray patternArray = new JSONArray();
	    /**
	     * Logo URIs from the header; the image beats show them for imagePattern values 1, 2 and 3.
	     */
	    private String logoUri = "", logo2Uri = "", logo3Uri = "";

	    private static RelativeLayout li;

	    private static Context context;
	    BitmapFactory.Options bmOptions;
	    static String logoUrl;
	    static String logo2Url;
	    static String logo3Url;
	    static int samples;
	    static int sequence;
	    /**
	     * Activity context used by the static randColor and by the toasts.
	     */
	    static Context mContext;
	    /**
	     * Each executor has one thread: exec runs the AudioIn loop and execPattern the fixed-rate
	     * beat timer. A shut-down executor cannot take new tasks, so onResume builds new ones.
	     */
	    ScheduledThreadPoolExecutor exec, execPattern;
	    /** 1 concert, 2 fan project, 3 demo, from the SEQUENCE_TYPE extra. */
	    int sequenceType;
	    /** The show flags as onPause found them; onResume turns them back on. */
	    boolean resumeColor, resumeImage;
	    ProgressDialog pd;

	    /**
	     * Opened in onCreate and onRestart, and released in onStop and onDestroy. The torch is
	     * switched through its parameters by onFlash, offFlash and some mic commands.
	     */
	    static Camera cam;
	    static Camera.Parameters camparam;
	    static WindowManager.LayoutParams windowAttributes;

	    /**
	     * Sets up the window, views, ImageLoader and executors, then reads the pattern file named
	     * by the intent's extras. For concerts and demos it also starts the timer and microphone;
	     * a fan project waits for a tap on the play image instead.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // Window features must be requested before setContentView adds content, so this comes
	        // first.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);

	        //init ImageLoader
	        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

	        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(getApplication())
	                .defaultDisplayImageOptions(defaultOptions).build();

	        // ImageLoader must be initialised before loadImages runs further down and before the
	        // image beats call displayImage.
	        ImageLoader.getInstance().init(imageconfig);

	        super.onCreate(savedInstanceState);
	        mContext = this;

	        Bundle extras = getIntent().getExtras();

	        projectStart = false;
	        activity = this;
	        audioDemo = new MediaPlayer();

	        windowAttributes = getWindow().getAttributes();
	        // Full brightness for the whole window, since the screen itself is the light.
	        windowAttributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;

	        getWindow().setAttributes(windowAttributes);

	        GlobalConfig config = new GlobalConfig();

	        computingDelay = Math.round(config.getMIPS());

	        exec = new ScheduledThreadPoolExecutor(1);
	        execPattern = new ScheduledThreadPoolExecutor(1);
	        context = getApplicationContext();

	        setContentView(R.layout.sequence_run);

	        li = (RelativeLayout) findViewById(R.id.sync_main);
	        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        LiveSyncText = (TextView) findViewById(R.id.sequenceText);
	        LiveSyncText.setText("");
	        LiveSyncImage = (ImageView) findViewById(R.id.imageViewBottom);
	        PatternImage = (ImageView) findViewById(R.id.patternImage);

	        // These static flags may still hold values from a previous instance, so they are reset
	        // before any timer is started.
	        stopped = false;
	        showsyncColor = false;
	        showsyncImage = false;
	        skipped = false;
	        skipLimit = 0;

	        sequenceType = 0;

	        if (extras != null) {
	            // Integer.valueOf throws NumberFormatException on a missing or non-numeric extra,
	            // and this call is outside any try.
	            sequenceType = Integer.valueOf(extras.getString("SEQUENCE_TYPE"));

	            if (sequenceType == 1) {
	                int concertID = Integer.valueOf(extras.getString("CONCERT_ID"));
	                int sequenceNumber = Integer.valueOf(extras.getString("SEQUENCE_NUMBER"));
	                String sequenceTITLE = extras.getString("SEQUENCE_TITLE");

	                // Example: CONCERT_ID 12 and SEQUENCE_NUMBER 3 give concert_12_3.txt, which is
	                // read below with openFileInput.
	                filename = "concert_" + concertID + "_" + sequenceNumber + ".txt";
	                LiveSyncText.setText(sequenceTITLE);
	                LiveSyncImage.setImageResource(R.drawable.logo_bulet);
	                logoUrl = "";
	                logo2Url = "";
	                logo3Url = "";

	            } else if (sequenceType == 2) {
	                int projectID = Integer.valueOf(extras.getString("CONCERT_ID"));
	                int sequenceNumber = Integer.valueOf(extras.getString("SEQUENCE_NUMBER"));

	                filename = "project_" + projectID + "_" + sequenceNumber + ".txt";
	                logoUrl = config.getEngineSeqDemo() + "project/lmu_" + projectID + "/img1.jpg";
	                logo2Url = config.getEngineSeqDemo() + "project/lmu_" + projectID + "/img2.jpg";
	                logo3Url = config.getEngineSeqDemo() + "project/lmu_" + projectID + "/img3.jpg";

	                LiveSyncText.setText("Are you ready?");
	                LiveSyncImage.setImageResource(R.drawable.icon_play);
	                // For a fan project the tap starts the show at beat 1 at once. syncType and
	                // tempoms come from the header read further down in onCreate, which has
	                // finished by the time the user can tap.
	                LiveSyncImage.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        LiveSyncImage.setVisibility(View.GONE);
	                        LiveSyncText.setVisibility(View.GONE);
	                        beatPoint = 1;

	                        // Type 0 only hides the prompt; no beat timer is scheduled.
	                        if (syncType == 0) {

	                        } else if (syncType == 1) {
	                            showsyncColor = true;
	                            // A tempoms of 0 or less makes scheduleAtFixedRate throw
	                            // IllegalArgumentException here.
	                            execPattern.scheduleAtFixedRate(new PatternColorStart(), 0l, tempoms,
	                                    TimeUnit.MILLISECONDS);

	                        } else if (syncType == 2) {
	                            showsyncImage = true;
	                            try {
	                                execPattern.scheduleAtFixedRate(new PatternImageStart(), 0l, tempoms,
	                                        TimeUnit.MILLISECONDS);
	                            } catch (Exception e) {
	                                // A rejected schedule, such as one with a zero tempoms, closes
	                                // the activity.
	                                finish();
	                            }

	                        }

	                    }
	                });

	            } else if (sequenceType == 3) {

	                int sequenceID = Integer.valueOf(extras.getString("SEQUENCE_ID"));
	                String sequenceTITLE = extras.getString("SEQUENCE_TITLE");

	                filename = "demo_" + sequenceID + ".txt";
	                LiveSyncText.setText(sequenceTITLE);
	                LiveSyncImage.setImageResource(R.drawable.icon_play);
	                logoUrl = "";
	                logo2Url = "";
	                logo3Url = "";
	                try {
	                    audioDemo.setAudioStreamType(AudioManager.STREAM_MUSIC);
	                    String url = config.getEngineSongDemo();

	                    audioDemo.setDataSource(url + "demo_" + sequenceID + ".mp3");

	                    // Preparation runs in the background; the buffering listener below reports
	                    // its progress into audio_buffer_state.
	                    audioDemo.prepareAsync();

	                    // Returning false means the error is not handled, so the MediaPlayer then
	                    // calls the completion listener, which releases the player.
	                    audioDemo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

	                        @Override
	                        public boolean onError(MediaPlayer mp, int arg1, int arg2) {
	                            LiveSyncImage.setClickable(false);
	                            CharSequence text = "Please connect to internet";
	                            int duration = Toast.LENGTH_SHORT;

	                            Toast toast = Toast.makeText(mContext, text, duration);
	                            toast.show();

	                            return false;
	                        }
	                    });
	                    audioDemo.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

	                        @Override
	                        public void onBufferingUpdate(MediaPlayer mPlayer, int percent) {
	                            audio_buffer_state = percent;
	                        }
	                    });
	                    audioDemo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	                        @Override
	                        public void onCompletion(MediaPlayer mp) {
	                            audioDemo.release();
	                        }
	                    });

	                } catch (IOException e1) {
	                    CharSequence text = "Please connect to internet";
	                    int duration = Toast.LENGTH_SHORT;

	                    Toast toast = Toast.makeText(mContext, text, duration);
	                    toast.show();
	                } catch (IllegalStateException e1) {
	                    CharSequence text = "Please connect to internet";
	                    int duration = Toast.LENGTH_SHORT;

	                    Toast toast = Toast.makeText(mContext, text, duration);
	                    toast.show();
	                }
	                LiveSyncImage.setOnClickListener(new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        // The background fades from lmu_color1 to lmu_color2 over 3 seconds on
	                        // every tap, whether or not playback starts.
	                        changeViewColor(li, getResources().getColor(R.color.lmu_color1), getResources().getColor(
	                                R.color.lmu_color2));

	                        // Playback waits for a full buffer. A tap before then only shows a
	                        // toast, so the user has to tap again.
	                        if (audio_buffer_state == 100) {
	                            audioDemo.start();
	                            LiveSyncImage.setClickable(false);
	                        } else {
	                            CharSequence text = "Buffering.. Please wait and press Play again!";
	                            int duration = Toast.LENGTH_SHORT;

	                            Toast toast = Toast.makeText(mContext, text, duration);
	                            toast.show();
	                        }
	                    }
	                });

	            }

	            // Arrays are indexed by the position of the entry in the file. Entries past the
	            // first 1000 are not read.
	            int allBeat = 1000; //maksimal 1000 beat
	            colorPattern = new String[allBeat];
	            colorPattern2 = new String[allBeat];
	            flashPattern = new int[allBeat];
	            textPattern = new String[allBeat];
	            typePattern = new int[allBeat];
	            imagePattern = new int[allBeat];
	            animDuration = new int[allBeat];
	            skippedTo = new int[allBeat];

	            if (!filename.equals("")) {
	                //read JSON data
	                try {
	                    // openFileInput reads from the app's private files. A missing file throws
	                    // FileNotFoundException, which the catch below handles, so no beat timer
	                    // is scheduled here and the arrays keep their defaults.
	                    FileInputStream fileIn = openFileInput(filename);
	                    InputStreamReader InputRead = new InputStreamReader(fileIn);

	                    BufferedReader bufferedReader = new BufferedReader(InputRead);
	                    StringBuilder sb = new StringBuilder();
	                    String line;

	                    // Lines are joined without separators, which JSON parsing does not need.
	                    while ((line = bufferedReader.readLine()) != null) {
	                        sb.append(line);
	                    }
	                    InputRead.close();

	                    patternArray = new JSONArray(sb.toString());
	                    Log.i("filesize:", "" + patternArray.length());

	                    if (patternArray != null) {

	                        // beatTotal counts the entries read, header included, so the playable
	                        // beats are 1 to beatTotal - 1 and end before a beat that fails to parse.
	                        beatTotal = 0; //jumlah beat dan sync pattern

	                        for (int j = 0; j < Math.min(patternArray.length(), allBeat); j++) {

	                            // getJSONObject and getString throw JSONException on a missing
	                            // key, and Integer.valueOf throws on a non-numeric value. Either
	                            // one ends the loop through the catch below and keeps the beats
	                            // stored so far.
	                            JSONObject c = patternArray.getJSONObject(j);
	                            // Storing each json item in variable
	                            if (j == 0) //first beat has summary of data
	                            {
	                                // The header sets the shared syncType and tempoms that every
	                                // later schedule uses, including the project tap and onResume.
	                                syncType = Integer.valueOf(c.getString("type")); // get sync type
	                                tempoms = Integer.valueOf(c.getString("tempo")); // get tempo for timer
	                                logoUri = c.getString("logo");
	                                // Each non-empty logo is fetched ahead of time; loadImages
	                                // also shows it in PatternImage once it arrives.
	                                if (!logoUri.matches("")) {
	                                    loadImages(logoUri);
	                                }
	                                logo2Uri = c.getString("logo2");
	                                if (!logo2Uri.matches("")) {
	                                    loadImages(logo2Uri);

	                                }
	                                logo3Uri = c.getString("logo3");
	                                if (!logo3Uri.matches("")) {
	                                    loadImages(logo3Uri);

	                                }

	                            } else {
	                                // Example: an entry with cp #FF0000, cp2 X, fp 1, t 0, s 0, d
	                                // 0 and i 2 stores red, a random second color, torch on, a
	                                // solid color, no skip and logo2 for image beats.
	                                colorPattern[j] = c.getString("cp");
	                                colorPattern2[j] = c.getString("cp2");
	                                flashPattern[j] = Integer.valueOf(c.getString("fp"));
	                                typePattern[j] = Integer.valueOf(c.getString("t"));
	                                skippedTo[j] = Integer.valueOf(c.getString("s"));
	                                animDuration[j] = Integer.valueOf(c.getString("d"));
	                                imagePattern[j] = Integer.valueOf(c.getString("i"));
	                            }
	                            beatTotal = j + 1;
	                        }

	                        //trigger from concert or demo
	                        if ((sequenceType == 1) || (sequenceType == 3)) {
	                            if (syncType == 0) {

	                            } else if (syncType == 1) {
	                                showsyncColor = true;
	                                execPattern.scheduleAtFixedRate(new PatternColorStart(), 0l, tempoms,
	                                        TimeUnit.MILLISECONDS);

	                            } else if (syncType == 2) {
	                                showsyncImage = true;
	                                execPattern.scheduleAtFixedRate(new PatternImageStart(), 0l, tempoms,
	                                        TimeUnit.MILLISECONDS);
	                            }

	                        }

	                    }

	                    sb.setLength(0);

	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }

	        // Both show flags are cleared after the timers above are scheduled, so a concert or
	        // demo timer starts idle. Its ticks only clear stopped until the mic restart command
	        // sets beatPoint to 1 and turns on the flag for syncType.
	        lowSigTrigger = false;
	        lowSigTrigger2 = false;
	        lowSigTrigger3 = false;
	        showsyncImage = false;
	        showsyncColor = false;

	        // Camera.open takes the first back-facing camera and throws if that camera is
	        // unavailable; the torch starts off.
	        cam = Camera.open();
	        camparam = cam.getParameters();
	        camparam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        cam.setParameters(camparam);
	        cam.startPreview();

	        if ((sequenceType == 1) || (sequenceType == 3)) {
	            // Each AudioIn run records until stopped is set or the thread is interrupted. The
	            // fixed delay of one microsecond then starts a fresh run with a new AudioRecord,
	            // so listening picks up again as soon as stopped is cleared. Fan projects get no
	            // microphone.
	            exec.scheduleWithFixedDelay(new AudioIn(), 1L, 1L, TimeUnit.MICROSECONDS);
	        }
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();

	    }

	    @Override
	    protected void onRestart() {
	        super.onRestart();
	        // onStop released the camera; the beats and tone commands that resume need it again,
	        // with the flash off as onCreate leaves it.
	        cam = Camera.open();
	        offFlash();
	        if (sequenceType == 3) {
	            // onStop released the demo's audio player, so the demo starts over with a new one.
	            recreate();
	        }
	    }

	    /**
	     * Releases the demo player and the camera and stops both executors. onRestart reopens the
	     * camera, and the onResume that follows it rebuilds the executors.
	     */
	    @Override
	    protected void onStop() {
	        super.onStop();
	        audioDemo.release();
	        stopped = true;
	        showsyncColor = false;
	        showsyncImage = false;
	        exec.shutdownNow();
	        if (!execPattern.isShutdown()) {
	            execPattern.shutdownNow();
	        }

	        cam.release();
	    }

	    /**
	     * Runs the same teardown as onStop when the activity is destroyed.
	     */
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        audioDemo.release();
	        stopped = true;
	        showsyncImage = false;
	        showsyncColor = false;
	        exec.shutdownNow();
	        if (!execPattern.isShutdown()) {
	            execPattern.shutdownNow();
	        }

	        cam.release();
	    }

	    /**
	     * Walks the view tree depth first. It detaches each background drawable's callback, and it
	     * removes a group's children only after visiting all of them.
	     */
	    private void unbindDrawables(View view) {
	        if (view.getBackground() != null) {
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	                unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            ((ViewGroup) view).removeAllViews();
	        }
	    }

	    /**
	     * Picks one of the five lmu color resources with equal chance. rand.nextInt(5) + 1 is
	     * always 1 to 5, so the 0 default is never returned. It needs the mContext set in
	     * onCreate.
	     */
	    public static int randColor() {

	        Random rand = new Random();

	        // Obtain a number between [1 - 5].
	        int randomNum = rand.nextInt(5) + 1;
	        int color1 = 0;
	        switch (randomNum) {
	            case 1:
	                color1 = mContext.getResources().getColor(R.color.lmu_color1);
	                break;
	            case 2:
	                color1 = mContext.getResources().getColor(R.color.lmu_color2);
	                break;
	            case 3:
	                color1 = mContext.getResources().getColor(R.color.lmu_color3);
	                break;
	            case 4:
	                color1 = mContext.getResources().getColor(R.color.lmu_color4);
	                break;
	            case 5:
	                color1 = mContext.getResources().getColor(R.color.lmu_color5);
	                break;
	        }

	        return color1;
	    }

	    /**
	     * Clears stopped. If onPause shut the executors down, it rebuilds them and restarts what
	     * was running.
	     */
	    @Override
	    public void onResume() {
	        super.onResume();

	        stopped = false;
	        flashHandler.removeCallbacks(flashRunnable);
	        // On the first onResume after onCreate the executors are fresh and already scheduled,
	        // so this branch is skipped and nothing is scheduled twice.
	        if (exec.isShutdown()) {
	            // onPause shut both executors down. New ones take up the microphone of a concert or
	            // demo, and the beat timer of a show that runs or waits for its restart signal.
	            exec = new ScheduledThreadPoolExecutor(1);
	            execPattern = new ScheduledThreadPoolExecutor(1);
	            showsyncColor = resumeColor;
	            showsyncImage = resumeImage;
	            boolean listening = (sequenceType == 1) || (sequenceType == 3);
	            // The tempoms check keeps scheduleAtFixedRate from throwing on a zero period, as
	            // happens when no header was ever read. beatPoint is not reset, so a resumed show
	            // continues from the beat it had reached.
	            if ((listening || showsyncColor || showsyncImage) && tempoms > 0) {
	                if (syncType == 1) {
	                    execPattern.scheduleAtFixedRate(new PatternColorStart(), 0l, tempoms,
	                            TimeUnit.MILLISECONDS);
	                } else if (syncType == 2) {
	                    execPattern.scheduleAtFixedRate(new PatternImageStart(), 0l, tempoms,
	                            TimeUnit.MILLISECONDS);
	                }
	            }
	            if (listening) {
	                exec.scheduleWithFixedDelay(new AudioIn(), 1L, 1L, TimeUnit.MICROSECONDS);
	            }
	        }
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        // The executors shut down here are recreated in onResume, which also turns the show
	        // flags kept here back on.
	        resumeColor = showsyncColor;
	        resumeImage = showsyncImage;
	        stopped = true;
	        showsyncImage = false;
	        showsyncColor = false;
	        exec.shutdownNow();
	        if (!execPattern.isShutdown()) {
	            execPattern.shutdownNow();
	        }
	    }

	    /**
	     * Paints the main layout a solid color. Color.parseColor takes forms such as #RRGGBB and
	     * throws IllegalArgumentException on an unknown string, such as a malformed cp value.
	     * Every caller runs it on the UI thread.
	     */
	    public static synchronized void renderColor(String code) {
	        li.setBackgroundColor(Color.parseColor(code));

	    }

	    /**
	     * Fades the view's background from initialColor to finalColor over duration milliseconds,
	     * blending once per animation frame. The color beats use it for pulses and for skip
	     * transitions.
	     */
	    private void pulseColor(final View view, final int initialColor, final int finalColor, int duration) {
	        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
	        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                float position = animation.getAnimatedFraction();
	                int blended = blendColors(initialColor, finalColor, position);
	                view.setBackgroundColor(blended);
	            }
	        });
	        anim.setDuration(duration).start();
	    }

	    /**
	     * The same fade as pulseColor with a fixed 3000 ms duration, used when the demo play
	     * button is tapped.
	     */
	    private void changeViewColor(final View view, final int initialColor, final int finalColor) {
	        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
	        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	                float position = animation.getAnimatedFraction();
	                int blended = blendColors(initialColor, finalColor, position);
	                view.setBackgroundColor(blended);
	            }
	        });
	        anim.setDuration(3000).start();
	    }

	    /**
	     * Blends each RGB channel linearly and truncates it to int; the result is always opaque
	     * because alpha is dropped. Example: a red channel going from 0 to 255 at ratio 0.5 gives
	     * 127.5, stored as 127.
	     */
	    private static synchronized int blendColors(int from, int to, float ratio) {
	        final float inverseRatio = 1f - ratio;

	        final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
	        final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
	        final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;

	        return Color.rgb((int) r, (int) g, (int) b);
	    }

	    /**
	     * Returns one of five fixed hex color strings with equal chance, for pattern colors
	     * written as X. As in randColor, the #000000 default is never returned.
	     */
	    public static String randColorString() {

	        Random rand = new Random();

	        // Obtain a number between [1 - 5].
	        int randomNum = rand.nextInt(5) + 1;
	        String color = "#000000";
	        switch (randomNum) {
	            case 1:
	                color = "#00FFFF";
	                break;
	            case 2:
	                color = "#FF0080";
	                break;
	            case 3:
	                color = "#FFFF00";
	                break;
	            case 4:
	                color = "#B1FB17";
	                break;
	            case 5:
	                color = "#A23BEC";
	                break;
	        }

	        return color;
	    }

	    /**
	     * Fetches uri in the background through ImageLoader and shows it in PatternImage when it
	     * arrives. With several logos, the one that finishes last stays visible. Failures and
	     * cancellations are ignored.
	     */
	    private void loadImages(final String uri) {

	        ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {

	            @Override
	            public void onLoadingStarted(String imageUri, View view) {

	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	            }

	            @Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

	                ImageLoader.getInstance().displayImage(uri, PatternImage);

	            }

	            @Override
	            public void onLoadingCancelled(String imageUri, View view) {

	            }
	        });

	    }

	    /**
	     * Turns the torch on by setting the flash mode and restarting preview. cam must be open
	     * and not yet released.
	     */
	    private void onFlash() {
	        Camera.Parameters p = cam.getParameters();
	        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	        cam.setParameters(p);
	        cam.startPreview();
	    }

	    /**
	     * Turns the torch off the same way onFlash turns it on.
	     */
	    private void offFlash() {

	        Camera.Parameters p = cam.getParameters();
	        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        cam.setParameters(p);
	        cam.startPreview();

	    }

	    /**
	     * One tick of the image show, posted from the timer thread to the UI thread because it
	     * touches views and the camera. Example with beatTotal 4: the ticks at beatPoint 1, 2 and
	     * 3 play beats, the tick at 4 turns showsyncImage off, and beatPoint reaches 5. Later
	     * ticks only clear stopped.
	     */
	    private class PatternImageStart implements Runnable {

	        @Override
	        public void run() {
	            runOnUiThread(new Runnable() {

	                @Override
	                public void run() {

	                    // The navigation bar is hidden again on every tick, since user interaction
	                    // clears this flag.
	                    AudioSyncSequence.this.getWindow().getDecorView()
	                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

	                    PatternImage.setVisibility(View.VISIBLE);

	                    if (showsyncImage == true) { //start
	                        if (beatPoint < beatTotal) {

	                            // Values 1 to 3 pick a header logo and 0 passes an empty URI; any
	                            // other value leaves the current image.
	                            if (imagePattern[beatPoint] == 0) {
	                                ImageLoader.getInstance().displayImage("", PatternImage);
	                            } else if (imagePattern[beatPoint] == 1) {
	                                ImageLoader.getInstance().displayImage(logoUri, PatternImage);
	                            } else if (imagePattern[beatPoint] == 2) {
	                                ImageLoader.getInstance().displayImage(logo2Uri, PatternImage);
	                            } else if (imagePattern[beatPoint] == 3) {
	                                ImageLoader.getInstance().displayImage(logo3Uri, PatternImage);
	                            }

	                            if (flashPattern[beatPoint] == 1) {
	                                onFlash();
	                            } else {
	                                offFlash();
	                            }

	                        } else {
	                            showsyncImage = false;
	                        }

	                        beatPoint = beatPoint + 1;
	                    } else {
	                        stopped = false; //start mic input
	                    }

	                }
	            });
	        }
	    }

	    /**
	     * One tick of the color show on the UI thread. A beat with a nonzero s starts a skip: it
	     * draws cp at once, or fades cp to cp2 over d ms. Example: beat 5 with s 8 and d 0 shows
	     * cp. Beats 5, 6 and 7 skip the type and flash steps, and beat 8 clears skipped and plays
	     * normally.
	     */
	    private class PatternColorStart implements Runnable {

	        @Override
	        public void run() {

	            runOnUiThread(new Runnable() {

	                @Override
	                public void run() {

	                    AudioSyncSequence.this.getWindow().getDecorView()
	                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

	                    if (showsyncColor == true) { //start
	                        if (beatPoint < beatTotal) {

	                            // Reaching the target beat ends the skip before this beat is
	                            // drawn.
	                            if (beatPoint == skipLimit) {
	                                skipped = false;
	                            }

	                            String colorrender1 = "";

	                            // matches with the pattern X is true only for exactly X, and that
	                            // picks a random color for this beat.
	                            if (colorPattern[beatPoint].matches("X")) {
	                                colorrender1 = randColorString();
	                            } else {
	                                colorrender1 = colorPattern[beatPoint];
	                            }

	                            String colorrender2 = "";

	                            if (colorPattern2[beatPoint].matches("X")) {
	                                colorrender2 = randColorString();
	                            } else {
	                                colorrender2 = colorPattern2[beatPoint];
	                            }

	                            if (skippedTo[beatPoint] != 0) {
	                                skipLimit = skippedTo[beatPoint];
	                                skipped = true;

	                                if (animDuration[beatPoint] == 0) {
	                                    renderColor(colorrender1);
	                                } else {
	                                    pulseColor(li, Color.parseColor(colorrender1), Color.parseColor(colorrender2),
	                                            animDuration[beatPoint]);
	                                }
	                            }

	                            // Type 0 holds colorrender1, type 1 shows it and fades to black in
	                            // 200 ms, and other types change nothing. fp 1 turns the torch on,
	                            // and any other value turns it off.
	                            if (!skipped) {
	                                //type color

	                                if (typePattern[beatPoint] == 0) //keep the color
	                                {
	                                    renderColor(colorrender1);
	                                } else if (typePattern[beatPoint] == 1) //pulse
	                                {
	                                    pulseColor(li, Color.parseColor(colorrender1),
	                                            mContext.getResources().getColor(R.color.lmu_black), 200);
	                                }

	                                //type flash

	                                if (flashPattern[beatPoint] == 1) {
	                                    onFlash();
	                                } else {
	                                    offFlash();
	                                }

	                            }

	                        } else {
	                            showsyncColor = false;
	                        }

	                        // beatPoint advances on the ending tick too, so it stops one past
	                        // beatTotal.
	                        beatPoint = beatPoint + 1;
	                    } else {
	                        stopped = false; //start mic input
	                    }

	                }
	            });
	        }
	    }

	    /**
	     * Microphone loop run on exec. It records 44.1 kHz stereo 16-bit audio and downmixes each
	     * buffer, then takes its FFT and finds the strongest bin from 500 to 999. That bin feeds
	     * the marker sequence. Command effects that touch views or the camera are posted to the UI
	     * thread.
	     */
	    private class AudioIn implements Runnable {

	        public int bufferSizeInShorts = 4096;
	        /**
	         * 4096 shorts are read per pass: 2048 stereo frames that feed a 2048-point FFT.
	         */
	        Complex[] fftArray, fftTempArray = new Complex[bufferSizeInShorts / 2];
	        double[] micBufferData = new double[bufferSizeInShorts / 2];
	        /**
	         * Created anew at the start of every run and released in the finally block.
	         */
	        AudioRecord recorder = null;
	        final int channels = 2;
	        /**
	         * Scales each sample after it is normalised to the range -1 to 1, so the 5000
	         * magnitude threshold below applies to amplified values.
	         */
	        double amplification = 300.0;

	        @Override
	        public void run() {
	            // Gather input bytes
	            try {
	                audioData = new short[bufferSizeInShorts];

	                // The last argument is the internal buffer size in bytes, here 20480, which is
	                // five times the short count.
	                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
	                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInShorts * 5);

	                recorder.startRecording();

	                // shutdownNow interrupts this thread, so a loop that onPause stopped ends even
	                // when onResume has cleared stopped again.
	                while (!stopped && !Thread.currentThread().isInterrupted()) {
	                    samples = recorder.read(audioData, 0, bufferSizeInShorts);

	                    // Each frame is a left and a right 16-bit sample; their mean is one FFT input.
	                    for (int i = 0, floatIndex = 0; i < bufferSizeInShorts - channels + 1; i += channels, floatIndex++) {
	                        double sample = 0;
	                        for (int b = 0; b < channels; b++) {
	                            sample += audioData[i + b];
	                        }
	                        sample /= channels;
	                        // Example: left 1000 and right 3000 average 2000, and 300 × 2000 /
	                        // 32768 gives about 18.3.
	                        double sample32 = amplification * (sample / 32768.0);
	                        micBufferData[floatIndex] = sample32;
	                    }

	                    for (int i = 0; i < bufferSizeInShorts / 2; i++) {
	                        fftTempArray[i] = new Complex(micBufferData[i], 0);
	                    }

	                    // NewFFT.fft receives 2048 complex values with zero imaginary parts; only
	                    // bins 500 to 999 of its result are read.
	                    fftArray = NewFFT.fft(fftTempArray);

	                    for (int i = 500; i < 1000; i++) {
	                        //check for highest array from fft

	                        double val = fftArray[i].abs();

	                        // A bin must exceed 5000 to count, and the strict greater-than keeps
	                        // the lower bin on a tie.
	                        if ((val > tempDouble) && (val > 5000)) {
	                            // tempY is cleared after each pass, so a pass with no
	                            // qualifying bin has no command.
	                            tempY = i;
	                            tempDouble = val;
	                        }
	                    }

	                    // Three-step signal: first marker, second marker, then the command bin
	                    if (lowSigTrigger == false) {
	                        // A first marker resets the second stage. Until both markers have been
	                        // seen, any other bin leaves the state as it is, so the markers need
	                        // not arrive in consecutive passes.
	                        if ((tempY == 900) || (tempY == 901) || (tempY == 902)) {
	                            lowSigTrigger = true;
	                            lowSigTrigger2 = false;

	                        }
	                    } else if (lowSigTrigger2 == false) {
	                        if ((tempY == 915) || (tempY == 916)) {
	                            lowSigTrigger2 = true;
	                        }
	                    } else if (lowSigTrigger2 == true) {

	                        // Command stage: each recognised bin stops or changes the show and
	                        // clears both triggers. An unrecognised bin keeps waiting for a
	                        // command.
	                        if ((tempY == 896) || (tempY == 897)) {

	                            // Stop command: both shows halt, the play button is disabled and
	                            // the background turns lmu_color1.
	                            showsyncImage = false;
	                            showsyncColor = false;

	                            runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {
	                                    LiveSyncImage.setClickable(false);
	                                    li.setBackgroundColor(getResources().getColor(R.color.lmu_color1));
	                                    lowSigTrigger = false;
	                                    lowSigTrigger2 = false;
	                                }
	                            });

	                        } else if ((tempY == 900) || (tempY == 901) || (tempY == 902)) {
	                            // A second stop command that ends on lmu_color2 and leaves the
	                            // play button as it is.
	                            showsyncImage = false;
	                            showsyncColor = false;

	                            runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {

	                                    li.setBackgroundColor(getResources().getColor(R.color.lmu_color2));
	                                    lowSigTrigger = false;
	                                    lowSigTrigger2 = false;
	                                }
	                            });

	                        } else if ((tempY == 905) || (tempY == 906)) { //restart pattern
	                            // Restart only resets beatPoint and the show flags; it relies on a
	                            // beat timer still being scheduled. The UI thread that runs the
	                            // beats makes the change, so no beat step is lost against it.
	                            runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {
	                                    showsyncImage = false;
	                                    showsyncColor = false;
	                                    beatPoint = 1;

	                                    if (syncType == 1) {
	                                        showsyncColor = true;
	                                    } else if (syncType == 2) {
	                                        showsyncImage = true;
	                                    }
	                                }
	                            });

	                            lowSigTrigger = false;
	                            lowSigTrigger2 = false;

	                        } else if ((tempY == 909) || (tempY == 910)) {
	                            // Blackout: the shows stop, and the UI thread sets the background
	                            // to black and turns the torch off through the camera parameters.
	                            showsyncColor = false;
	                            showsyncImage = false;

	                            runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {

	                                    li.setBackgroundColor(getResources().getColor(R.color.lmu_black));
	                                    Camera.Parameters p = cam.getParameters();
	                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	                                    cam.setParameters(p);
	                                    cam.startPreview();
	                                    lowSigTrigger = false;
	                                    lowSigTrigger2 = false;
	                                }
	                            });

	                        } else if ((tempY == 919) || (tempY == 920)) { //flash on
	                            showsyncColor = false;
	                            showsyncImage = false;

	                            // The camera is driven on the UI thread, as the beats drive it; the
	                            // triggers are cleared at once, unlike the UI-posted branches.
	                            runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {
	                                    onFlash();
	                                }
	                            });
	                            lowSigTrigger = false;
	                            lowSigTrigger2 = false;

	                        } else if ((tempY == 924)) { //random color, flash off
	                            // Random color from randColor, with the torch off.
	                            showsyncColor = false;
	                            showsyncImage = false;

	                            runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {

	                                    li.setBackgroundColor(randColor());
	                                    Camera.Parameters p = cam.getParameters();
	                                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	                                    cam.setParameters(p);
	                                    cam.startPreview();
	                                    lowSigTrigger = false;
	                                    lowSigTrigger2 = false;
	                                }
	                            });

	                        } else if ((tempY == 929)) { //reset triggers
	                            lowSigTrigger = false;
	                            lowSigTrigger2 = false;
	                        }

	                    }

	                    // The peak magnitude and bin are reset each pass so the next pass picks its
	                    // own strongest bin.
	                    tempDouble = 0.0;
	                    tempY = 0;
	                }

	            } catch (Exception e) {
	                // Catching here keeps the run from throwing, which under
	                // scheduleWithFixedDelay would cancel all later runs.
	                e.printStackTrace();
	            } finally {
	                // The recorder is stopped and released however the loop ends, so the
	                // microphone is free when the next scheduled run opens another one.
	                recorder.stop();
	                recorder.release();
	            }

	        }
	    }

}
