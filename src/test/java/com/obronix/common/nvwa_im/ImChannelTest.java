/*
 * Drives the nvwa_im Flutter method channel as Dart would, through DartSide.call, against local
 * backend, IM and long-connection servers that Hosts starts for each test. Setup logs two phone
 * users in on the user channel, clears the recorded Dart invocations, and logs the app into IM
 * with the long connection up. Replies are maps whose dm_error is 0 on success. Asynchronous
 * results arrive as calls from the app to Dart on the IM channel, which the helpers collect by
 * method name and wait for by count. User B acts either through ImBackend.send directly or, after
 * switchTo, as the app's logged-in user.
 */
package com.obronix.common.nvwa_im;

import static standin.DartSide.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obronix.common.newimcomponent.ImServiceLocator;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.nvwa_im.entity.NWGroupInfoEntityForFlutter;
import com.quavatro.ingkee.atom.AtomManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import io.flutter.plugin.common.MethodCall;
import standin.BackendServer;
import standin.ConnServer;
import standin.DartSide;
import standin.Hosts;
import standin.ImBackend;
import standin.UserBackend;

/**
 * The nvwa_im channel as Dart uses it, for user A (logged in on the app) and user B (another
 * device, played through ImBackend.send, or logged in on the app in turn).
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ImChannelTest {

    /**
     * IM is the channel under test; USER is the channel used for phone login and logout.
     */
    static final String IM = "nvwa_im", USER = "com.wellara.nvwa/nvwa_user";
    static final String PHONE_A = "13800000001", PHONE_B = "13800000002";

    private Hosts hosts;
    /**
     * The uids returned by phone login for PHONE_A and PHONE_B.
     */
    private long a, b;

    @Before
    public void start() throws Exception {
        hosts = Hosts.start();
        Hosts.launch();
        // The user channel is initialised before either login.
        DartSide.call(USER, "init", null);
        // B logs in first and A last, so the IM login that follows is for A.
        b = userLogin(PHONE_B);
        a = userLogin(PHONE_A);
        // Drops the channel calls made during login, so event counts in each test start from zero.
        DartSide.dart().clearInvocations();
        imLogin(a);
    }

    @After
    public void stop() {
        // Teardown mirrors setup in reverse: IM logout, then the long connection, then the
        // servers.
        DartSide.call(IM, "logout", null);
        DartSide.call("inke_connection", "stop", null);
        hosts.stop();
    }

    /**
     * Takes alternating keys and values: args("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws at pairs[i + 1], and a non-String key throws on the cast.
     */
    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static Map<String, Object> im(String method, Object arguments) {
        // Asserts only that the channel call itself succeeded; business errors still pass this
        // check and are read afterwards with code.
        DartSide.Reply reply = DartSide.call(IM, method, arguments);
        assertTrue(method + ": " + reply, reply.isSuccess());
        return (Map<String, Object>) reply.value;
    }

    static int code(Map<String, ?> reply) {
        // A reply without dm_error throws NullPointerException here.
        return ((Number) reply.get("dm_error")).intValue();
    }

    static Map<String, Object> data(Map<String, Object> reply) {
        // Fails with the whole reply in the message unless dm_error is 0, then returns its data
        // map.
        assertEquals(String.valueOf(reply), 0, code(reply));
        return (Map<String, Object>) reply.get("data");
    }

    static long number(Object value) {
        return ((Number) value).longValue();
    }

    /** Logs in on the user channel by phone; returns the uid. */
    static long userLogin(String phone) {
        // The login call below must come after this request, because it reads the SMS code the
        // user backend recorded for the request.
        DartSide.call(USER, "getMobilePhoneLoginCode", args("area_code", "86", "phone_num", phone));
        DartSide.Reply reply = DartSide.call(USER, "loginWithMobilePhone",
                args("area_code", "86", "phone_num", phone, "code", UserBackend.current.lastSms));
        return number(((Map<?, ?>) ((Map<?, ?>) reply.value).get("data")).get("uid"));
    }

    /** IM init and login as the user, with the long connection up as that user. */
    void imLogin(long uid) {
        // IM init and login go first; the long connection is then configured with the URL that
        // venus_serviceinfo gives for CONN_CONFIG.
        assertEquals(0, code(im("init", null)));
        assertEquals(0, code(im("login", args("uid", (int) uid, "user_model", user(uid)))));
        DartSide.call("inke_connection", "init", args("sessionId", 7,
                "configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value));
        DartSide.call("inke_connection", "start", args("uid", (int) uid));
        // Returns only once the connection server lists the uid as connected, so pushes sent after
        // login reach the app.
        assertTrue(DartSide.waitFor(() -> hosts.conn.users().contains(uid)));
    }

    /** Logs the app out and in again as the other phone's user. */
    void switchTo(String phone) {
        // Tears down in the same order as stop, then logs the user channel out, before logging in
        // as the other phone.
        im("logout", null);
        DartSide.call("inke_connection", "stop", null);
        DartSide.call(USER, "logout", null);
        imLogin(userLogin(phone));
    }

    static Map<String, Object> user(long uid) {
        // For uid 5 this gives nick n5 and portrait p5; the conversation tests expect "n" + uid as
        // the conversation name.
        return args("uid", (int) uid, "nick", "n" + uid, "portrait", "p" + uid);
    }

    /** B (or another user) sends from another device. */
    void sendAs(long from, long to, int conversationType, String text) throws Exception {
        // Builds a type-1 message with sender info; nanoTime gives each call its own seq_id.
        String reply = ImBackend.current.send(from, new JSONObject().put("type", 1).put("conversation_type", conversationType)
                .put("target_id", to).put("seq_id", System.nanoTime()).put("content", new JSONObject().put("content", text))
                .put("sender_info", new JSONObject().put("uid", from).put("nick", "n" + from)));
        assertEquals(reply, 0, new JSONObject(reply).getInt("dm_error"));
    }

    static List<Map<String, Object>> events(String method) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Collects the arguments of every call the app made to Dart on the IM channel with this
        // method name, in call order.
        for (MethodCall call : DartSide.dart().invocationsTo(IM)) {
            if (call.method.equals(method)) found.add((Map<String, Object>) call.arguments);
        }
        return found;
    }

    /**
     * Waits until at least count events have arrived, then returns the count-th one (counting from
     * 1). For example, count 2 returns the second sendMsgCallback.
     */
    static Map<String, Object> waitForEvent(String method, int count) {
        assertTrue(method + " x" + count + ": " + events(method), DartSide.waitFor(() -> events(method).size() >= count));
        return events(method).get(count - 1);
    }

    List<BackendServer.Request> requests(String key) {
        List<BackendServer.Request> found = new ArrayList<>();
        for (BackendServer.Request r : hosts.backend.requests()) {
            // Matches either the bare key or the key with the IMCENTER_MESSAGE_V2_ prefix, so
            // "SEND" matches IMCENTER_MESSAGE_V2_SEND.
            if (("IMCENTER_MESSAGE_V2_" + key).equals(r.key) || key.equals(r.key)) found.add(r);
        }
        return found;
    }

    static List<Map<String, Object>> messages(Map<String, Object> data) {
        return (List<Map<String, Object>>) data.get("message_list");
    }

    static String text(Map<String, Object> message) {
        // Returns null when the content map has no content key, as with custom messages; a message
        // without content throws.
        return (String) ((Map<?, ?>) message.get("content")).get("content");
    }

    /** The message of a sendMsgCallback event, checking its tag. */
    static Map<String, Object> sent(Map<String, Object> event, long tag) {
        Map<String, Object> data = (Map<String, Object>) event.get("data");
        // Each sendMsgCallback echoes the caller's message_tag; this ties the event to the send
        // that caused it.
        assertEquals(tag, number(data.get("message_tag")));
        return (Map<String, Object>) data.get("message");
    }

    long createGroup(String name, long... members) {
        StringBuilder ids = new StringBuilder("[");
        // The builder starts with "[", so a comma is written only after the first id; members 5
        // and 6 give "[5,6]". The creator is the logged-in user.
        for (long member : members) ids.append(ids.length() > 1 ? "," : "").append(member);
        return number(data(im("createGroup", args("name", name, "portrait", "g.png", "member_array", ids + "]")))
                .get("target_id"));
    }

    @Test
    public void lifecycleInitLoginLogoutRelease() {
        // After setup, the SDK reports A's uid; after logout it reports -1.
        assertEquals(a, NvwaImSdk.getInstance().getUserId());
        assertTrue(String.valueOf(DartSide.call(IM, "getPlatformVersion", null).value).startsWith("Android "));
        assertEquals(0, code(im("logout", null)));
        assertEquals(-1, NvwaImSdk.getInstance().getUserId());
        assertEquals(0, code(im("release", null)));
        // An unknown method is answered as not implemented, not as an error reply.
        assertTrue(DartSide.call(IM, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void registerContentTypeMapsTypesToDartMapsAndRefusesAnEmptyList() throws Exception {
        // An empty content_type list is refused with dm_error -1 and this fixed message.
        Map<String, Object> refused = im("registerContentType", args("content_type", new ArrayList<>()));
        assertEquals(-1, code(refused));
        assertEquals("contentTypes null", refused.get("error_msg"));
        assertEquals(0, code(im("registerContentType", args("content_type", List.of(40)))));

        im("registerNewChatMessageListener", args("target_id", (int) b, "conversation_type", 1));
        // A message of the registered type 40 reaches the open conversation with its raw content
        // under real_data_content_only_for_flutter.
        ImBackend.current.send(b, new JSONObject().put("type", 40).put("conversation_type", 1).put("target_id", a)
                .put("seq_id", 1).put("content", new JSONObject().put("gift", "rose").put("count", 2)));
        Map<String, Object> message = messages((Map<String, Object>) waitForEvent("onNewMessage", 1).get("data")).get(0);
        Map<?, ?> gift = (Map<?, ?>) ((Map<?, ?>) message.get("content")).get("real_data_content_only_for_flutter");
        assertEquals("rose", gift.get("gift"));
        assertEquals(2, number(gift.get("count")));
    }

    @Test
    public void longConnectionListenerForwardsImPushesOnly() throws Exception {
        im("registerLongConnectionListener", null);
        // Registered twice on purpose; the single event counted at the end shows that the second
        // registration adds no delivery.
        im("registerLongConnectionListener", null);
        hosts.conn.push(a, ConnServer.message("im.n", "0", "im.n.join_group", new JSONObject().put("member_id", b)));
        // Not an IM push, so it is expected not to be forwarded.
        hosts.conn.push(a, ConnServer.message("s.m", "0", "sys.notice", new JSONObject().put("text", "hi")));
        Map<String, Object> data = (Map<String, Object>) waitForEvent("onLongConnectionListener", 1).get("data");
        assertEquals("im.n.join_group", data.get("tp"));
        assertEquals(b, new JSONObject((String) data.get("message")).getLong("member_id"));

        im("unRegisterImLongConnectionListener", null);
        hosts.conn.push(a, ConnServer.message("im.n", "0", "im.n.quit_group", new JSONObject()));
        // Waits for a delivery that should not happen; the count of one covers the duplicate
        // registration, the sys push and the push after unregistering.
        pause(500);
        assertEquals(1, events("onLongConnectionListener").size());
    }

    @Test
    public void openConversationReceivesItsNewMessagesOnce() throws Exception {
        // A third user, whose message belongs to another conversation and must not reach the
        // listener for B.
        long c = b + 100;
        im("registerNewChatMessageListener", args("target_id", (int) b, "conversation_type", 1));
        sendAs(c, a, 1, "from c");
        sendAs(b, a, 1, "from b");
        Map<String, Object> data = (Map<String, Object>) waitForEvent("onNewMessage", 1).get("data");
        assertEquals(b, number(data.get("target_id")));
        assertEquals("from b", text(messages(data).get(0)));
        // The push asks for a sync 5 s later; the message it brings again is not delivered twice.
        assertTrue(DartSide.waitFor(() -> !requests("NEW_LIST").isEmpty()));
        // The sync brings B's message again; after this pause it must still have been delivered
        // only once.
        pause(500);
        assertEquals(1, events("onNewMessage").size());

        im("unRegisterNewChatMessageListener", null);
        sendAs(b, a, 1, "closed");
        // After unregistering, a new message from B produces no event.
        pause(1000);
        assertEquals(1, events("onNewMessage").size());
    }

    @Test
    public void firstPageThenOlderPagesFromTheServer() throws Exception {
        // Creates m1 to m25 in order.
        for (int i = 1; i <= 25; i++) sendAs(b, a, 1, "m" + i);
        Map<String, Object> conversation = args("target_id", (int) b, "conversation_type", 1);
        Map<String, Object> first = data(im("getChatMessageList", conversation));
        assertEquals(20, messages(first).size());
        // The first page holds the newest 20, oldest first: with 25 messages it runs from m6 (25 -
        // 20 + 1 = 6) to m25.
        assertEquals("m6", text(messages(first).get(0)));
        assertEquals("m25", text(messages(first).get(19)));
        assertEquals(true, first.get("has_more"));
        assertEquals(1, requests("FIRST_SCREEN").size());
        // Opening the conversation also marks it read on the server, once.
        assertEquals(1, requests("CONVERSATION_READ").size());

        Map<String, Object> older = data(im("getChatMessageHistoryList", conversation));
        // History returns the remaining five, oldest first, and reports that nothing older exists.
        assertEquals(List.of("m1", "m2", "m3", "m4", "m5"), texts(messages(older)));
        assertEquals(false, older.get("has_more"));
        Map<String, Object> none = data(im("getChatMessageHistoryList", conversation));
        assertTrue(messages(none).isEmpty());
        // The second history call returns empty without a further server request.
        assertEquals(1, requests("HISTORY_LIST").size());

        // Opened again, the page comes from this device; only newer messages are asked for.
        Map<String, Object> again = data(im("getChatMessageList", conversation));
        assertEquals("m25", text(messages(again).get(19)));
        // Still one first-screen request: the second page came from local storage.
        assertEquals(1, requests("FIRST_SCREEN").size());
        assertTrue(DartSide.waitFor(() -> !requests("NEW_LIST").isEmpty()));
    }

    static List<String> texts(List<Map<String, Object>> messages) {
        List<String> texts = new ArrayList<>();
        for (Map<String, Object> message : messages) texts.add(text(message));
        return texts;
    }

    @Test
    public void sendTextAndCustomMessagesPrivateAndGroup() throws Exception {
        Map<String, Object> sender = user(a), receiver = user(b);
        // Every send produces two callbacks: one while sending (status 1) and one when the send
        // completes.
        im("sendPrivateTextMessage", args("message_tag", 1L, "content", "hi b", "sender", sender, "receiver", receiver));
        Map<String, Object> sending = sent(waitForEvent("sendMsgCallback", 1), 1);
        assertEquals(1, number(sending.get("status")));
        Map<String, Object> delivered = sent(waitForEvent("sendMsgCallback", 2), 1);
        assertNotEquals(0, number(delivered.get("msg_id")));
        assertEquals("hi b", text(delivered));
        // The delivered message keeps the seq_id it had while sending, and the server assigned it
        // a nonzero msg_id.
        assertEquals(number(sending.get("seq_id")), number(delivered.get("seq_id")));
        // Text content is sent to the server as a JSON object with a content field.
        assertEquals("{\"content\":\"hi b\"}", requests("SEND").get(0).param("content"));
        assertEquals(b, number(delivered.get("target_id")));

        long group = createGroup("friends", b);
        im("sendGroupTextMessage", args("message_tag", 2L, "content", "hi all", "target_id", (int) group, "sender_info", sender));
        // Group creation adds no callbacks; the group send's two callbacks are therefore numbers 3
        // and 4.
        assertEquals(group, number(sent(waitForEvent("sendMsgCallback", 4), 2).get("target_id")));

        im("sendPrivateCustomMessage", args("message_tag", 3L, "content", args("gift", "rose"), "content_type", 30,
                "sender", sender, "receiver", receiver));
        Map<String, Object> custom = sent(waitForEvent("sendMsgCallback", 6), 3);
        assertEquals(30, number(custom.get("type")));
        assertEquals("rose", ((Map<?, ?>) ((Map<?, ?>) custom.get("content")).get("real_data_content_only_for_flutter")).get("gift"));
        // SEND index 2 is the custom message, after the private and group text sends.
        assertEquals("{\"gift\":\"rose\"}", requests("SEND").get(2).param("content"));

        im("sendGroupCustomMessage", args("message_tag", 4L, "content", args("gift", "cake"), "content_type", 31,
                "target_id", (int) group, "sender_info", sender));
        assertEquals(2, number(sent(waitForEvent("sendMsgCallback", 8), 4).get("conversation_type")));
        // All eight callbacks, two per send, report dm_error 0.
        for (int i = 0; i < 8; i++) assertEquals(0, code(events("sendMsgCallback").get(i)));

        // B sees both conversations.
        switchTo(PHONE_B);
        Map<String, Object> withA = data(im("getChatMessageList", args("target_id", (int) a, "conversation_type", 1)));
        // Arrays.asList is used because it accepts the null text of the custom message, which has
        // no content key.
        assertEquals(Arrays.asList("hi b", null), texts(messages(withA)));
        Map<String, Object> inGroup = data(im("getChatMessageList", args("target_id", (int) group, "conversation_type", 2)));
        // Seen by B, the group message A sent is not marked as B's own.
        assertEquals(false, messages(inGroup).get(0).get("is_sender"));
        assertEquals("hi all", text(messages(inGroup).get(0)));
    }

    File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // An 8 x 6 PNG in the app's files directory; width 8 is checked below.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void sendImagePrivateAndGroup() throws Exception {
        File file = image("photo.png");
        im("sendPrivateImageMessage", args("message_tag", 5L, "file_url", "file://" + file.getPath(),
                "sender", user(a), "receiver", user(b)));
        Map<String, Object> sending = sent(waitForEvent("sendMsgCallback", 1), 5);
        // While sending, the message content is still the local file URL.
        assertEquals("file://" + file.getPath(), text(sending));
        Map<String, Object> delivered = sent(waitForEvent("sendMsgCallback", 2), 5);
        String url = text(delivered);
        // After upload, the content becomes the server URL, and the server's stored bytes must
        // equal the file.
        assertTrue(url, url.startsWith(hosts.backend.getBase() + "/im/images/"));
        assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), ImBackend.current.images.get(url)));
        Map<?, ?> content = (Map<?, ?>) delivered.get("content");
        assertEquals(8, number(((Map<?, ?>) content.get("real_data_content_only_for_flutter")).get("width")));
        // Image messages go to the server as type 2.
        assertEquals("2", requests("SEND").get(0).param("type"));

        long group = createGroup("photos", b);
        im("sendGroupImageMessage", args("message_tag", 6L, "file_url", file.getPath(), "target_id", (int) group,
                "sender_info", user(a)));
        Map<String, Object> inGroup = sent(waitForEvent("sendMsgCallback", 4), 6);
        assertEquals(0, code(events("sendMsgCallback").get(3)));
        assertEquals(group, number(inGroup.get("target_id")));
        // One stored upload per send.
        assertEquals(2, ImBackend.current.images.size());
    }

    @Test
    public void aMissingFileIsRefusedBeforeUploadAndAFileThatIsNoImageByTheServer() throws Exception {
        im("sendPrivateImageMessage", args("message_tag", 7L, "file_url", "file:///no/such.png",
                "sender", user(a), "receiver", user(b)));
        // The missing file fails with -1 in a single callback, before any upload request.
        assertEquals(-1, code(waitForEvent("sendMsgCallback", 1)));
        assertTrue(requests("IMAGE_UPLOAD_IM").isEmpty());

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.png");
        Files.write(file.toPath(), "not an image".getBytes());
        // Because the first send produced only one callback, this send's callbacks are numbers 2
        // and 3.
        im("sendPrivateImageMessage", args("message_tag", 8L, "file_url", "file://" + file.getPath(),
                "sender", user(a), "receiver", user(b)));
        Map<String, Object> failed = waitForEvent("sendMsgCallback", 3);
        // The server refuses the non-image upload with 4030; the message is marked failed with
        // status 2, and no send request follows.
        assertEquals(4030, code(failed));
        assertEquals(2, number(sent(failed, 8).get("status")));
        assertTrue(requests("SEND").isEmpty());
    }

    /** The session expires while a message is sent; renewed, the failed message is sent again. */
    @Test
    public void resendFailedMessagesPrivateAndGroup() throws Exception {
        // The group is created before the session is made stale, so that creation still succeeds.
        long group = createGroup("later", b);
        String sid = AtomManager.getInstance().getAtomModel().getAtomMap().get("sid");
        // Replaces sid with "stale"; the server then refuses the sends with 604.
        AtomManager.getInstance().edit().setUidSid(String.valueOf(a), "stale").apply();
        im("sendPrivateTextMessage", args("message_tag", 1L, "content", "lost", "sender", user(a), "receiver", user(b)));
        Map<String, Object> failed = waitForEvent("sendMsgCallback", 2);
        assertEquals(604, code(failed));
        Map<String, Object> message = (Map<String, Object>) ((Map<String, Object>) failed.get("data")).get("message");
        assertEquals(2, number(message.get("status")));
        im("sendGroupTextMessage", args("message_tag", 2L, "content", "lost too", "target_id", (int) group, "sender_info", user(a)));
        Map<String, Object> groupMessage = (Map<String, Object>) ((Map<String, Object>) waitForEvent("sendMsgCallback", 4)
                .get("data")).get("message");

        // Restores the saved sid before resending.
        AtomManager.getInstance().edit().setUidSid(String.valueOf(a), sid).apply();
        // The failed message map goes back in the number types Dart would pass; the resend keeps
        // its original seq_id.
        im("resendPrivateMsg", args("message_tag", 1L, "sender", user(a), "receiver", user(b), "msg_entity", asDart(message)));
        Map<String, Object> resent = sent(waitForEvent("sendMsgCallback", 6), 1);
        assertEquals(0, code(events("sendMsgCallback").get(5)));
        assertEquals(number(message.get("seq_id")), number(resent.get("seq_id")));
        assertEquals("lost", text(resent));
        im("resendGroupMsg", args("message_tag", 2L, "sender_info", user(a), "msg_entity", asDart(groupMessage)));
        assertEquals(0, code(waitForEvent("sendMsgCallback", 8)));
        // Index 3 is the group resend: the two refused sends and the private resend come before
        // it.
        assertEquals("lost too", new JSONObject(requests("SEND").get(3).param("content")).getString("content"));
    }

    /** A message map as Dart's model gives it back: whole numbers as int or long. */
    static Object asDart(Object value) {
        // Maps are copied with each value converted recursively; other values, lists included, are
        // returned as they are.
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, asDart(v)));
            return map;
        }
        // Whole doubles become int when they fit and long otherwise: 5.0 becomes 5 as an int, and
        // 3.0E9 becomes 3000000000L. longValue truncates, so 1.5 would become 1.
        if (value instanceof Double) {
            long number = ((Double) value).longValue();
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return value;
    }

    @Test
    public void insertLocalMessage() {
        im("insertMessage", args("message_tag", 9L, "content", args("tip", "say hi"), "content_type", 31,
                "conversation_type", 1, "target_id", (int) b));
        // The insert is reported through its own callback with the caller's message_tag, as a
        // long.
        Map<String, Object> data = (Map<String, Object>) waitForEvent("insertMessageCallback", 1).get("data");
        assertEquals(9L, data.get("message_tag"));
        Map<String, Object> message = (Map<String, Object>) data.get("message");
        assertEquals(0, number(message.get("status")));
        assertEquals(true, message.get("isLocal"));
        // The local message appears in the conversation's page, but no send request reaches the
        // server.
        Map<String, Object> page = data(im("getChatMessageList", args("target_id", (int) b, "conversation_type", 1)));
        assertEquals("say hi", ((Map<?, ?>) ((Map<?, ?>) messages(page).get(0).get("content"))
                .get("real_data_content_only_for_flutter")).get("tip"));
        assertTrue(requests("SEND").isEmpty());
    }

    @Test
    public void groupCreateJoinQuitKickDismiss() {
        Map<String, Object> created = data(im("createGroup", args("name", "club", "portrait", "c.png",
                "member_array", "[]", "extra", args("topic", "chess"))));
        long group = number(created.get("target_id"));
        assertEquals(a, number(created.get("owner_id")));
        // Numbers decoded from this reply arrive as doubles, so the member list is compared
        // against a double.
        assertEquals(List.of((double) a), created.get("member_ids"));
        // Each create request carries a request_id of at least 21 characters.
        assertTrue(requests("CREATE_GROUP").get(0).param("request_id").length() >= 21);
        // An empty name is refused with 4020.
        assertEquals(4020, code(im("createGroup", args("name", "", "member_array", "[]"))));
        // A refusal reaches the listener on the main thread, as a success does.
        NWCreateGroupRequest unnamed = new NWCreateGroupRequest();
        // The same unnamed request as above, this time sent to the service directly instead of
        // through the channel, so the thread of the listener call can be observed.
        unnamed.memberIds = new ArrayList<>();
        unnamed.groupName = "";
        List<Boolean> failedOnMain = Collections.synchronizedList(new ArrayList<>());
        ImServiceLocator.getService().createGroup(unnamed, NWGroupInfoEntityForFlutter.class, new CommonListener<NWGroupInfoEntityForFlutter>() {
            @Override
            public void onSuccess(NWGroupInfoEntityForFlutter group) {
            }

            @Override
            public void onFailed(int errorCode, String message) {
                failedOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        assertTrue(DartSide.waitFor(() -> !failedOnMain.isEmpty()));
        // Exactly one failure call, made on the main looper.
        assertEquals(List.of(true), failedOnMain);

        switchTo(PHONE_B);
        // As B: an inviter who is not a member is refused with 4022.
        assertEquals(4022, code(im("joinGroup", args("target_id", (int) group, "inviter", "[99]"))));
        Map<String, Object> joined = data(im("joinGroup", args("target_id", (int) group, "inviter", "[" + a + "]")));
        assertEquals(2, ((List<?>) joined.get("member_ids")).size());
        assertEquals(0, code(im("quitGroup", args("target_id", (int) group))));
        // Quitting a second time is refused with 4003; the rejoin that follows uses an empty
        // inviter list.
        assertEquals(4003, code(im("quitGroup", args("target_id", (int) group))));
        data(im("joinGroup", args("target_id", (int) group, "inviter", "[]")));

        switchTo(PHONE_A);
        // Back as A, the owner: kicking B returns B's id, and a second kick is refused with 4025.
        assertEquals(b, number(data(im("kickoutGroup", args("target_id", (int) group, "member_id", (int) b))).get("member_id")));
        assertEquals(4025, code(im("kickoutGroup", args("target_id", (int) group, "member_id", (int) b))));
        assertEquals(group, number(data(im("dismissGroup", args("target_id", (int) group))).get("target_id")));
        // A dismissed group no longer exists, so a second dismiss gets 4004, the same code as for
        // an unknown group.
        assertEquals(4004, code(im("dismissGroup", args("target_id", (int) group))));
    }

    @Test
    public void groupMemberList() {
        long group = createGroup("members", b);
        Map<String, Object> page = data(im("getGroupMemberList", args("target_id", (int) group)));
        List<Map<String, Object>> members = (List<Map<String, Object>>) page.get("members");
        // The owner is listed first and flagged as owner.
        assertEquals(List.of(a, b), List.of(number(members.get(0).get("uid")), number(members.get(1).get("uid"))));
        assertEquals(true, members.get(0).get("is_owner"));
        assertEquals(false, page.get("has_more"));
        // Group id 1 was never created, so the request is refused with 4004.
        assertEquals(4004, code(im("getGroupMemberList", args("target_id", 1))));
    }

    static int unreadEvent() {
        List<Map<String, Object>> events = events("onTotalUnreadCountChange");
        // Returns the unread_count of the latest event, or -1 before any event, so a wait for 0
        // cannot pass before an event arrives.
        return events.isEmpty() ? -1 : (int) number(((Map<?, ?>) events.get(events.size() - 1).get("data")).get("unread_count"));
    }

    @Test
    public void conversationsListUnreadReadDeleteAndListeners() throws Exception {
        // Both messages arrive before any listener is registered; the list and the count must
        // still show them.
        sendAs(b, a, 1, "one");
        sendAs(b, a, 1, "two");
        im("registerTotalUnReadCountListener", null);
        im("registerConversationListener", null);
        im("registerConversationPropertyUpdateListener", null);
        Map<String, Object> list = data(im("getConversationList", null));
        List<Map<String, Object>> conversations = (List<Map<String, Object>>) list.get("conversation_list");
        assertEquals(1, conversations.size());
        assertEquals(b, number(conversations.get(0).get("target_id")));
        assertEquals(2, number(conversations.get(0).get("unread_count")));
        assertEquals("two", ((Map<?, ?>) conversations.get(0).get("last_msg_content")).get("content"));
        assertTrue(DartSide.waitFor(() -> unreadEvent() == 2));
        assertEquals(2, number(data(im("getTotalUnreadCount", null)).get("unread_count")));

        // A new message from B comes as a push: the conversation changes, with its name and portrait.
        sendAs(b, a, 1, "three");
        // The conversation changes as a whole, and its unread count rises from 2 to 3.
        Map<String, Object> changed = (Map<String, Object>) waitForEvent("onNewConversation", 1).get("data");
        assertEquals(3, number(((List<Map<String, Object>>) changed.get("conversation_list")).get(0).get("unread_count")));
        assertTrue(DartSide.waitFor(() -> unreadEvent() == 3));
        Map<String, Object> properties = (Map<String, Object>) waitForEvent("onConversationPropertyUpdate", 1).get("data");
        // The property update carries the name from B's user model, "n" + b.
        assertEquals("n" + b, ((List<Map<String, Object>>) properties.get("conversation_list")).get(0).get("conversation_name"));

        Map<String, Object> conversation = args("target_id", (int) b, "conversation_type", 1);
        // Marking read returns 0, and the listener then also reports 0.
        assertEquals(0, number(data(im("markConversationMessageRead", conversation)).get("unread_count")));
        assertTrue(DartSide.waitFor(() -> unreadEvent() == 0));
        assertEquals(0, code(im("deleteConversation", conversation)));
        assertTrue(((List<?>) data(im("getConversationList", null)).get("conversation_list")).isEmpty());
        // Deleting a conversation that no longer exists is refused with 4010.
        assertEquals(4010, code(im("deleteConversation", conversation)));
        im("unRegisterTotalUnReadCountListener", null);
        im("unRegisterNewConversationListener", null);
        im("unRegisterConversationPropertyUpdateLister", null);
    }

    @Test
    public void olderConversationsFollowTheFirstPage() throws Exception {
        // Senders b + 101 to b + 121 each start a separate conversation, 21 in all.
        for (int i = 1; i <= 21; i++) sendAs(b + 100 + i, a, 1, "from " + i);
        Map<String, Object> first = data(im("getConversationList", null));
        assertEquals(20, ((List<?>) first.get("conversation_list")).size());
        assertEquals(true, first.get("has_more"));
        Map<String, Object> older = data(im("getConversationHistoryList", null));
        List<Map<String, Object>> rest = (List<Map<String, Object>>) older.get("conversation_list");
        // The page after the first 20 holds only the oldest conversation, the one from b + 101.
        assertEquals(b + 101, number(rest.get(0).get("target_id")));
        assertEquals(1, rest.size());
        assertEquals(false, older.get("has_more"));
    }
}
