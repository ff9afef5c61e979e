/*
 * Checked exception that can be built empty, with a message, or wrapping another throwable as its
 * cause.
 */
package com.media.videoeditor.intef;

public class UnsupportedIntentException extends Exception {
    public UnsupportedIntentException() {
    }

    public UnsupportedIntentException(String message) {
        super(message);
    }

    public UnsupportedIntentException(Throwable cause) {
        super(cause);
    }
}
