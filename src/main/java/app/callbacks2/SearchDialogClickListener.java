/*
 * Click handler for MyOrdersActivity whose mode picks the action. Mode 0 acts as a back button
 * through the activity's back-pressed dispatcher, and any other mode opens a "Novo pedido" dialog.
 * The dialog collects a search text and a type, "filme" or "série". Its positive button hands both
 * views to MultiDialogClickListener in mode 3, and cancel just closes it.
 */
package app.callbacks2;

import android.view.View;

import com.valnoria.iptvmax.MyOrdersActivity;

import androidx.appcompat.app.AlertDialog;

public final class SearchDialogClickListener implements View.OnClickListener {
    public final MyOrdersActivity activity;
    public final int mode;
    public SearchDialogClickListener(com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity, int mode){
        this.mode = mode;
        this.activity = myOrdersActivity;
    }
    @Override
    public void onClick(android.view.View v) {
        switch (mode){
            case 0:
                final com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity = activity;
                int myOrderActivity = com.valnoria.iptvmax.MyOrdersActivity.DEFAULT_VALUE;
                // Going through the dispatcher lets any registered back callbacks run before the
                // default back behaviour.
                myOrdersActivity.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                final com.valnoria.iptvmax.MyOrdersActivity myOrdersActivity2 = activity;
                int orderActivity = com.valnoria.iptvmax.MyOrdersActivity.DEFAULT_VALUE;
                android.widget.LinearLayout ll = new android.widget.LinearLayout(myOrdersActivity2);
                ll.setOrientation(android.widget.LinearLayout.VERTICAL);
                // These padding values are raw pixels, not dp.
                ll.setPadding(48, 24, 48, 0);

                final android.widget.EditText searchBox = new android.widget.EditText(myOrdersActivity2);
                searchBox.setHint("Buscar no TMDB");
                searchBox.setInputType(android.text.InputType.TYPE_CLASS_TEXT);

                final android.widget.Spinner typeSpinner = new android.widget.Spinner(myOrdersActivity2);
                // The spinner lists these in order, so position 0 is filme and position 1 is
                // série.
                final String[] tipos = {"filme", "série"};
                typeSpinner.setAdapter(new android.widget.ArrayAdapter<>(myOrdersActivity2,
                        android.R.layout.simple_spinner_dropdown_item, tipos));

                ll.addView(searchBox);
                ll.addView(typeSpinner);

                new AlertDialog.Builder(myOrdersActivity2)
                        .setTitle("Novo pedido")
                        .setView(ll)
                        .setPositiveButton("Buscar", new MultiDialogClickListener(searchBox, 3, typeSpinner, myOrdersActivity2))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
    }
}
