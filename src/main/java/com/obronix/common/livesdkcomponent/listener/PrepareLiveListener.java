/*
 * Narrows BaseDataListener so its data is a PrepareLiveEntity or a subclass.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;

public interface PrepareLiveListener<T extends PrepareLiveEntity> extends BaseDataListener<T> {
}
