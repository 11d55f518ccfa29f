/*
 * Narrows BaseDataListener so its data is a LiveStatusEntity or a subclass.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.livesdkcomponent.entity.LiveStatusEntity;

public interface LiveStatusListener<E extends LiveStatusEntity> extends BaseDataListener<E> {
}
