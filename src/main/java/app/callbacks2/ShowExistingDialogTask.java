/*
 * Runnable that shows a "Conteúdo já existe" dialog on MyOrdersActivity offering to open existing
 * content. Both modes build the same dialog; the mode only decides whether
 * ViewDetailsClickListener gets 0 or 1 when "Ver detalhes" is tapped, and cancel closes the dialog
 * with no action. Because it shows a dialog, it must run on the main thread.
 */
package app.callbacks2;

import com.valnoria.iptvmax.MyOrdersActivity;
import com.valnoria.iptvmax.model.ContentItem;

import androidx.appcompat.app.AlertDialog;

public final class ShowExistingDialogTask implements Runnable {

    public final MyOrdersActivity activity;
    public final ContentItem item;
    public final int mode;
    public ShowExistingDialogTask(int mode, com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity, com.valnoria.iptvmax.model.ContentItem item) {
        this.mode = mode;
        this.activity = myOrdersActivity;
        this.item = item;
    }

    @Override
    public void run() {
        switch (mode){
            case 0:
                final com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity = activity;
                int itemId = com.valnoria.iptvmax.MyOrdersActivity.DEFAULT_VALUE;
                new AlertDialog.Builder(myOrdersActivity)
                        .setTitle("Conteúdo já existe")
                        .setMessage("Deseja conferir o conteúdo?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("Ver detalhes", new ViewDetailsClickListener(0,myOrdersActivity,item))
                        .show();
                break;
            default:
                final com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity2 = activity;
                int orderItem = com.valnoria.iptvmax.MyOrdersActivity.DEFAULT_VALUE;
                new AlertDialog.Builder(myOrdersActivity2)
                        .setTitle("Conteúdo já existe")
                        .setMessage("Deseja conferir o conteúdo?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("Ver detalhes", new ViewDetailsClickListener(1,myOrdersActivity2,item))
                        .show();
                break;
        }
    }
}
