/*
 * Maps a message number to its fixed English text, used for integration checks and errors.
 */
package com.calralor.mobplate.ads.inner;

/**
 * The texts of the integration messages, by number.
 */
public final class AdMessages {

    private AdMessages() {
    }

    public static String getMessage(int id) {
        switch (id) {
        case 3:
            return "AdActivity must be declared in AndroidManifest.xml.";
        case 4:
            return "AdActivity's configChanges must include keyboard.";
        case 5:
            return "AdActivity's configChanges must include keyboardHidden.";
        case 6:
            return "AdActivity's configChanges must include orientation.";
        case 18:
            return "The ad size (format) is not set.";
        case 19:
            return "The slot name is not set.";
        case 24:
            return "There is no network connection.";
        // A number with no text of its own still gets one: for example, 7 gives "Message 7". So
        // the result is never null.
        default:
            return "Message " + id;
        }
    }
}
