/*
 * Checks how MainActivity reads a found article aloud through Robolectric's TTS shadow. It covers
 * sections spoken in turn, the utterance listener switching between search and playback views, and
 * the media controller's previous, stop and next buttons. It also covers drawer jumps, and the
 * engine stopping on pause and shutting down on destroy. It then runs the setup paths for missing
 * language data and a failing engine. Finally it drives TextToSpeechController alone to show how a
 * long section is split and what utterance ids it gets.
 */
package com.midario.smartdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import com.midario.smartdroid.tts.TextToSpeechController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reading aloud, the section drawer and the text-to-speech setup. */
public class ReadingAloudTest extends AppTestBase {

    /** An engine that, like a device's, is speaking from speak() until stop(). */
    @Implements(TextToSpeech.class)
    public static class SpeakingEngine extends ShadowTextToSpeech {
        /**
         * Counts the engine as busy once something has been spoken and until stop(), so code that
         * asks isSpeaking() sees what a device would show.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    /**
     * Launches ready, asks for the honey bee article and returns every text handed to the shadow
     * engine since.
     */
    private List<String> sections() {
        launchReady();
        ask("Honey bee");
        return shadowOf(tts).getSpokenTextList();
    }

    /**
     * The flag is set when an utterance starts and cleared when the search view returns.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void everySectionIsReadInTurnThenTheSearchViewReturns() {
        List<String> spoken = sections();

        // Seven texts for three drawer sections fits an introduction plus a title and a body for
        // each: 1 + 3 × 2 = 7.
        assertEquals(7, spoken.size());
        assertEquals("Colony", spoken.get(1));
        assertTrue(spoken.get(6).startsWith("A worker that has found food"));
        // The shadow fires no utterance callbacks, so the playback view never appeared and the
        // search view is still up.
        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.mediaController).getVisibility());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void utteranceStartShowsTheSpeakViewAndChunksWaitForTheirSection() {
        int spoken = sections().size();
        UtteranceProgressListener engine = shadowOf(tts).getUtteranceProgressListener();

        // An utterance starting flips to the playback view and keeps the screen on.
        engine.onStart("0");
        assertEquals(View.VISIBLE, view(R.id.mediaController).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.micActionButton).getVisibility());
        assertTrue(keepsScreenOn());

        // A chunk id ending in -PART finishing queues nothing more, so the spoken count is
        // unchanged.
        engine.onDone("20-PART");
        assertEquals(spoken, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    @Config(shadows = SpeakingEngine.class)
    public void previousNextAndStopButtonsControlTheReading() {
        List<String> spoken = sections();
        ViewGroup controls = (ViewGroup) view(R.id.mediaController);

        // Child 0 is previous and goes back from the last body to the Dance title; child 2 is next
        // and returns to that body.
        controls.getChildAt(0).performClick();
        assertEquals("Dance", shadowOf(tts).getLastSpokenText());
        controls.getChildAt(2).performClick();
        assertEquals(spoken.get(6), shadowOf(tts).getLastSpokenText());

        // Starting the final utterance shows the playback view first, so stop's return to the
        // search view can be seen.
        shadowOf(tts).getUtteranceProgressListener().onStart("-FINAL_UTTERANCE-");
        controls.getChildAt(1).performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.mediaController).getVisibility());
    }

    @Test
    @Config(shadows = SpeakingEngine.class)
    public void leavingTheScreenStopsSpeechAndClosingShutsTheEngineDown() {
        sections();
        shadowOf(tts).getUtteranceProgressListener().onStart("3");

        // Pausing and stopping stops speech and brings back the mic; only destroy shuts the engine
        // down.
        controller.pause().stop();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(View.VISIBLE, view(R.id.micActionButton).getVisibility());

        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void drawerEntryJumpsToItsSection() {
        sections();
        ListView drawer = (ListView) view(R.id.left_drawer);

        // Position 1 is Honey; the jump both speaks its title and toasts it.
        drawer.performItemClick(null, 1, 1);

        assertEquals("Honey", shadowOf(tts).getLastSpokenText());
        assertEquals("Honey", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingLanguageDataIsInstalledWhileTheUserWaitsOrRetries() {
        installRecognizer();
        launch();
        // No language availability was added to the shadow, so setLanguage reports missing data
        // and the install intent is started at once.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_text_wait_tts_install_language_data), shadowOf(dialog).getMessage());

        // Positive starts the install again; negative gives up and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineThatFailsToStartShowsTheErrorAndTheDrawerStillNamesSections() {
        installRecognizer();
        launch();
        // A failed init shows an error dialog but leaves the activity running.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_text_tts_unable_to_create), shadowOf(dialog).getMessage());
        assertFalse(activity.isFinishing());

        // The search still fills the drawer and a jump still toasts, yet nothing reaches the
        // engine.
        ask("Honey bee");
        ((ListView) view(R.id.left_drawer)).performItemClick(null, 1, 1);
        assertEquals("Honey", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void longSectionsAreSpokenInChunksAndTheEndsOfTheListHold() {
        // A bare engine with a recording listener lets the controller be checked without
        // MainActivity.
        TextToSpeech engine = new TextToSpeech(RuntimeEnvironment.getApplication(), status -> { });
        List<String> ids = new ArrayList<>();
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String utteranceId) {
                ids.add(utteranceId);
            }

            public void onDone(String utteranceId) {
            }

            public void onError(String utteranceId) {
            }
        });
        TextToSpeechController speaker = new TextToSpeechController(engine);
        // 4500 characters are too long for one utterance; the expected ids show three chunks, the
        // third 500 characters long.
        char[] longText = new char[4500];
        Arrays.fill(longText, 'a');
        speaker.setTableOfContents(Arrays.asList("Intro", new String(longText), "== End =="));

        // Speaks section 1, moves twice towards and past the end, then back once, all before any
        // callback runs.
        speaker.speak(1);
        speaker.speakNext();
        speaker.speakNext();
        speaker.speakPrevious();
        idle();

        // The ids join the section number with the chunk number, -PART marks every chunk but the
        // last, and the last section gets the final id. The final id appears twice: the list holds
        // at its end instead of running past it.
        assertEquals(Arrays.asList("10-PART", "11-PART", "12", "-FINAL_UTTERANCE-", "-FINAL_UTTERANCE-"), ids);
        List<String> spoken = shadowOf(engine).getSpokenTextList();
        assertEquals(500, spoken.get(2).length());
        // The last section's heading signs are stripped, keeping the spaces: == End == becomes "
        // End ".
        assertEquals(" End ", spoken.get(3));
        assertEquals(5, spoken.size());
    }
}
