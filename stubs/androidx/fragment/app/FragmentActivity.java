// Stand-in for AndroidX FragmentActivity: a ComponentActivity with a fragment manager for the
// dialog fragments the app shows.
package androidx.fragment.app;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }
}
