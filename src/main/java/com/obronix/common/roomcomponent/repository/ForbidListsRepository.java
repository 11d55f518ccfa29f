package com.obronix.common.roomcomponent.repository;

import com.obronix.common.baselibcomponent.base.AbstractRepository;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The request starts in the constructor, so creating a repository always fires a fetch for roomId.
 * Its reply comes on the main thread, after the caller (on the main thread) has set the dispatcher.
 */
public class ForbidListsRepository<T extends ForbidUserLists> extends AbstractRepository {
    public ForbidListsRepository(String roomId, GetUnForbidListsDataSource dataSource, Class resultClass) {
        super(resultClass);
        dataSource.getUnForbidLists(new GetUnForbidListsDataSource.GetForbidUserListsParams(roomId)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RspNvwaDefault<T>>() {
            @Override
            public void call(RspNvwaDefault<T> response) {
                // A success flag with no entity counts as a failure and is dispatched as NvwaError
                // with the response's code and message.
                if (response.isSuccess && response.getResultEntity() != null) {
                    // The successful result goes to intercept as JSON.
                    intercept(response.getResultEntity().toJson());
                } else {
                    dispatch(new NvwaError(response.getErrorCode(), response.errorMessage));
                }
            }
        });
    }
}
