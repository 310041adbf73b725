package com.torbedor.iReader.tools;

import com.torbedor.aac.net.AacCache;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.task.TaskMgr;

/**
 * Steps that follow the welcome screen's initialisation.
 */
public class StartupTools {

    /**
     * The network-change receiver that Android 7 and later deliver only to registered code; the
     * reading-time upload and its poll, the online audio cache, and the user's A/B groups (whose
     * answer asks for the new-user tasks).
     */
    public static void afterWelcomeInit() {
        // Registered with the application context, so the receiver lives with the process rather
        // than the welcome screen.
        APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
        TaskMgr.getInstance().init(APP.getAppContext());
        // The cache may already be set up by an earlier pass; only the first config is applied.
        if (!AacCache.instance().isInited()) {
            AacCache.instance().init(new AacCache.Config.Builder().setCacheDir(PATH.getWorkDir())
                    .setPackageName(APP.getPackageName()).build());
        }
        ABTestUtil.fetchAbGroups(ABTestUtil.FetcherModel.FIRST_CACHE_THEN_NET);
    }
}
