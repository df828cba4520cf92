/*
 * Dialog button handler that records an order as "negado" through
 * ManageOrdersActivity.checkAndAddOrder, with an optional reason taken from an EditText.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.valnoria.iptvmax.ManageOrdersActivity;

public final class DenyOrderClickListener implements DialogInterface.OnClickListener
{
    public final EditText input;
    public final ManageOrdersActivity activity;
    public final String mediaType;
    public final int contentId;

    public DenyOrderClickListener(EditText editText, ManageOrdersActivity manageOrdersActivity, String mediaType, int contentId) {
        this.input = editText;
        this.activity = manageOrdersActivity;
        this.mediaType = mediaType;
        this.contentId = contentId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int ignoredZero = ManageOrdersActivity.unusedZero;
        Editable text = this.input.getText();
        // The reason is the trimmed input text. Empty or whitespace-only input becomes null. For
        // example, "  late  " is sent as "late", while "   " is sent as null.
        String reason = "";
        if (text != null) {
            String content = text.toString();
            if (content != null) {
                reason = kotlin.text.StringsKt.trim((CharSequence) content).toString();
            }
        }
        if (reason.length() == 0) {
            reason = null;
        }
        this.activity.checkAndAddOrder(this.contentId, this.mediaType, "negado", reason);
    }
}
