package com.midario.smartdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import wikipedia.WikipediaStandIn;

/**
 * Starts MainActivity as the device would, with Robolectric's shadows playing the speech
 * recognizer and the TTS engine, and the Wikipedia stand-in of stubs/ as Wikipedia.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final String STAND_IN = "wikipedia.standin";
    private static final String ENDPOINT = "wikipedia.endpoint";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected TextToSpeech tts;

    @Before
    public void setUpDevice() throws Exception {
        startStandIn(0);
        // CircularProgressView's endless animation would keep the looper busy forever.
        ShadowChoreographer.setPaused(true);
        // WikipediaQueryTask's background work runs at once, its result on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Material's SnackbarManager is a singleton that would keep the last test's snackbar queued.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * The stand-in lives once per test JVM, beside the sandboxes; WikipediaService reads its
     * address when it loads.
     */
    private static void startStandIn(int port) throws Exception {
        if (port != 0 || System.getProperty(ENDPOINT) == null) {
            WikipediaStandIn standIn = new WikipediaStandIn(port, Paths.get("stubs/articles"));
            System.getProperties().put(STAND_IN, standIn);
            System.setProperty(ENDPOINT, standIn.endpoint());
        }
    }

    protected static void stopStandIn() throws Exception {
        ((AutoCloseable) System.getProperties().get(STAND_IN)).close();
    }

    protected static void restartStandIn() throws Exception {
        startStandIn(URI.create(System.getProperty(ENDPOINT)).getPort());
    }

    protected static void installRecognizer() {
        ComponentName recognizer = new ComponentName("com.example.recognizer", "com.example.recognizer.Recognize");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(recognizer);
        packageManager.addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return activity;
    }

    /**
     * A returning user's start: the mic prompt seen, a recognizer installed and a TTS engine that
     * starts and speaks the device's language.
     */
    protected MainActivity launchReady() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mic_button_fab_prompt", true).commit();
        installRecognizer();
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        launch();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    /** Presses the mic and has the recognizer hear the phrase; null for a cancelled recognition. */
    protected void ask(String phrase) {
        view(R.id.micActionButton).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (phrase == null) {
            shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(Collections.singletonList(phrase)));
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, heard);
        }
        idle();
    }

    /**
     * Runs what the main looper has due. View changes hold messages back until the next frame, and
     * a paused choreographer draws a frame each time the clock moves on, so it moves on frame by
     * frame, for half a second at most.
     */
    protected static void idle() {
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String snackbarText() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected boolean micPromptShown() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView")) {
                return true;
            }
        }
        return false;
    }

    protected static boolean analyticsLogged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals("event " + event)) {
                return true;
            }
        }
        return false;
    }
}
