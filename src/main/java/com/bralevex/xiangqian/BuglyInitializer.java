package com.bralevex.xiangqian;

import android.content.Context;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.tencent.bugly.Bugly;

/**
 * Needs NvwaGlobalContext to hold the application context; false turns off Bugly debug mode.
 */
class BuglyInitializer {

    public static void init() {
        // 初始化bugly
        Context context = NvwaGlobalContext.getAppContext();
        initBugly(context);
    }

    private static void initBugly(Context context) {
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
    }
}
