/*
 * Wraps one RoomServiceImpl and returns that same instance, typed as Object, from every getImpl
 * call.
 */
package com.obronix.common.roomcomponent;

import com.obronix.common.roomcomponent.service.RoomServiceImpl;

import component.framework.core.service.ImplProvider;

final class RoomServiceProvider implements ImplProvider {
  private final RoomServiceImpl roomImpl;

  RoomServiceProvider(RoomServiceImpl roomImpl) {
    this.roomImpl = roomImpl;
  }

  @Override
  public final Object getImpl() {
    return roomImpl;
  }
}
