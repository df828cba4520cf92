/*
 * Failure path for a signed-URL request on the series details screen. It closes the loading
 * dialog, logs a warning that includes the url, and shows a short toast. The type is fixed by
 * which constructor is used, and the two differ only in argument order. (holder, url, activity) is
 * the download failure, and (url, holder, activity) is the playback failure.
 */
package app.callbacks2;

import android.util.Log;
import android.widget.Toast;

import app.view.MultiTypeHolder;
import com.valnoria.iptvmax.DetalhesSeriesActivity;

public final class SignedUrlFailureTask implements Runnable
{
    public final int callbackType;
    public final MultiTypeHolder loadingDialog;
    public final String url;
    public final DetalhesSeriesActivity activity;

    public SignedUrlFailureTask(MultiTypeHolder multiTypeHolder, String str, DetalhesSeriesActivity detalhesSeriesActivity) {
        this.callbackType = 0;
        this.loadingDialog = multiTypeHolder;
        this.url = str;
        this.activity = detalhesSeriesActivity;
    }

    public SignedUrlFailureTask(String str, MultiTypeHolder multiTypeHolder, DetalhesSeriesActivity detalhesSeriesActivity) {
        this.callbackType = 1;
        this.url = str;
        this.loadingDialog = multiTypeHolder;
        this.activity = detalhesSeriesActivity;
    }

    @Override
    public final void run() {
        // Only 0 and 1 can occur, because each constructor fixes the type, so no default branch is
        // needed.
        switch (this.callbackType) {
            case 0: {
                // 1º callback
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                // The download case dismisses the dialog before logging, while the play case logs
                // first. In both cases the dialog is closed before the toast appears.
                this.loadingDialog.dismissLoadingDialog();
                Log.w("SignedUrlDebug", "Series download: signed URL request failed for path=" + this.url);
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.activity, "Não foi possível gerar link.", 0).show();
                break;
            }
            case 1: {
                // 2º callback
                int ignoredIndex = DetalhesSeriesActivity.DEFAULT_INDEX;
                Log.w("SignedUrlDebug", "Series play: signed URL request failed for cdnUrl=" + this.url);
                this.loadingDialog.dismissLoadingDialog();
                Toast.makeText(this.activity, "Falha ao preparar reprodução.", 0).show();
                break;
            }
        }
    }
}
