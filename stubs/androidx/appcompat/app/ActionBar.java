// Stand-in for AndroidX ActionBar: forwards to the toolbar set as support action bar and to the
// framework action bar, whichever the activity has.
package androidx.appcompat.app;

import android.widget.Toolbar;

public class ActionBar {
    private final Toolbar mToolbar;
    private final android.app.ActionBar mFramework;

    ActionBar(Toolbar toolbar, android.app.ActionBar framework) {
        mToolbar = toolbar;
        mFramework = framework;
    }

    public void setTitle(CharSequence title) {
        if (mToolbar != null) mToolbar.setTitle(title);
        if (mFramework != null) mFramework.setTitle(title);
    }

    public void setTitle(int resId) {
        if (mToolbar != null) mToolbar.setTitle(resId);
        if (mFramework != null) mFramework.setTitle(resId);
    }

    public CharSequence getTitle() {
        if (mToolbar != null) return mToolbar.getTitle();
        return mFramework == null ? null : mFramework.getTitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        if (mToolbar != null) mToolbar.setSubtitle(subtitle);
        if (mFramework != null) mFramework.setSubtitle(subtitle);
    }

    /**
     * With only a toolbar this does nothing here, while AppCompat's toolbar action bar would show
     * the up arrow as the toolbar's navigation icon.
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (mFramework != null) mFramework.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void show() {
        if (mToolbar != null) mToolbar.setVisibility(android.view.View.VISIBLE);
        if (mFramework != null) mFramework.show();
    }

    public void hide() {
        if (mToolbar != null) mToolbar.setVisibility(android.view.View.GONE);
        if (mFramework != null) mFramework.hide();
    }

    public boolean isShowing() {
        if (mToolbar != null) return mToolbar.getVisibility() == android.view.View.VISIBLE;
        return mFramework != null && mFramework.isShowing();
    }
}
