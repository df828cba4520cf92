/*
 * Seek bar listener whose constructor fixes the mode. The window constructor gives mode 0, which
 * turns user drags into screen brightness, e.g. progress 40 becomes 0.4, written into the given
 * layout params on the window. The other constructor gives mode 1: progress becomes a volume
 * request on the VolumeRoute stored in the seek bar's tag, and touch start and stop remove or
 * repost the target on the owner's d0.
 */
package app.callbacks2;

import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import mediaroutes.VolumeRoute;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final Object target;
    public final int mode;
    public final Object owner;
    public SeekBarListener(androidx.mediarouter.app.r_2 owner){
        this.mode = 1;
        this.owner = owner;

        this.target = new androidx.mediarouter.app.h_2(this,1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode){
            case 0:
                final Window activityWindow = (Window) owner;
                // Only user drags change the brightness; programmatic progress changes leave the
                // window alone.
                if (fromUser) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) target;
                    // Ajusta o brilho
                    layoutParams.screenBrightness = progress / 100f;
                    // The same layout params object is changed and set again each time, so its
                    // other fields keep their values.
                    activityWindow.setAttributes(layoutParams);
                }
                break;
            default:
                if (fromUser) {
                    // The route comes from the seek bar's tag, so the tag must be set before the
                    // user can drag the bar.
                    VolumeRoute routeInfo = (VolumeRoute) seekBar.getTag();
                    int route_c0 = androidx.mediarouter.app.r_2.I0;
                    routeInfo.requestVolume(progress);
                }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode){
            case 0:
                break;
            default:
                final androidx.mediarouter.app.r_2 dialog = (androidx.mediarouter.app.r_2) owner;
                // If f0 is already set, the pending target is first removed from d0; f0 then takes
                // this bar's route.
                if (dialog.f0 != null) {
                    dialog.d0.removeCallbacks((androidx.mediarouter.app.h_2) target);
                }
                dialog.f0 = (VolumeRoute) seekBar.getTag();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode){
            case 0:
                break;
            default:
                final androidx.mediarouter.app.r_2 dialog = (androidx.mediarouter.app.r_2) owner;
                // On release the target is posted on d0 with a 500 ms delay rather than run at
                // once.
                dialog.d0.postDelayed((androidx.mediarouter.app.h_2) target, 500);
        }
    }

    public SeekBarListener(WindowManager.LayoutParams layoutParams, Window activityWindow) {
        this.mode = 0;
        this.target = layoutParams;
        this.owner = activityWindow;
    }
}
