/*
 * Callbacks for the outcome of starting a text-to-speech engine: success with the engine, failure,
 * or missing or pending language data.
 */
package com.midario.smartdroid.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener {

    void onTtsWaitingForLanguageData();
    void onTtsSuccessfulInit(TextToSpeech textToSpeech);
    void onTtsFailedToInit();
    void onTtsRequireLanguageData();

}
