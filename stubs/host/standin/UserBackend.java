// Stand-in for the app's account backend (user area): keeps accounts, the accounts bound to them
// (phone, weixin, qq), sessions, profiles and the SMS codes it has sent, and answers the user URL
// keys from them. Phones arrive RSA-encrypted with src/main/assets/rsa_public_key.pem; this file
// holds the private half. The code "sent" to a phone is kept as lastSms for the start ($SMS) and
// the tests. Also plays the outside parties of the user area for the start (the WeChat and QQ apps).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.bralevex.xiangqian.wxapi.WXEntryActivity;
import com.obronix.common.user.impl.UserSDKImpl;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class UserBackend {

    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKXQ9/FwFJ5WSuSbPUhIna/dGmZMtVvazprE+wArcBehuyZQQVCpeNjy1YmpGJQXbj/U9eXzMxQMiqCjTnnxCFTTyy7bMZJ7tKrApqJGUkjMoSe1ARxIxR7045J2WxWqbsmpqnSanzVqibE13Pwio9kxWfPwMjVUvx6JgAnBLnXlAgMBAAECgYAcPb0c9/PrC9NxoCcN2qBQxZ2rcsEoxdmObqI5YyySOc+ANQcKz/JvMNzBt3UiM+NpJ8JByewXLBOoTGgfSLgcRCabVQO95rCv7orT2bh7s3Ej52lRN7jcH+2XcWzG3Csy06SX7BS93xXJp8q+QMZ7KOuJP18C9rcyzGetQL4juQJBANxxJ//rwaYlMF8Rz9/Frgkj2ap3iFRPZNZ2kS7NVybR+Ivb9fr8ox0ySlGcZMxjvrfbyje6eSMw3NQ7CnyxnjsCQQDAkB6IumVln9bfYpXW9//RF/KEnXiXtYkcmPZ6DSoOsFWpQ7PFdmZc2m9u3K95vKRIEzDDhDQ9zJrjZ1yOrFpfAkBKUpx53LLdoYw9gXPkrnGPA1dP8h00z8/fvvoUHYdUv1ZdUTwN8z/LiDkmauRRRQ/4TVJQl75f7wmFRKK0h+4hAkA4R2bFK0ULSIXyT8vfQiggIlGc9LEUFdh25TXUQhiyplLC36ig45PTO3wp+JHIkJuq/QDZg8AI982k/MaOZE0dAkAv2sEfbDaAgPU9wBEk1NdMci4+M0YDPEqLyOZUf/VFgFIupTPB3HORzbQw+UBYfxBJ/8YD0aF/p19Af3mJwXtF";

    /** The backend of the last server started (the one the app talks to). */
    public static volatile UserBackend current;

    static class Account {
        long uid;
        final Map<String, String> binds = new LinkedHashMap<>();
        JSONObject profile = new JSONObject();
    }

    static class Code {
        String phone, code, purpose;
        boolean force;
    }

    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, Account> byBind = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Long> rebinds = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUid = 10001;
    /** The last code sent by SMS. */
    public volatile String lastSms;

    interface Action {
        String run(BackendServer.Request request, Account self) throws Exception;
    }

    public static void install(BackendServer server) {
        UserBackend b = new UserBackend();
        current = b;
        b.open(server, "PHONE_SEND_CODE", (r, self) -> b.sendCode(r, "login", false));
        b.open(server, "ACCOUNT_PHONE_LOGIN", (r, self) -> {
            String phone = phone(r);
            String refused = b.checkCode(r, "login", phone);
            if (refused != null) return refused;
            Account a = b.byBind.get("phone:" + phone);
            return b.login(a != null ? a : b.create("phone", phone));
        });
        b.open(server, "USER_VISITOR_LOGIN", (r, self) -> r.param("visitor") == null
                ? BackendServer.failure(1100, "visitor missing") : b.login(b.create(null, null)));
        b.open(server, "ACCOUNT_THIRDPART_LOGIN", (r, self) -> {
            String[] id = thirdParty(r);
            if (id.length == 1) return id[0];
            Account a = b.byBind.get(id[0] + ":" + id[1]);
            return b.login(a != null ? a : b.create(id[0], id[1]));
        });
        b.open(server, "ACCOUNT_SESSION_CHECK", (r, self) -> b.sessions.containsKey(r.param("sid"))
                ? BackendServer.ok(new JSONObject().put("sid", r.param("sid"))) : expired());
        b.signedIn(server, "ACCOUNT_THIRD_BIND", (r, self) -> {
            String[] id = thirdParty(r);
            return id.length == 1 ? id[0] : b.bind(self, id[0], id[1], false);
        });
        b.signedIn(server, "BIND_SEND_CODE", (r, self) -> b.sendCode(r, "bind", false));
        b.signedIn(server, "BIND_CHECK_CODE", (r, self) -> {
            String phone = phone(r);
            String refused = b.checkCode(r, "bind", phone);
            return refused != null ? refused : b.bind(self, "phone", phone, false);
        });
        b.signedIn(server, "REBIND_SEND_OLD_CODE", (r, self) -> phone(r).equals(self.binds.get("phone"))
                ? b.sendCode(r, "rebind_old", false) : BackendServer.failure(1204, "not the bound phone"));
        b.signedIn(server, "REBIND_CHECK_CUR_CODE", (r, self) -> {
            String refused = b.checkCode(r, "rebind_old", phone(r));
            if (refused != null) return refused;
            String seq = UUID.randomUUID().toString();
            b.rebinds.put(seq, self.uid);
            return BackendServer.ok(new JSONObject().put("seq_id", seq));
        });
        b.signedIn(server, "REBIND_SEND_NEW_CODE", (r, self) -> {
            if (!Long.valueOf(self.uid).equals(b.rebinds.get(r.param("seq_id")))) {
                return BackendServer.failure(1205, "check the original phone first");
            }
            Account owner = b.byBind.get("phone:" + phone(r));
            boolean force = "1".equals(r.param("force"));
            return owner != null && owner != self && !force ? BackendServer.failure(1206, "phone bound to another account")
                    : b.sendCode(r, "rebind_new", force);
        });
        b.signedIn(server, "REBIND_CHECK_NEW_CODE", (r, self) -> {
            String phone = phone(r);
            Code code = b.codes.get(r.param("request_id"));
            String refused = b.checkCode(r, "rebind_new", phone);
            if (refused != null) return refused;
            b.rebinds.values().remove(self.uid);
            return b.bind(self, "phone", phone, code.force);
        });
        b.signedIn(server, "ACCOUNT_LOGOFF", (r, self) -> {
            b.accounts.remove(self.uid);
            b.byBind.values().removeIf(a -> a == self);
            b.sessions.values().removeIf(uid -> uid == self.uid);
            return BackendServer.ok(null);
        });
        b.signedIn(server, "USER_PROFILE_GET", (r, self) -> {
            Account a = b.accounts.get(Long.parseLong(r.param("id")));
            return a == null ? BackendServer.failure(1201, "no such user") : BackendServer.ok(user(a).put("uid", a.uid));
        });
        b.signedIn(server, "USER_PROFILE_UPDATE", (r, self) -> {
            self.profile = new JSONObject(r.param("data"));
            return BackendServer.ok(null);
        });
        b.signedIn(server, "USER_PROFILE_UPDATE_V2", (r, self) -> {
            JSONObject changes = new JSONObject(r.param("data"));
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                self.profile.put(key, changes.get(key));
            }
            return BackendServer.ok(new JSONObject().put("profile", self.profile));
        });
    }

    /** A key answered one request at a time. */
    private void open(BackendServer server, String key, Action action) {
        server.on(key, r -> {
            synchronized (this) {
                return action.run(r, null);
            }
        });
    }

    /** A key that needs the session of the request's common parameters uid and sid. */
    private void signedIn(BackendServer server, String key, Action action) {
        open(server, key, (r, none) -> {
            Long uid = sessions.get(r.query.get("sid"));
            Account self = uid == null ? null : accounts.get(uid);
            return self == null || !String.valueOf(uid).equals(r.query.get("uid")) ? expired() : action.run(r, self);
        });
    }

    /** The user whose session the request's common parameters uid and sid carry; null for none. */
    synchronized Long signedInUid(BackendServer.Request r) {
        Long uid = sessions.get(r.query.get("sid"));
        return uid != null && accounts.containsKey(uid) && String.valueOf(uid).equals(r.query.get("uid")) ? uid : null;
    }

    private static String expired() throws Exception {
        return BackendServer.failure(604, "session expired");
    }

    private Account create(String plat, String unionid) throws Exception {
        Account a = new Account();
        a.uid = nextUid++;
        a.profile.put("nick", (plat == null ? "visitor" : "user") + a.uid).put("portrait", "").put("gender", 0);
        accounts.put(a.uid, a);
        if (plat != null) {
            a.binds.put(plat, unionid);
            byBind.put(plat + ":" + unionid, a);
        }
        return a;
    }

    private String login(Account a) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.uid);
        return BackendServer.ok(user(a).put("uid", a.uid).put("sid", sid));
    }

    private static JSONObject user(Account a) throws Exception {
        return bindInfo(a).put("profile", a.profile).put("audit", new JSONObject());
    }

    private static JSONObject bindInfo(Account a) throws Exception {
        JSONArray binds = new JSONArray();
        for (Map.Entry<String, String> bind : a.binds.entrySet()) {
            binds.put(new JSONObject().put("plat", bind.getKey()).put("unionid", bind.getValue()));
        }
        return new JSONObject().put("bind_info", binds);
    }

    /** Binds plat/unionid to a, replacing a's earlier one; taken from another account only if forced. */
    private String bind(Account a, String plat, String unionid, boolean force) throws Exception {
        Account owner = byBind.get(plat + ":" + unionid);
        if (owner != null && owner != a && !force) {
            return BackendServer.failure(1203, plat + " bound to another account");
        }
        if (owner != null) {
            owner.binds.remove(plat);
        }
        byBind.remove(plat + ":" + a.binds.get(plat));
        a.binds.put(plat, unionid);
        byBind.put(plat + ":" + unionid, a);
        return BackendServer.ok(bindInfo(a));
    }

    private String sendCode(BackendServer.Request r, String purpose, boolean force) throws Exception {
        String phone = phone(r);
        if (!(phone.startsWith("86") ? "cn" : "other").equals(r.param("region"))) {
            return BackendServer.failure(1102, "region does not fit the phone");
        }
        Code code = new Code();
        code.phone = phone;
        code.purpose = purpose;
        code.force = force;
        code.code = String.format("%06d", random.nextInt(1000000));
        String requestId = UUID.randomUUID().toString();
        codes.put(requestId, code);
        lastSms = code.code;
        return BackendServer.ok(new JSONObject().put("request_id", requestId));
    }

    /** Null when the request's code is the one sent for this purpose to this phone (used up then). */
    private String checkCode(BackendServer.Request r, String purpose, String phone) throws Exception {
        Code code = codes.get(r.param("request_id"));
        if (code == null || !code.purpose.equals(purpose) || !code.phone.equals(phone) || !code.code.equals(r.param("code"))) {
            return BackendServer.failure(1101, "wrong code");
        }
        codes.remove(r.param("request_id"));
        return null;
    }

    /** {plat, unionid} of a WeChat (the auth code stands for the WeChat user) or QQ login, else {refusal}. */
    private static String[] thirdParty(BackendServer.Request r) throws Exception {
        String plat = r.param("plat");
        String appId = r.param("app_id");
        String code = r.param("code");
        String openid = r.param("openid");
        String token = r.param("access_token");
        if (appId == null || appId.isEmpty()) {
            return new String[]{BackendServer.failure(1202, "app_id missing")};
        }
        if ("weixin".equals(plat) && code != null && !code.isEmpty()) {
            return new String[]{plat, "wx_" + code};
        }
        if ("qq".equals(plat) && openid != null && !openid.isEmpty() && token != null && !token.isEmpty()) {
            return new String[]{plat, openid};
        }
        return new String[]{BackendServer.failure(1202, "no grant for " + plat)};
    }

    private static String phone(BackendServer.Request r) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(r.param("phone"), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * The start's lines for the outside parties: "wechat auth {code}" (the WeChat app answers an
     * auth request at the entry activity), "qq install", "qq answer [values]" (the QQ app answers
     * the login; no values: the user cancels).
     */
    public static String outside(String party, String event, String json) throws Exception {
        if (party.equals("wechat") && event.equals("auth")) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = new JSONObject(json).getString("code");
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
            DartSide.waitFor(() -> UserSDKImpl.getInstance().isLogin());
            return "WeChat answered with code " + resp.code + "; logged in: " + UserSDKImpl.getInstance().isLogin();
        }
        if (party.equals("qq") && event.equals("install")) {
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
            return "QQ installed";
        }
        if (party.equals("qq") && event.equals("answer")) {
            Tencent.answerLogin(json == null ? null : new JSONObject(json));
            return json == null ? "QQ login cancelled" : "QQ answered";
        }
        return "unknown outside event " + party + " " + event;
    }
}
