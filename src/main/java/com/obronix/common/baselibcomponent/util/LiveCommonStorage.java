package com.obronix.common.baselibcomponent.util;

import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.quavatro.ingkee.atom.AtomManager;

/**
 * The live session the app is in: set when a live is prepared, started or entered, read by the
 * stream, link-mic and room code. The user id and the app key have no setter here: they are read
 * from their owners (the atom params and the service table), so they can never disagree.
 */
public class LiveCommonStorage {

    private static volatile long creatorId;
    private static volatile String liveId;
    private static volatile String roomId;
    private static volatile String effectsCheckLicense;

    public static long getCreatorId() {
        return creatorId;
    }

    public static void setCreatorId(long creatorId) {
        LiveCommonStorage.creatorId = creatorId;
    }

    public static String getLiveId() {
        return liveId;
    }

    public static void setLiveId(String liveId) {
        LiveCommonStorage.liveId = liveId;
    }

    public static String getRoomId() {
        return roomId;
    }

    public static void setRoomId(String roomId) {
        LiveCommonStorage.roomId = roomId;
    }

    public static String getEffectsCheckLicense() {
        return effectsCheckLicense;
    }

    public static void setEffectsCheckLicense(String effectsCheckLicense) {
        LiveCommonStorage.effectsCheckLicense = effectsCheckLicense;
    }

    /**
     * The logged-in user's id from the atom params; 0 when no user is set (or the value is not a
     * number).
     */
    public static long getUserId() {
        String uid = AtomManager.getInstance().getAtomModel().getUid();
        if (uid == null || uid.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(uid.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getAppKey() {
        return ServiceInfoStorage.getAppKey();
    }
}
