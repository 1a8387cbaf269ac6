/*
 * Holds a list of text sections and speaks them one at a time through an Android TextToSpeech
 * engine, keeping a cursor so callers can step forward and back. setTableOfContents copies the
 * sections and rewinds to 0. speakNext and speakPrevious move the cursor and call speak, which
 * checks bounds and picks the path for the device's API level. Both paths drop '=' characters,
 * split texts longer than 2000 characters into chunks, flush the queue with the first chunk and
 * append the rest. Each utterance id starts with the section position, or with
 * UTTERANCE_FINAL_MARKER for the last section, and every chunk but a section's final one ends in
 * UTTERANCE_SUFFIX_AS_CHUNK.
 */
package com.midario.smartdroid.tts;

import android.annotation.TargetApi;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextToSpeechController {

    /**
     * Engine supplied by the caller; this class only queues speech on it and never shuts it down.
     */
    private TextToSpeech mTts = null;
    /**
     * Private copy of the sections, so later changes to the list passed in do not affect playback.
     */
    private List<String> tableOfContents = new ArrayList<>();
    /**
     * Index of the section most recently passed to speak; the speak paths also set it, so a direct
     * speak call moves the cursor that speakNext and speakPrevious use.
     */
    private int currentIndexSpeaking = 0;
    /**
     * Marks chunks after which more text of the same section follows; only the final chunk of a
     * section lacks it.
     */
    public static final String UTTERANCE_SUFFIX_AS_CHUNK = "-PART";
    /**
     * Prefix used instead of the position for the last section, e.g. a last section cut into 3
     * chunks gets "-FINAL_UTTERANCE-0-PART", "-FINAL_UTTERANCE-1-PART" and "-FINAL_UTTERANCE-2".
     */
    public static final String UTTERANCE_FINAL_MARKER = "-FINAL_UTTERANCE-";
    private static final String LOG_TAG = TextToSpeechController.class.getSimpleName();

    public TextToSpeechController(TextToSpeech tTS) {
        mTts = tTS;
    }

    /**
     * Rewinds the cursor but does not start speaking; each section is logged with its index.
     */
    public void setTableOfContents(List<String> tableOfContents) {
        currentIndexSpeaking = 0;
        this.tableOfContents.clear();
        this.tableOfContents.addAll(tableOfContents);
        int idx_log = 0;
        for (String section : tableOfContents) {
            Log.d(LOG_TAG, idx_log + ": " + section);
            idx_log++;
        }
    }

    /**
     * Empties the sections, so every speak call only logs a warning until new sections are set;
     * speech already queued on the engine is left as it is.
     */
    public void reset(){
        this.tableOfContents.clear();
        currentIndexSpeaking = 0;
    }

    public void speakNext() {
        // The index moves forward before speak() checks bounds, but no further than one past the
        // end, where speak() only logs a warning.
        if (++currentIndexSpeaking > tableOfContents.size()) {
            // With 3 sections and the cursor at 2, the increment gives 3, which is not above 3, so
            // speak(3) warns; a second call gives 4, clamped back to 3.
            currentIndexSpeaking = tableOfContents.size();
        }
        speak(currentIndexSpeaking);
    }

    public void speakPrevious() {
        // At the first section the cursor stays at 0, so section 0 is spoken again from its start.
        if (--currentIndexSpeaking < 0) {
            currentIndexSpeaking = 0;
        }
        speak(currentIndexSpeaking);
    }

    public void speak(int position) {
        if (position < tableOfContents.size() && !tableOfContents.isEmpty()) {

            // Only the last section gets UTTERANCE_FINAL_MARKER as its id prefix.
            boolean isLastSection = position == tableOfContents.size() - 1;
            // The speak overload taking a Bundle and an utterance id string exists from API 21;
            // older engines take the id through a HashMap entry.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakOnNewDevices(position, isLastSection);
            } else {
                speakOnOldDevices(position, isLastSection);
            }
        } else {
            Log.w(LOG_TAG, "No more sections.");
        }
    }

    private void speakOnOldDevices(int position, boolean isLastSection) {
        currentIndexSpeaking = position;

        HashMap<String, String> param = new HashMap<>();
        String idPrefix = getUtteranceIdPrefix(position, isLastSection);
        // Every '=' is removed first, so the 2000-character limit applies to the text after
        // removal.
        String tmpText = tableOfContents.get(position).replace("=", "");
        // A text of 4500 characters at position 1 becomes chunks of 2000, 2000 and 500 with ids
        // "10-PART", "11-PART" and "12"; a text of exactly 2000 is spoken whole.
        if (tmpText.length() > 2000) {
            List<String> chunks = splitInChunks(tmpText, 2000);
            // Flush the queue and speak the first chunk
            param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, idPrefix.concat("0").concat(UTTERANCE_SUFFIX_AS_CHUNK));
            // QUEUE_FLUSH drops whatever the engine is playing or holding, so starting a section
            // cuts off the previous one, while QUEUE_ADD below keeps the chunks in order after it.
            mTts.speak(chunks.get(0), TextToSpeech.QUEUE_FLUSH, param);

            int idx_final_chunk_utternace = chunks.size() - 1;
            // Append on the TTS Queue all the remaining chunks
            for (int i = 1; i < chunks.size(); i++) {

                String utteranceId;
                // Only the final chunk drops the suffix, making its id prefix plus index.
                if (i == idx_final_chunk_utternace) {
                    utteranceId = idPrefix.concat(String.valueOf(i));
                } else {
                    utteranceId = idPrefix.concat(String.valueOf(i)).concat(UTTERANCE_SUFFIX_AS_CHUNK);
                }

                param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                mTts.speak(chunks.get(i), TextToSpeech.QUEUE_ADD, param);
            }
        } else {
            param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, idPrefix);
            mTts.speak(tmpText, TextToSpeech.QUEUE_FLUSH, param);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakOnNewDevices(int position, boolean isLastSection) {
        String idPrefix = getUtteranceIdPrefix(position, isLastSection);
        currentIndexSpeaking = position;
        String textToRead = tableOfContents.get(position).replace("=", "");
        Log.d(LOG_TAG, "Length of section: " + textToRead.length());
        if (textToRead.length() > 2000) {
            Log.d(LOG_TAG, "Text length is > 2000splits in chunks.");
            List<String> chunks = splitInChunks(textToRead, 2000);
            // Flush the queue and speak the first chunk.

            String utteranceId = idPrefix.concat("0").concat(UTTERANCE_SUFFIX_AS_CHUNK);
            // No extra engine parameters are passed; the id goes in the fourth argument.
            mTts.speak(chunks.get(0), TextToSpeech.QUEUE_FLUSH, null, utteranceId);

            int idx_final_chunk_utterance = chunks.size() - 1;
            // Append on the TTS Queue all the remaining chunks
            for (int i = 1; i <= idx_final_chunk_utterance; i++) {
                if (i == idx_final_chunk_utterance) {
                    utteranceId = idPrefix.concat(String.valueOf(i));
                } else {
                    utteranceId = idPrefix.concat(String.valueOf(i)).concat(UTTERANCE_SUFFIX_AS_CHUNK);
                }
                mTts.speak(chunks.get(i), TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        } else {
            Log.d(LOG_TAG, "Text length is < 2000flush the queue and speaks.");
            mTts.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, idPrefix);
        }
    }

    /**
     * A single-section list gets the marker for section 0, as position is ignored whenever the
     * section is the last one.
     */
    private String getUtteranceIdPrefix(int position, boolean isThelastSection) {
        String idPrefix;

        if (isThelastSection) {
            idPrefix = UTTERANCE_FINAL_MARKER;
        } else {
            idPrefix = String.valueOf(position);
        }
        return idPrefix;
    }

    /**
     * Cuts at fixed character counts, possibly inside a word; every chunk but the last has exactly
     * chunkSize characters, and an empty string gives an empty list.
     */
    public List<String> splitInChunks(String str, int chunkSize) {
        List<String> chunks = new ArrayList<String>();
        int length = str.length();
        int start = 0;
        while (start < length) {
            int end = start + chunkSize;
            chunks.add(str.substring(start, Math.min(length, end)));
            start += chunkSize;
        }

        return chunks;
    }
}
