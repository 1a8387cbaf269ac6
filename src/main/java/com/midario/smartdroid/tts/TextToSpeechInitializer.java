/*
 * Builds a TextToSpeech engine and reports through the listener how its startup ended. A failed
 * init goes straight to onTtsFailedToInit, and a successful one moves on to setLanguage. That step
 * reports either missing language data or hands the ready engine over. After missing data,
 * installLanguageData opens the engine's installer and reports waiting, or reports failure when no
 * activity takes the install intent.
 */
package com.midario.smartdroid.tts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Creates the text-to-speech engine, sets its language and tells the listener how that ended.
 */
public class TextToSpeechInitializer {

    private final Context context;
    private final Locale locale;
    private final TextToSpeechStartupListener callback;
    private final TextToSpeech mTts;

    public TextToSpeechInitializer(Context context, Locale locale, TextToSpeechStartupListener callback) {
        this.context = context;
        this.locale = locale;
        this.callback = callback;
        mTts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                setLanguage();
            } else {
                callback.onTtsFailedToInit();
            }
        });
    }

    private void setLanguage() {
        int result = mTts.setLanguage(locale);
        // Only these two results count as failure; any other return, including the country- or
        // variant-available codes, passes the engine on as ready.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            callback.onTtsRequireLanguageData();
        } else {
            callback.onTtsSuccessfulInit(mTts);
        }
    }

    /**
     * Starts the engine's install activity for the missing language data.
     */
    public void installLanguageData() {
        Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        try {
            context.startActivity(installIntent);
            callback.onTtsWaitingForLanguageData();
        } catch (ActivityNotFoundException e) {
            callback.onTtsFailedToInit();
        }
    }
}
