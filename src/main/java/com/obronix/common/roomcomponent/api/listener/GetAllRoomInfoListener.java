package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/** Receives a room's full info (c.flri), or the error. */
public interface GetAllRoomInfoListener<T> extends BaseDataListener<T> {
}
