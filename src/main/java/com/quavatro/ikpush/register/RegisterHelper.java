/*
 * Sends push-token bindings and unbindings to the server. Each public method logs, then queues its
 * work through PushUtils.executeInBackground. There a JSON POST request is built either for the
 * register URL with the uid as "id" (buildCommonRequest) or for the device register URL without an
 * id (buildDeviceCommonRequest). Both add the config's atom map as query parameters. Register
 * calls add a "meta" list holding one push type and token pair; unregister calls send the same
 * body without it. post then blocks the background thread until the reply arrives. All URLs and
 * identity values come from PushFacade's current PushConfig.
 */
package com.quavatro.ikpush.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.obronix.common.network.api.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.loguploader.log.TrackPushUploader;
import com.quavatro.ikpush.utils.BuildProps;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.ingkee.json.GsonUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class RegisterHelper {
    private static final String TAG = "RegisterHelper";

    /**
     * @param uid      uid
     * @param pushType 推送通道类型
     * @param token    token
     */
    public static void register(Context context, int uid, int pushType, String token) {
        // 0 and negatives are the loaders' "no user" values, so those calls are dropped before any
        // work is queued.
        if (uid <= 0) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, "uid = %d, pushType = %d, token = %s", uid, pushType, token));
        PushUtils.executeInBackground(() -> {
            // Built inside the task, so the version lookup, notification check and config reads
            // run on the background thread.
            BaseRequest request = buildCommonRequest(context, uid);
            List<Meta> metaList = new ArrayList<>(1);
            // Always a single entry, but sent as a list under "meta".
            metaList.add(new Meta(pushType, token));
            request.reqBody.put("meta", metaList);
            post(request, new IKNetworkManager.NetworkCallback() {

                @Override
                public void onFailure(int i) {
                    Log.e(TAG, "register onFailure: " + i);
                    // Failures are reported to TrackPushUploader and not retried; success is only
                    // logged.
                    TrackPushUploader.send("register onFailure: " + i);
                }

                @Override
                public void onSuccess(Object o) {
                    Log.d(TAG, "register onSuccess: " + o);
                }
            });
        });

    }

    /**
     * @param pushType 推送通道类型
     * @param token    token
     */
    public static void registerByDeviceId(Context context, int pushType, String token) {
        // No uid guard: device-level binding is sent whenever a token is given.
        Log.d(TAG, String.format(Locale.US, "registerByDeviceId pushType = %d, token = %s", pushType, token));
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            List<Meta> metaList = new ArrayList<>(1);
            metaList.add(new Meta(pushType, token));
            request.reqBody.put("meta", metaList);
            post(request, new IKNetworkManager.NetworkCallback() {

                @Override
                public void onFailure(int i) {
                    Log.e(TAG, "registerByDeviceId onFailure: " + i);
                    TrackPushUploader.send("registerByDeviceId onFailure: " + i);
                }

                @Override
                public void onSuccess(Object o) {
                    Log.d(TAG, "registerByDeviceId onSuccess: " + o);
                }
            });
        });

    }

    public static void unRegister(Context context, int uid) {
        if (uid <= 0) {
            return;
        }
        Log.d(TAG, "unRegister: uid = " + uid);
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            // Same endpoint and body as register but with no "meta" key.
            post(request, new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int i) {
                    Log.e(TAG, "unRegister onFailure: " + i);
                }

                @Override
                public void onSuccess(Object o) {
                    Log.d(TAG, "unRegister onSuccess: " + o);
                }
            });
        });
    }

    public static void unRegisterByDeviceId(Context context) {
        Log.d(TAG, "unRegisterByDeviceId");
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            // Uses the device register URL with no id and no "meta".
            post(request, new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int i) {
                    Log.e(TAG, "unRegister onFailure: " + i);
                }

                @Override
                public void onSuccess(Object o) {
                    Log.d(TAG, "unRegister onSuccess: " + o);
                }
            });
        });
    }

    /**
     * Posts and waits on the background thread for the reply, so that the next request leaves
     * after it (a logout's unbind does not overtake the login's registrations).
     */
    private static void post(BaseRequest request, IKNetworkManager.NetworkCallback callback) {
        // Count of 1, released by whichever callback fires.
        CountDownLatch replied = new CountDownLatch(1);
        IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(BaseModel.class), new IKNetworkManager.NetworkCallback() {
            @Override
            public void onFailure(int code) {
                replied.countDown();
                callback.onFailure(code);
            }

            @Override
            public void onSuccess(Object object) {
                replied.countDown();
                callback.onSuccess(object);
            }
        });
        try {
            // On interruption the wait ends early and the interrupt flag is restored; the request
            // may still be in flight, so the next queued request can leave before its reply.
            replied.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static BaseRequest buildCommonRequest(Context context, int uid) {
        // The uid becomes the "id" field of the body.
        return buildRequest(context, makeUrl(
                getConfig().getRegisterUrl(),
                getConfig().getAtomMap()), uid);
    }

    private static BaseRequest buildDeviceCommonRequest(Context context) {
        return buildRequest(context, makeUrl(
                getConfig().getDeviceRegisterUrl(),
                getConfig().getAtomMap()), 0);
    }

    private static BaseRequest buildRequest(Context context, String url, int id) {
        BaseRequest request = new BaseRequest();
        request.reqUrl = url;
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
        //组装Body
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", 2);
        params.put("app", getConfig().getAppName());
        params.put("version", getVersion(context));
        params.put("model", Build.BRAND);
        // Device requests, built with 0, carry only device_id as identity.
        if (id != 0) {
            params.put("id", String.valueOf(id));
        }
        params.put("device_id", getConfig().getSmid());
        // Stored as a JSON string inside the body, not as a nested object.
        params.put("rom", GsonUtils.toJson(BuildProps.getRomInfo()));
        boolean isNotifyEnabled = PushUtils.isNotificationsEnabled(context);
        // Read at build time, so every request reports the notification setting current at that
        // moment.
        params.put("notify_enable", isNotifyEnabled ? 1 : 0);
        request.reqBody = params;
        return request;

    }

    private static PushFacade.PushConfig getConfig() {
        return PushFacade.getInstance().getPushConfig();
    }

    /**
     * 将 versionName 转为整数，首段之后的一位数段补0，如 1.2.10 -> 10210
     */
    private static int getVersion(Context context) {

        PackageManager manager = context.getPackageManager();
        // Without a PackageManager the version is reported as 0, unlike a parse failure, which
        // yields 1.
        if (manager == null) {
            return 0;
        }
        int ret = 0;

        try {
            String versionStr = manager.getPackageInfo(context.getPackageName(), 0).versionName;
            StringBuilder sb = new StringBuilder();
            // Split on a literal dot. For example "3.15.7" gives "3", then "15" kept, then "7"
            // padded to "07", so the result is 31507.
            String[] parts = versionStr.split("\\.");
            for (int index = 0; index < parts.length; index++) {
                String s = parts[index];
                if (index == 0) {
                    sb.append(s);
                } else {
                    // Only one-digit segments are padded; longer ones are appended as they are, so
                    // "1.100.0" gives 110000.
                    if (s.length() == 1) {
                        sb.append("0");
                        sb.append(s);
                    } else {
                        sb.append(s);
                    }
                }
            }
            // A non-numeric segment, a null versionName or a value beyond int range throws and is
            // caught, making the result 1.
            ret = Integer.parseInt(sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
            ret = 1;
        }
        return ret;

    }

    private static String makeUrl(String url, Map<String, String> params) {

        if (TextUtils.isEmpty(url)) {
            // An empty or null URL throws an Error, not an Exception, which propagates out of the
            // background task.
            throw new IllegalAccessError("URL为空");
        }

        StringBuilder sb = new StringBuilder();

        Uri uri = Uri.parse(url);

        // A URL with a query, like "path?a=1", gets "&"; one without, like "path", gets "?"; one
        // already ending in "?" is kept as is. So with no parameters the result ends in "&" or
        // "?".
        if (uri.getQueryParameterNames().size() != 0) {
            sb.append(url).append("&");
        } else if (url.charAt(url.length() - 1) != '?') {
            sb.append(url).append("?");
        } else {
            sb.append(url);
        }

        if (params != null) {

            Set<Map.Entry<String, String>> entry = params.entrySet();

            Iterator<Map.Entry<String, String>> iter = entry.iterator();

            while (iter.hasNext()) {

                Map.Entry<String, String> e = iter.next();

                String key = e.getKey();

                String value = e.getValue();

                if (value == null) {
                    // A null value drops its key as well.
                    continue;
                }

                // '&' is added unless the builder ends with '?' or '&'.
                if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                    sb.append("&");
                }
                try {
                    // Only the value is URL-encoded; the key is appended unchanged. UTF-8 is a
                    // charset every JVM must support, so the catch is not expected to run.
                    sb.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException unex) {
                    unex.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * One channel and token pair; register requests put a one-element list of these under "meta".
     */
    private static class Meta implements Serializable {
        int push_type;
        String token;

        Meta(int push_type, String token) {
            this.push_type = push_type;
            this.token = token;
        }
    }
}
