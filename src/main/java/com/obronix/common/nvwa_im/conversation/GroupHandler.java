/*
 * Maps five group-management Flutter methods onto the IM service. Each method reads its arguments
 * from the MethodCall, fills a request object and passes it to the service from ImServiceLocator,
 * together with the response entity class and a listener for that operation which holds the reply.
 * That listener later turns the entity into a map and answers Flutter, so none of these methods
 * replies itself. registerMethods must run before the router can dispatch any of these names.
 */
package com.obronix.common.nvwa_im.conversation;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.newimcomponent.ImServiceLocator;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.nvwa_im.MethodRegistry;
import com.obronix.common.nvwa_im.entity.NWGroupInfoEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspQuitGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.NWRspjoinGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.RspDismissGroupEntityForFlutter;
import com.obronix.common.nvwa_im.entity.RspKickoutGroupEntityForFlutter;
import com.obronix.common.nvwa_im.json.ImJsonBridge;
import com.obronix.common.nvwa_im.json.LongConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class GroupHandler {
    MethodRegistry router;

    public GroupHandler(MethodRegistry router) {
        this.router = router;
    }

    /**
     * The strings are the method names Dart sends over the channel, so they must match the Dart
     * side exactly.
     */
    public void registerMethods() {
        router.register("createGroup", this::createGroup);
        router.register("joinGroup", this::joinGroup);
        router.register("quitGroup", this::quitGroup);
        router.register("kickoutGroup", this::kickoutGroup);
        router.register("dismissGroup", this::dismissGroup);
    }

    private void createGroup(MethodCall methodCall, MethodChannel.Result reply) {
        String portrait = methodCall.argument("portrait");
        String groupName = methodCall.argument("name");
        // member_array arrives as a JSON string, not a list, and is parsed here.
        String objStr = methodCall.argument("member_array");
        // The TypeToken keeps the element type, so Gson builds Longs; without it, numbers in a
        // plain List parse as Double. For example "[1001,1002]" becomes a List holding 1001L and
        // 1002L.
        List<Long> uids = ImJsonBridge.getInstance().fromJson(objStr, new TypeToken<List<Long>>(){});
        // extra is passed through as whatever object the codec decoded, with no checks.
        Object extra = methodCall.argument("extra");

        NWCreateGroupRequest request = new NWCreateGroupRequest();
        request.memberIds = uids;
        request.portrait = portrait;
        request.groupName = groupName;
        request.extra = extra;
        // This call returns at once; CreateGroupListener answers the reply later, on success or
        // failure.
        ImServiceLocator.getService().createGroup(request, NWGroupInfoEntityForFlutter.class, new CreateGroupListener(this, reply));
    }

    private void joinGroup(MethodCall methodCall, MethodChannel.Result reply) {
        // inviter is a JSON string of user ids, parsed into List<Long> further down in the same
        // way as member_array in createGroup.
        String objStr = methodCall.argument("inviter");
        // The standard codec delivers small integers as Integer and larger ones as Long, so ids go
        // through LongConverter.toLong rather than a direct cast.
        long targetId = LongConverter.toLong(methodCall.argument("target_id"));
        Object extra = methodCall.argument("extra");

        List<Long> uids = ImJsonBridge.getInstance().fromJson(objStr, new TypeToken<List<Long>>(){});
        NWJoinGroupRequest request = new NWJoinGroupRequest();
        request.groupId = targetId;
        request.extra = extra;
        request.inviter = uids;
        ImServiceLocator.getService().joinGroup(request, NWRspjoinGroupEntityForFlutter.class, new JoinGroupListener(this, reply));

    }

    private void quitGroup(MethodCall methodCall, MethodChannel.Result reply) {
        // target_id is the group id here, as in joinGroup, kickoutGroup and dismissGroup.
        long targetId = LongConverter.toLong(methodCall.argument("target_id"));
        Object extra = methodCall.argument("extra");

        NWQuitGroupRequest request = new NWQuitGroupRequest();
        request.groupId = targetId;
        request.extra = extra;

        ImServiceLocator.getService().quitGroup(request, NWRspQuitGroupEntityForFlutter.class, new QuitGroupListener(this, reply));
    }
    /**
     * member_id names the member to remove and target_id names the group; unlike the other group
     * calls, no extra is sent.
     */
    void kickoutGroup(MethodCall methodCall, MethodChannel.Result reply) {
        NWKickoutGroupRequest request = new NWKickoutGroupRequest();
        request.memberId = LongConverter.toLong(methodCall.argument("member_id"));
        request.groupId = LongConverter.toLong(methodCall.argument("target_id"));
        ImServiceLocator.getService().kickoutGroup(request, RspKickoutGroupEntityForFlutter.class, new KickoutGroupListener(this, reply));
    }
    /**
     * The group to dismiss comes from target_id, and extra goes through unchanged;
     * DismissGroupListener answers the reply.
     */
    void dismissGroup(MethodCall methodCall, MethodChannel.Result reply) {
        NWDismissGroupRequest request = new NWDismissGroupRequest();
        request.groupId = LongConverter.toLong(methodCall.argument("target_id"));
        request.extra = methodCall.argument("extra");
        ImServiceLocator.getService().dismissGroup(request, RspDismissGroupEntityForFlutter.class, new DismissGroupListener(this, reply));
    }
}
