/*
 * Keeps the SharedPreferences given at construction; WikipediaClient receives an instance in its
 * constructor.
 */
package com.midario.smartdroid.wikipedia.client.impl;

import android.content.SharedPreferences;

public class ClientConfig {

    private static final String TAG = "ClientConfig";
    private final SharedPreferences sharedPref;

    public ClientConfig(SharedPreferences sharedPref) {
        this.sharedPref = sharedPref;
    }
}
