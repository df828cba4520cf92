/*
 * Handles the attachment popup menu by opening a system chooser for an image, a GIF or a video,
 * and records on FeedActivity which kind was asked for. Item 1 goes through the activity's
 * cropLauncher and sets mediaType to "image". Items 2 and 3 set selectedLabel and both go through
 * pickerLauncher, so the result callbacks of those launchers have to read these fields to tell the
 * picks apart.
 */
package app.callbacks2;

import android.widget.PopupMenu;

import com.valnoria.iptvmax.FeedActivity;

public final class AttachmentMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final FeedActivity activity;
    public AttachmentMenuListener(com.valnoria.iptvmax.FeedActivity onCreateActivity) {
        this.activity = onCreateActivity;
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        final com.valnoria.iptvmax.FeedActivity onCreateActivity = this.activity;
        final androidx.activity.result.ActivityResultLauncher<android.content.Intent> getImageUri = onCreateActivity.pickerLauncher;
        final int unsetCode = com.valnoria.iptvmax.FeedActivity.UNSET_CODE;
        // Ids 1 to 3 must match the ids the menu was built with; any other id still returns true,
        // marking the click as consumed.
        switch (item.getItemId()) {
            case 1:
                final android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                onCreateActivity.cropLauncher.launch(android.content.Intent.createChooser(intent, "Escolher imagem"));
                // The chooser result arrives later through the launcher callback, so setting
                // mediaType after launch still lets the result handler see it.
                onCreateActivity.mediaType = "image";
                return true;
            case 2:
                // GIF and video share pickerLauncher, so selectedLabel, set before launching, is
                // the only record of which of the two was picked.
                onCreateActivity.selectedLabel = "gif";
                final android.content.Intent intent2 = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
                intent2.setType("image/gif");
                getImageUri.launch(android.content.Intent.createChooser(intent2, "Escolher GIF"));
                return true;
            case 3:
                onCreateActivity.selectedLabel = "video";
                final android.content.Intent intentVideo = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
                intentVideo.setType("video/*");
                getImageUri.launch(android.content.Intent.createChooser(intentVideo, "Escolher vídeo"));
                return true;
            default:
                return true;
        }
    }
}
