/*
 * Remembers, in whatever preferences init supplies, whether the microphone button prompt has
 * already been shown, so callers can show it only once. init must run before the getter, which
 * reads sharedPref directly.
 */
package com.midario.smartdroid.commons;

import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    static final String MIC_BUTTON_FAB_PROMPT_KEY_ALREADY_DISPLAYED = "mic_button_fab_prompt";
    private SharedPreferences sharedPref;

    public SharedPreferencesHelper(){

    }

    public void init(SharedPreferences sharedPreferences){
        this.sharedPref = sharedPreferences;
    }

    public boolean isPromptForMicFabAlreadyBeenDisplayed(){
        return sharedPref.getBoolean(MIC_BUTTON_FAB_PROMPT_KEY_ALREADY_DISPLAYED, false);
    }

    public synchronized void setPromptForMicFabAlreadyBeenDisplayed(){
        // Before init this call does nothing, and nothing is stored.
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(MIC_BUTTON_FAB_PROMPT_KEY_ALREADY_DISPLAYED, true);
            editor.apply();
        }
    }
}
