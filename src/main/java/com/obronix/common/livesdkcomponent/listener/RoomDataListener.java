/*
 * Narrows BaseDataListener so its data is a LiveRoomEntity or a subclass.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;

public interface RoomDataListener<T extends LiveRoomEntity> extends BaseDataListener<T> {
}
