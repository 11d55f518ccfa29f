/*
 * Gets push and fetch video views from LiveStreamService and adds each one to a given container,
 * filling it in both directions. A fetch view is returned directly. A push view comes back through
 * an Observable that chains preview and then push, and emits the view only if both steps report
 * true.
 */
package com.obronix.common.linkmic.utils;

import android.view.ViewGroup;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import rx.Observable;
import rx.functions.Func1;

public class LinkMicStreamViews {

    public static Observable<PushStreamFrameView> createPushStreamView(ViewGroup container, long creatorId, String pushAddress, int mySlot, int streamType) {

        IKLog.i("LinkMicManager", "pushSteam url:" + pushAddress + "---slot:" + mySlot + "---creatorID:" + creatorId, new Object[0]);

        // The view is added to the container before preview is known to succeed, so on failure it
        // stays there until the container is cleared, as clearSlot does.
        final PushStreamFrameView v = CoreFramework.getInstance().getService(LiveStreamService.class).getPushStreamFrameView(container.getContext(), creatorId, pushAddress, mySlot, streamType, false);
        // -1 is MATCH_PARENT for both width and height.
        container.addView(v, new ViewGroup.LayoutParams(-1, -1));
        return v.startPreview().flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean succ) {
                // A false from either step becomes a RuntimeException, so the Observable ends in
                // an error instead of emitting. LinkMicStreamModel maps that error to false.
                if (!succ) {
                    throw new RuntimeException("开播异常");
                }
                return v.startPushStream();
            }
        }).flatMap(new Func1<Boolean, Observable<PushStreamFrameView>>() {
            @Override
            public Observable<PushStreamFrameView> call(Boolean succ) {
                if (!succ) {
                    throw new RuntimeException("开播异常");
                }
                return Observable.just(v);
            }
        });

    }

    public static FetchStreamFrameView createFetchStreamView(ViewGroup container, String url, int streamType) {

        IKLog.i("LinkMicManager", "fetchSteam url:" + url, new Object[0]);

        FetchStreamFrameView fetchStreamFrameView = CoreFramework.getInstance().getService(LiveStreamService.class).getFetchStreamFrameView(container.getContext(), url, streamType);
        container.addView(fetchStreamFrameView, new ViewGroup.LayoutParams(-1, -1));

        return fetchStreamFrameView;
    }

}
