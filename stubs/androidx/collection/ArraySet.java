// Stand-in for AndroidX Collection's ArraySet: a Set (backed by HashSet here), used by Play
// services internals; only the constructors they call.
package androidx.collection;

import java.util.HashSet;

public class ArraySet<E> extends HashSet<E> {
    public ArraySet() {
        super();
    }

    public ArraySet(int capacity) {
        super(capacity);
    }
}
