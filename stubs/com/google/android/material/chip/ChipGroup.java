// Stand-in for Material's ChipGroup: lays its chips out in wrapping rows and tracks which are
// checked (single selection, selection required), calling the checked-state listener; only the
// members the app calls.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChipGroup extends ViewGroup {

    public interface OnCheckedStateChangeListener {
        void onCheckedChanged(ChipGroup group, List<Integer> checkedIds);
    }

    private final Set<Integer> checkedIds = new LinkedHashSet<>();
    private boolean singleSelection;
    private boolean selectionRequired;
    private OnCheckedStateChangeListener listener;

    public ChipGroup(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read by bare name from the XML tag only, so a singleSelection or
     * selectionRequired set through a style or theme is ignored here, unlike Material, which reads
     * them as styled attributes.
     */
    public ChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("singleSelection".equals(name)) singleSelection = attrs.getAttributeBooleanValue(i, false);
                if ("selectionRequired".equals(name)) selectionRequired = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    /** Changing the mode clears the checked chips, as in Material. */
    public void setSingleSelection(boolean single) {
        if (singleSelection != single) {
            singleSelection = single;
            clearCheck();
        }
    }

    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener l) {
        listener = l;
    }

    /** The checked chip's id in single selection, else View.NO_ID. */
    public int getCheckedChipId() {
        return singleSelection && !checkedIds.isEmpty() ? checkedIds.iterator().next() : View.NO_ID;
    }

    /** The checked chips' ids in child order. */
    private List<Integer> getCheckedChipIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Chip && checkedIds.contains(child.getId())) ids.add(child.getId());
        }
        return ids;
    }

    private void clearCheck() {
        boolean changed = !checkedIds.isEmpty();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Chip) uncheck((Chip) child, false);
        }
        if (changed) notifyListener();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof Chip) {
            Chip chip = (Chip) child;
            if (chip.getId() == View.NO_ID) chip.setId(View.generateViewId());
            chip.group = this;
            if (chip.isChecked()) check(chip);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof Chip) {
            ((Chip) child).group = null;
            checkedIds.remove(child.getId());
        }
    }

    void onChipCheckedChanged(Chip chip, boolean checked) {
        if (checked ? check(chip) : uncheck(chip, selectionRequired)) notifyListener();
    }

    private boolean check(Chip chip) {
        int id = chip.getId();
        if (checkedIds.contains(id)) return false;
        if (singleSelection && !checkedIds.isEmpty()) {
            for (Integer other : new ArrayList<>(checkedIds)) {
                View v = findViewById(other);
                if (v instanceof Chip) uncheck((Chip) v, false);
                else checkedIds.remove(other);
            }
        }
        checkedIds.add(id);
        if (!chip.isChecked()) chip.setChecked(true);
        return true;
    }

    private boolean uncheck(Chip chip, boolean keepLast) {
        int id = chip.getId();
        if (keepLast && checkedIds.size() == 1 && checkedIds.contains(id)) {
            chip.setChecked(true);
            return false;
        }
        boolean removed = checkedIds.remove(id);
        if (chip.isChecked()) chip.setChecked(false);
        return removed;
    }

    private void notifyListener() {
        if (listener != null) listener.onCheckedChanged(this, getCheckedChipIds());
    }

    // Rows that wrap at the available width; one row when the width is unbounded (a scroll view).

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only child margins separate chips here: Material also adds its horizontal and vertical
        // chip spacing and has a singleLine attribute, while this measure keeps one row only when
        // the width is unbounded.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            widest = Math.max(widest, x);
        }
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
