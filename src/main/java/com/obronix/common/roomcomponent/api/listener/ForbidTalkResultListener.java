package com.obronix.common.roomcomponent.api.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/** Receives the reply to forbidding talk or lifting it, or the error. */
public interface ForbidTalkResultListener<T> extends BaseDataListener<T> {
}
