// Stand-in for AndroidX Fragment: arguments, host activity, view and the lifecycle callbacks the
// fragment manager stand-in drives; only the members the app calls.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class Fragment implements LifecycleOwner {
    private Bundle mArguments;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    String mTag;
    View mView;
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final String getTag() {
        return mTag;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return context;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mHost;
    }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return mFragmentManager;
    }

    public final boolean isAdded() {
        return mHost != null;
    }

    public View getView() {
        return mView;
    }

    public final View requireView() {
        if (mView == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return mView;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    /** Attach, create, start and resume; the view goes where the subclass puts it. */
    void performAdd(FragmentActivity host) {
        // Callbacks get a null saved state and no check that overrides call super; AndroidX passes
        // the restored state and throws SuperNotCalledException when an override skips super.
        mHost = host;
        onAttach(host);
        onCreate(null);
        mLifecycle.setCurrentState(Lifecycle.State.CREATED);
        performCreateView();
        onStart();
        mLifecycle.setCurrentState(Lifecycle.State.STARTED);
        onResume();
        mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    void performCreateView() {
        mView = onCreateView(LayoutInflater.from(mHost), null, null);
        if (mView != null) onViewCreated(mView, null);
    }

    void performRemove() {
        if (mHost == null) return;
        // The state changes after each teardown callback, so onPause sees RESUMED and onStop sees
        // STARTED; AndroidX moves the state down before those callbacks run.
        onPause();
        mLifecycle.setCurrentState(Lifecycle.State.STARTED);
        onStop();
        mLifecycle.setCurrentState(Lifecycle.State.CREATED);
        if (mView != null) onDestroyView();
        mView = null;
        onDestroy();
        mLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        onDetach();
        mHost = null;
    }
}
