// Stand-in for AndroidX LifecycleRegistry: a Lifecycle whose state its owner sets.
package androidx.lifecycle;

public class LifecycleRegistry extends Lifecycle {
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    public void setCurrentState(State state) {
        mState = state;
    }
}
