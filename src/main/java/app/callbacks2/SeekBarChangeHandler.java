/*
 * One SeekBar listener serves three controls, chosen by the mode. Modes 0 and 1 set media volume
 * through an AudioManager target, and any other mode sets window brightness on a
 * PlayerChannelActivity target. Only changes made by the user act; setProgress from code is
 * ignored.
 */
package app.callbacks2;

import android.media.AudioManager;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.valnoria.iptvmax.PlayerChannelActivity;

public final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    /**
     * Cast by mode where it is used, so it must be an AudioManager for modes 0 and 1 and a
     * PlayerChannelActivity otherwise, or a ClassCastException follows.
     */
    public final Object target;
    public final int mode;

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int i = this.mode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int i = this.mode;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        switch (this.mode) {
            case 0:
                if (z) {
                    ((AudioManager) this.target).setStreamVolume(3, i, 0);
                    break;
                }
                break;
            case 1:
                if (z) {
                    ((AudioManager) this.target).setStreamVolume(3, i, 0);
                    break;
                }
                break;
            default:
                PlayerChannelActivity playerChannelActivity = (PlayerChannelActivity) this.target;
                if (z) {
                    WindowManager.LayoutParams attributes = playerChannelActivity.getWindow().getAttributes();
                    // Progress is divided by 255 to get the brightness fraction, so 128 gives
                    // about 0.502.
                    attributes.screenBrightness = i / 255.0f;
                    playerChannelActivity.getWindow().setAttributes(attributes);
                    break;
                }
                break;
        }
    }

    public SeekBarChangeHandler(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }
}
