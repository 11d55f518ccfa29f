package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsConnEntity;

/** Receives the room's administrator pushes; isOnlyJustForMe tells the one to this user alone. */
public interface SetUpAdministratorsConnListener<T> {

    void onNewData(boolean isOnlyJustForMe, SetUpAdministratorsConnEntity<T> entity);

    void onError(NvwaError error);
}
