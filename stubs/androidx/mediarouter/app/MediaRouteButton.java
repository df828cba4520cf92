// Stand-in for AndroidX MediaRouteButton: a cast button with no device to find; clicking it shows
// a chooser dialog that lists none.
package androidx.mediarouter.app;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {
    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.ic_menu_share);
        setContentDescription("Cast");
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    public boolean showDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Transmitir para")
                .setMessage("Nenhum dispositivo encontrado")
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
