/*
 * Process-wide holder of ad state: whether ads may be shown, and the single interstitial that is
 * loaded but not yet shown. At startup, checkConsentAndInitialize asks GdprHelper for consent,
 * stores the answer in adsEnabled and only then initializes the Mobile Ads SDK. After that,
 * loadInterstitial fills the interstitial slot and showInterstitial uses it up. The slot is
 * cleared when the ad is dismissed or fails to show, so another load is needed before the next
 * show. The other ad helpers read isAdsEnabled to decide whether to act.
 */
package app.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.media.videoeditor.R;

import app.media3.AppLogger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AdManager {
    public static final boolean DEBUG = false;

    public static AdManager getInstance() {
        return AdManagerHolder.getInstance();
    }

    /**
     * The JVM initializes the nested holder class lazily and only once, on first access, so
     * getInstance needs no locking to create INSTANCE.
     */
    public static class AdManagerHolder {
        public static final AdManager INSTANCE = new AdManager();

        public static AdManager getInstance() {
            return INSTANCE;
        }
    }

    public boolean adsEnabled;
    public InterstitialAd interstitialAd;

    public AdManager() {
        // Ads start enabled, so helpers may request ads before the consent check finishes;
        // checkConsentAndInitialize later overwrites this value.
        adsEnabled = true;
        interstitialAd = null;
    }

    public boolean canShowAds() {
        return isAdsEnabled();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Initializes the Google Ads SDK.
     *
     * @param context the context
     * @param listener notified when the initialization completes
     */
    public void initialize(Context context, @Nullable OnInitializationCompleteListener listener) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus status) {
                AppLogger.info("AdManager onInitializationComplete");
                // The caller's listener is optional and is notified after the log line.
                if (listener != null) {
                    listener.onInitializationComplete(status);
                }
            }
        });
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public void loadInterstitial(Context context) {
        if (!isAdsEnabled()) {
            AppLogger.info("loadInterstitial cancel: " + "CAN Not show ad.");
            return;
        }

        if (context == null) return;

        // Only one interstitial is held, and a new load is skipped until the current one has been
        // dismissed or has failed to show.
        if (interstitialAd != null) {
            AppLogger.info("loadInterstitial canceled: " + "currentInterstitialAd is already ok.");
            return;
        }

        final AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getString(R.string.admob_interstitial_id), request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                setInterstitialAd(ad);
                AppLogger.info("loadInterstitial onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                // A failed load leaves the slot empty, so isInterstitialLoaded stays false and a
                // later call may try again.
                AppLogger.info("loadInterstitial onAdFailedToLoad: " + error.toString());
            }
        });
    }

    private void setInterstitialAd(@Nullable InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * Returns true only when show was called on a loaded ad. It returns false for disabled ads, a
     * null or finishing activity, or no loaded ad, so the caller can continue its own flow instead
     * of waiting for callbacks.
     */
    public boolean showInterstitial(Activity activity, @Nullable FullScreenContentCallback listener) {
        if (!isAdsEnabled()) {
            return false;
        }

        if (activity == null || activity.isFinishing()) {
            AppLogger.warning("showInterstitial is null or finished");
            return false;
        }

        if (interstitialAd == null) {
            return false;
        }

        // The wrapper callback is attached just before showing, so the caller's listener, which
        // may be null, gets each event after the internal logging and slot clearing.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AppLogger.info("showInterstitial onAdClicked");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                AppLogger.info("showInterstitial onAdDismissedFullScreenContent");
                // The slot is cleared here rather than on show, so isInterstitialLoaded stays true
                // while the ad is on screen.
                setInterstitialAd(null);
                if (listener != null) {
                    listener.onAdDismissedFullScreenContent();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                AppLogger.info("showInterstitial onAdFailedToShowFullScreenContent: " + adError.toString());
                setInterstitialAd(null);
                if (listener != null) {
                    listener.onAdFailedToShowFullScreenContent(adError);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AppLogger.info("showInterstitial onAdImpression");
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                AppLogger.info("showInterstitial onAdShowedFullScreenContent");
                if (listener != null) {
                    listener.onAdShowedFullScreenContent();
                }
            }
        });

        interstitialAd.show(activity);
        return true;
    }

    public void checkConsentAndInitialize(@NonNull Activity activity, OnInitializationCompleteListener callback) {
        GdprHelper gdprHelper = new GdprHelper();
        // The consent result sets adsEnabled, and the SDK is initialized only when it allows
        // requesting ads, so when consent is refused the callback is never invoked.
        gdprHelper.requestConsent(activity, canRequestAdsInGDPR -> {
            AppLogger.info("Check GDPR finished with canRequestAdsInGDPR: " + canRequestAdsInGDPR);
            setAdsEnabled(canRequestAdsInGDPR);
            if (canShowAds()) {
                initialize(activity, callback);
            }
        });
    }

    private void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }
}
