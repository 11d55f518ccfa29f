/*
 * Final step of a chat list query: wraps the converted map as success data and answers the owning
 * ChatListCallback's pending result.
 */
package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.nvwa_im.entity.ResponseMaps;

import java.util.Map;

import rx.functions.Action1;

class ListMapCallback implements Action1<Map> {
    final ChatListCallback owner;

    ListMapCallback(ChatListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void call(Map map) {
        owner.result.success(ResponseMaps.successWithData(map));
    }
}
