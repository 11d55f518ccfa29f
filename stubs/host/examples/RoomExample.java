// The room and the public chat as the live code uses them (their channel, livesdk_plugin, comes
// with the live area), run like the start:
//   mvn -q test -Dtest=RoomExample
// It boots the app and connects user 1001, who opens room "r1"; user 2002 has no app here and is
// played through the server stand-in (RoomConn.send). One harmless mistake first: a room message
// sent outside a room fails with -1. Then: enter with the room heartbeat, room info, chat lines
// both ways, an administrator, forbidding talk and kicking out (each with its pushes and undone),
// the two lists, re-entering after the connection breaks, and leaving.
package examples;

import static standin.DartSide.pause;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.pubchats.api.PubChatsService;
import com.obronix.common.pubchats.api.entity.PublicMessageEntity;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.api.entity.AdministratorLists;
import com.obronix.common.roomcomponent.api.entity.ForbidTalkResultEntity;
import com.obronix.common.roomcomponent.api.entity.ForbidUserLists;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.KickOutResultEntity;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.roomcomponent.api.entity.SetUpAdministratorsResultEntity;
import com.obronix.common.roomcomponent.api.listener.AdministratorsListener;
import com.obronix.common.roomcomponent.api.listener.ForbidUserListsListener;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.DartSide;
import standin.Hosts;
import standin.RoomConn;

@RunWith(RobolectricTestRunner.class)
public class RoomExample {

    private static final long ME = 1001, OTHER = 2002;

    private static void print(String line) {
        System.out.println(line);
    }

    private static RoomCallback printed(String what) {
        return new RoomCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                print(what + ": " + response);
            }

            @Override
            public void onFail(int code, Throwable cause) {
                print(what + " failed: " + code + " " + cause.getMessage());
            }
        };
    }

    private static JSONObject as(String type, JSONObject body) throws Exception {
        return new JSONObject().put("b", new JSONObject().put("ev", type)).put("liveid", "r1").put("bd", body);
    }

    @Test
    public void run() throws Exception {
        Hosts hosts = Hosts.start();
        Hosts.launch();
        Map<String, Object> init = new HashMap<>();
        init.put("sessionId", 7);
        init.put("configUrl", DartSide.call("venus_serviceinfo", "getUrl", "CONN_CONFIG").value);
        DartSide.call("inke_connection", "init", init);
        DartSide.call("inke_connection", "start", Collections.singletonMap("uid", (int) ME));
        pause(1000);
        RoomService room = CoreFramework.getInstance().getService(RoomService.class);
        RoomManagementService management = CoreFramework.getInstance().getService(RoomManagementService.class);
        PubChatsService chats = CoreFramework.getInstance().getService(PubChatsService.class);

        room.sendConnectionMessage("c.asr", new BaseDataEntity(), printed("a room message outside a room"));

        chats.initOptions();
        chats.registerPublicChatListener(line -> print("public chat: " + line.uid + " " + line.nick + ": " + line.content));
        chats.registerJRSysListener(notice -> print("public chat: " + notice.content));
        chats.registerForbidVoiceListener(notice -> print("public chat: " + notice.content));
        chats.registerKickOutListener(notice -> print("public chat: " + notice.content));
        chats.subcribe();
        room.registerRoomConnection(new LiveRoomMsgListener() {
            @Override
            public void onHandleMessage(String event, MsgItemResEntity item) {
                print("room push " + item.type + " " + item.body);
            }

            @Override
            public void onHandleRoomDestroy(String roomId) {
                print("left room " + roomId);
            }
        });

        RoomConn.heartbeat = 2;
        RoomConn.open("r1", ME, "Evening show");
        room.joinRoom(new ConnMessageEntity.EnterRoomEntity(ME, ME, "r1", 1, "", true), printed("enter r1"));
        pause(500);
        print("2002 enters: " + RoomConn.send(OTHER, as("c.jr", new JSONObject().put("first", 1))));
        management.fetchRoomInfo(new GetRoomAllInfoParam(ME, ME, "r1"), LiveRoomEntity.class,
                (GetAllRoomInfoListener<LiveRoomEntity>) info -> print("room info: " + info.toJson()));
        PublicMessageEntity hello = new PublicMessageEntity();
        hello.nick = "Al";
        hello.content = "welcome, all";
        chats.sendPubLicChat(hello);
        RoomConn.send(OTHER, as("c.ch", new JSONObject().put("nick", "Bo").put("content", "hi Al")));
        pause(500);

        management.setUpAdministrator(new ConnMessageEntity.SetUpAdministratorParamEntity(OTHER, ME, "r1"),
                SetUpAdministratorsResultEntity.class, result -> print("administrator set: " + result.toJson()));
        pause(300);
        management.getAdministrators("r1", AdministratorLists.class,
                (AdministratorsListener<AdministratorLists>) list -> print("administrators: " + list.administratorList));
        pause(300);
        management.cancelAdministrator(new ConnMessageEntity.SetUpAdministratorParamEntity(OTHER, ME, "r1"),
                SetUpAdministratorsResultEntity.class, result -> print("administrator cancelled: " + result.toJson()));
        pause(300);

        ConnMessageEntity.ForbidParamEntity forbid = new ConnMessageEntity.ForbidParamEntity(OTHER, ME, "r1");
        forbid.time = 60;
        management.forbidTalk(forbid, ForbidTalkResultEntity.class, result -> print("forbidden: " + result.toJson()));
        pause(300);
        management.getForbidUsers("r1", ForbidUserLists.class,
                (ForbidUserListsListener<ForbidUserLists>) list -> print("forbidden users: " + list.forbidList));
        pause(300);
        print("2002 talks: " + RoomConn.send(OTHER, as("c.ch", new JSONObject().put("content", "may I?"))));
        management.unForbidTalk(new ConnMessageEntity.ForbidParamEntity(OTHER, ME, "r1"), ForbidTalkResultEntity.class,
                result -> print("talk again: " + result.toJson()));
        pause(300);

        management.kickOut(new ConnMessageEntity.KickOutParamEntity(OTHER, ME, "r1"), KickOutResultEntity.class,
                result -> print("kicked out: " + result.toJson()));
        pause(300);
        print("2002 enters: " + RoomConn.send(OTHER, as("c.jr", new JSONObject())));
        management.unKickOut(new ConnMessageEntity.KickOutParamEntity(OTHER, ME, "r1"), KickOutResultEntity.class,
                result -> print("may come back: " + result.toJson()));
        pause(2500);
        print("heartbeats from 1001: " + RoomConn.rooms.get("r1").beats.get(ME));

        // Re-entering after a break waits 1000 ms on the device clock since the last enter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hosts.conn.disconnect(ME);
        pause(1500);
        print("enters sent: " + hosts.conn.received().stream().filter(m -> m.optJSONObject("b").optString("ev").equals("c.jr")).count());

        room.leaveRoom(new ConnMessageEntity.LeaveRoomEntity(ME, ME, "r1"), printed("leave r1"));
        pause(300);
        chats.unSubcribe();
        DartSide.call("inke_connection", "stop", null);
        hosts.stop();
    }
}
