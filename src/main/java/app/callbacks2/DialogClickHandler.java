/*
 * Click listener for two dialogs; the constructor used decides which. The first stores a version
 * code under "ignored_version_code" in SharedPreferences and closes the confirmation dialog. The
 * second closes a dialog, makes the chosen index current on PlayerChannelActivity and starts
 * playing that stream.
 */
package app.callbacks2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valnoria.iptvmax.InicioActivity;
import com.valnoria.iptvmax.PlayerChannelActivity;
import java.lang.ref.WeakReference;


public final class DialogClickHandler implements View.OnClickListener {
    /**
     * target, owner and value are shared between the two modes. In mode 0 they hold the
     * preferences, the confirmation dialog and the version code; in mode 1 they hold the dialog,
     * the activity and the chosen index.
     */
    public final Object target;
    public final int mode;
    public final Object owner;
    public final int value;

    public DialogClickHandler(SharedPreferences sharedPreferences, int value, AlertDialog confirmDialog) {
        this.mode = 0;
        this.target = sharedPreferences;
        this.value = value;
        this.owner = confirmDialog;
    }

    public DialogClickHandler(Dialog dialog, PlayerChannelActivity playerChannelActivity, int value) {
        this.mode = 1;
        this.target = dialog;
        this.owner = playerChannelActivity;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                SharedPreferences sharedPreferences = (SharedPreferences) this.target;
                int versionCode = this.value;
                AlertDialog confirmDialog = (AlertDialog) this.owner;
                int defaultIndex = InicioActivity.DEFAULT_INDEX;
                // apply() writes to disk asynchronously, so dismiss() does not wait for the write.
                // A later read through the same SharedPreferences instance already sees the new
                // value.
                sharedPreferences.edit().putInt("ignored_version_code", versionCode).apply();
                confirmDialog.dismiss();
                return;
            }
            default: {
                Dialog dialog = (Dialog) this.target;
                PlayerChannelActivity playerChannelActivity = (PlayerChannelActivity) this.owner;
                int index = this.value;
                dialog.dismiss();
                // The chosen server becomes the current one, as with the server spinner.
                playerChannelActivity.setCurrentIndex(index);
                // setCurrentIndex runs before playStream, so the activity's current index already
                // matches the stream being started.
                playerChannelActivity.playStream(index);
                return;
            }
        }
    }
}
