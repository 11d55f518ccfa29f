/*
 * Tests FastVideoEditor under Robolectric: media registers metadata for file paths with
 * ShadowMediaMetadataRetriever, so the editor reads durations and sizes of files that do not
 * exist. setUp makes an activity, a live window on it and uses its cache dir, and tearDown closes
 * the shared editing context after each test. Playback and compiling run on the main looper, so
 * tests idle it for a set time and then check listener callbacks, which are recorded as strings in
 * events and compared in order. Compiled output is read back as text and checked for clip
 * placement, trims, speeds, effects and settings.
 */
package com.quavatro.meelivevideo.meishe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.meicam.sdk.NvsLiveWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.DartSide;

@RunWith(RobolectricTestRunner.class)
public class FastVideoEditorTest {

    private Activity activity;
    private NvsLiveWindow window;
    private File dir;
    /**
     * Callbacks are appended in arrival order; tests clear it before a step whose events they
     * compare exactly.
     */
    private final List<String> events = new ArrayList<>();

    /** Registers a media file with the device: duration in ms, and a picture size for a video. */
    static String media(File dir, String name, long durationMs, int width, int height) {
        // Only the duration is registered for audio; a width above 0 marks the file as video and
        // adds its size.
        String path = new File(dir, name).getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        if (width > 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        }
        return path;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        window = new NvsLiveWindow(activity);
        dir = activity.getCacheDir();
    }

    @After
    public void tearDown() {
        // Runs after every test, so no editing context carries over to the next one.
        FastVideoEditor.closeContext();
    }

