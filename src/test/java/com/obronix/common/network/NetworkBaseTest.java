/*
 * Tests the app's HTTP stacks end to end against local servers that Hosts starts before each test
 * and stops after it. The first two tests send annotated param entities through HttpWorkerWrapper,
 * where the URL builder resolves them to backend keys. The third test uses IKNetworkManager's
 * callback API for form and JSON posts and for gets. The last test uses the Rx request stack for
 * retry and download. Each test blocks or polls until a reply arrives, then checks the parsed
 * reply and, where relevant, the request as the backend recorded it.
 */
package com.obronix.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obronix.common.network.api.BaseModel;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.network.http.HttpRequests;
import com.quavatro.ingkee.network.http.HttpResult;
import com.quavatro.ingkee.network.http.InkeHttp;
import com.quavatro.ingkee.network.http.ProgressListener2;
import com.quavatro.ingkee.network.http.RetryPolicy;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.priority.Priority;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import network.http.request.param.annotation.HttpParamAnnotations;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import standin.BackendServer;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class NetworkBaseTest {

    /**
     * The annotation binds this entity to the IP_REFLECT key; the first test expects its public
     * field to reach the backend as the query parameter reason.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IP_REFLECT")
    public static class IpParams extends ParamEntity {
        public String reason = "test";
    }

    /**
     * The backend handlers in the second test read the id parameter, so id 7 shows up in the
     * expected message "no such user 7".
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_GET")
    public static class ProfileParams extends ParamEntity {
        public int id = 7;
    }

    /**
     * The reply's payload is parsed into this model; the first test expects ip to be 127.0.0.1.
     */
    public static class IpModel extends BaseModel {
        public String ip;
    }

    /**
     * Fresh per test: assigned in start and stopped in stop, so each test sees an empty request
     * log.
     */
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        // Runs after the servers are up; every test relies on both calls having completed.
        Hosts.launch();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    @Test
    public void aRequestReachesTheBackendByItsKeyWithAtomAndAppKeyAndIsParsed() {
        // Stores uid and sid before the request, so the test can check below that both were added
        // to its query.
        AtomManager.getInstance().edit().setUidSid("1001", "sid-1").apply();
        // toBlocking().first() waits for the first emission; as the second test shows, failures
        // are expected to arrive as an unsuccessful reply rather than as an Rx error.
        RspNvwaDefault<IpModel> rsp = HttpWorkerWrapper.get(new IpParams(), new RspNvwaDefault<>(IpModel.class), null)
                .toBlocking().first();
        assertTrue(rsp.getErrorMessage(), rsp.isSuccess());
        assertEquals("127.0.0.1", rsp.getResultEntity().ip);

        // Index 0 is this test's request, because the backend's log starts empty for each test.
        BackendServer.Request request = hosts.backend.requests().get(0);
        assertEquals("IP_REFLECT", request.key);
        assertEquals("1001", request.query.get("uid"));
        assertEquals("sid-1", request.query.get("sid"));
        assertEquals("test", request.query.get("reason"));
        // The app key is expected as a request header, not as a query parameter.
        assertEquals("xiangqian-android", request.headers.get("uberctx-_namespace_appkey_"));
    }

    @Test
    public void refusalsServerErrorsAndAnUnreachableServerEndInAFailedReply() {
        // The handler returns a business failure over a normal HTTP reply; the test expects its
        // code and message to be carried into the reply unchanged.
        hosts.backend.on("USER_PROFILE_GET", request -> BackendServer.failure(1201, "no such user " + request.param("id")));
        RspNvwaDefault<IpModel> refused = HttpWorkerWrapper.post(new ProfileParams(), new RspNvwaDefault<>(IpModel.class), null)
                .toBlocking().first();
        assertFalse(refused.isSuccess());
        assertEquals(1201, refused.getErrorCode());
        assertEquals("no such user 7", refused.getErrorMessage());

        // Throwing HttpError makes the backend answer with HTTP status 503, which the test expects
        // to become the reply's error code.
        hosts.backend.on("USER_PROFILE_GET", request -> {
            throw new BackendServer.HttpError(503, "down");
        });
        RspNvwaDefault<IpModel> failed = HttpWorkerWrapper.get(new ProfileParams(), new RspNvwaDefault<>(IpModel.class), null)
                .toBlocking().first();
        assertFalse(failed.isSuccess());
        assertEquals(503, failed.getErrorCode());

        // Points the base at port 1 on localhost, where the connection is refused; the expected
        // error code for this case is -1.
        System.setProperty("serviceinfo.base", "http://127.0.0.1:1");
        RspNvwaDefault<IpModel> unreachable = HttpWorkerWrapper.get(new IpParams(), new RspNvwaDefault<>(IpModel.class), null)
                .toBlocking().first();
        assertFalse(unreachable.isSuccess());
        assertEquals(-1, unreachable.getErrorCode());
    }

    @Test
    public void networkManagerSendsFormAndJsonAndGets() throws Exception {
        // Echoes the nick parameter and the content-type header, so the same check below holds for
        // both body encodings.
        hosts.backend.on("USER_PROFILE_UPDATE", request -> BackendServer.ok(new JSONObject()
                .put("nick", request.param("nick")).put("type", request.headers.get("content-type"))));
        // Built from serviceinfo.base directly, without going through a URL key.
        String url = System.getProperty("serviceinfo.base") + "/api/user/profile_update";
        // Sends the same request twice, first as form data and then as JSON.
        for (IKNetworkManager.BUILD_TYPE type : new IKNetworkManager.BUILD_TYPE[]{
                IKNetworkManager.BUILD_TYPE.FORM_DATA, IKNetworkManager.BUILD_TYPE.JSON}) {
            BaseRequest request = new BaseRequest();
            request.reqUrl = url;
            request.reqType = IKNetworkManager.REQ_TYPE.POST;
            request.buildType = type;
            request.reqBody.put("nick", "ann");
            // The callback runs on another thread; the reference carries its result to this test,
            // and DartSide.waitFor polls until the result is set.
            AtomicReference<Object> reply = new AtomicReference<>();
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse<>(String.class), callback(reply));
            assertTrue(DartSide.waitFor(() -> reply.get() != null));
            assertTrue(String.valueOf(reply.get()), reply.get().toString().contains("\"nick\":\"ann\""));
        }

        BaseRequest get = new BaseRequest();
        // No handler serves this path, so the request is expected to fail; the test checks only
        // that the callback delivered an Integer code.
        get.reqUrl = System.getProperty("serviceinfo.base") + "/api/no/such/path";
        AtomicReference<Object> failure = new AtomicReference<>();
        IKNetworkManager.getInstance().getAsyncHttp(get, new BaseResponse<>(String.class), callback(failure));
        assertTrue(DartSide.waitFor(() -> failure.get() != null));
        assertTrue(failure.get() instanceof Integer);
    }

    /**
     * Both outcomes are written to the same reference: a code as an Integer on failure, the object
     * on success, so the caller tells them apart by type.
     */
    private static IKNetworkManager.NetworkCallback<Object> callback(AtomicReference<Object> reply) {
        return new IKNetworkManager.NetworkCallback<Object>() {
            @Override
            public void onFailure(int code) {
                reply.set(code);
            }

            @Override
            public void onSuccess(Object object) {
                reply.set(object);
            }
        };
    }

    @Test
    public void rxStackRetriesATimedOutRequestAndDownloadsWithProgress() throws Exception {
        // A 300 ms read timeout makes the first attempt below fail, because its handler sleeps
        // 1000 ms.
        InkeHttp.init(InkeHttp.clientSupplier.get().newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build(),
                RuntimeEnvironment.getApplication());
        AtomicInteger attempts = new AtomicInteger();
        // Counts attempts; only attempt 1 sleeps, so an attempt that follows a timeout answers at
        // once with its number.
        hosts.backend.on("USER_PROFILE_GET", request -> {
            if (attempts.incrementAndGet() == 1) {
                Thread.sleep(1000);
            }
            return BackendServer.ok(new JSONObject().put("attempt", attempts.get()));
        });
        String url = System.getProperty("serviceinfo.base") + "/api/user/profile_get";
        // Exactly one retry after 10 ms, so attempt 1 times out and attempt 2 replies with
        // "attempt":2.
        RetryPolicy once = new RetryPolicy() {
            @Override
            public int getMaxRetryCount() {
                return 1;
            }

            @Override
            public long getRetryDelayMillis(int retry) {
                return 10;
            }
        };
        HttpResult result = HttpRequests.get(url, new HashMap<>(), true, once, Priority.NORMAL).toBlocking().first();
        assertTrue(result.getBody(), result.getBody().contains("\"attempt\":2"));

        // With the counter reset, the first attempt sleeps again; without a retry policy, exactly
        // one error is expected. materialize turns the error into a notification, so toList
        // collects it instead of throwing.
        attempts.set(0);
        List<Throwable> errors = HttpRequests.get(url, new HashMap<>(), false, null, Priority.NORMAL)
                .materialize().filter(n -> n.isOnError()).map(n -> n.getThrowable()).toList().toBlocking().first();
        assertEquals(1, errors.size());

        // 50000 ASCII characters, one byte each, so the downloaded file should be exactly 50000
        // bytes.
        hosts.backend.on("USER_PROFILE_GET", request -> "x".repeat(50000));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        AtomicReference<Float> percent = new AtomicReference<>(0f);
        // Keeps only the latest percentage; failures are ignored, so a failed download shows up as
        // the waitFor below timing out.
        HttpRequests.download(url, target.getPath(), new ProgressListener2() {
            @Override
            public void onProgress(long progress, long total, float p, long speed) {
                percent.set(p);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
        assertTrue(DartSide.waitFor(() -> percent.get() >= 1f && target.length() == 50000));
        // Re-initialises InkeHttp with a null client after the shortened timeout; this line does
        // not run if an assertion above fails.
        InkeHttp.init(null, RuntimeEnvironment.getApplication());
    }
}
