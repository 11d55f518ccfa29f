/*
 * Turns the outcome of a chat history query into a reply to one pending Flutter result. A failure
 * answers at once with a ResponseMaps.failure map. A success packs the request's target_id,
 * message_list and has_more into a map, converts it through ImJsonBridge, and HistoryMapCallback
 * then returns it as success data on the same result.
 */
package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import com.obronix.common.nvwa_im.entity.ResponseMaps;
import com.obronix.common.nvwa_im.json.ImJsonBridge;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HistoryListCallback implements ChatMessageListener<NWChatMessageEntityForFlutter> {
    final NWChatMessageRequest request;
    final MethodChannel.Result result;

    HistoryListCallback(MessageHandler owner, NWChatMessageRequest request, MethodChannel.Result result) {
        this.request = request;
        this.result = result;
    }

    @Override
    public void onFailed(int errorCode, String message) {
        // Failures travel through success with a failure payload, so the Dart side checks the map
        // rather than catching an error.
        result.success(ResponseMaps.failure(errorCode, message));
    }

    @Override
    public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
        Map outMap = new HashMap();
        outMap.put("target_id", request.targetId);
        outMap.put("message_list", list);
        outMap.put("has_more", hasMore);
        // The reply is sent later, from HistoryMapCallback, once ImJsonBridge hands back the
        // converted map.
        ImJsonBridge.getInstance().convertToMap(outMap, new HistoryMapCallback(this));
    }
}
