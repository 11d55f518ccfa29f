/*
 * Filters QQ SDK UI callbacks so that only a non-null, non-empty JSON result reaches onLoginData,
 * which subclasses override; onError and onCancel do nothing here.
 */
package com.obronix.common.user.qq;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseQQUiListener implements IUiListener {

    @Override
    public void onComplete(Object values) {
        if (values == null) {
            return;
        }
        JSONObject jsonObj = (JSONObject) values;
        // An empty object such as {} is dropped like null, so nothing is notified.
        if (jsonObj.length() == 0) {
            return;
        }
        onLoginData(jsonObj);
    }

    // Subclasses handle the login data.
    protected void onLoginData(JSONObject jsonObj) {
        throw null;
    }

    @Override
    public void onError(UiError error) {

    }

    @Override
    public void onCancel() {

    }

}
