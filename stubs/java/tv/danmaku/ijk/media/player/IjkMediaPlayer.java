// Stand-in for ijkplayer's native media player (not served by a registry): only the decoded video
// size, which the engine's player stand-in sets when the start or a test says what is playing.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    private int videoWidth;
    private int videoHeight;

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
