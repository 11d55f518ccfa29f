package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.roomcomponent.api.entity.KickOutConnEntity;

/** Receives the room's kick-out pushes; isOnlyJustForMe tells the one to this user alone. */
public interface KickOutConnListener<T> {

    void onNewData(boolean isOnlyJustForMe, KickOutConnEntity<T> entity);

    void onError(NvwaError error);
}
