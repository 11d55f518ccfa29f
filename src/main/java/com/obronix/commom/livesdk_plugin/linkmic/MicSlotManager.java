/*
 * Keeps one entry per link-mic slot number and turns each stream change from the link-mic service
 * into a running pull or push stream that is drawn into a Flutter texture. The constructor
 * registers this object with the link-mic service, so every change arrives through accept, which
 * updates the slot map and then reports the slot to Flutter. A slot moves between states 1
 * (fetch), 2 (switch), 3 (push) and 4 (destroy), as the log labels show. Any slot that is rebuilt
 * or destroyed has its surface, texture entry and stream helper released before it is replaced.
 * release clears every slot at once.
 */
package com.obronix.commom.livesdk_plugin.linkmic;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.google.gson.JsonElement;
import com.obronix.commom.livesdk_plugin.FlutterPushStreamListener;
import com.obronix.commom.livesdk_plugin.LiveSdkDelegate;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.linkmic.callback.StreamAcceptor;
import com.obronix.common.livesdkcomponent.LiveSdkManager;
import com.obronix.common.livesdkcomponent.listener.InternalLivePushStreamEventListener;
import com.obronix.common.livesdkcomponent.listener.ResultCallback;
import com.obronix.common.livesdkcomponent.live.HeartBeatRepository;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicSlotManager implements StreamAcceptor<JsonElement> {
    /**
     * Keyed by slot number. A key exists only after a state 1 or 3 event and is removed again by
     * state 4 or release.
     */
    private Map<Integer, MicSlotEntity> slots = new HashMap<>();
    /**
     * width and height are shared by every slot: they size each texture buffer and are passed to
     * every fetch and push helper.
     */
    private int width;
    private int height;
    private Context context;
    private TextureRegistry textureRegistry;
    /**
     * Passed only to push helpers (state 3), never to fetch helpers.
     */
    private Long createId;
    private boolean audioOnly;

    public MicSlotManager(Context context, List<Integer> slots, TextureRegistry textureRegistry, Long createId, boolean audioOnly,
                          int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.createId = createId;
        this.audioOnly = audioOnly;
        this.textureRegistry = textureRegistry;
        LiveSdkManager.getInstance().getLinkMicSdkService().registerStreamViewChangeEventForFlutter(this); // 监听内部事件，转发到flutter
    }

    /**
     * Replaces whatever was stored at the slot without releasing it, so callers release the old
     * entity first. The entity must be non-null because the log reads its state.
     */
    public void putSlot(int slot, MicSlotEntity micSlotEntity) {
        this.slots.put(slot, micSlotEntity);
        Log.d("MicSlotManager" , "putMicSlotEntity:" + slot + "---" + micSlotEntity.state);
    }

    /**
     * 连麦状态更新
     */
    @Override
    public boolean accept(String streamUrl, int slot, int state, StreamInfosEntity<JsonElement> entity) {
        Log.d("MicSlotManager" , "onStreamChangeEvent:" + slot + "---" + state + "---" + entity);

        // The slot is updated before the callback, so Flutter gets the new texture id. After a
        // state 4 event it gets -1, because the entry is gone.
        updateSlot(slot, streamUrl, state, entity);
        callbackToFlutter(slot, entity);
        // Always returns true, whatever the state value was.
        return true;
    }

    //上麦、下麦时，连麦槽位的更新处理
    public void updateSlot(int slot, String streamUrl, int state, StreamInfosEntity<JsonElement> entity) {
        Log.d("MicSlotManager" , "updateMicSlot--->slot:" + slot + "--->state:" + state + "--->url:" + streamUrl);
        MicSlotEntity micSlotEntity = slots.get(slot);

        // A state outside 1–4 matches no case and leaves the slot unchanged, but accept still
        // reports it to Flutter.
        switch (state) {
            case 1:
                Log.d("MicSlotManager" , "fetch--->slot:" + slot + "---url:" + streamUrl);

                //释放掉之前的资源
                releaseSlot(micSlotEntity);

                //创建新的对象
                micSlotEntity = new MicSlotEntity(slot, state, streamUrl, entity);
                // The texture must exist before the helper is built, because the helper takes the
                // entity's surface.
                createTexture(micSlotEntity, width, height);

                //拉流
                FetchStreamHelperForFlutter fetchStreamHelper = new FetchStreamHelperForFlutter(context, micSlotEntity.surface, slot, streamUrl, width, height);
                fetchStreamHelper.setStreamEventListener(new FlutterPushStreamListener(slot, micSlotEntity.textureId));
                fetchStreamHelper.startPlay();

                micSlotEntity.fetchHelper = fetchStreamHelper;

                //存储新的对象
                putSlot(slot, micSlotEntity);
                break;

            case 2:
                Log.d("MicSlotManager" , "switch--->slot:" + slot + "---url:" + streamUrl);

                // A switch needs a running fetch helper. It is ignored for an empty slot or a push
                // slot, and the entity's state is not changed.
                if (micSlotEntity == null || micSlotEntity.fetchHelper == null) {
                    break;
                }
                Log.d("MicSlotManager" , "switch_url---:" + streamUrl);
                //切换拉流地址
                micSlotEntity.fetchHelper.switchUrl(streamUrl);
                micSlotEntity.streamUrl = streamUrl;
                break;

            case 3:
                Log.d("MicSlotManager" , "push--->slot:" + slot + "---url:" + streamUrl);

                //释放掉之前的资源
                releaseSlot(micSlotEntity);

                //创建新的对象
                micSlotEntity = new MicSlotEntity(slot, state, streamUrl, entity);
                createTexture(micSlotEntity, width, height);

                //推流
                PushStreamHelperForFlutter pushStreamHelperForFlutter = new PushStreamHelperForFlutter(context, micSlotEntity.surface, micSlotEntity.textureId,
                        createId, micSlotEntity.streamUrl, slot, audioOnly, width, height);

                InternalLivePushStreamEventListener listener = new FlutterPushStreamListener(slot, micSlotEntity.textureId);

                // 心跳包repository
                HeartBeatRepository heartBeatRepository = new HeartBeatRepository(LiveCommonStorage.getLiveId(), new ResultCallback() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d("MicSlotManager", "heartBeat onError :" + message);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("MicSlotManager", "heartBeat onSuccess :slot---" + slot);
                    }
                }, false);

                // The slot is set on the heartbeat repository and the repository is attached to
                // the listener before the listener is registered, so the helper gets the finished
                // listener.
                heartBeatRepository.setSlot(slot);
                listener.setHeartBeatRepository(heartBeatRepository);

                pushStreamHelperForFlutter.registStreamEventListener(listener);
                // The preview is started before pushing begins.
                pushStreamHelperForFlutter.startPreview();
                pushStreamHelperForFlutter.startPushStream();

                micSlotEntity.pushHelper = pushStreamHelperForFlutter;

                //存储新的对象
                this.putSlot(slot, micSlotEntity);
                // The shared delegate is pointed at the push helper of the newest state 3 slot.
                LiveSdkDelegate.getInstance().setPushStreamHelper(micSlotEntity.pushHelper);
                break;

            case 4:
                Log.d("MicSlotManager" , "destroy--->slot:" + slot);

                //直接释放掉资源，并从槽位里移除
                releaseSlot(micSlotEntity);
                // The entry is removed after its resources are freed, so the callback that follows
                // reports texture_id and type as -1.
                slots.remove(slot);
                break;
        }
    }


    /**
     * 连麦状态回调给flutter
     */
    private void callbackToFlutter(int slot, StreamInfosEntity<JsonElement> entity) {
        Map<String, Object> data = new HashMap<>();
        data.put("slot_id", slot);
        MicSlotEntity micSlotEntity = slots.get(slot);
        // type is the stored entity's state, not the event's. After a state 2 switch on a fetched
        // slot, Flutter therefore still sees 1.
        data.put("texture_id", micSlotEntity == null ? -1 : micSlotEntity.textureId);
        data.put("type", micSlotEntity == null ? -1 : micSlotEntity.state);
        if (entity != null) {
            // The entity is turned into JSON and read back as a HashMap, so the channel gets plain
            // maps, lists, strings and numbers instead of Gson objects. Numbers come back from
            // Gson as doubles.
            String json = NwGson.get().toJson(entity);
            data.put("stream_info", NwGson.get().fromJson(json, HashMap.class));
        }
        Log.d("MicSlotManager", "callbackToFlutter---slot:" + slot + "---texture_id:" + data.get("texture_id") + "---state:" + data.get("type"));

        LiveSdkDelegate.getInstance().invokeFlutterMethod("registerSeatsChangedMessageCallback", data);
    }

    /**
     * Every slot gets its own Flutter texture. The buffer is sized to width by height, and the id
     * of the entry is what Flutter renders.
     */
    private void createTexture(MicSlotEntity micSlotEntity, int width, int height) {
        TextureRegistry.SurfaceTextureEntry textureEntry = textureRegistry.createSurfaceTexture();
        SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();
        surfaceTexture.setDefaultBufferSize(width, height);
        Surface surface = new Surface(surfaceTexture);

        micSlotEntity.textureEntry = textureEntry;
        micSlotEntity.textureId = textureEntry.id();
        micSlotEntity.surface = surface;
    }

    /**
     * Each slot is released before the map is cleared. No callback to Flutter is sent for these
     * slots.
     */
    public void release() {
        Log.d("MicSlotManager", "release:");
        for (Map.Entry<Integer, MicSlotEntity> entry : slots.entrySet()) {
            releaseSlot(entry.getValue());
        }
        slots.clear();
    }

    /**
     * Resources are freed in this order: surface, texture entry, fetch helper, push helper. Each
     * field is set to null after it is freed, so calling this again on the same entity does
     * nothing.
     */
    public void releaseSlot(MicSlotEntity micSlotEntity) {
        if (micSlotEntity == null) {
            return;
        }
        if (micSlotEntity.surface != null) {
            micSlotEntity.surface.release();
            micSlotEntity.surface = null;
        }
        if (micSlotEntity.textureEntry != null) {
            micSlotEntity.textureEntry.release();
            micSlotEntity.textureEntry = null;
        }

        if (micSlotEntity.fetchHelper != null) {
            micSlotEntity.fetchHelper.onDestroy();
            micSlotEntity.fetchHelper = null;
        }
        if (micSlotEntity.pushHelper != null) {
            micSlotEntity.pushHelper.onDestroy();
            micSlotEntity.pushHelper = null;
        }
    }
}
