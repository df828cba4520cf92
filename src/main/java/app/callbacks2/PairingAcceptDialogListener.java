/*
 * Handles dialog button and list clicks on the TV pairing screen through a case index fixed at
 * construction. Cases 0, 1 and 8 start login, then dismiss the dialog and finish the pairing
 * activity. Case 3 is the connection-method chooser: it either launches a QR scan or opens a
 * second dialog for typing the code. That dialog's cancel button is another instance of this
 * class. Every remaining case just dismisses and finishes.
 */
package app.callbacks2;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;

import com.valnoria.iptvmax.LoginActivity;
import com.valnoria.iptvmax.PairingAcceptActivity;

import androidx.appcompat.app.AlertDialog;

import com.journeyapps.barcodescanner.ScanOptions;

// Dialog button handler for the TV pairing screen; the case index selects the action.
public final class PairingAcceptDialogListener implements DialogInterface.OnClickListener {
    public final PairingAcceptActivity activity;
    /**
     * Indexes 2 and 4 to 7 behave the same as the default branch.
     */
    public final int caseIndex;

    public PairingAcceptDialogListener(PairingAcceptActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PairingAcceptActivity activity = this.activity;
        switch (this.caseIndex) {
            case 0:
                int defaultState = PairingAcceptActivity.DEFAULT_STATE;
                // Login is started before finish so it is the next screen shown once pairing
                // closes.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 1:
                int defaultState2 = PairingAcceptActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, LoginActivity.class));
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 2:
                int defaultState3 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 3:
                int defaultState4 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                // First option scans the QR code, the other one asks for the code by hand
                if (i == 0) {
                    ScanOptions scanRequest = new ScanOptions();
                    // Decoding is limited to QR codes, with the beep turned off and the scanner
                    // orientation fixed.
                    scanRequest.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
                    scanRequest.setPrompt("Aponte para o QR da TV");
                    scanRequest.setBeepEnabled(false);
                    scanRequest.setOrientationLocked(true);
                    // The scan result comes back through the activity's launcher, not through this
                    // listener.
                    activity.getResultLauncher().launch(scanRequest);
                } else {
                    EditText editText = new EditText(activity);
                    editText.setHint("Código da TV (6 caracteres)");
                    // Letters are uppercased as they are typed, and input is cut off after 8
                    // characters.
                    editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(8)});
                    // Connect hands the EditText and activity to DialogClickHandler2 with index 4.
                    // Cancel reuses this class with index 5, which dismisses and finishes the
                    // pairing screen.
                    new AlertDialog.Builder(activity).setTitle("Conectar TV").setMessage("Digite o código exibido na TV").setView(editText).setPositiveButton("Conectar", new DialogClickHandler2(4, editText, activity)).setNegativeButton(17039360, new PairingAcceptDialogListener(activity, 5)).show();
                }
                return;
            case 4:
                int defaultState5 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 5:
                int defaultState6 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 6:
                int defaultState7 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 7:
                int defaultState8 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                activity.finish();
                return;
            case 8:
                int defaultState9 = PairingAcceptActivity.DEFAULT_STATE;
                activity.startActivity(new Intent(activity, LoginActivity.class));
                dialogInterface.dismiss();
                activity.finish();
                return;
            // Covers index 9 and up and any negative index.
            default:
                int defaultState10 = PairingAcceptActivity.DEFAULT_STATE;
                dialogInterface.dismiss();
                activity.finish();
                return;
        }
    }
}
