/*
 * Tests the user platform channel end to end by sending method calls through DartSide on CHANNEL,
 * reading each reply's dm_error code and data map, and checking both the state the user SDK keeps
 * and the requests the backend received. Requests are looked up by key with last. Before every
 * test, start starts the hosts, launches, requires init to answer 0 and clears the stored user
 * model, so each test begins logged out; stop shuts the hosts down afterwards. SMS codes are read
 * back with sms, so every login or bind must directly follow its own code request. WeChat and QQ
 * steps sleep past a shared window between third-party calls.
 */
package com.obronix.common.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.bralevex.xiangqian.wxapi.WXEntryActivity;
import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.pickle.impl.PickleStorage;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.impl.UserSDKImpl;
import com.obronix.common.user.qq.QQLoginManager;
import com.quavatro.ingkee.atom.AtomManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.DartSide;
import standin.Hosts;
import standin.UserBackend;

@RunWith(RobolectricTestRunner.class)
public class UserChannelTest {

    /**
     * Every call in these tests goes to this one channel name.
     */
    private static final String CHANNEL = "com.wellara.nvwa/nvwa_user";

    /**
     * Created fresh in start and stopped in stop, so each test gets its own backend request log.
     */
    private Hosts hosts;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        Hosts.launch();
        // init has to answer 0 before any other method call is made.
        assertEquals(0, code(call("init", null)));
        // Runs after init so that every test starts with no stored user, which the logged-out
        // checks at the start of several tests rely on.
        UserSDKImpl.getInstance().clearUserModel();
    }

    @After
    public void stop() {
        hosts.stop();
    }

    /**
     * A failed channel call fails the test, with the method and reply in the message; business
     * errors are not failures here and come back inside the map as dm_error.
     */
    private static Map<String, Object> call(String method, Object arguments) {
        DartSide.Reply reply = DartSide.call(CHANNEL, method, arguments);
        assertTrue(method + ": " + reply, reply.isSuccess());
        return (Map<String, Object>) reply.value;
    }

    /**
     * Casts to Number because the code may arrive as any numeric type; 0 means success and other
     * values such as 1101 or -1 are errors, while a missing key throws a NullPointerException.
     */
    private static int code(Map<String, Object> reply) {
        return ((Number) reply.get("dm_error")).intValue();
    }

    private static Object data(Map<String, Object> reply, String key) {
        // Requires code 0 first, so reading data from an error reply fails the test with the whole
        // reply printed.
        assertEquals(String.valueOf(reply), 0, code(reply));
        return ((Map<String, Object>) reply.get("data")).get(key);
    }

    /**
     * Builds a map from alternating keys and values, e.g. args("area_code", "86", "phone_num",
     * "1") gives {area_code=86, phone_num=1}; an odd count throws ArrayIndexOutOfBoundsException
     * and a repeated key keeps the later value.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String sms() {
        // Holds the code from the most recent send, so it is only meaningful right after a code
        // request.
        return UserBackend.current.lastSms;
    }

    private static long uid() {
        // Goes through longValue because the uid can arrive as a double, as the 10002.0 check in
        // the WeChat test shows.
        return ((Number) data(call("getUid", null), "uid")).longValue();
    }

    private static Map<String, Object> phoneLogin(String phone) {
        // Always uses area code 86; the login reply is returned unchecked so callers can assert
        // its code or data themselves.
        assertEquals(0, code(call("getMobilePhoneLoginCode", args("area_code", "86", "phone_num", phone))));
        return call("loginWithMobilePhone", args("area_code", "86", "phone_num", phone, "code", sms()));
    }

    /** WeChat and QQ logins and binds share a 1 s window in which a second one is not sent. */
    private static void pastTrilateralWindow() throws InterruptedException {
        // The extra 100 ms is a margin so that the next call lands clearly after the window.
        Thread.sleep(1100);
    }

    /**
     * Scans from the newest request backwards and returns the latest one with the key, or null;
     * callers read param on the result at once, so a request that never arrived fails as a
     * NullPointerException.
     */
    private BackendServer.Request last(String key) {
        List<BackendServer.Request> requests = hosts.backend.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (key.equals(requests.get(i).key)) return requests.get(i);
        }
        return null;
    }

    @Test
    public void initRegistersTheServiceAndGivesTheDeviceAnAntiFraudId() {
        assertNotNull(CoreFramework.getInstance().getService(UserService.class));
        // getOrDefault with "" makes both a missing smid entry and an empty one fail the check.
        assertFalse(AtomManager.getInstance().getAtomModel().getAtomMap().getOrDefault("smid", "").isEmpty());
    }

    @Test
    public void userComponentStartsWithoutItsManifestKeys() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops the package's manifest metaData, so beforeAppCreate runs with none of its keys;
        // the channel must still answer afterwards.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        new UserComponent().beforeAppCreate(app);
        assertEquals(false, data(call("isWechatAppInstalled", null), "is_installed"));
    }

    @Test
    public void phoneLoginSendsTheEncryptedPhoneAndLogsInWithTheSentCodeOnly() {
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
        // The area code is given with a plus sign and the number with spaces; the request must
        // still carry region cn and must not contain the bare digits.
        assertEquals(0, code(call("getMobilePhoneLoginCode", args("area_code", "+86", "phone_num", "138 0000 0001"))));
        BackendServer.Request sent = last("PHONE_SEND_CODE");
        assertEquals("cn", sent.param("region"));
        assertFalse(sent.param("phone").contains("13800000001"));

        // A wrong code answers 1101 and must leave the user logged out.
        Map<String, Object> wrong = call("loginWithMobilePhone", args("area_code", "86", "phone_num", "13800000001", "code", "x"));
        assertEquals(1101, code(wrong));
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));

        Map<String, Object> user = call("loginWithMobilePhone", args("area_code", "86", "phone_num", "13800000001", "code", sms()));
        assertEquals("user10001", ((Map<?, ?>) data(user, "profile")).get("nick"));
        assertEquals(true, data(call("isLoggedIn", null), "is_logged_in"));
        assertEquals(10001L, uid());
        // The session the SDK reports must equal the sid from the login reply, and both uid and
        // sid are copied into the atom map.
        String sid = (String) data(call("getSession", null), "session");
        assertEquals(data(user, "sid"), sid);
        assertNotNull(last("ACCOUNT_PHONE_LOGIN").param("request_id"));
        assertEquals("10001", AtomManager.getInstance().getAtomModel().getAtomMap().get("uid"));
        assertEquals(sid, AtomManager.getInstance().getAtomModel().getAtomMap().get("sid"));
        assertEquals("10001", last("USER_PROFILE_GET").param("id"));
    }

    @Test
    public void visitorLoginCreatesAnAccountWithoutBinds() {
        // Type 1 is sent to the backend as visitor "1"; the new account has no phone bind.
        Map<String, Object> user = call("visitorLogin", args("type", 1));
        assertEquals("visitor10001", ((Map<?, ?>) data(user, "profile")).get("nick"));
        assertEquals("1", last("USER_VISITOR_LOGIN").param("visitor"));
        assertEquals(10001L, uid());
        assertEquals(false, data(call("isPhoneBind", null), "has_bind"));
    }

    @Test
    public void wechatAnswersAtTheEntryActivityAndACodeFromDartLogsIn() throws Exception {
        // No WeChat app is installed under Robolectric, so the auth request answers -1.
        assertEquals(false, data(call("isWechatAppInstalled", null), "is_installed"));
        assertEquals(-1, code(call("requestWechatAuth", null)));
        pastTrilateralWindow();

        // Delivers an authorization response with code grant-1 straight to the entry activity; the
        // login it starts runs asynchronously, so waitFor polls until the SDK reports a login.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "grant-1";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertTrue(DartSide.waitFor(() -> UserSDKImpl.getInstance().isLogin()));
        assertEquals("grant-1", last("ACCOUNT_THIRDPART_LOGIN").param("code"));
        assertEquals("wxa1b2c3d4e5f60718", last("ACCOUNT_THIRDPART_LOGIN").param("app_id"));

        pastTrilateralWindow();
        // A code passed from Dart also logs in and creates a second account, uid 10002, which now
        // reads as WeChat-bound.
        Map<String, Object> user = call("loginWithWechat", args("code", "grant-2"));
        assertEquals(10002.0, data(user, "uid"));
        assertEquals(true, data(call("isWechatBind", null), "has_bind"));

        // This call is made inside the window right after the previous login, so it answers -1 and
        // the last backend login still carries grant-2, meaning grant-3 was never sent.
        assertEquals(-1, code(call("loginWithWechat", args("code", "grant-3"))));
        assertEquals("grant-2", last("ACCOUNT_THIRDPART_LOGIN").param("code"));
    }

    @Test
    public void wechatBindAddsWeixinToTheAccount() throws Exception {
        // A visitor account starts with no WeChat bind.
        call("visitorLogin", null);
        assertEquals(false, data(call("isWechatBind", null), "has_bind"));
        pastTrilateralWindow();
        assertEquals(0, code(call("wechatBind", args("code", "grant-1"))));
        assertEquals(true, data(call("isWechatBind", null), "has_bind"));
        // Binding keeps the account: the stored model's uid equals the one getUid reports.
        assertEquals(uid(), ((Number) data(call("getUserModel", null), "uid")).longValue());
    }

    @Test
    public void qqLoginIsAnsweredByTheQqApp() throws Exception {
        // Without the QQ app the login fails at once with an error message.
        assertEquals(false, data(call("isQQAppInstalled", null), "is_installed"));
        assertEquals("未安装QQ客户端", call("loginWithQQ", null).get("error_msg"));

        // Registering a package named com.tencent.mobileqq is enough for the installed check to
        // answer true.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        assertEquals(true, data(call("isQQAppInstalled", null), "is_installed"));

        // A null login answer makes loginWithQQ report cancel.
        Tencent.answerLogin(null);
        assertEquals("cancel", call("loginWithQQ", null).get("error_msg"));

        pastTrilateralWindow();
        // The token, expiry and openid given here must reach the backend login, and the returned
        // account lists qq as its first bind.
        Tencent.answerLogin(new JSONObject().put("access_token", "t1").put("expires_in", "7776000").put("openid", "open-1"));
        Map<String, Object> user = call("loginWithQQ", null);
        assertEquals("qq", ((Map<?, ?>) ((List<?>) data(user, "bind_info")).get(0)).get("plat"));
        assertEquals("t1", last("ACCOUNT_THIRDPART_LOGIN").param("access_token"));
        assertEquals(true, data(call("isLoggedIn", null), "is_logged_in"));
        // The QQ SDK keeps the session of the login.
        Field tencent = QQLoginManager.class.getDeclaredField("tencent");
        // The field is private, so it is opened by reflection to read the QQ SDK instance.
        tencent.setAccessible(true);
        assertTrue(((Tencent) tencent.get(QQLoginManager.getInstance())).isSessionValid());
    }

    @Test
    public void phoneBindNeedsItsCodeAndAPhoneNoOtherAccountHas() {
        // The first account owns 13800000001; the visitor login then switches to a new account,
        // which may not bind that phone, so the bind answers 1203.
        phoneLogin("13800000001");
        call("visitorLogin", null);
        assertEquals(0, code(call("getPhoneBindCode", args("area_code", "86", "phone_num", "13800000001"))));
        assertEquals(1203, code(call("phoneBind", args("area_code", "86", "phone_num", "13800000001", "code", sms()))));

        // A non-86 area code is sent as region other, and the bound phone reads as area code plus
        // number, 1 and 5550001 giving 15550001.
        assertEquals(0, code(call("getPhoneBindCode", args("area_code", "1", "phone_num", "5550001"))));
        assertEquals("other", last("BIND_SEND_CODE").param("region"));
        assertEquals(0, code(call("phoneBind", args("area_code", "1", "phone_num", "5550001", "code", sms()))));
        assertEquals(true, data(call("isPhoneBind", null), "has_bind"));
        assertEquals("15550001", data(call("getBindPhone", null), "bind_phone"));
    }

    @Test
    public void rebindCarriesTheOriginalChecksSeqIdAndForceToTheNewPhone() {
        // 13900000002 belongs to the first account; the second login leaves 13800000001 as the
        // current one.
        phoneLogin("13900000002");
        phoneLogin("13800000001");
        // Verifying the original phone yields a seq_id that the new-phone step must carry.
        assertEquals(0, code(call("getRebindCodeWithOriginalPhone", args("area_code", "86", "original_phone", "13800000001"))));
        Map<String, Object> checked = call("rebindCheckWithOriginalPhone", args("area_code", "86", "original_phone", "13800000001", "code", sms()));
        String seqId = (String) data(checked, "seq_id");

        // With force false, a new phone owned by another account answers 1206; with force true it
        // is accepted and sent as force "1".
        Map<String, Object> newPhone = args("area_code", "86", "new_phone", "13900000002", "seq_id", seqId, "force", false);
        assertEquals(1206, code(call("getRebindCodeWithNewPhone", newPhone)));
        newPhone.put("force", true);
        assertEquals(0, code(call("getRebindCodeWithNewPhone", newPhone)));
        assertEquals("1", last("REBIND_SEND_NEW_CODE").param("force"));
        assertEquals(0, code(call("rebindCheckWithNewPhone", args("area_code", "86", "new_phone", "13900000002", "code", sms()))));
        // After the rebind, the bound phone is 86 followed by the new number.
        assertEquals("8613900000002", data(call("getBindPhone", null), "bind_phone"));

        // A seq_id the original-phone check did not issue answers 1205.
        newPhone.put("seq_id", "made-up");
        assertEquals(1205, code(call("getRebindCodeWithNewPhone", newPhone)));
    }

    @Test
    public void sessionCheckAnswersTheSidWhileTheBackendKnowsIt() {
        // With no login, checkSession answers 604.
        assertEquals(604, code(call("checkSession", null)));
        phoneLogin("13800000001");
        String sid = (String) data(call("getSession", null), "session");
        assertEquals(sid, data(call("checkSession", null), "sid"));
    }

    @Test
    public void userModelIsReadFromTheStoreAndFetchedFromTheBackend() {
        // With no login, the reply carries no data at all.
        assertNull(call("getUserModel", null).get("data"));
        phoneLogin("13800000001");
        // The partial update is visible in the stored model without fetching it again.
        call("updatePartialUserProfile", args("profile", args("nick", "Ada")));
        assertEquals("Ada", ((Map<?, ?>) data(call("getUserModel", null), "profile")).get("nick"));

        // Fetching asks the backend for the profile by the current uid, and the earlier nick comes
        // back.
        Map<String, Object> fetched = call("fetchUserModel", null);
        assertEquals("Ada", ((Map<?, ?>) data(fetched, "profile")).get("nick"));
        assertEquals(String.valueOf(uid()), last("USER_PROFILE_GET").param("id"));
    }

    @Test
    public void profileUpdatesSendFullOrPartialProfilesWithoutAgeOrUid() throws Exception {
        // A call without arguments answers with an error message.
        assertEquals("数据为空", call("updateUserProfile", null).get("error_msg"));
        phoneLogin("13800000001");
        // age and uid are dropped before sending, so the posted data is exactly {"nick":"Ada"}.
        assertEquals(0, code(call("updateUserProfile", args("profile", args("nick", "Ada", "age", 30, "uid", 5)))));
        assertEquals(new JSONObject().put("nick", "Ada").toString(), last("USER_PROFILE_UPDATE").param("data"));
        // A partial update of gender keeps the nick set before; the number comes back as 2.0.
        assertEquals(0, code(call("updatePartialUserProfile", args("profile", args("gender", 2)))));
        Map<?, ?> profile = (Map<?, ?>) data(call("fetchUserModel", null), "profile");
        assertEquals("Ada", profile.get("nick"));
        assertEquals(2.0, profile.get("gender"));
    }

    @Test
    public void savedUserModelIsStoredAsGivenAndItsProfilePosted() {
        phoneLogin("13800000001");
        String sid = (String) data(call("getSession", null), "session");
        Map<String, Object> user = args("uid", 10001, "sid", sid, "profile", args("nick", "Saved"));
        // The model is stored as given, with the sid kept, and its profile is posted as
        // {"nick":"Saved"}.
        assertEquals(0, code(call("saveUserModel", args("user", user))));
        Map<String, Object> model = (Map<String, Object>) call("getUserModel", null).get("data");
        assertEquals("Saved", ((Map<?, ?>) model.get("profile")).get("nick"));
        assertEquals(sid, model.get("sid"));
        assertEquals("{\"nick\":\"Saved\"}", last("USER_PROFILE_UPDATE").param("data"));
    }

    @Test
    public void anEmptySidOrNoUidReadsAsLoggedOut() {
        phoneLogin("13800000001");
        // An empty sid alone makes the stored model read as logged out, with uid 0 and an empty
        // session.
        call("saveUserModel", args("user", args("uid", 10001, "sid", "")));
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
        assertEquals(0L, uid());
        assertEquals("", data(call("getSession", null), "session"));
        // A uid of 0 also reads as logged out, even with a non-empty sid.
        call("saveUserModel", args("user", args("uid", 0, "sid", "s1")));
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
    }

    @Test
    public void logoutClearsTheStoreAndTellsTheLoginStateListeners() {
        phoneLogin("13800000001");
        // The cache file the login writes lives under the storage dir, in the application name's
        // login folder.
        File store = new File(PickleStorage.getStorageDir(), RuntimeEnvironment.getApplication().getApplicationInfo().name + "/login/loginresult.cache");
        assertTrue(store.exists());
        // An array, so the lambda can count calls.
        int[] told = {0};
        LoginStateListener listener = () -> told[0]++;
        LoginStateObserverManager.getInstance().addLoginStateListener(listener);
        // The listener is removed in finally, so it does not outlive this test even if the call
        // fails.
        try {
            assertEquals(0, code(call("logout", null)));
        } finally {
            LoginStateObserverManager.getInstance().removeStateListener(listener);
        }
        // Logout must notify the listener exactly once, then remove the stored model and delete
        // its cache file.
        assertEquals(1, told[0]);
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
        assertNull(call("getUserModel", null).get("data"));
        assertFalse(store.exists());
    }

    @Test
    public void deleteAccountRemovesItAtTheBackendAndLogsOut() {
        phoneLogin("13800000001");
        // After deletion, logging in again with the same phone must give a different uid than
        // 10001.
        assertEquals(0, code(call("deleteAccount", null)));
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
        assertNotEquals(10001.0, data(phoneLogin("13800000001"), "uid"));
    }
}
