/*
 * Registers a PushBehaviorStatusDataSource with the base message repository when constructed;
 * entities are bounded by PushBehaviorStatusEntity, and the data source is not kept in a field.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;
import com.obronix.common.livesdkcomponent.entity.PushBehaviorStatusEntity;

import java.lang.reflect.Type;

public class PushBehaviorStatusRepository<E extends PushBehaviorStatusEntity> extends AbstractMsgDataSource<E> {
    public PushBehaviorStatusRepository(PushBehaviorStatusDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        registerConnectionDataSource(dataSource);
    }
}
