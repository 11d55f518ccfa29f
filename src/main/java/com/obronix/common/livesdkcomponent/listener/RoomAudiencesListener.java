/*
 * Narrows BaseDataListener so its data is a RoomAudiencesEntity or a subclass.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.livesdkcomponent.live.RoomAudiencesEntity;

public interface RoomAudiencesListener<T extends RoomAudiencesEntity> extends BaseDataListener<T> {
}
