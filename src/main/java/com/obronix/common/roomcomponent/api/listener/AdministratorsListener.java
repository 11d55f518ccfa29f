package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/** Receives a room's administrator list, or the error. */
public interface AdministratorsListener<T> extends BaseDataListener<T> {
}
