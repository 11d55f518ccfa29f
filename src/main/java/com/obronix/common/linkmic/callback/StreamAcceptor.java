/*
 * A single-method predicate that decides whether a stream info is accepted, given the local uid,
 * the local slot and a slot id.
 */
package com.obronix.common.linkmic.callback;

import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

public interface StreamAcceptor<U> {

    boolean accept(String localUid, int localSlotId, int slotId, StreamInfosEntity<U> streamInfosEntity);

}
