/*
 * Drives the AudioSyncSequence activity under Robolectric, starting it with intent extras after
 * writing a sequence to an app file. Microphone input is scripted: each AudioRecord read plays one
 * queued FFT bin as a sine, and hear waits until the capture loop has read past it. Beat playback
 * is stepped by putting in a Beats executor that keeps the scheduled task, so each run() plays one
 * beat. Results are read from the background colour, the static camera's flash mode and the views.
 */
package com.bralavia.util.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralavia.util.R;
import com.bralavia.util.config.GlobalConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.pritatia.Engine;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AudioSyncSequenceTest {
    private static final int BLACK = Color.BLACK;
    /**
     * The colours a random pick can yield; asserts use contains to accept any of them.
     */
    private static final List<Integer> PALETTE = Arrays.asList(Color.parseColor("#00FFFF"),
            Color.parseColor("#FF0080"), Color.parseColor("#FFFF00"), Color.parseColor("#B1FB17"),
            Color.parseColor("#A23BEC"));
    /**
     * Intent extras as key, value pairs for launch: a concert of type 1 and a fan project of type
     * 2.
     */
    private static final String[] CONCERT = {"SEQUENCE_TYPE", "1", "CONCERT_ID", "11", "SEQUENCE_NUMBER", "2",
            "SEQUENCE_TITLE", "Glow"};
    private static final String[] PROJECT = {"SEQUENCE_TYPE", "2", "CONCERT_ID", "21", "SEQUENCE_NUMBER", "1",
            "SEQUENCE_TITLE", "Wave"};

    private final Application app = RuntimeEnvironment.getApplication();
    /** FFT bins that the microphone hears, one read each; bin 600 (no signal bin) when empty. */
    private final Queue<Integer> tones = new ConcurrentLinkedQueue<>();
    /**
     * Counts every microphone read, queued or not; hear waits on it to know the loop has moved
     * past its tones.
     */
    private final AtomicInteger reads = new AtomicInteger();
    /** The amplitude of the tones the microphone hears. */
    private volatile int loudness = 1000;
    private ActivityController<AudioSyncSequence> controller;
    private AudioSyncSequence player;

    /** Takes the beat task that a tap schedules, so that the test plays one beat at a time. */
    static class Beats extends ScheduledThreadPoolExecutor {
        Runnable beat;

        Beats() {
            // One core thread. Only scheduleAtFixedRate is intercepted, so other scheduling calls
            // still run as usual.
            super(1);
        }

        @Override
        public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long delay, long period, TimeUnit unit) {
            // Keeps the task and schedules nothing, so no beat runs until the test calls
            // beat.run().
            beat = task;
            return null;
        }
    }

    @Before
    public void microphone() {
        // Replaces the recording source for every AudioRecord created during the test.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Integer bin = tones.poll();
                // size counts shorts of interleaved stereo, so size/2 frames each get the same
                // sample on both channels. The phase takes 2048 as its period, so bin b makes b
                // cycles per 2048 frames.
                for (int k = 0; k < size / 2; k++) {
                    // At loudness 1000 the sample stays far inside the short range.
                    short v = (short) (loudness * Math.sin(2 * Math.PI * (bin == null ? 600 : bin) * k / 2048));
                    data[offset + 2 * k] = v;
                    data[offset + 2 * k + 1] = v;
                }
                reads.incrementAndGet();
                // Reports the whole request as filled.
                return size;
            }
        });
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            // Takes the activity through its teardown, then waits up to ten seconds for the
            // player's exec to terminate so its work does not run into the next test.
            controller.pause().stop().destroy();
            player.exec.awaitTermination(10, TimeUnit.SECONDS);
        }
        // ImageLoader is a process-wide singleton; destroying it leaves the next test to
        // initialise it afresh.
        ImageLoader.getInstance().destroy();
    }

    private AudioSyncSequence launch(String file, String sequence, String... extras) throws Exception {
        // Mode 0 is MODE_PRIVATE, which overwrites any file an earlier test left.
        try (FileOutputStream out = app.openFileOutput(file, 0)) {
            out.write(sequence.getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = new Intent(app, AudioSyncSequence.class);
        // extras must come in key, value pairs.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup runs create, start, resume and makes the activity visible, so its views exist once
        // launch returns.
        controller = Robolectric.buildActivity(AudioSyncSequence.class, intent).setup();
        player = controller.get();
        return player;
    }

    private int background() {
        // Expects the background to be a ColorDrawable; anything else fails the cast.
        return ((ColorDrawable) player.findViewById(R.id.sync_main).getBackground()).getColor();
    }

    private static String torch() {
        // Reads the flash mode from the static Camera the activity holds, not from an instance.
        return AudioSyncSequence.cam.getParameters().getFlashMode();
    }

    /** Plays each bin for three reads, and returns once the microphone loop has handled them. */
    private void hear(int... bins) {
        for (int bin : bins) {
            tones.addAll(Arrays.asList(bin, bin, bin));
        }
        // Three reads beyond the queued ones must pass, so the loop has emptied the queue and gone
        // on reading the default bin. For example, starting from 10 reads, hear(901, 915) waits
        // for 19.
        int handled = reads.get() + 3 * bins.length + 3;
        Engine.until(() -> reads.get() >= handled);
        // Runs what the loop posted to the main thread, such as view changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Beats tapToPlay() {
        Beats beats = new Beats();
        // Set before the tap so the tap schedules onto beats.
        player.execPattern = beats;
        player.findViewById(R.id.imageViewBottom).performClick();
        return beats;
    }

    @Test
    public void aFanProjectWaitsForATapThenPlaysItsPatternToTheLastBeat() throws Exception {
        // Before the tap, the project sits in its ready state with the play icon and a black
        // screen.
        launch("project_21_1.txt", Engine.text(new File("sequence/project/lmu_21/seq1.txt")), PROJECT);
        assertEquals("Are you ready?", ((TextView) player.findViewById(R.id.sequenceText)).getText().toString());
        ImageView play = (ImageView) player.findViewById(R.id.imageViewBottom);
        assertEquals(R.drawable.icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(BLACK, background());

        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        // With the real executor the whole pattern plays, so the wait ends on the last beat's
        // colour with showsyncColor cleared.
        Engine.until(() -> background() == Color.parseColor("#B1FB17") && !AudioSyncSequence.showsyncColor);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
    }

    @Test
    public void colourSyncHoldsPulsesPicksRandomColoursAndSkipsBeats() throws Exception {
        launch("project_21_1.txt", Engine.text(new File("sequence/project/lmu_21/seq1.txt")), PROJECT);
        Beats beats = tapToPlay();

        beats.beat.run(); // cp #00FFFF, t 0, fp 1
        assertEquals(Color.parseColor("#00FFFF"), background());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());

        beats.beat.run(); // cp X, t 1: a random palette colour pulsed to black; fp 0
        assertTrue(PALETTE.contains(background()));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        // Moves the main looper clock on so the pulse back to black finishes.
        Engine.idle(300);
        assertEquals(BLACK, background());

        beats.beat.run(); // s 5, d 400: #FF0080 animates to cp2 #FFFF00
        assertEquals(Color.parseColor("#FF0080"), background());
        Engine.idle(500);
        assertEquals(Color.parseColor("#FFFF00"), background());

        beats.beat.run(); // beat 4 lies inside the skip: #A23BEC and fp 1 change nothing
        assertEquals(Color.parseColor("#FFFF00"), background());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());

        beats.beat.run(); // beat 5 ends the skip and draws
        assertEquals(Color.parseColor("#B1FB17"), background());
        assertTrue(AudioSyncSequence.showsyncColor);
        beats.beat.run(); // past the last beat
        assertFalse(AudioSyncSequence.showsyncColor);
    }

    /** Whether image shows a bitmap of about the colour of the logo image (stubs' img1 to img3). */
    private static boolean shows(ImageView image, int colour) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        // Samples one pixel and accepts a summed channel difference below 24, allowing small
        // colour shifts.
        int shown = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8);
        return Math.abs(Color.red(shown) - Color.red(colour)) + Math.abs(Color.green(shown) - Color.green(colour))
                + Math.abs(Color.blue(shown) - Color.blue(colour)) < 24;
    }

    @Test
    public void imageSyncShowsTheHeadersLogosByIndexAndNothingForZero() throws Exception {
        // Serves stubs/engine on the engine URL's port for the logo downloads.
        HttpServer server = Engine.serve();
        try {
            String sequence = Engine.text(new File("sequence/project/lmu_21/seq2.txt"));
            // The first array element is the header that holds the logo URLs.
            JSONObject header = new JSONArray(sequence).getJSONObject(0);
            launch("project_21_2.txt", sequence, "SEQUENCE_TYPE", "2", "CONCERT_ID", "21", "SEQUENCE_NUMBER", "2",
                    "SEQUENCE_TITLE", "Picture Show");
            ImageView image = (ImageView) player.findViewById(R.id.patternImage);
            ImageLoader loader = ImageLoader.getInstance();
            // each finished preload of the header's logos is shown: let the last one land first
            BooleanSupplier preloaded = () -> image.getDrawable() != null && loader.getLoadingUriForView(image) == null
                    && Stream.of("logo", "logo2", "logo3").allMatch(
                            logo -> DiskCacheUtils.findInCache(header.optString(logo), loader.getDiskCache()) != null);
            Engine.until(preloaded);
            // A pause and a second check catch a preload that finished only after the first check
            // passed.
            Thread.sleep(300);
            Engine.until(preloaded);

            Beats beats = tapToPlay();
            // Indexes 1 to 3 pick logo, logo2 and logo3, whose stub images have these colours.
            for (String logo : new String[]{"#FF0080", "#00FFFF", "#FFFF00"}) { // i 1, 2, 3
                beats.beat.run();
                Engine.until(() -> shows(image, Color.parseColor(logo)));
            }
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch());
            beats.beat.run(); // i 0
            assertNull(image.getDrawable());
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void thePatternEndsBeforeABeatThatCannotBeRead() throws Exception {
        // A header of type 1 with tempo 500, then two beats; the second has no cp.
        launch("project_21_1.txt", "[{\"type\":\"1\",\"tempo\":\"500\",\"logo\":\"\",\"logo2\":\"\",\"logo3\":\"\"},"
                + "{\"cp\":\"#00FFFF\",\"cp2\":\"#00FFFF\",\"fp\":\"0\",\"t\":\"0\",\"s\":\"0\",\"d\":\"0\",\"i\":\"0\"},"
                + "{\"cp2\":\"#FF0080\",\"fp\":\"0\",\"t\":\"0\",\"s\":\"0\",\"d\":\"0\",\"i\":\"0\"}]", PROJECT);
        Beats beats = tapToPlay();
        beats.beat.run();
        assertEquals(Color.parseColor("#00FFFF"), background());
        beats.beat.run(); // beat 2 has no cp
        assertFalse(AudioSyncSequence.showsyncColor);
        // The colour from the last beat read stays on screen.
        assertEquals(Color.parseColor("#00FFFF"), background());
    }

    @Test
    public void withoutSyncATapStartsNoBeats() throws Exception {
        launch("project_21_1.txt", "[{\"type\":\"0\",\"tempo\":\"500\",\"logo\":\"\",\"logo2\":\"\",\"logo3\":\"\"}]",
                PROJECT);
        // Type 0 makes the tap schedule nothing, so beat stays null.
        assertNull(tapToPlay().beat);
    }

    @Test
    public void aConcertShowsItsTitleAndFollowsEachToneCommand() throws Exception {
        launch("concert_11_2.txt", Engine.text(new File("sequence/concert/lmu_11/seq2.txt")), CONCERT);
        assertEquals("Glow", ((TextView) player.findViewById(R.id.sequenceText)).getText().toString());

        // 901 and 915 are the markers, and the third bin is the command; this one gives cyan.
        hear(901, 915, 897);
        Engine.until(() -> background() == Color.parseColor("#00FFFF"));
        // The play button does not take taps in a concert.
        assertFalse(player.findViewById(R.id.imageViewBottom).isClickable());
        hear(900, 916, 902);
        Engine.until(() -> background() == Color.parseColor("#FF0080"));
        hear(902, 915, 919);
        Engine.until(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(torch()));
        hear(901, 915, 910);
        Engine.until(() -> background() == BLACK && Camera.Parameters.FLASH_MODE_OFF.equals(torch()));

        // This run of bins leaves the screen black.
        hear(901, 915, 929, 896);
        assertEquals(BLACK, background());

        hear(901, 915, 920);
        Engine.until(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(torch()));
        hear(901, 915, 924);
        // A random palette colour with the torch off.
        Engine.until(() -> PALETTE.contains(background()) && Camera.Parameters.FLASH_MODE_OFF.equals(torch()));

        hear(901, 915, 909);
        Engine.until(() -> background() == BLACK);
        hear(901, 915, 906);
        Engine.until(() -> background() != BLACK);
    }

    @Test
    public void aFaintToneIsNoSignal() throws Exception {
        launch("concert_11_2.txt", Engine.text(new File("sequence/concert/lmu_11/seq2.txt")), CONCERT);
        // At amplitude 100 the tones are not taken as signal, so nothing changes.
        loudness = 100;
        hear(901, 915, 897);
        assertEquals(BLACK, background());
        loudness = 1000;
        hear(901, 915, 897);
        Engine.until(() -> background() == Color.parseColor("#00FFFF"));
    }

    @Test
    public void afterAPauseTheMicrophoneAndTheBeatsTakeUpAgain() throws Exception {
        launch("concert_11_2.txt", Engine.text(new File("sequence/concert/lmu_11/seq2.txt")), CONCERT);
        // A pause and resume in place; the reads that follow show that capture and playback
        // restarted.
        controller.pause().resume();
        hear(901, 915, 906);
        Engine.until(() -> background() != BLACK);
    }

    @Test
    public void aCommandCountsOnlyAfterBothMarkers() throws Exception {
        launch("concert_11_2.txt", Engine.text(new File("sequence/concert/lmu_11/seq2.txt")), CONCERT);
        // A command with neither marker is ignored.
        hear(897);
        assertEquals(BLACK, background());
        // 901 alone is not enough either.
        hear(901, 897);
        assertEquals(BLACK, background());
        // The earlier 901 still counts: once 915 is heard, the next 897 takes effect.
        hear(915, 897);
        Engine.until(() -> background() == Color.parseColor("#00FFFF"));
    }

    @Test
    public void demoAudioPlaysOnceBufferedAPlayerErrorAsksForTheInternetAndAReturnStartsOver() throws Exception {
        AtomicReference<MediaPlayer> media = new AtomicReference<>();
        // Keeps the latest MediaPlayer the activity creates so the test can drive it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> media.set(created));
        // Registers a 60-second clip with no preparation delay for the demo URL, so the shadow
        // player accepts that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new GlobalConfig().getEngineSongDemo() + "demo_2.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        launch("demo_2.txt", Engine.text(new File("sequence/demo/2_demo.txt")),
                "SEQUENCE_TYPE", "3", "SEQUENCE_ID", "2", "SEQUENCE_TITLE", "Rush");
        assertEquals("Rush", ((TextView) player.findViewById(R.id.sequenceText)).getText().toString());
        ImageView play = (ImageView) player.findViewById(R.id.imageViewBottom);

        play.performClick();
        // Until buffering reaches 100, a tap only shows the buffering toast.
        assertEquals("Buffering.. Please wait and press Play again!", ShadowToast.getTextOfLatestToast());
        assertFalse(media.get().isPlaying());

        // The buffering listener is a private MediaPlayer field, so it is read by reflection and
        // fed 100 percent.
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(media.get(), "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(media.get(), 100);
        play.performClick();
        assertTrue(media.get().isPlaying());
        assertFalse(play.isClickable());

        // A player error makes the activity ask for the internet.
        shadowOf(media.get()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().restart().resume(); // left and back: the demo starts over with new audio
        // Runs posted work that is due now.
        Engine.idle(0);
        // Fetches the activity from the controller again.
        player = controller.get();
        player.findViewById(R.id.imageViewBottom).performClick();
        // The new player has not buffered yet, so the tap asks to wait again.
        assertEquals("Buffering.. Please wait and press Play again!", ShadowToast.getTextOfLatestToast());
    }
}
