package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.nvwa_im.entity.NWRspQuitGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.json.ImJsonBridge;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers one Flutter quitGroup call. Failures also go through success(), wrapped by
 * ResponseMaps.failure, so Dart gets a code and message instead of an exception.
 */
class QuitGroupListener implements CommonListener<NWRspQuitGroupEntityForFlutter> {
    final MethodChannel.Result result;

    QuitGroupListener(GroupHandler handler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(NWRspQuitGroupEntityForFlutter nwRspQuitGroupEntityForFlutter) {
        // The conversion to a map finishes in the callback, and the reply is sent from there.
        ImJsonBridge.getInstance().convertToMap(nwRspQuitGroupEntityForFlutter, new QuitGroupMapCallback(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        this.result.success(ResponseMaps.failure(code, msg));
    }
}
