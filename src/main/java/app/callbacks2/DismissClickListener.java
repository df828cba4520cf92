/*
 * Dialog button handler that only dismisses the dialog it belongs to. Every callbackType,
 * including values outside 0 to 5, ends in the same dismiss call, so the type changes no behavior.
 */
package app.callbacks2;

import android.content.DialogInterface;

import com.valnoria.iptvmax.ChatListActivity;
import com.valnoria.iptvmax.ProfileActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public final int callbackType;

    public DismissClickListener(int callbackType) {
        this.callbackType = callbackType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read. The same listener therefore works on a positive,
        // negative or neutral button.
        switch (this.callbackType) {
            case 0:
                // 1º callback
                int ignoredIndex = ChatListActivity.DEFAULT_INDEX;
                dialog.dismiss();
                break;
            case 1:
                // 2º callback
                int ignoredOption = ProfileActivity.DEFAULT_OPTION;
                dialog.dismiss();
                break;
            case 2:
                // 3º callback
                dialog.dismiss();
                break;
            case 3:
                // 4º callback
                dialog.dismiss();
                break;
            case 4:
                // 5º callback
                dialog.dismiss();
                break;
            case 5:
                // 6º callback
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
