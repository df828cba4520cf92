/*
 * Runnable that shows a status message on a player screen and hides an extra view once the message
 * reports playback or disconnection. Modes 0 to 2 use PlayerChannelActivity.showStatus and hide
 * the view at once. Mode 3, mode 4 and any other value use PlayerExoActivity's fade-in and
 * fade-out helpers. The check is a case-insensitive substring match for "Reproduzindo" or
 * "Desconectado".
 */
package app.callbacks2;

import android.view.View;
import android.widget.TextView;

import kotlin.text.StringsKt;

import com.valnoria.iptvmax.PlayerChannelActivity;
import com.valnoria.iptvmax.PlayerExoActivity;

public final class StatusTextUpdater implements Runnable {
    public final String text;
    /**
     * Only two behaviours exist: 0, 1 and 2 take the PlayerChannelActivity path, and every other
     * value takes the PlayerExoActivity path.
     */
    public final int mode;
    public final TextView label;
    /**
     * Checked for null before hiding in the PlayerChannelActivity branches; the PlayerExoActivity
     * branches pass it straight to fadeOutView.
     */
    public final View view;

    public StatusTextUpdater(String text, TextView textView, View view, int mode) {
        this.mode = mode;
        this.text = text;
        this.label = textView;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                TextView textView = this.label;
                String text = this.text;
                View view = this.view;
                // showStatus runs first, so the text is set even when the view is hidden later in
                // the same run.
                PlayerChannelActivity.showStatus(textView, text, view);
                // The third argument, true, makes the match ignore case, so e.g. "REPRODUZINDO
                // canal" also hides the view; 8 is View.GONE.
                if ((StringsKt.contains(text, "Reproduzindo", true) || StringsKt.contains(text, "Desconectado", true)) && view != null) {
                    view.setVisibility(8);
                }
                return;
            }
            case 1: {
                TextView textView = this.label;
                String text = this.text;
                View view = this.view;
                PlayerChannelActivity.showStatus(textView, text, view);
                if ((StringsKt.contains(text, "Reproduzindo", true) || StringsKt.contains(text, "Desconectado", true)) && view != null) {
                    view.setVisibility(8);
                }
                return;
            }
            case 2: {
                TextView textView = this.label;
                String text = this.text;
                View view = this.view;
                PlayerChannelActivity.showStatus(textView, text, view);
                if ((StringsKt.contains(text, "Reproduzindo", true) || StringsKt.contains(text, "Desconectado", true)) && view != null) {
                    view.setVisibility(8);
                }
                return;
            }
            case 3: {
                TextView textView = this.label;
                String text = this.text;
                View view = this.view;
                // The fade-in starts before the check, so a matching message is shown and then
                // faded out by fadeOutView in the same run.
                PlayerExoActivity.showTextAndFadeIn(textView, text, view);
                if (StringsKt.contains(text, "Reproduzindo", true) || StringsKt.contains(text, "Desconectado", true)) {
                    PlayerExoActivity.fadeOutView(view);
                }
                return;
            }
            case 4: {
                TextView textView = this.label;
                String text = this.text;
                View view = this.view;
                PlayerExoActivity.showTextAndFadeIn(textView, text, view);
                if (StringsKt.contains(text, "Reproduzindo", true) || StringsKt.contains(text, "Desconectado", true)) {
                    PlayerExoActivity.fadeOutView(view);
                }
                return;
            }
            default: {
                TextView textView = this.label;
                String text = this.text;
                View view = this.view;
                PlayerExoActivity.showTextAndFadeIn(textView, text, view);
                if (StringsKt.contains(text, "Reproduzindo", true) || StringsKt.contains(text, "Desconectado", true)) {
                    PlayerExoActivity.fadeOutView(view);
                }
                return;
            }
        }
    }
}
