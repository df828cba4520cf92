// Stand-in for Material's MaterialButton: the framework Button with an icon drawn at its start;
// only the members the app calls.
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    public MaterialButton(Context context) {
        this(context, null);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(int resId) {
        Drawable icon = resId == 0 ? null : getContext().getDrawable(resId);
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }
}
