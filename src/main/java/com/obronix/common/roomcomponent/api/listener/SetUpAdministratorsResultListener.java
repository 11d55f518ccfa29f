package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/** Receives the reply to setting or cancelling an administrator, or the error. */
public interface SetUpAdministratorsResultListener<T> extends BaseDataListener<T> {
}
