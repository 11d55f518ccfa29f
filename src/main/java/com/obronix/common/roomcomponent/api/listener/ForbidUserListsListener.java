package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/** Receives a room's forbidden-user list, or the error. */
public interface ForbidUserListsListener<T> extends BaseDataListener<T> {
}
