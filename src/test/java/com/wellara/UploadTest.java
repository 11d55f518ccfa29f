/*
 * Checks the upload plugin. Each test starts the hosts, launches the app and inits the uploader
 * with bizName avatar and a token URL on the backend. upload sends an image upload call and
 * returns its reply. The backend keeps stored files in AnalyticsBackend.files, under the key that
 * ends the URL in the reply.
 */
package com.wellara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.flutter.plugin.common.MethodCall;
import standin.AnalyticsBackend;
import standin.BackendServer;
import standin.DartSide;
import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        Hosts.launch();
        Map<String, Object> init = new HashMap<>();
        init.put("bizName", "avatar");
        init.put("tokenUrl", hosts.backend.getBase() + "/api/upload/token");
        assertEquals(true, DartSide.call("inke_uploader", "init", init).value);
    }

    @After
    public void stop() {
        hosts.stop();
    }

    private static DartSide.Reply upload(String path) {
        Map<String, Object> upload = new HashMap<>();
        upload.put("type", "image");
        upload.put("filePath", path);
        upload.put("opt", "");
        return DartSide.call("inke_uploader", "upload", upload);
    }

    @Test
    public void aFileGoesUpWithProgressAndTheBackendKeepsItsBytesAndMd5() throws Exception {
        byte[] bytes = new byte[5000];
        // A seeded Random gives the same 5000 bytes on every run.
        new Random(7).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.bin");
        Files.write(file.toPath(), bytes);

        DartSide.Reply reply = upload(file.getPath());
        assertTrue(reply.toString(), reply.isSuccess());
        // The only stored file is taken as this upload's, and the returned value must end with its
        // key.
        String key = AnalyticsBackend.files.keySet().iterator().next();
        assertTrue(((String) reply.value).endsWith("key=" + key));
        AnalyticsBackend.StoredFile stored = AnalyticsBackend.files.get(key);
        assertArrayEquals(bytes, stored.bytes);
        assertEquals(AnalyticsBackend.md5(bytes), stored.md5);
        // The token the backend issued carries the bizName given at init.
        assertEquals("avatar", stored.token.getString("biz"));

        List<MethodCall> progress = DartSide.dart().invocationsTo("inke_uploader");
        // Progress arrives as calls back to the Dart side on the uploader channel. The last one
        // reports progress equal to total: 5000 of 5000 bytes.
        assertTrue(progress.size() >= 3);
        MethodCall last = progress.get(progress.size() - 1);
        assertEquals("onProgress", last.method);
        assertEquals(5000L, (long) last.<Long>argument("progress"));
        assertEquals(5000L, (long) last.<Long>argument("total"));
    }

    @Test
    public void aMissingFileOrARefusedTokenEndsInAnError() {
        // A path that does not exist fails with error code -1.
        assertEquals("-1", upload("/no/such/file").errorCode);
        hosts.backend.on("UPLOAD_TOKEN", request -> BackendServer.failure(4031, "quota used up"));
        // This path must pass the file check, so the reply carries the token's refusal unchanged:
        // code 4031 and its message.
        DartSide.Reply refused = upload("stubs/host/examples/analytics.calls");
        assertEquals("4031", refused.errorCode);
        assertEquals("quota used up", refused.errorMessage);
    }
}
