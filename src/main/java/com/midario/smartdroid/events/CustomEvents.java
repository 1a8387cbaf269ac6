package com.midario.smartdroid.events;

/**
 * These strings are the event names themselves. Editing one, even its spelling, creates a
 * different event name from the ones used before.
 */
public class CustomEvents {

    /* Private constructor to force the static usage context of the class */
    private CustomEvents() {
    }

    /* User has granted the record audio permission */
    public final static String PERMISSION_RECORD_AUDIO_GRANTED = "Permission Record Audio Granded";

    /* User has denied the record audio permission */
    public final static String PERMISSION_RECORD_AUDIO_DENIED = "Permission Record Audio Denied";

    /* A response has come from Wikipedia */
    public final static String RESPONSE_FROM_WIKIPEDIA = "Response From Wikipedia";

    /* Speech Recognizer has returned an error */
    public final static String SPEECH_RECOGNIZER_ERROR = "Speech Recognizer Error";

    /* Text To Speech initialization has failed */
    public final static String TEXT_TO_SPEECH_INIT_FAILUER = "Text To Speech Init Failure";

    /* User ad click events */
    public final static String AD_CLICK = "Ad click";
}
