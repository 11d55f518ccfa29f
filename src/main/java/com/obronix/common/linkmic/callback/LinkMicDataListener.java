/*
 * Narrows BaseDataListener to link-mic data entities without adding any members.
 */
package com.obronix.common.linkmic.callback;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.base.BaseDataListener;

public interface LinkMicDataListener<T extends BaseDataEntity> extends BaseDataListener<T> {

}
