// Stand-in for AndroidX Lifecycle: the current state of an owner (an activity or fragment), as
// its own callbacks move it; only the members the app and the other stand-ins use.
package androidx.lifecycle;

public abstract class Lifecycle {
    public abstract State getCurrentState();

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
