/*
 * Narrows BaseDataListener so its data is a PushBehaviorStatusEntity or a subclass.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.livesdkcomponent.entity.PushBehaviorStatusEntity;

public interface PushBehaviorListener<E extends PushBehaviorStatusEntity> extends BaseDataListener<E> {
}
