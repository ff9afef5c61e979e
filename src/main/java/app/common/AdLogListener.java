/*
 * Logs each AdMob ad lifecycle event at debug level and does nothing else, so it can be attached
 * to banner and native ad loaders purely for diagnostics.
 */
package app.common;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.media3.AppLogger;

public class AdLogListener extends AdListener {
    @Override
    public void onAdClicked() {
        AppLogger.debug("AdmobAd onAdClicked");
    }

    @Override
    public void onAdClosed() {
        AppLogger.debug("AdmobAd onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // The error's toString carries the code and message into the log.
        AppLogger.debug("AdmobAd onAdFailedToLoad: " + adError.toString());
    }

    @Override
    public void onAdLoaded() {
        AppLogger.debug("AdmobAd onAdLoaded");
    }

    @Override
    public void onAdOpened() {
        AppLogger.debug("AdmobAd onAdOpened");
    }
}
