/*
 * Places AdMob ads into views supplied by the caller: either a banner added to a FrameLayout, or a
 * native ad shown in a TemplateView found inside a container. Both paths do nothing when the
 * context or container is null or when AdManager reports ads disabled. Both log load events
 * through AdLogListener. The native path keeps the container invisible until an ad actually loads.
 */
package app.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.media.videoeditor.R;

import app.media3.AppLogger;

import androidx.annotation.NonNull;

public final class AdHelper {
    public static final boolean DEBUG = false;

    public static boolean isAdEnabled() {
        return AdManager.getInstance().isAdsEnabled();
    }

    public static void showBannerAd(Context context, FrameLayout adContainer) {
        // The banner is centred in its container by default.
        showBannerAdWithGravity(context, adContainer, Gravity.CENTER);
    }

    public static void showBannerAdWithGravity(Context context, FrameLayout adContainer, int gravity) {
        if (context == null || adContainer == null) {
            return;
        }

        if (!isAdEnabled()) {
            return;
        }

        String adUnitId = context.getString(R.string.admob_banner_id);
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdLogListener());
        adView.loadAd(new AdRequest.Builder().build());

        // Full width and natural height, with the gravity placing the banner inside the
        // FrameLayout. Each call adds another AdView, so two calls on the same container leave two
        // banners in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        adContainer.addView(adView, params);
    }

    public static void showNativeAd(final Context context, final View container) {
        if (container == null || context == null) {
            return;
        }
        // The container is hidden before the enabled check, so with ads disabled or no
        // TemplateView it stays invisible rather than showing an empty slot.
        container.setVisibility(View.INVISIBLE);

        if (!isAdEnabled()) {
            return;
        }

        final TemplateView templateView = container.findViewById(R.id.ad_native);
        if (templateView == null) {
            return;
        }

        final String adUnitId = context.getString(R.string.admob_native_id);
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // Reached only once an ad arrives; a failed load leaves the container
                        // invisible and is only logged by AdLogListener.
                        container.setVisibility(View.VISIBLE);
                        templateView.setVisibility(View.VISIBLE);
                        AppLogger.info("showMediumNativeAd onUnifiedNativeAdLoaded");
                        templateView.setNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdLogListener())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
