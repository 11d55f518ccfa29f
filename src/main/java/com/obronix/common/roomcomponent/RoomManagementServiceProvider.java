/*
 * Holds the RoomManagementImpl given by RoomComponent and returns that same object, typed as
 * Object, from every getImpl call.
 */
package com.obronix.common.roomcomponent;

import com.obronix.common.roomcomponent.service.RoomManagementImpl;

import component.framework.core.service.ImplProvider;

final class RoomManagementServiceProvider implements ImplProvider {
  private final RoomManagementImpl managementImpl;

  RoomManagementServiceProvider(RoomManagementImpl managementImpl) {
    this.managementImpl = managementImpl;
  }

  @Override
  public final Object getImpl() {
    return managementImpl;
  }
}
