// Stand-in for AndroidX FragmentTransaction: collects the fragments to add and hands them to the
// FragmentManager on commit (which starts them on the main thread). Only the members called here
// (Play services adds its headless lifecycle fragment this way).
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private final ArrayList<String> mTags = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mFragments.add(fragment);
        mTags.add(tag);
        return this;
    }

    public int commit() {
        for (int i = 0; i < mFragments.size(); i++) {
            mManager.addFragment(mFragments.get(i), mTags.get(i));
        }
        mFragments.clear();
        mTags.clear();
        return 0;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
