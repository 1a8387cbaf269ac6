/*
 * Names the rate dialog's three answers; toString returns each one's readable event label.
 */
package com.midario.smartdroid.events;

public enum RateDialogEvent {
    RATE_NOW ("Rate now"),
    RATE_LATER("Rate later"),
    RATE_NO("No rate");

    private final String eventName;

    RateDialogEvent(String name) {
        eventName = name;
    }

    @Override
    public String toString(){
        return eventName;
    }
}
