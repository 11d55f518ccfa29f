// Stand-in for the backend's room lists: a room's administrators
// (IM_CENTER_ROOM_ADMINISTRATOR_LIST_GET) and the users who may not talk now
// (IM_CENTER_ROOM_FORBID_LIST_GET_V2), both by "room_id", from the rooms that RoomConn keeps.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.TreeSet;
import java.util.function.Function;

public class RoomBackend {

    public static void install(BackendServer backend) {
        backend.on("IM_CENTER_ROOM_ADMINISTRATOR_LIST_GET", request -> list(request, "administrators", room -> room.administrators));
        backend.on("IM_CENTER_ROOM_FORBID_LIST_GET_V2", request -> list(request, "forbidden_users", RoomConn.Room::forbiddenNow));
    }

    private static String list(BackendServer.Request request, String name, Function<RoomConn.Room, Collection<Long>> users)
            throws Exception {
        String id = request.param("room_id");
        if (id == null || id.isEmpty()) {
            return BackendServer.failure(400, "room_id missing");
        }
        RoomConn.Room room = RoomConn.rooms.get(id);
        if (room == null) {
            return BackendServer.failure(404, "no room " + id);
        }
        return BackendServer.ok(new JSONObject().put("room_id", id).put(name, new JSONArray(new TreeSet<>(users.apply(room)))));
    }
}
