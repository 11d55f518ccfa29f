/*
 * Filters and paces incoming messages by type before they reach the listeners held by
 * MessageDispatcher. Types are added through registerType or registerDelayedType, which
 * PubChatRepository calls as repositories are built, and messages of any other type are dropped.
 * Each delayed type queues through its own ChatSpeedManager, while the rest share the
 * PubChatSpeedManager singleton. Both paths hand paced entities back to the base dispatchMessage.
 */
package com.obronix.common.pubchats.service;

import android.util.Log;

import com.obronix.common.baselibcomponent.entity.DelayEntity;
import com.obronix.common.baselibcomponent.listener.DelayDataListener;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.pubchats.PubChatSpeedManager;
import com.obronix.common.pubchats.msgcenter.ChatSpeedManager;

import java.util.HashMap;

public class DelayedMessageHandler extends MessageDispatcher {

    /**
     * Types with their own pacing queue; each key added by registerDelayedType is also put in
     * registeredTypes.
     */
    HashMap<String, ChatSpeedManager> delayedTypes = new HashMap<>();

    HashMap<String, ChatSpeedManager> registeredTypes = new HashMap<>();

    public void registerType(String type) {
        // A repeated registration keeps the first manager.
        if (!registeredTypes.containsKey(type)) {
            registeredTypes.put(type, new ChatSpeedManager());
        }
    }


    public void registerDelayedType(String type) {
        if (!delayedTypes.containsKey(type)) {
            delayedTypes.put(type, new ChatSpeedManager());
        }

        // Lets a delayed type pass the registeredTypes gate in dispatchMessage as well.
        registerType(type);
    }

    @Override
    protected void dispatchMessage(final String type, final MsgItemResEntity msgItemResEntity) {
        Log.d("oooooo", "000000000 = " + msgItemResEntity.type);
        // Filters on the entity's own type, not on the type argument, which is only passed on. For
        // example, with "a" registered plainly and "b" as delayed, "a" goes to the shared manager,
        // "b" to its own manager, and "c" is dropped.
        if (!registeredTypes.containsKey(msgItemResEntity.type)) {
            return;
        }
        if (delayedTypes.containsKey(msgItemResEntity.type)) {
            Log.d("oooooo", "11111++++++++++++++++++++++++++++++++++++++++++++onUnitHandleMessage msgItemResEntity = " + msgItemResEntity.type);

            delayedTypes.get(msgItemResEntity.type).delaySpeedAndGetEntity(new DelayEntity(msgItemResEntity), new DelayDataListener<MsgItemResEntity>() {
                @Override
                public void onDelayedData(MsgItemResEntity data) {
                    // The qualified super call skips this override, so paced data goes out to the
                    // listeners instead of being paced again.
                    DelayedMessageHandler.super.dispatchMessage(type, data);
                }
            }, 1300L);
        } else {
            Log.d("oooooo", "22222++++++++++++++++++++++++++++++++++++++++++++ msgItemResEntity = " + msgItemResEntity.type);

            PubChatSpeedManager.getInstance().delaySpeedAndGetEntity(new DelayEntity(msgItemResEntity), new DelayDataListener<MsgItemResEntity>() {
                @Override
                public void onDelayedData(MsgItemResEntity data) {
                    DelayedMessageHandler.super.dispatchMessage(type, data);
                }
            });
        }
    }

}
