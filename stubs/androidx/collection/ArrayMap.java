// Stand-in for AndroidX Collection's ArrayMap: a Map (backed by HashMap here). Play services' task
// listeners bound to an activity keep their callbacks in one; only the constructors they call.
package androidx.collection;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {
    public ArrayMap() {
        super();
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }
}
