package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/** Receives the reply to kicking out or undoing it, or the error. */
public interface KickOutResultListener<T> extends BaseDataListener<T> {
}
