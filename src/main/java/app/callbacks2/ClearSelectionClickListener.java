/*
 * Confirm-button handler that drops the chosen media from FeedActivity and then dismisses the
 * dialog it was built with. Mode 0 clears the cropped image URI, media type, preview and caption.
 * Any other mode clears the same fields except mediaType, which keeps its last value.
 */
package app.callbacks2;

import android.view.View;

import com.valnoria.iptvmax.FeedActivity;

import androidx.appcompat.app.AlertDialog;

public final class ClearSelectionClickListener implements View.OnClickListener {

    public final FeedActivity activity;
    public final AlertDialog dialog;
    public final int mode;
    public ClearSelectionClickListener(FeedActivity clearCropActivity, AlertDialog confirmDialog, int mode){
        this.mode = mode;
        this.activity = clearCropActivity;
        this.dialog = confirmDialog;
    }
    @Override
    public void onClick(View v) {
        switch (this.mode){
            case 0:
                final com.valnoria.iptvmax.FeedActivity clearCropActivity = activity;
                clearCropActivity.croppedImageUri = null;
                clearCropActivity.mediaType = null;
                clearCropActivity.previewImage = null;
                clearCropActivity.captionInput = null;
                dialog.dismiss();
                break;
            // Every mode other than 0 lands here, so mediaType survives the reset in those cases.
            default:
                final com.valnoria.iptvmax.FeedActivity clearSelectionActivity = activity;
                clearSelectionActivity.croppedImageUri = null;
                clearSelectionActivity.previewImage = null;
                clearSelectionActivity.captionInput = null;
                dialog.dismiss();
                break;
        }
    }
}
