/*
 * Checked exception that can be built empty, with a message, or wrapping a cause.
 */
package com.media.videoeditor.intef;

public class ParamsException extends Exception {
    public ParamsException() {
    }

    public ParamsException(String message) {
        super(message);
    }

    public ParamsException(Throwable cause) {
        super(cause);
    }
}
