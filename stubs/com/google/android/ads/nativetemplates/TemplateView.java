/* Stand-in for the native-ads TemplateView (Google's nativetemplates module, not served): an empty frame, since no ad fills. */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the library's template shows the ad's content.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
