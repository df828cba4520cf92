// Stand-in for Material's Chip: a CheckBox whose checking can be turned off (checkable) and that
// reports its checked state to the ChipGroup holding it; only the members the app calls.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class Chip extends CheckBox {
    // Named so that its default (false) holds while the superclass constructor runs.
    private boolean notCheckable;
    ChipGroup group;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
    }

    public boolean isCheckable() {
        return !notCheckable;
    }

    public void setCheckable(boolean checkable) {
        notCheckable = !checkable;
        if (!checkable && isChecked()) {
            super.setChecked(false);
            if (group != null) group.onChipCheckedChanged(this, false);
        }
    }

    /** A chip that is not checkable stays unchecked, as in Material. */
    @Override
    public void setChecked(boolean checked) {
        if (notCheckable || checked == isChecked()) {
            return;
        }
        super.setChecked(checked);
        if (group != null) group.onChipCheckedChanged(this, checked);
    }
}
