/*
 * Opens the bundled HTML service agreement or privacy policy in WebContainerActivity. Each method
 * resolves the document's asset path to a string and passes an empty string as the last argument.
 */
package app.common;

import android.content.Context;

import com.media.videoeditor.ui.activity.WebContainerActivity;

import app.assets.AssetPaths;

public final class PolicyLinks {

    public static final String CHANNEL_HW = "hw";
    public static final String CHANNEL_GOOGLE = "google";

    /**
     * 打开网页版软件服务协议.
     */
    public static void openServiceAgreement(Context context) {
        WebContainerActivity.start(context, AssetPaths.resolve("doc/service_agreement_cn.html").toString(), "");
    }

    /**
     * 打开网页版软件隐私权政策.
     */
    public static void openPrivacyPolicy(Context context) {
        WebContainerActivity.start(context, AssetPaths.resolve("doc/privacy_policy_cn.html").toString(), "");
    }
}
