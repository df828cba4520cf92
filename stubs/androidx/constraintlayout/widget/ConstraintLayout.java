// Stand-in for AndroidX ConstraintLayout: a FrameLayout (children stack at their gravity; the
// constraints are not solved). A 0dp ("match constraint") size fills the parent, and a child's
// dimensionRatio ("16:9", "W,16:9" or "1.5") sets its other size.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup.LayoutParams lp = getChildAt(i).getLayoutParams();
            if (lp instanceof LayoutParams) ((LayoutParams) lp).resolveMatchConstraint();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            float ratio = lp.parseRatio();
            if (ratio <= 0f) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // For example, with both sizes 0dp and "16:9", the width fills the parent, say 1600,
            // and h = round(1600 / 1.7778) = 900.
            if (lp.ratioSetsWidth()) w = Math.round(h * ratio);
            else h = Math.round(w / ratio);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = Math.max(height, h + lp.topMargin + lp.bottomMargin + getPaddingTop() + getPaddingBottom());
            }
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = Math.max(width, w + lp.leftMargin + lp.rightMargin + getPaddingLeft() + getPaddingRight());
            }
        }
        // Unlike ConstraintLayout, a size grown for a ratio child is not clamped to an AT_MOST
        // limit here.
        setMeasuredDimension(width, height);
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) return new LayoutParams((LayoutParams) p);
        if (p instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public String dimensionRatio;
        private boolean mWidthConstrained;
        private boolean mHeightConstrained;

        void resolveMatchConstraint() {
            // A 0dp size becomes MATCH_PARENT, filling the padded parent instead of spanning
            // between constraints as in ConstraintLayout; the flags record that it was 0dp,
            // because width and height are overwritten and a later measure sees no 0.
            if (width == 0) {
                mWidthConstrained = true;
                width = MATCH_PARENT;
            }
            if (height == 0) {
                mHeightConstrained = true;
                height = MATCH_PARENT;
            }
            if (dimensionRatio != null && mHeightConstrained && !ratioSetsWidth()) height = WRAP_CONTENT;
            if (dimensionRatio != null && ratioSetsWidth()) width = WRAP_CONTENT;
        }

        /** True when the ratio gives the width from the height ("W," prefix, or only the width is 0dp). */
        boolean ratioSetsWidth() {
            if (dimensionRatio == null) return false;
            String r = dimensionRatio.trim();
            if (r.startsWith("W,") || r.startsWith("w,")) return true;
            if (r.startsWith("H,") || r.startsWith("h,")) return false;
            return mWidthConstrained && !mHeightConstrained;
        }

        /** Width divided by height, or 0 when there is no usable ratio. */
        float parseRatio() {
            if (dimensionRatio == null) return 0f;
            String r = dimensionRatio.trim();
            int comma = r.indexOf(',');
            if (comma >= 0) r = r.substring(comma + 1);
            try {
                int colon = r.indexOf(':');
                if (colon < 0) return Float.parseFloat(r);
                float a = Float.parseFloat(r.substring(0, colon));
                float b = Float.parseFloat(r.substring(colon + 1));
                return a > 0 && b > 0 ? a / b : 0f;
            } catch (NumberFormatException e) {
                return 0f;
            }
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            if (attrs != null) {
                // The raw attribute string is read, so a ratio given as a resource reference does
                // not parse and counts as no ratio.
                dimensionRatio = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "layout_constraintDimensionRatio");
                if (dimensionRatio == null) {
                    dimensionRatio = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + c.getPackageName(), "layout_constraintDimensionRatio");
                }
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super((MarginLayoutParams) source);
            dimensionRatio = source.dimensionRatio;
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
