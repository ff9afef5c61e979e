/*
 * Defines what a shared media item exposes: the Uri it points to and the text label shown for it.
 */
package media;

import android.net.Uri;

/**
 * A media item handed between screens: its Uri and the label shown for it.
 */
public interface MediaSource {
    Uri getUri();

    String getLabel();
}
