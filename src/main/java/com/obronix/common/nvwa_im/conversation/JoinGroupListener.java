package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.nvwa_im.entity.NWRspjoinGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.json.ImJsonBridge;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers one Flutter joinGroup call. Failures also go through success(), wrapped by
 * ResponseMaps.failure, so Dart gets a code and message instead of an exception.
 */
class JoinGroupListener implements CommonListener<NWRspjoinGroupEntityForFlutter> {
    final MethodChannel.Result result;

    JoinGroupListener(GroupHandler handler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(NWRspjoinGroupEntityForFlutter nwRspJoinGroupEntityForFlutter) {
        // The conversion to a map finishes in the callback, and the reply is sent from there.
        ImJsonBridge.getInstance().convertToMap(nwRspJoinGroupEntityForFlutter, new JoinGroupMapCallback(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        this.result.success(ResponseMaps.failure(code, msg));
    }
}
