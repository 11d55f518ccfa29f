/*
 * Receives the map made from a quitGroup response entity and answers the pending Flutter call with
 * it, wrapped by ResponseMaps.successWithData.
 */
package com.obronix.common.nvwa_im.conversation;

import com.obronix.common.nvwa_im.entity.ResponseMaps;

import java.util.Map;

import rx.functions.Action1;

class QuitGroupMapCallback implements Action1<Map> {
    final QuitGroupListener listener;

    QuitGroupMapCallback(QuitGroupListener listener) {
        this.listener = listener;
    }

    @Override
    public void call(Map map) {
        listener.result.success(ResponseMaps.successWithData(map));
    }
}
