/*
 * Adds no fields; only the inherited extra is carried along.
 */
package com.obronix.common.newimcomponent.api.model.request;

public class NWTotalUnreadCountRequest extends NvwaBaseRequest {
}