    /** An editor on a timeline of a 3 s clip and a 4 s clip played at double speed. */
    private FastVideoEditor twoClips() {
        FastVideoEditor editor = new FastVideoEditor(activity);
        // Both clips are added before the live window exists; b at speed 2 plays its 4 s in 2 s,
        // so the timeline lasts 3 + 2 = 5 s, i.e. 5000000 µs.
        editor.addVideoAndSeepd(media(dir, "a.mp4", 3000, 1080, 1920), 1f);
        editor.addVideoAndSeepd(media(dir, "b.mp4", 4000, 720, 1280), 2f);
        // Set before initWithLiveWindow, so the one size report made when the timeline is built is
        // captured.
        editor.setVideoSizeListener((width, height) -> events.add("size " + width + "x" + height));
        editor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
            public void onCompileProgress(int progress) {
                events.add("progress " + progress);
            }

            public void onCompileFinished() {
                events.add("finished");
            }

            public void onCompileFailed() {
                events.add("failed");
            }
        });
        editor.initWithLiveWindow(window);
        return editor;
    }

    private String compile(FastVideoEditor editor) throws Exception {
        File out = new File(dir, "out.mp4");
        // Writes out.mp4 at a bitrate of 2000000 with the flag false, then idles 2 s for the
        // compile to finish; a missing finished event fails with all recorded events.
        editor.complie(out.getPath(), 2000000, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.toString(), events.contains("finished"));
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void theTimelineHoldsTheClipsAddedBeforeItWasMadeAtTheirSpeeds() {
        FastVideoEditor editor = twoClips();

        // Building the timeline reports its size exactly once.
        assertEquals("[size 720x1278]", events.toString());
        assertEquals(5000000, editor.getDurtion());
        // Removing index 1 drops b, leaving only a's 3000000 µs.
        assertTrue(editor.removeClip(1));
        assertEquals(3000000, editor.getDurtion());
    }

    @Test
    public void playbackReportsItsPositionUpToTheOutPointAndSeekMovesIt() {
        FastVideoEditor editor = twoClips();
        List<Long> positions = new ArrayList<>();
        editor.setPlayBackListener(new FastVideoEditor.PlayBackListener() {
            public void onPlayBackProcess(long timestamp) {
                positions.add(timestamp);
            }

            public void onPlayBackFinished() {
                events.add("end");
            }
        });
        // Limits playback to its first second.
        assertTrue(editor.seTimelineInOut(0, 1000000));
        editor.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // After 1.1 s of idling, 1000000 must be the 25th reported position and the end must have
        // been reported.
        assertTrue(positions.toString(), positions.indexOf(1000000L) == 24 && events.contains("end"));
        editor.stop();
        // With false the editor only seeks, so the position is 400000 without playing.
        editor.seekAndPlay(400000, false);
        assertEquals(400000, editor.getCurrentPlayPos());
        positions.clear();
        editor.seekAndPlay(400000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The first position after playing from 400000 is one step of 1000000 / 24 further on,
        // 400000 + 41666 = 441666.
        assertEquals(400000 + 1000000 / 24, (long) positions.get(0));
        // 6000000 is past the 5000000 duration.
        assertFalse("an out point past the duration is refused", editor.seTimelineInOut(0, 6000000));
    }

    @Test
    public void aBuiltinFilterGoesOnEveryClipAndAPackageNeedsTheRefusedLicence() throws Exception {
        FastVideoEditor editor = twoClips();
        // A non-zero result means the asset package was accepted.
        assertTrue(editor.initFilter(new String[]{"assets:/filter.videofx"}) != 0);

        // Filter 1 at strength 0.6 is put on both clips as Vignette 0.6; b shows its place
        // 3000000-5000000, its full trim 0-4000000 and speed 2.0, and the package part is marked
        // licence refused.
        editor.setFilter(1, 0.6f);
        String compiled = compile(editor);
        assertTrue(compiled, compiled.contains("a.mp4 at 0-3000000 trim 0-3000000 speed 1.0 fx [Vignette 0.6]"));
        assertTrue(compiled, compiled.contains("b.mp4 at 3000000-5000000 trim 0-4000000 speed 2.0 fx [Vignette 0.6]"));
        assertTrue(compiled, compiled.contains("watermark: licence refused"));

        events.clear();
        // Filter 2 leaves every clip without effects.
        editor.setFilter(2, 0.6f);
        assertFalse(compile(editor).contains("fx"));
    }

    @Test
    public void musicIsTrimmedAndKeepsItsVolumeWhichCoverPreviewMutesAndRestores() throws Exception {
        FastVideoEditor editor = new FastVideoEditor(activity);
        editor.addVideoAndSeepd(media(dir, "a.mp4", 3000, 640, 360), 1f);
        // Trimming in 1000000 µs of a 10 s song places it at 0-9000000 with trim 1000000-10000000.
        editor.addMusicAndTrimIn(0, media(dir, "song.mp3", 10000, 0, 0), 1000000);
        editor.initWithLiveWindow(window);
        editor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
            public void onCompileProgress(int progress) {
            }

            public void onCompileFinished() {
                events.add("finished");
            }

            public void onCompileFailed() {
            }
        });
        editor.setMusicVolume(0, 0.3f);

        // A cover preview mutes the music to 0, and -1 ends it and restores the 0.3 set before.
        editor.previewVideoCover(500000);
        assertEquals(0f, editor.getMusicVolume(0).leftVolume, 0);
        editor.previewVideoCover(-1);
        assertEquals(0.3f, editor.getMusicVolume(0).leftVolume, 0);
        String compiled = compile(editor);
        assertTrue(compiled, compiled.contains("audio track volume 0.3/0.3, clips [" + new File(dir, "song.mp3")
                + " at 0-9000000 trim 1000000-10000000 speed 1.0]"));

        // After the music is removed, the compiled timeline no longer names the song.
        editor.removeMusic(0);
        events.clear();
        assertFalse(compile(editor).contains("song.mp3"));
    }

    @Test
    public void compilingReportsProgressThenFinishesOrFailsWhereTheFileCannotBeWritten() throws Exception {
        FastVideoEditor editor = twoClips();
        // Clears the size event from building the timeline, so only compile events are compared.
        events.clear();

        String compiled = compile(editor);
        // Progress comes in steps of 10 up to 100, then finished.
        assertEquals("[progress 10, progress 20, progress 30, progress 40, progress 50, progress 60, progress 70, "
                + "progress 80, progress 90, progress 100, finished]", events.toString());
        assertTrue(compiled, compiled.contains("range 0-5000000\nconfigurations {bitrate=2000000}"));

        events.clear();
        // The missing directory cannot be written to, so the last event must be failed.
        editor.complie(new File(dir, "missing/out.mp4").getPath(), 2000000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("failed", events.get(events.size() - 1));
    }

    @Test
    public void theCoverIsAWebpOfTheTimelineAndFailsWithoutOne() throws Exception {
        File cover = new File(dir, "cover.webp");
        // Counts one callback per cover attempt, the failure and the success.
        CountDownLatch done = new CountDownLatch(2);
        FastVideoEditor.CompileWebpListener listener = new FastVideoEditor.CompileWebpListener() {
            public void onCompileWebpFinished() {
                events.add("webp");
                done.countDown();
            }

            public void onCompileWebpFailed() {
                events.add("no webp");
                done.countDown();
            }
        };
        FastVideoEditor editor = new FastVideoEditor(activity);
        editor.setCompileWebpListener(listener);
        // An editor without clips has no timeline to cover, so this attempt reports no webp.
        editor.compileVideoCover(0L, new File(dir, "none.webp").getPath());
        // The first cover's refusal comes before the second cover is asked for.
        assertTrue(DartSide.waitFor(() -> done.getCount() == 1));
        // twoClips runs only after the refusal, so the events read no webp, then the size report,
        // then webp.
        editor = twoClips();
        editor.setCompileWebpListener(listener);
        editor.compileVideoCover(1000000L, cover.getPath());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[no webp, size 720x1278, webp]", events.toString());
        assertTrue(cover.length() > 0);
    }

    @Test
    public void theAudioEditorPlaysFromTheStartAfterTheEndAndCompilesToTheAudioTrack() throws Exception {
        FastVideoEditor editor = new FastVideoEditor(activity);
        // Switches to the audio editor before its timeline is created.
        editor.setAudioEditor(true);
        assertTrue(editor.createAudioTimeline(window, media(dir, "voice.m4a", 1000, 0, 0),
                new String[]{media(dir, "mix.mp3", 2000, 0, 0)}));
        // The BGM trimmed in by 500000 µs of a 1.5 s file becomes a 1 s clip after mix, at
        // 2000000-3000000, so the audio lasts 3000000 µs.
        editor.addBGM(media(dir, "bgm.mp3", 1500, 0, 0), 500000);
        editor.setBGVolume(0.4f);
        assertEquals(0.4f, editor.getBGVolume(), 0);
        assertEquals(3000000, editor.getAudioDurtion());

        // Playing from 2500000 for 1 s stops at the end, 3000000.
        assertTrue(editor.playAudio(2500000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3000000, editor.getCurrentAudioPosition());
        // Playing again after the end restarts at the beginning.
        editor.playAudio();
        editor.pauseAudio();
        assertTrue("after the end it plays from the start", editor.getCurrentAudioPosition() < 100000);
        // 3500000 is past the 3000000 end.
        editor.seekAudio(3500000);
        assertTrue("a seek past the end is refused", editor.getCurrentAudioPosition() < 100000);

        File video = new File(dir, "audio.mp4");
        File audio = new File(dir, "audio.m4a");
        // Gives the compiled video an AAC track holding these bytes, so the audio extracted into
        // audio.m4a can be checked against them.
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), aac, "compiled audio".getBytes());
        editor.setCompileProgressListener(new FastVideoEditor.CompileListener() {
            public void onCompileProgress(int progress) {
            }

            public void onCompileFinished() {
                events.add("finished");
            }

            public void onCompileFailed() {
                events.add("failed");
            }
        });
        editor.complieAudioTimeline(video.getPath(), audio.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("[finished]", events.toString());
        assertEquals("compiled audio", new String(Files.readAllBytes(audio.toPath()), StandardCharsets.UTF_8));
        String compiled = new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8);
        // The audio timeline compiles as 320x320 at 10 fps, with the mix and BGM clips on one
        // track at volume 0.4.
        assertTrue(compiled, compiled.contains("timeline 320x320 10/1 fps"));
        assertTrue(compiled, compiled.contains("volume 0.4/0.4, clips [" + new File(dir, "mix.mp3") + " at 0-2000000 trim 0-2000000 speed 1.0, "
                + new File(dir, "bgm.mp3") + " at 2000000-3000000 trim 500000-1500000 speed 1.0]"));
    }
}
