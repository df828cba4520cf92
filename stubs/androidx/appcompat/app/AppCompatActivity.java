// Stand-in for AndroidX AppCompatActivity: a FragmentActivity on the framework theme; the support
// action bar is the framework action bar, or the toolbar given to setSupportActionBar.
package androidx.appcompat.app;

import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mSupportActionBar;

    public AppCompatActivity() {
    }

    /**
     * Takes any toolbar (the AppCompat and Material ones are framework Toolbars here) and makes it
     * the framework action bar. On a theme whose window already has a decor action bar (where
     * AppCompat would throw), the decor bar stays, keeping the options menu, and titles go to both.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar == null) {
            mSupportActionBar = null;
            return;
        }
        if (getWindow().hasFeature(android.view.Window.FEATURE_ACTION_BAR)) {
            mSupportActionBar = new ActionBar(toolbar, getActionBar());
        } else {
            setActionBar(toolbar);
            mSupportActionBar = new ActionBar(toolbar, null);
        }
    }

    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(null, getActionBar());
        }
        return mSupportActionBar;
    }
}
