/*
 * Holds the state of one link-mic video slot: its id, the anchor state, the pull URL and stream
 * details, along with the push and fetch helpers, the Surface and the Flutter texture used to
 * render it. The fields are public and mutable, and the empty constructor leaves everything zero
 * or null for the caller to fill.
 */
package com.obronix.commom.livesdk_plugin.linkmic;

import android.view.Surface;

import com.google.gson.JsonElement;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import io.flutter.view.TextureRegistry;

/**
 * @Description: 小视频槽子的实体封装类
 */

public class MicSlotEntity implements ProguardKeep {
    //槽位ID
    public int slot;
    //槽位上主播的状态 @see LiveRoomEntity
    public int state;
    //拉流地址
    public String streamUrl;
    // 视频详情
    public StreamInfosEntity streamInfosEntity;
    /**
     * Neither constructor sets these rendering fields; they are assigned later by the code that
     * drives the slot.
     */
    public PushStreamHelperForFlutter pushHelper;
    public FetchStreamHelperForFlutter fetchHelper;
    public Surface surface;
    public TextureRegistry.SurfaceTextureEntry textureEntry;
    public Long textureId;

    public MicSlotEntity(int slot, int state, String streamUrl, StreamInfosEntity<JsonElement> streamInfosEntity) {
        this.slot = slot;
        this.state = state;
        this.streamUrl = streamUrl;
        this.streamInfosEntity = streamInfosEntity;
    }

    public MicSlotEntity() {
    }

}
