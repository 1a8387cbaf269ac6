package com.midario.smartdroid.commons;

/**
 * Firebase user property name under which the user's language is stored.
 */
public class Constants {
    /* Private constructor to force the static usage context of the class */
    private Constants() {
    }

    //FIREBASE
    public static final String FIREBASE_DEFAULT_USER_LANGUAGE_PROPERTY_NAME = "user_language";
}
