/*
 * Final step of a history query: wraps the converted map as success data and answers the owning
 * HistoryListCallback's pending result.
 */
package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.nvwa_im.entity.ResponseMaps;

import java.util.Map;

import rx.functions.Action1;

class HistoryMapCallback implements Action1<Map> {
    final HistoryListCallback owner;

    HistoryMapCallback(HistoryListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void call(Map map) {
        owner.result.success(ResponseMaps.successWithData(map));
    }
}
