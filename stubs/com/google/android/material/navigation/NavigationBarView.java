// Stand-in for Material's NavigationBarView: holds a menu (from the app:menu attribute or
// inflateMenu), shows one button per item (the button's id is the item's id), tracks the selected
// item and calls the item-selected listener; only the members the app calls.
package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public abstract class NavigationBarView extends FrameLayout {

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout itemsView;
    private OnItemSelectedListener listener;
    private int selectedItemId = View.NO_ID;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("menu".equals(attrs.getAttributeName(i))) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    if (res != 0) inflateMenu(res);
                }
            }
        }
    }

    /** Adds the menu resource's items; the first item is selected when none is. */
    private void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, menu);
        if (menu.findItem(selectedItemId) == null && menu.size() > 0) {
            selectedItemId = menu.getItem(0).getItemId();
        }
        updateItemViews();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    /** Selects the item as a tap would: the listener runs, and a false answer keeps the old one. */
    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) select(item);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
    }

    private void select(MenuItem item) {
        if (listener != null && !listener.onNavigationItemSelected(item)) {
            return;
        }
        selectedItemId = item.getItemId();
        updateItemViews();
    }

    private void updateItemViews() {
        itemsView.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setChecked(item.getItemId() == selectedItemId);
            if (!item.isVisible()) continue;
            TextView view = new TextView(getContext());
            view.setId(item.getItemId());
            view.setText(item.getTitle());
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            view.setSelected(item.isChecked());
            view.setEnabled(item.isEnabled());
            view.setClickable(true);
            view.setOnClickListener(v -> select(item));
            itemsView.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
