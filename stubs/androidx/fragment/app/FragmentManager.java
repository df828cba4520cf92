// Stand-in for AndroidX FragmentManager: keeps the fragments an activity shows (dialog fragments)
// by tag; adding one runs its start-up on the main thread, as a committed transaction would.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity mHost;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public Fragment findFragmentByTag(String tag) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag != null && tag.equals(f.getTag())) return f;
        }
        return null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    void addFragment(final Fragment fragment, String tag) {
        fragment.mTag = tag;
        fragment.mFragmentManager = this;
        // A fragment already in the list is appended again; AndroidX throws IllegalStateException
        // when a fragment that is already added is added again.
        mAdded.add(fragment);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdded.contains(fragment) && !mHost.isDestroyed()) fragment.performAdd(mHost);
            }
        });
    }

    void removeFragment(Fragment fragment) {
        if (mAdded.remove(fragment)) fragment.performRemove();
    }
}
