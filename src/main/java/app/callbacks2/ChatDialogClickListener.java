/*
 * Handles two clicks on the chat list screen. Type 0 launches the activity's image picker for any
 * image MIME type. Any other type builds and shows a new-chat dialog. The dialog's image view gets
 * a type-0 listener of this same class, so tapping the preview opens the picker. The Criar button
 * passes the title field to DialogClickHandler2, and Cancelar only dismisses the dialog.
 */
package app.callbacks2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.valnoria.iptvmax.ChatListActivity;

public final class ChatDialogClickListener implements View.OnClickListener
{
    public final int callbackType;
    public final ChatListActivity activity;

    public ChatDialogClickListener(ChatListActivity chatListActivity, int callbackType) {
        this.callbackType = callbackType;
        this.activity = chatListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.callbackType) {
            case 0:
                // 1º callback
                this.activity.pickImageLauncher.launch("image/*");
                break;
            default:
                // 2º callback
                ChatListActivity chatListActivity = this.activity;
                // Clearing imageUri first means a photo chosen in an earlier dialog does not
                // remain selected when this new dialog opens.
                chatListActivity.imageUri = null;
                LinearLayout linearLayout = new LinearLayout(chatListActivity);
                // Orientation 1 is vertical, so the title field, image and hint text stack from
                // top to bottom. The padding values are in pixels.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(32, 16, 32, 0);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the layout is full width and its
                // height fits its children.
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

                final EditText et = new EditText(chatListActivity);
                et.setHint("Título do chat");
                linearLayout.addView(et);

                // Imagem
                final ImageView iv = new ImageView(chatListActivity);
                // The preview is full width with a fixed height of 320 pixels. CENTER_CROP below
                // fills that box and crops whatever part of the picture overflows it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 320);
                iv.setLayoutParams(lp);
                iv.setImageResource(android.R.drawable.ic_menu_gallery);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new ChatDialogClickListener(chatListActivity, 0));
                linearLayout.addView(iv);

                TextView pick = new TextView(chatListActivity);
                pick.setText("Toque na imagem para escolher uma foto (opcional)");
                pick.setPadding(0, 8, 0, 8);
                linearLayout.addView(pick);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(chatListActivity, 0).setTitle("Novo chat").setView(linearLayout);
                // The EditText itself is handed over, not its text, so the title is read only when
                // Criar is pressed.
                builder.setPositiveButton("Criar", new DialogClickHandler2(1, et, chatListActivity));
                builder.setNegativeButton("Cancelar", new DismissClickListener(0));
                builder.show();
                break;
        }
    }
}
