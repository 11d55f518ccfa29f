/*
 * Builds the GET request for a room's forbid list through HttpWorkerWrapper. The URL comes from
 * the annotation key through NvwaURLBuilder, and the reply is parsed into the resultClass given at
 * construction. ForbidListsRepository calls getUnForbidLists from its constructor and observes the
 * result on the main thread.
 */
package com.obronix.common.roomcomponent.repository;

import com.obronix.common.baselibcomponent.base.DataSource;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaExtraParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;

import network.http.request.param.annotation.HttpParamAnnotations;

import rx.Observable;

public class GetUnForbidListsDataSource<T extends ForbidUserLists> implements DataSource {

    private Class<T> resultClass;

    public GetUnForbidListsDataSource(Class<T> resultClass) {
        this.resultClass = resultClass;
    }

    public Observable<RspNvwaDefault<T>> getUnForbidLists(GetForbidUserListsParams params) {
        // Each call creates a new RspNvwaDefault holder typed by resultClass, so one data source
        // can be used for several requests.
        return HttpWorkerWrapper.get(params, new RspNvwaDefault(resultClass), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(urlKey = "IM_CENTER_ROOM_FORBID_LIST_GET_V2", builder = NvwaURLBuilder.class)
    public static class GetForbidUserListsParams<E> extends NvwaExtraParamEntity<E> {
        /**
         * room_id is the only field this parameter class adds to NvwaExtraParamEntity.
         */
        public String room_id;

        public GetForbidUserListsParams(String room_id) {
            this.room_id = room_id;
        }
    }
}
