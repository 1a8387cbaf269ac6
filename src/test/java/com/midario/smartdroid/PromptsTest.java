/*
 * Covers MainActivity's start-up dialogs. With no speech recognizer, a dialog offers the store and
 * the mic then toasts that speech is unavailable. The rating dialog appears or not depending on
 * the launch count and first-launch time seeded into the activity's preferences before each
 * launch.
 */
package com.midario.smartdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The voice-search install check and the rating prompt. */
public class PromptsTest extends AppTestBase {

    /**
     * Milliseconds in one day, used to backdate first_launch.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void withoutARecognizerTheStoreIsOfferedAndTheMicSaysSpeechIsUnavailable() {
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.voiceSearchDownload), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.voice_search_store_url), store.getDataString());

        // From here on, a started intent must resolve to a registered activity, and no recognizer
        // is registered, so pressing the mic ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view(R.id.micActionButton).performClick();
        assertEquals(activity.getString(R.string.speech_not_available), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Seeds the values as they stand before the launch under test; the launch adds one, so a
     * counter of 6 makes it the seventh launch, as the check of 7 below shows.
     */
    private SharedPreferences rating(long launches, long daysSinceFirstLaunch) {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        preferences.edit().putLong("launch_counter", launches)
                .putLong("first_launch", System.currentTimeMillis() - daysSinceFirstLaunch * DAY).commit();
        return preferences;
    }

    private AlertDialog ratingDialogOnLaunch() {
        // Clearing the last dialog lets a launch that shows none return null instead of an earlier
        // launch's dialog.
        ShadowAlertDialog.reset();
        launchReady();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void seventhLaunchAfterThreeDaysAsksForARatingUntilRated() {
        rating(6, 3);
        AlertDialog dialog = ratingDialogOnLaunch();
        assertEquals(activity.getString(R.string.app_rater_dialog_text), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.midario.smartdroid", shadowOf(activity).getNextStartedActivity().getDataString());

        // The same counts again; once rated, the dialog no longer appears.
        rating(6, 3);
        assertNull(ratingDialogOnLaunch());
    }

    @Test
    public void laterCountsLaunchesAnewAndNoEndsTheAsking() {
        SharedPreferences preferences = rating(6, 4);
        ratingDialogOnLaunch().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Later resets launch_counter to zero instead of ending the prompts.
        assertEquals(0, preferences.getLong("launch_counter", -1));

        rating(6, 4);
        ratingDialogOnLaunch().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After No, even qualifying counts bring no dialog.
        rating(6, 4);
        assertNull(ratingDialogOnLaunch());
    }

    @Test
    public void noRatingPromptBeforeSevenLaunchesOrThreeDays() {
        rating(5, 30);
        assertNull(ratingDialogOnLaunch());
        // Six earlier launches but only two days since the first is still too early.
        rating(6, 2);
        assertNull(ratingDialogOnLaunch());
        assertEquals(7, activity.getPreferences(Context.MODE_PRIVATE).getLong("launch_counter", 0));
    }
}
