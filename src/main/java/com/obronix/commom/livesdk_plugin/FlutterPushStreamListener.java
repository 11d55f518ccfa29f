/*
 * Turns the live SDK's push-stream events into JSON payloads tagged with this stream's slot and
 * texture id, and forwards each payload to Flutter. Each callback builds its object through
 * createEventObject with a fixed event code. sendEvent then hands delivery to the shared
 * LiveSdkDelegate, which calls the Dart method onStreamEventCallback.
 */
package com.obronix.commom.livesdk_plugin;

import com.google.gson.JsonObject;
import com.obronix.commom.livesdk_plugin.entity.ResultMapFactory;
import com.obronix.commom.livesdk_plugin.util.MainThreadRunner;
import com.obronix.common.livesdkcomponent.listener.InternalLivePushStreamEventListener;

import java.util.Map;

public class FlutterPushStreamListener extends InternalLivePushStreamEventListener {

    /**
     * slot and textureId are copied into every event so the Dart side can tell which stream an
     * event belongs to.
     */
    private int slot;
    private long textureId;

    public FlutterPushStreamListener(int slot, long textureId) {
        this.slot = slot;
        this.textureId = textureId;
    }

    /**
     * Example: slot 1, texture 7 and code 2 give {"slot":1,"textureId":7,"eventCode":2}. The codes
     * used here are 0 for first frame, 1 for buffering, 2 for continue, 3 for bad wifi and 4 for
     * video size.
     */
    private JsonObject createEventObject(int eventCode) {
        JsonObject eventJsonObject = new JsonObject();
        eventJsonObject.addProperty("slot", slot);
        eventJsonObject.addProperty("textureId", textureId);
        eventJsonObject.addProperty("eventCode", eventCode);
        return eventJsonObject;
    }

    @Override
    public void onFirstVideoFrame() {
        JsonObject eventObject = createEventObject(0);
        sendEvent(eventObject);
    }

    @Override
    public void onGetVideoWH(int width, int height) {
        JsonObject eventObject = new JsonObject();
        eventObject.addProperty("width", width);
        eventObject.addProperty("height", height);
        // Code 4 is the only event that carries an "extra" object, and width and height sit inside
        // it rather than at the top level.
        JsonObject jsonObject = createEventObject(4);
        jsonObject.add("extra", eventObject);
        sendEvent(jsonObject);
    }

    @Override
    public void onStreamBuffering() {
        JsonObject eventObject = createEventObject(1);
        sendEvent(eventObject);
    }

    @Override
    public void onStreamContinue() {
        JsonObject eventObject = createEventObject(2);
        sendEvent(eventObject);
    }

    @Override
    public void onWifiQulityBad() {
        JsonObject eventObject = createEventObject(3);
        sendEvent(eventObject);
    }

    /**
     * Delivery runs inside a Runnable given to MainThreadRunner.post, and the JSON travels as a
     * string under "data" in the factory's base map. Nothing is sent if the delegate has no
     * channel yet.
     */
    private void sendEvent(final JsonObject event) {
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> resultMap = ResultMapFactory.create();
                resultMap.put("data", event.toString());
                LiveSdkDelegate.getInstance().invokeFlutterMethod("onStreamEventCallback", resultMap);
            }
        });
    }
}
