package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.nvwa_im.entity.NWGroupInfoEntityForFlutter;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.json.ImJsonBridge;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers one Flutter createGroup call. Failures also go through success(), wrapped by
 * ResponseMaps.failure, so Dart gets a code and message instead of an exception.
 */
class CreateGroupListener implements CommonListener<NWGroupInfoEntityForFlutter> {
    final MethodChannel.Result result;

    CreateGroupListener(GroupHandler handler, MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess(NWGroupInfoEntityForFlutter nwGroupInfoEntityForFlutter) {
        // The conversion to a map finishes in the callback, and the reply is sent from there.
        ImJsonBridge.getInstance().convertToMap(nwGroupInfoEntityForFlutter, new CreateGroupMapCallback(this));
    }

    @Override
    public void onFailed(int code, String msg) {
        this.result.success(ResponseMaps.failure(code, msg));
    }
}
