/*
 * Dialog click handler for subtitle sync in the player activity. Kinds 0 and 1 open the sync
 * adjust dialog, 2 and 3 shift the offset by one second either way, 4 builds the offset menu, and
 * any other kind handles a pick from that menu. The menu built by kind 4 installs a listener of
 * kind 5, so the item index there selects the step.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.widget.Toast;

import com.valnoria.iptvmax.PlayerExoActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public final class PlayerSyncDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PlayerExoActivity activity;

    public PlayerSyncDialogListener(PlayerExoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The which argument i is read only by the menu branch; the other kinds ignore it.
     */
    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                PlayerExoActivity capturedThis = activity;
                WeakReference unused = PlayerExoActivity.instanceRef;
                capturedThis.showSyncAdjustDialog();
                return;
            case 1:
                PlayerExoActivity capturedThis2 = activity;
                WeakReference unused2 = PlayerExoActivity.instanceRef;
                capturedThis2.showSyncAdjustDialog();
                return;
            case 2:
                PlayerExoActivity capturedThis3 = activity;
                WeakReference unused3 = PlayerExoActivity.instanceRef;
                capturedThis3.shiftSubtitleSync(1000L);
                return;
            case 3:
                PlayerExoActivity capturedThis4 = activity;
                WeakReference unused4 = PlayerExoActivity.instanceRef;
                capturedThis4.shiftSubtitleSync(-1000L);
                return;
            case 4:
                PlayerExoActivity playerExoActivity = activity;
                long j = playerExoActivity.syncOffsetMs;
                // Label examples: an offset of 1500 ms gives "+1.5s", and -500 gives "-0.5s"
                // because the sign comes from the double itself; 0 shows the original-text label.
                String label = j == 0 ? "0s (original)" : (j > 0 ? "+" : "") + (((double) j) / 1000.0) + "s";
                // The item order here must match the index checks in the menu branch: items 0 to 3
                // are the four steps and item 4 is the reset.
                new androidx.appcompat.app.AlertDialog.Builder(playerExoActivity).setTitle("⏱ Ajustar Sincronia - Offset: " + label).setItems((CharSequence[]) new String[]{"+1s (atrasar 1 segundo)", "+0.5s (atrasar meio segundo)", "-0.5s (adiantar meio segundo)", "-1s (adiantar 1 segundo)", "\uD83D\uDD04 Resetar"}, new PlayerSyncDialogListener(playerExoActivity, 5)).setNegativeButton("Voltar", null).show();
                return;
            default:
                // Sync menu choice: shift by the chosen offset or reset it
                PlayerExoActivity capturedThis5 = activity;
                WeakReference unused5 = PlayerExoActivity.instanceRef;
                long ms;
                // Example: picking item 2 yields -500 ms, which is passed to shiftSubtitleSync
                // below.
                if (i == 0) {
                    ms = 1000L;
                } else if (i == 1) {
                    ms = 500L;
                } else if (i == 2) {
                    ms = -500L;
                } else if (i == 3) {
                    ms = -1000L;
                } else if (i == 4) {
                    // The reset writes the field and saves it, reattaches the subtitle file only
                    // when one is set, and shows a short toast. It returns early, so no shift
                    // follows.
                    capturedThis5.syncOffsetMs = 0L;
                    capturedThis5.saveSyncOffset(0L);
                    File file = capturedThis5.subtitleFile;
                    if (file != null) {
                        capturedThis5.reattachSubtitles(file);
                    }
                    Toast.makeText(capturedThis5, "Sincronia resetada", 0).show();
                    return;
                } else {
                    // An index outside 0 to 4 does nothing.
                    return;
                }
                capturedThis5.shiftSubtitleSync(ms);
                return;
        }
    }
}
