// Stand-in for Material's BottomSheetDialogFragment: a DialogFragment whose dialog is a
// BottomSheetDialog, on androidx's DialogFragment. Only the members the app calls.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import android.os.Bundle;

public class BottomSheetDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }
}
