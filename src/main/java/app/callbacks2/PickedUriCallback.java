/*
 * Receives the Uri returned by an image picker on the chat list screen. Type 0 sets the picked
 * image as the room photo through roomsStore.setRoomPhoto, keyed by currentUid, and reports back
 * through ChatListCallback type 1. Any other type stores the Uri in imageUri, the field the
 * new-chat dialog clears before it opens.
 */
package app.callbacks2;

import android.net.Uri;

import com.valnoria.iptvmax.ChatListActivity;

public final class PickedUriCallback implements androidx.activity.result.ActivityResultCallback<Uri>
{
    public final int callbackType;
    public final ChatListActivity activity;

    public PickedUriCallback(ChatListActivity chatListActivity, int callbackType) {
        this.callbackType = callbackType;
        this.activity = chatListActivity;
    }

    @Override
    public final void onActivityResult(Uri obj) {
        switch (this.callbackType) {
            case 0:
                // 1º callback
                Uri uri = (Uri) obj;
                ChatListActivity chatListActivity = this.activity;
                String str = chatListActivity.currentUid;
                // A cancelled pick delivers a null Uri. With no Uri, or with a null or blank
                // currentUid, nothing is uploaded and currentUid is reset, so a later pick cannot
                // reuse a stale key.
                if (uri != null && str != null && !kotlin.text.StringsKt.isBlank(str)) {
                    chatListActivity.roomsStore.setRoomPhoto(chatListActivity, str, uri, new ChatListCallback(chatListActivity, 1));
                    return;
                } else {
                    chatListActivity.currentUid = null;
                    return;
                }
            default:
                // 2º callback
                this.activity.imageUri = (Uri) obj;
                return;
        }
    }
}
