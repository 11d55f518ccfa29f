/*
 * Declares a listener type that adds nothing to BaseDataListener except bounding its data to
 * BaseDataEntity subclasses.
 */
package com.obronix.common.livesdkcomponent.listener;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.base.BaseDataListener;

public interface DataEntityListener<T extends BaseDataEntity> extends BaseDataListener<T> {
}
