package com.wellara.conn.core.msg;

import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;

/** A message observer under the name the Flutter plugin uses. */
public interface MessageListener extends MsgDataCenterObserver {
}
