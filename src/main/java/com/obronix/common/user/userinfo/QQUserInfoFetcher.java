/*
 * Loads the QQ user's profile with the Tencent token and maps it into gender, nickname and
 * avatarUrl. loadData starts the SDK request and waits on a one-count latch that the listener
 * callback releases.
 */
package com.obronix.common.user.userinfo;

import com.obronix.common.user.ContextHolder;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * QQ用户信息获取
 */

public class QQUserInfoFetcher extends BaseUserInfoTask {

    /**
     * 监听器
     */
    private final CountDownLatch fetchLatch = new CountDownLatch(1);

    /**
     * Each of the three callbacks counts the latch down once on every path, including error,
     * cancel and a null result, so loadData stops waiting once the SDK answers. Failures report
     * code -1 to onFetchError.
     */
    private IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onError(UiError arg0) {
            onFetchError(-1);
            fetchLatch.countDown();
            return;
        }

        @Override
        public void onCancel() {
            onFetchError(-1);
            fetchLatch.countDown();
        }

        @Override
        public void onComplete(Object object) {
            if (object == null) {
                onFetchError(-1);
                fetchLatch.countDown();
                return;
            }

            JSONObject response = (JSONObject) object;
            // 1 male, 0 female, 3 unknown
            int gender = 3;
            // Any gender value other than the two matched strings, including a missing one, keeps
            // 3.
            if ("男".equals(response.optString("gender"))) {
                gender = 1;
            } else if ("女".equals(response.optString("gender"))) {
                gender = 0;
            }
            String avatarUrl = response.optString("figureurl_qq_2");
            nickname = response.optString("nickname");
            QQUserInfoFetcher.this.gender = gender;
            QQUserInfoFetcher.this.avatarUrl = avatarUrl;
            fetchLatch.countDown();
        }
    };

    private Tencent loginHandler;

    public QQUserInfoFetcher(Tencent handler) {
        this.loginHandler = handler;
    }

    @Override
    protected void loadData() {
        // Without a Tencent instance the method returns at once, so onPostExecute runs with the
        // fields unset.
        if (loginHandler == null){
            return;
        }

        UserInfo mInfo = new UserInfo(ContextHolder.getContext(),
                loginHandler.getQQToken());
        mInfo.getUserInfo(userInfoListener);
        try {
            fetchLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; loadData then returns normally and onPostExecute still
            // runs.
            Thread.currentThread().interrupt();
        }

    }
}
