// Stand-in for Media3's PlayerView: a FrameLayout bound to a Player. It inflates the controller
// layout named by the app:controller_layout_id attribute (if the app declares that attribute),
// shows it on tap and when playback pauses or stops, hides it after controllerShowTimeoutMs while
// playing, and shows the view with id exo_buffering while the player buffers (per showBuffering).
// It renders no video, so it has no video surface. Only the members the app calls.
package androidx.media3.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {
    public static final int SHOW_BUFFERING_NEVER = 0;
    public static final int SHOW_BUFFERING_WHEN_PLAYING = 1;
    public static final int SHOW_BUFFERING_ALWAYS = 2;

    private final View controller;
    private final Runnable hideAction = this::hideController;
    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            updateBuffering();
            maybeShowController();
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            updateBuffering();
            maybeShowController();
        }
    };

    private Player player;
    private boolean useController = true;
    private boolean controllerAutoShow = true;
    private int controllerShowTimeoutMs = 5000;
    private boolean useArtwork = true;
    private int showBuffering = SHOW_BUFFERING_NEVER;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutId = 0;
        // Media3's PlayerView inflates a default controller unless the app turns it off; here,
        // with no controller_layout_id attribute there is no controller, so taps show nothing.
        int attr = context.getResources().getIdentifier("controller_layout_id", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            layoutId = a.getResourceId(0, 0);
            a.recycle();
        }
        if (layoutId != 0) {
            controller = LayoutInflater.from(context).inflate(layoutId, this, false);
            addView(controller);
            controller.setVisibility(GONE);
        } else {
            controller = null;
        }
    }

    /**
     * Media3 checks that this runs on the main thread and that the player's application looper is
     * the main looper; this stub checks neither.
     */
    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player != null) this.player.removeListener(listener);
        this.player = player;
        if (player != null) player.addListener(listener);
        updateBuffering();
        maybeShowController();
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) hideController();
    }

    public boolean getUseController() {
        return useController;
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        this.controllerAutoShow = controllerAutoShow;
    }

    public boolean getControllerAutoShow() {
        return controllerAutoShow;
    }

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        this.controllerShowTimeoutMs = controllerShowTimeoutMs;
        if (isControllerFullyVisible()) showController();
    }

    public int getControllerShowTimeoutMs() {
        return controllerShowTimeoutMs;
    }

    /** Kept for the record: with no media metadata there is no artwork to show. */
    public void setUseArtwork(boolean useArtwork) {
        this.useArtwork = useArtwork;
    }

    public void setShowBuffering(int showBuffering) {
        this.showBuffering = showBuffering;
        updateBuffering();
    }

    public void setResizeMode(int resizeMode) {
        // Only kept: Media3 hands the mode to its content frame, which sizes the video; this stub
        // has no such frame.
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /** The stand-in renders no video, so there is no surface. */
    public View getVideoSurfaceView() {
        return null;
    }

    public boolean isControllerFullyVisible() {
        return controller != null && controller.getVisibility() == VISIBLE;
    }

    /** Shows the controller; it hides itself after the timeout unless playback is paused or stopped. */
    public void showController() {
        if (!useController || controller == null) return;
        controller.setVisibility(VISIBLE);
        removeCallbacks(hideAction);
        if (!showIndefinitely() && controllerShowTimeoutMs > 0) postDelayed(hideAction, controllerShowTimeoutMs);
    }

    public void hideController() {
        removeCallbacks(hideAction);
        if (controller != null) controller.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isControllerFullyVisible()) hideController(); else showController();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideAction);
        super.onDetachedFromWindow();
    }

    private boolean showIndefinitely() {
        if (player == null) return true;
        int state = player.getPlaybackState();
        return controllerAutoShow && (state == Player.STATE_IDLE || state == Player.STATE_ENDED || !player.getPlayWhenReady());
    }

    private void maybeShowController() {
        if (!useController || controller == null) return;
        if (isControllerFullyVisible() || (controllerAutoShow && showIndefinitely())) showController();
    }

    private void updateBuffering() {
        int id = getResources().getIdentifier("exo_buffering", "id", getContext().getPackageName());
        View buffering = id != 0 ? findViewById(id) : null;
        if (buffering == null) return;
        boolean show = player != null && player.getPlaybackState() == Player.STATE_BUFFERING
                && (showBuffering == SHOW_BUFFERING_ALWAYS
                        || (showBuffering == SHOW_BUFFERING_WHEN_PLAYING && player.getPlayWhenReady()));
        buffering.setVisibility(show ? VISIBLE : GONE);
    }
}
