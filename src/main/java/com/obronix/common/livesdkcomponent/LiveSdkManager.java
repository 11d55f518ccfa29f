/*
 * Process-wide facade over the CoreFramework registry. Its getters look services up on every call
 * instead of caching them, and initServices initializes the live SDK service and then the stream
 * service.
 */
package com.obronix.common.livesdkcomponent;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.linkmic.api.LinkMicSdkService;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.streamcomponent.api.LiveStreamService;

public class LiveSdkManager {


    public static LiveSdkManager getInstance() {
        return SingletonHolder.instance;
    }

    private LiveSdkManager() {
    }

    public LinkMicSdkService getLinkMicSdkService() {
        return CoreFramework.getInstance().getService(LinkMicSdkService.class);
    }

    public LiveSdkService getLiveSdkService() {
        return CoreFramework.getInstance().getService(LiveSdkService.class);
    }


    public RoomManagementService getRoomManagementService() {
        return CoreFramework.getInstance().getService(RoomManagementService.class);
    }

    public void initServices() {
        LiveSdkService liveSdkService = CoreFramework.getInstance().getService(LiveSdkService.class);
        // LiveSdkService is initialized before LiveStreamService, and both must already be
        // registered when this runs.
        liveSdkService.init();
        LiveStreamService liveStreamService = CoreFramework.getInstance().getService(LiveStreamService.class);
        liveStreamService.init();
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, only on
     * the first getInstance call, and class initialization ensures one instance across threads.
     */
    private static class SingletonHolder {
        public static final LiveSdkManager instance = new LiveSdkManager();
    }
}
