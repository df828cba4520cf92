// Stand-in for Material's BottomSheetDialogFragment: a DialogFragment whose dialog is a
// BottomSheetDialog. Material bases it on androidx's DialogFragment; with no androidx stand-in
// here it extends the framework's. Only the members the app calls.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class BottomSheetDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), getTheme());
    }
}
