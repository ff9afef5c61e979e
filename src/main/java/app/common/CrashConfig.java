/*
 * Configures CustomActivityOnCrash so that an uncaught exception opens CrashReportActivity with
 * error details and a restart button that returns to MainNewActivity.
 */
package app.common;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.media.videoeditor.features.main.MainNewActivity;
import com.media.videoeditor.ui.activity.CrashReportActivity;

public final class CrashConfig {

    /**
     * 初始化崩溃异常拦截器
     */
    public static void initCrashReporter() {
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .logErrorOnRestart(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .restartActivity(MainNewActivity.class)
                .errorActivity(CrashReportActivity.class)
                .apply();
    }
}
