package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkConnEntity;

/** Receives the room's forbid-talk pushes; isOnlyJustForMe tells the one to this user alone. */
public interface ForbidConnListener<T> {

    void onNewData(boolean isOnlyJustForMe, ForbidTalkConnEntity<T> entity);

    void onError(NvwaError error);
}
