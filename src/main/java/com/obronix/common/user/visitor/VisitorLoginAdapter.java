/*
 * Adapts UserSession's fetchModel callbacks to a VisitorLoginListener. The model is passed through
 * as is, and each error is rebuilt as a new NvwaError with the same code and message.
 */
package com.obronix.common.user.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;

class VisitorLoginAdapter<T extends NvwaUserModel> implements FetchUserModelListener<T> {

    final VisitorLoginListener innerListener;

    VisitorLoginAdapter(VisitorLoginManager vlm, VisitorLoginListener listener) {
        this.innerListener = listener;
    }

    @Override
    public void onNewData(T model) {
        innerListener.onNewData(model);
    }

    @Override
    public void onError(NvwaError error) {
        innerListener.onError(new NvwaError(error.errorCode, error.errorMessage));
    }

}
