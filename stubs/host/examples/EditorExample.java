// The short-video editor as its caller uses it (nothing in the app calls it), run like the start:
//   mvn -q test -Dtest=EditorExample
// It boots the app, puts two clips and a song on the device (Robolectric's media retriever plays
// the files), builds a timeline from the clips with a filter and background music, plays and
// seeks it, compiles it to a file and makes a WebP cover; then reads the device and network
// info and chooses a stream server. One harmless mistake: an out point past the end is refused.
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.meicam.sdk.NvsLiveWindow;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;
import com.quavatro.meelivevideo.quality.tools.network.SdkPhoneInfoConfig;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Hosts;

@RunWith(RobolectricTestRunner.class)
public class EditorExample {

    /**
     * Nothing is written to the device at this path; only Robolectric's retriever shadow is told
     * its duration and, for a clip, its size, so anything that opens the file itself finds no
     * file.
     */
    private static String file(File dir, String name, long durationMs, int width, int height) {
        String path = new File(dir, name).getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        if (width > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        }
        return path;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Hosts.launch();
        File dir = activity.getCacheDir();

        System.out.println("context created: " + FastVideoEditor.initContext(activity, null));
        FastVideoEditor editor = new FastVideoEditor(activity);
        editor.setVideoSizeListener((width, height) -> System.out.println("timeline size " + width + "x" + height));
        editor.setPlayBackListener(new FastVideoEditor.PlayBackListener() {
            public void onPlayBackProcess(long timestamp) {
                if (timestamp % 500000 < 1000000 / 24) System.out.println("  playing at " + timestamp);
            }

            public void onPlayBackFinished() {
                System.out.println("  playback finished");
            }
        });
        editor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
            public void onCompileProgress(int progress) {
                System.out.println("  compiled " + progress + "%");
            }

            public void onCompileFinished() {
                System.out.println("  compile finished");
            }

            public void onCompileFailed() {
                System.out.println("  compile failed");
            }
        });
        editor.addVideoAndSeepd(file(dir, "first.mp4", 2000, 640, 360), 1f);
        editor.addVideoAndSeepd(file(dir, "second.mp4", 2000, 640, 360), 2f);
        editor.addMusicAndTrimIn(0, file(dir, "song.mp3", 6000, 0, 0), 3000000);
        editor.initWithLiveWindow(new NvsLiveWindow(activity));
        System.out.println("duration " + editor.getDurtion() + " us");
        System.out.println("filters installed, last result " + editor.initFilter(new String[]{"assets:/warm.videofx"}));
        editor.setFilter(1, 0.8f);
        editor.setMusicVolume(0, 0.5f);
        System.out.println("music volume " + editor.getMusicVolume(0).leftVolume);

        System.out.println("out point past the end accepted: " + editor.seTimelineInOut(0, 60000000));
        System.out.println("play 0 - 1 s");
        editor.seTimelineInOut(0, 1000000);
        editor.play();
        idle(1050);
        editor.stop();
        editor.seekAndPlay(2000000, false);
        System.out.println("seeked to " + editor.getCurrentPlayPos());

        editor.seTimelineInOut(0, editor.getDurtion());
        File video = new File(dir, "edited.mp4");
        editor.complie(video.getPath(), 4000000, false);
        idle(1100);
        System.out.println(video.getName() + ":\n" + new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));

        CountDownLatch cover = new CountDownLatch(1);
        editor.setCompileWebpListener(new FastVideoEditor.CompileWebpListener() {
            public void onCompileWebpFinished() {
                cover.countDown();
            }

            public void onCompileWebpFailed() {
                cover.countDown();
            }
        });
        File webp = new File(dir, "cover.webp");
        editor.compileVideoCover(0L, webp.getPath());
        cover.await(10, TimeUnit.SECONDS);
        System.out.println("cover " + webp.getName() + ": " + webp.length() + " bytes");
        editor.release();
        FastVideoEditor.closeContext();

        SdkPhoneInfoConfig info = SdkPhoneInfoConfig.ins();
        System.out.println("network type " + info.netType + ", two SIM cards " + info.isDoubleSimcard
                + ", headset " + info.isInHandSet);
        FastServerSelector.getInstance().preloadLiveStream("rtmp://localhost/live/example");
        FastServerSelector.networkChanged();
        System.out.println("server chosen for localhost after a network change: " + SDKToolkit.getAddress("localhost"));
    }
}
