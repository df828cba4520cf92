/*
 * Dialog button handler for one order on the orders admin screen, identified by contentId and
 * mediaType. Type 0 sends the order notification. Type 1 marks the order "adicionado" with no
 * reason. Any other type reads the pedidos/all document from Firestore and passes the result to a
 * MultiActionCallback through SuccessCallbackRouter. ManageOrdersFailureListener handles a failed
 * read.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.valnoria.iptvmax.ManageOrdersActivity;

public final class OrderNotifyClickListener implements DialogInterface.OnClickListener
{
    public final int callbackType;
    public final ManageOrdersActivity activity;
    public final String mediaType;
    public final int contentId;

    public OrderNotifyClickListener(ManageOrdersActivity manageOrdersActivity, String mediaType, int contentId, int callbackType) {
        this.callbackType = callbackType;
        this.activity = manageOrdersActivity;
        this.mediaType = mediaType;
        this.contentId = contentId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.callbackType;
        int contentId = this.contentId;
        String mediaType = this.mediaType;
        ManageOrdersActivity manageOrdersActivity = this.activity;
        switch (type) {
            case 0:
                // 1º callback
                Log.d(manageOrdersActivity.logTag, "Admin confirmou envio de notificação para mediaType=" + mediaType + " contentId=" + contentId);
                // The log line is written before the send, so the confirmation is recorded even if
                // sendOrderNotification throws.
                manageOrdersActivity.sendOrderNotification(contentId, mediaType);
                return;
            case 1: {
                // 2º callback
                int ignoredZero = ManageOrdersActivity.unusedZero;
                manageOrdersActivity.checkAndAddOrder(contentId, mediaType, "adicionado", null);
                return;
            }
            default: {
                // 3º callback
                int ignoredZero = ManageOrdersActivity.unusedZero;
                MultiActionCallback multiActionCallback = new MultiActionCallback(manageOrdersActivity, mediaType, contentId, 1);
                // Firestore's get is asynchronous. onClick returns at once, and the listeners
                // attached below run when the read completes.
                Task task = manageOrdersActivity.getFirestore().collection("pedidos").document("all").get();
                SuccessCallbackRouter mapper = new SuccessCallbackRouter(multiActionCallback, 28);
                // Both listeners are attached to the same task, so exactly one of them runs for
                // this read.
                task.addOnSuccessListener(mapper).addOnFailureListener(new ManageOrdersFailureListener(manageOrdersActivity, 0));
                return;
            }
        }
    }
}
