package app.common;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.media.videoeditor.features.main.MainNewActivity;
import com.media.videoeditor.ui.activity.CrashReportActivity;

public final class CrashConfig {

    /**
     * 初始化崩溃异常拦截器
     */
    public static void initCrashReporter() {
        // Every option is set in this one chain on CaocConfig, which ends with its final call.
        CaocConfig.a_2.c()
                .b(1)
                .d(true)
                .l(true)
                .m(true)
                .i(true)
                .n(true)
                .j(2000)
                .k(MainNewActivity.class)
                .e(CrashReportActivity.class)
                .a();
    }
}
