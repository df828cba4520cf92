// Stand-in for Media3's VideoSize: the type of Player.Listener.onVideoSizeChanged. The stand-in
// player decodes nothing, so it never reports a size.
package androidx.media3.common;

public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
