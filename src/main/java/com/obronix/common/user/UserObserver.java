/*
 * Callback contract on top of NvwaObserver: onSuccess carries no data, and onError carries an
 * NvwaError.
 */
package com.obronix.common.user;

import com.obronix.common.baselibcomponent.base.NvwaObserver;
import com.obronix.common.baselibcomponent.http.NvwaError;

public interface UserObserver extends NvwaObserver {
  void onSuccess();

  void onError(NvwaError error);
}
