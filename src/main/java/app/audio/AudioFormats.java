/*
 * Holds the audio extensions the app accepts, lowercase and without dots, handed out as a new
 * array on each call.
 */
package app.audio;

public final class AudioFormats {

    /**
     * Supported audio file extensions.
     */
    public static String[] getSupportedFormats() {
        return new String[]{
                "aac", "m4a", "3gpp", "3gp", "amr", "mp3", "wav", "ogg"
        };
    }
}
