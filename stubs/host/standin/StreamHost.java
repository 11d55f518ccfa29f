// The start's part for streaming. "engine" lines play the media engine's device and stream side:
// fire an event code on the live publishers or players, set the network or audio reading, write an
// SDK log line, show the engine's state. "stream" lines call the native stream service
// (LiveStreamService) and the views and helpers it gives, as the live and link-mic code call them;
// their StreamEventListener callbacks are printed.
package standin;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.VideoPlayer;
import com.wellara.core.framework.CoreFramework;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class StreamHost {

    /** Prints each callback of the streams it is registered on. */
    public static class PrintingListener implements StreamEventListener {
        private final String name;

        public PrintingListener(String name) {
            this.name = name;
        }

        private void print(String callback) {
            System.out.println("  " + name + " listener: " + callback);
        }

        @Override public void onOpenCameraFail() { print("onOpenCameraFail"); }
        @Override public void onGetVideoWH(int width, int height) { print("onGetVideoWH " + width + "x" + height); }
        @Override public void onFirstVideoFrame() { print("onFirstVideoFrame"); }
        @Override public void onBehaviorStatusChange(int status) { print("onBehaviorStatusChange " + status); }
        @Override public void onStreamBuffering() { print("onStreamBuffering"); }
        @Override public void onStreamContinue() { print("onStreamContinue"); }
        @Override public void onWifiQulityBad() { print("onWifiQulityBad"); }
        @Override public void onKeepAlive() { print("onKeepAlive"); }
    }

    private static FetchStreamFrameView pullView;
    private static FetchStreamHelperForFlutter pullHelper;
    private static PushStreamFrameView pushView;
    private static PushStreamHelperForFlutter pushHelper;

    public static String line(Activity activity, Hosts hosts, String channel, String method, String json) throws Exception {
        Object args = DartSide.fromJson(json);
        return channel.equals("engine") ? engine(method, json, args) : stream(activity, hosts, method, args);
    }

    private static String engine(String what, String json, Object args) {
        List<VideoManager> publishers = VideoManager.live();
        List<VideoPlayer> players = VideoPlayer.live();
        switch (what) {
            case "pusher":
                publishers.forEach(publisher -> publisher.fireEvent((Integer) args));
                return "event " + args + " on " + publishers.size() + " publisher(s)";
            case "player": {
                // 602, or {"code": 602, "width": 720, "height": 1280}: the decoder's video size, then the event.
                Map<?, ?> event = args instanceof Map ? (Map<?, ?>) args : null;
                int code = event == null ? (Integer) args : (Integer) event.get("code");
                for (VideoPlayer player : players) {
                    if (event != null && event.containsKey("width")) {
                        player.setDecodedVideoSize((Integer) event.get("width"), (Integer) event.get("height"));
                    }
                    player.fireEvent(code);
                }
                return "event " + code + " on " + players.size() + " player(s)";
            }
            case "network":
                publishers.forEach(publisher -> publisher.setNetWorkChangeValue((Integer) args));
                return "network reading " + args;
            case "voice":
                publishers.forEach(publisher -> publisher.setMicrophoneLevel((Integer) args));
                players.forEach(player -> player.setAudioLevel((Integer) args));
                return "audio level " + args;
            case "log":
                return VideoManager.emitSDKLog(json) ? "SDK log written" : "SDK log not started: dropped";
            case "state": {
                StringBuilder state = new StringBuilder();
                for (VideoManager p : publishers) {
                    state.append("\n  publisher previewing=").append(p.isPreviewing()).append(" sending=").append(p.isSending())
                            .append(" url=").append(p.getSendUrl()).append(" facing=").append(p.getCameraFacing())
                            .append(" mirror=").append(p.isFrontMirror()).append(" mute=").append(p.isAudioMute())
                            .append(" beautyMode=").append(p.getBeautyMode()).append(" smooth=").append(p.getParamBeauty(1))
                            .append(" white=").append(p.getParamBeauty(2));
                }
                for (VideoPlayer p : players) {
                    state.append("\n  player playing=").append(p.isPlaying()).append(" url=").append(p.getStreamUrl())
                            .append(" type=").append(p.getStreamType()).append(" mute=").append(p.isAudioMute());
                }
                return publishers.size() + " publisher(s), " + players.size() + " player(s)" + state;
            }
            default:
                return "engine lines: pusher <code>, player <code or {code, width, height}>, network <n>, voice <n>, log <json>, state";
        }
    }

    @SuppressWarnings("unchecked")
    private static String stream(Activity activity, Hosts hosts, String method, Object args) throws Exception {
        LiveStreamService service = CoreFramework.getInstance().getService(LiveStreamService.class);
        Map<String, Object> map = args instanceof Map ? (Map<String, Object>) args : new HashMap<>();
        String url = (String) map.get("url");
        switch (method) {
            case "init":
                service.init();
                return "initialised";
            case "tracking":
                Trackers.getInstance().init(activity.getApplication(), trackerConfig(hosts.backend.getBase()));
                return "track events go to the backend";
            case "uploads":
                return uploads(hosts);
            case "setMaiDianUploadDomain":
                service.setMaiDianUploadDomain((String) args);
                return "done";
            case "preloadLiveStream":
                service.preloadLiveStream(((List<String>) args).toArray(new String[0]));
                return "done";
            case "pullView":
                pullView = service.getFetchStreamFrameView(activity, url, 0);
                pullView.registStreamEventListener(new PrintingListener("pull view"));
                show(activity, pullView);
                return "playing into the view: " + VideoPlayer.live().size() + " player(s)";
            case "pullSurface":
                pullHelper = service.getFetchStreamHelperForFlutter(activity, new Surface(new SurfaceTexture(0)), 0, url, 720, 1280);
                pullHelper.setStreamEventListener(new PrintingListener("pull helper"));
                pullHelper.startPlay();
                return "playing into the surface";
            case "resetPullUrl":
                pullView.resetFetchStreamUrl(url);
                return "url " + pullView.getFetchStreamUrl();
            case "switchPullUrl":
                pullView.switchUrl(url);
                return "switched";
            case "pullVoicePower":
                return "view " + (pullView == null ? 0 : pullView.getVoicePower()) + ", helper " + (pullHelper == null ? 0 : pullHelper.getVoicePower());
            case "destroyPull":
                if (pullView != null) ((ViewGroup) pullView.getParent()).removeView(pullView);
                if (pullHelper != null) pullHelper.onDestroy();
                pullView = null;
                pullHelper = null;
                return "released";
            case "pushView":
                pushView = service.getPushStreamFrameView(activity, ((Number) map.get("uid")).longValue(), url, 0);
                pushView.registStreamEventListener(new PrintingListener("push view"));
                show(activity, pushView);
                return "preview view attached";
            case "pushSurface":
                pushHelper = service.getPushStreamHelperForFlutter(activity, new Surface(new SurfaceTexture(0)), 0,
                        ((Number) map.get("uid")).longValue(), url, 0, true, 720, 1280);
                pushHelper.registStreamEventListener(new PrintingListener("push helper"));
                int[] wh = pushHelper.getPreviewWH();
                return "preview " + wh[1] + "x" + wh[0];
            case "startPreview":
                if (pushHelper != null) pushHelper.startPreview();
                if (pushView != null) pushView.startPreview().subscribe(new DefaultSubscriber<>("startPreview"));
                return "preview started";
            case "startPushStream":
                if (pushHelper != null) pushHelper.startPushStream();
                if (pushView != null) pushView.startPushStream().subscribe(new DefaultSubscriber<>("startPushStream"));
                return "push started";
            case "switchPushStreamUrl":
                pushView.switchPushStreamUrl(url, ok -> System.out.println("  push view: switched to the new url " + ok));
                return "switching";
            case "background":
            case "foreground":
                boolean back = method.equals("background");
                if (pushView != null) pushView.dispatchWindowVisibilityChanged(back ? View.GONE : View.VISIBLE);
                if (pushHelper != null) {
                    if (back) pushHelper.onBecameBackground(); else pushHelper.onBecameForeground();
                }
                return "app in the " + method;
            case "destroyPush":
                if (pushView != null) ((ViewGroup) pushView.getParent()).removeView(pushView);
                if (pushHelper != null) pushHelper.onDestroy();
                pushView = null;
                pushHelper = null;
                return "released";
            default:
                return "stream lines: init, tracking, uploads, setMaiDianUploadDomain, preloadLiveStream, pullView, pullSurface,"
                        + " resetPullUrl, switchPullUrl, pullVoicePower, destroyPull, pushView, pushSurface, startPreview,"
                        + " startPushStream, switchPushStreamUrl, background, foreground, destroyPush";
        }
    }

    /** Attaches the view to the activity and hands its TextureView a surface, as the window would. */
    static void show(Activity activity, ViewGroup view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(720, 1280));
        shown(view);
    }

    /** Hands the first TextureView in the view a surface, unless it has one, as a shown window would. */
    public static void shown(View view) {
        // Robolectric leaves the window hidden; a shown window tells its views so.
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        TextureView texture = findTexture(view);
        if (texture == null || texture.getSurfaceTexture() != null) return;
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        texture.setSurfaceTexture(surfaceTexture);
        // On a device a TextureView calls onSurfaceTextureAvailable itself once it is drawn in a
        // hardware-accelerated window, and setSurfaceTexture does not call the listener, so here
        // the call is made by hand at the same 720x1280 size the view was added with.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 720, 1280);
        DartSide.idle();
    }

    static TextureView findTexture(View view) {
        if (view instanceof TextureView) return (TextureView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the next upload of track events to the backend and lists the events it carried. */
    private static String uploads(Hosts hosts) throws Exception {
        int before = uploadPosts(hosts).size();
        DartSide.waitFor(() -> uploadPosts(hosts).size() > before);
        List<BackendServer.Request> posts = uploadPosts(hosts);
        if (posts.size() == before) return "no upload";
        JSONArray events = new JSONObject(posts.get(posts.size() - 1).body).getJSONArray("events");
        StringBuilder out = new StringBuilder("uploaded " + events.length() + " event(s)");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            out.append("\n  ").append(event.getString("md_eid")).append(" live_id=").append(event.optString("live_id"))
                    .append(" domain=").append(event.optString("domain")).append(" cip=").append(event.optString("cip"));
        }
        return out.toString();
    }

    private static List<BackendServer.Request> uploadPosts(Hosts hosts) {
        return hosts.backend.requests().stream().filter(r -> r.body != null && r.body.contains("\"events\""))
                .collect(java.util.stream.Collectors.toList());
    }

    /** Where the analytics plugin would point the trackers: the backend stand-in, batches every second. */
    public static TrackerConfig trackerConfig(String base) {
        return new TrackerConfig() {
            @Override public String getUploadUrl() { return base + "/api/data_analytics/upload"; }
            @Override public String getCC() { return ""; }
            @Override public String getCv() { return ""; }
            @Override public String getDevi() { return ""; }
            @Override public String getLc() { return ""; }
            @Override public String getLogId() { return ""; }
            @Override public String getNdid() { return ""; }
            @Override public String getOaid() { return ""; }
            @Override public String getSmid() { return ""; }
            @Override public String getSourceInfo() { return ""; }
            @Override public String getUid() { return ""; }
            @Override public OkHttpClient getOkHttpClient() { return null; }
            @Override public int getRetryInterval() { return 1; }
            @Override public HashMap<String, String> getExtras() { return null; }
            @Override public boolean isDebuggable() { return false; }
        };
    }
}
