// Stand-in for Cloud Firestore's backend and local cache: the in-memory document store (one per
// process) behind the stand-in Firestore classes. It applies writes with their transforms,
// answers queries and feeds snapshot listeners; tasks complete on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps every document in one static map guarded by LOCK, so every FirebaseFirestore in the
 * process shares it and nothing persists or syncs. A commit stages all of its writes, stores them
 * together, then re-runs each listener whose document or query collection was touched and posts
 * the new snapshot to the main looper. Unlike Firestore, there is no local cache separate from a
 * server, so writes never wait for acknowledgement and snapshots never report pending writes or
 * cached state.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class StandInStore {
    static final Object LOCK = new Object();
    /** Returned by lookups of a field that is not there (a stored null is a value). */
    static final Object MISSING = new Object();

    private static final Map<String, Map<String, Object>> docs = new HashMap<>();
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Random random = new Random();

    private StandInStore() {
    }

    static void reset() {
        synchronized (LOCK) {
            docs.clear();
            for (Registration r : registrations) r.removed = true;
            registrations.clear();
        }
    }

    // ---- tasks ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> Task<T> succeeded(T value) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setResult(value));
        return source.getTask();
    }

    static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> source.setException(e));
        return source.getTask();
    }

    // ---- paths ----

    /** Trims slashes and checks that the path names a document (even segment count) or a collection. */
    static String checkPath(String path, boolean document) {
        if (path == null) throw new IllegalArgumentException("Provided path must not be null.");
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        String[] segments = p.split("/", -1);
        for (String s : segments) {
            if (s.isEmpty()) throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        if ((segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection") + " reference. "
                    + (document ? "Document" : "Collection") + " references must have an "
                    + (document ? "even" : "odd") + " number of segments, but " + p + " has " + segments.length);
        }
        return p;
    }

    static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i < 0 ? "" : path.substring(0, i);
    }

    static String idOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String autoId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(20);
        synchronized (random) {
            for (int i = 0; i < 20; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static int comparePaths(String a, String b) {
        String[] sa = a.split("/");
        String[] sb = b.split("/");
        for (int i = 0; i < Math.min(sa.length, sb.length); i++) {
            int c = sa[i].compareTo(sb[i]);
            if (c != 0) return c;
        }
        return Integer.compare(sa.length, sb.length);
    }

    // ---- writes ----

    static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;

    static final class Write {
        final String path;
        final int kind;
        final Map<String, Object> data;
        final Map<FieldPath, Object> fields;

        private Write(String path, int kind, Map<String, Object> data, Map<FieldPath, Object> fields) {
            this.path = path;
            this.kind = kind;
            this.data = data;
            this.fields = fields;
        }
    }

    static Write set(DocumentReference ref, Object data, SetOptions options) {
        if (data == null) throw new NullPointerException("Provided data must not be null.");
        if (options == null) throw new NullPointerException("Provided options must not be null.");
        Map<String, Object> map = data instanceof Map ? (Map<String, Object>) data : encodeBean(data);
        return new Write(ref.path, options == SetOptions.merge() ? MERGE : SET, map, null);
    }

    static Write set(DocumentReference ref, Object data) {
        if (data == null) throw new NullPointerException("Provided data must not be null.");
        Map<String, Object> map = data instanceof Map ? (Map<String, Object>) data : encodeBean(data);
        return new Write(ref.path, SET, map, null);
    }

    static Write update(DocumentReference ref, Map<String, Object> data) {
        Map<FieldPath, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.entrySet()) fields.put(FieldPath.fromDotted(e.getKey()), e.getValue());
        return new Write(ref.path, UPDATE, null, fields);
    }

    static Write update(DocumentReference ref, Object field, Object value, Object[] moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<FieldPath, Object> fields = new LinkedHashMap<>();
        fields.put(FieldPath.of(field), value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put(FieldPath.of(moreFieldsAndValues[i]), moreFieldsAndValues[i + 1]);
        }
        return new Write(ref.path, UPDATE, null, fields);
    }

    static Write delete(DocumentReference ref) {
        return new Write(ref.path, DELETE, null, null);
    }

    /** Applies one write and completes the task on the main looper. */
    static Task<Void> write(Write w) {
        try {
            commit(Arrays.asList(w));
            // The task succeeds after a single main-looper post, unlike Firestore, where a write
            // task completes only when the server acknowledges it and stays pending while offline.
            return succeeded(null);
        } catch (FirebaseFirestoreException e) {
            return failed(e);
        }
    }

    /** Applies all writes or none, then tells the listeners whose documents or queries they touch. */
    static void commit(List<Write> writes) throws FirebaseFirestoreException {
        synchronized (LOCK) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Write w : writes) {
                Map<String, Object> base = staged.containsKey(w.path) ? staged.get(w.path) : docs.get(w.path);
                staged.put(w.path, apply(w, base));
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) docs.remove(e.getKey());
                else docs.put(e.getKey(), e.getValue());
            }
            notifyListeners(staged.keySet());
        }
    }

    private static Map<String, Object> apply(Write w, Map<String, Object> base) throws FirebaseFirestoreException {
        switch (w.kind) {
            case DELETE:
                return null;
            case SET: {
                Map<String, Object> result = new LinkedHashMap<>();
                mergeInto(result, w.data, false, false);
                return result;
            }
            case MERGE: {
                Map<String, Object> result = base == null ? new LinkedHashMap<>() : copyMap(base);
                mergeInto(result, w.data, true, true);
                return result;
            }
            default: {
                if (base == null) {
                    throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                Map<String, Object> result = copyMap(base);
                for (Map.Entry<FieldPath, Object> e : w.fields.entrySet()) {
                    List<String> segments = e.getKey().segments;
                    Map<String, Object> parent = result;
                    for (int i = 0; i < segments.size() - 1; i++) {
                        Object child = parent.get(segments.get(i));
                        if (!(child instanceof Map)) {
                            child = new LinkedHashMap<String, Object>();
                            parent.put(segments.get(i), child);
                        }
                        parent = (Map<String, Object>) child;
                    }
                    setField(parent, segments.get(segments.size() - 1), e.getValue(), true, false);
                }
                return result;
            }
        }
    }

    /** Writes value at target[key]: a FieldValue runs its transform, a map merges into the stored map when mergeMaps. */
    private static void setField(Map<String, Object> target, String key, Object value, boolean allowDelete, boolean mergeMaps) {
        if (value instanceof FieldValue) {
            transform(target, key, (FieldValue) value, allowDelete);
        } else if (value instanceof Map) {
            Object current = target.get(key);
            Map<String, Object> child = mergeMaps && current instanceof Map
                    ? (Map<String, Object>) current : new LinkedHashMap<>();
            mergeInto(child, (Map<?, ?>) value, allowDelete, mergeMaps);
            target.put(key, child);
        } else {
            target.put(key, encode(value));
        }
    }

    private static void mergeInto(Map<String, Object> target, Map<?, ?> data, boolean allowDelete, boolean mergeMaps) {
        for (Map.Entry<?, ?> e : data.entrySet()) {
            if (!(e.getKey() instanceof String)) {
                throw new IllegalArgumentException("Invalid data. Map keys must be strings: " + e.getKey());
            }
            setField(target, (String) e.getKey(), e.getValue(), allowDelete, mergeMaps);
        }
    }

    private static void transform(Map<String, Object> target, String key, FieldValue value, boolean allowDelete) {
        Object current = target.get(key);
        if (value instanceof FieldValue.Delete) {
            if (!allowDelete) {
                throw new IllegalArgumentException("Invalid data. FieldValue.delete() can only be used with update() and set() with SetOptions.merge() (found in field " + key + ")");
            }
            target.remove(key);
        } else if (value instanceof FieldValue.ServerTimestamp) {
            // The local clock's time is stored at once, unlike Firestore, where snapshots of the
            // pending write show null for this field by default until the server fills in its own
            // time.
            target.put(key, Timestamp.now());
        } else if (value instanceof FieldValue.Increment) {
            Number operand = ((FieldValue.Increment) value).operand;
            if (current instanceof Long && operand instanceof Long) {
                long a = (Long) current, b = (Long) operand, sum = a + b;
                // Firestore saturates instead of wrapping.
                if (((a ^ sum) & (b ^ sum)) < 0) sum = a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
                target.put(key, sum);
            } else if (current instanceof Number) {
                target.put(key, ((Number) current).doubleValue() + operand.doubleValue());
            } else {
                target.put(key, encode(operand));
            }
        } else if (value instanceof FieldValue.ArrayUnion) {
            List<Object> list = current instanceof List ? (List<Object>) current : new ArrayList<>();
            for (Object element : ((FieldValue.ArrayUnion) value).elements) {
                Object v = encode(element);
                if (indexOf(list, v) < 0) list.add(v);
            }
            target.put(key, list);
        } else if (value instanceof FieldValue.ArrayRemove) {
            List<Object> list = current instanceof List ? (List<Object>) current : new ArrayList<>();
            for (Object element : ((FieldValue.ArrayRemove) value).elements) {
                Object v = encode(element);
                list.removeIf(x -> compareValues(x, v) == 0);
            }
            target.put(key, list);
        }
    }

    private static int indexOf(List<Object> list, Object v) {
        for (int i = 0; i < list.size(); i++) {
            if (compareValues(list.get(i), v) == 0) return i;
        }
        return -1;
    }

    /** Turns an app value into the stored form: whole numbers as Long, decimals as Double, dates as Timestamp. */
    static Object encode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double
                || v instanceof Timestamp || v instanceof DocumentReference) {
            return v;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Date) return new Timestamp((Date) v);
        if (v instanceof FieldValue) {
            throw new IllegalArgumentException("Invalid data. FieldValue sentinels are not supported inside arrays");
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            mergeInto(m, (Map<?, ?>) v, false, false);
            return m;
        }
        // Lists nest freely here, so a list holding a list is stored as is, unlike Firestore,
        // which rejects nested arrays as invalid data.
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) v) list.add(encode(o));
            return list;
        }
        if (v instanceof Object[]) return encode(Arrays.asList((Object[]) v));
        if (v instanceof Enum) return ((Enum<?>) v).name();
        return encodeBean(v);
    }

    /** A Java bean or Kotlin class as a map of its getter properties and public fields. */
    private static Map<String, Object> encodeBean(Object bean) {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                        || method.getDeclaringClass() == Object.class) continue;
                String name = method.getName();
                String property;
                if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
                else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) property = name.substring(2);
                else continue;
                m.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), encode(method.invoke(bean)));
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) m.put(field.getName(), encode(field.get(bean)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize object of type " + bean.getClass().getName(), e);
        }
        return m;
    }

    static Object copy(Object v) {
        if (v instanceof Map) return copyMap((Map<String, Object>) v);
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) v) list.add(copy(o));
            return list;
        }
        return v;
    }

    static Map<String, Object> copyMap(Map<String, Object> m) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) result.put(e.getKey(), copy(e.getValue()));
        return result;
    }

    // ---- reads ----

    static DocumentSnapshot snapshot(DocumentReference ref) {
        synchronized (LOCK) {
            Map<String, Object> data = docs.get(ref.path);
            return new DocumentSnapshot(ref.firestore, ref, data == null ? null : copyMap(data));
        }
    }

    static Object lookup(Map<String, Object> data, FieldPath path) {
        Object current = data;
        for (String segment : path.segments) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(segment)) return MISSING;
            current = ((Map<?, ?>) current).get(segment);
        }
        return current;
    }

    /** The value a query orders or filters by: the document's reference for FieldPath.documentId(). */
    static Object valueFor(FirebaseFirestore firestore, String path, Map<String, Object> data, FieldPath field) {
        return field.documentId ? new DocumentReference(firestore, path) : lookup(data, field);
    }

    static List<QueryDocumentSnapshot> runQuery(Query q) {
        synchronized (LOCK) {
            List<String> matches = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                if (!parentOf(e.getKey()).equals(q.collectionPath)) continue;
                if (matches(q, e.getKey(), e.getValue())) matches.add(e.getKey());
            }
            matches.sort((a, b) -> compareDocs(q, a, b));
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            for (String path : matches) {
                if (q.startAfter != null && !isAfterCursor(q, path)) continue;
                if (q.limit >= 0 && result.size() >= q.limit) break;
                result.add(new QueryDocumentSnapshot(q.firestore, new DocumentReference(q.firestore, path), copyMap(docs.get(path))));
            }
            return result;
        }
    }

    private static boolean matches(Query q, String path, Map<String, Object> data) {
        for (Query.Filter f : q.filters) {
            Object v = valueFor(q.firestore, path, data, f.field);
            if (v == MISSING || compareValues(v, f.value) != 0) return false;
        }
        // Documents without an orderBy field are left out, as Firestore does.
        for (Query.Order o : q.orders) {
            if (valueFor(q.firestore, path, data, o.field) == MISSING) return false;
        }
        return true;
    }

    private static boolean lastDescending(Query q) {
        return !q.orders.isEmpty() && q.orders.get(q.orders.size() - 1).descending;
    }

    private static int compareDocs(Query q, String a, String b) {
        for (Query.Order o : q.orders) {
            int c = compareValues(valueFor(q.firestore, a, docs.get(a), o.field), valueFor(q.firestore, b, docs.get(b), o.field));
            if (c != 0) return o.descending ? -c : c;
        }
        int c = comparePaths(a, b);
        return lastDescending(q) ? -c : c;
    }

    private static boolean isAfterCursor(Query q, String path) {
        for (int i = 0; i < q.startAfter.size(); i++) {
            FieldPath field = i < q.orders.size() ? q.orders.get(i).field : FieldPath.documentId();
            boolean descending = i < q.orders.size() ? q.orders.get(i).descending : lastDescending(q);
            int c = compareValues(valueFor(q.firestore, path, docs.get(path), field), q.startAfter.get(i));
            if (c != 0) return descending ? c < 0 : c > 0;
        }
        return false;
    }

    static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 6;
        if (v instanceof List) return 8;
        if (v instanceof Map) return 9;
        return 10;
    }

    /** Firestore's value order: null, booleans, numbers, timestamps, strings, references, arrays, maps. */
    static int compareValues(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) return Integer.compare(ta, tb);
        switch (ta) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: {
                if (isIntegral(a) && isIntegral(b)) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
                // A Long paired with a Double is compared as two doubles, so 9007199254740993L and
                // 9007199254740992.0 both become 9007199254740992.0 and compare equal, unlike
                // Firestore, which compares mixed integers and doubles exactly and ranks the long
                // higher.
                double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
                if (x == y) return 0;
                if (Double.isNaN(x)) return Double.isNaN(y) ? 0 : -1;
                if (Double.isNaN(y)) return 1;
                return x < y ? -1 : 1;
            }
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 6:
                return comparePaths(((DocumentReference) a).path, ((DocumentReference) b).path);
            case 8: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = compareValues(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 9: {
                Iterator<Map.Entry<String, Object>> ia = new TreeMap<>((Map<String, Object>) a).entrySet().iterator();
                Iterator<Map.Entry<String, Object>> ib = new TreeMap<>((Map<String, Object>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<String, Object> ea = ia.next(), eb = ib.next();
                    int c = ea.getKey().compareTo(eb.getKey());
                    if (c == 0) c = compareValues(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            default:
                return 0;
        }
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    // ---- listeners ----

    static final class Registration implements ListenerRegistration {
        final DocumentReference doc;
        final Query query;
        final EventListener<Object> listener;
        Object lastContent;
        boolean delivered;
        volatile boolean removed;

        Registration(DocumentReference doc, Query query, EventListener<?> listener) {
            this.doc = doc;
            this.query = query;
            this.listener = (EventListener<Object>) listener;
        }

        @Override
        public void remove() {
            synchronized (LOCK) {
                removed = true;
                registrations.remove(this);
            }
        }
    }

    /** Registers a listener on a document (doc) or a query; the first snapshot is posted at once. */
    static ListenerRegistration listen(DocumentReference doc, Query query, EventListener<?> listener) {
        if (listener == null) throw new NullPointerException("Provided EventListener must not be null.");
        synchronized (LOCK) {
            Registration r = new Registration(doc, query, listener);
            registrations.add(r);
            deliver(r);
            return r;
        }
    }

    private static void notifyListeners(Set<String> touched) {
        for (Registration r : new ArrayList<>(registrations)) {
            boolean hit = false;
            for (String path : touched) {
                hit = r.doc != null ? path.equals(r.doc.path) : parentOf(path).equals(r.query.collectionPath);
                if (hit) break;
            }
            if (hit) deliver(r);
        }
    }

    /** Posts a fresh snapshot to the listener on the main thread, unless nothing it sees has changed. */
    private static void deliver(Registration r) {
        Object snapshot;
        Object content;
        if (r.doc != null) {
            DocumentSnapshot s = snapshot(r.doc);
            snapshot = s;
            content = s.data;
        } else {
            List<QueryDocumentSnapshot> documents = runQuery(r.query);
            List<Object> rows = new ArrayList<>();
            for (QueryDocumentSnapshot d : documents) rows.add(Arrays.asList(d.reference.path, d.data));
            snapshot = new QuerySnapshot(r.query, documents);
            content = rows;
        }
        if (r.delivered && (content == null ? r.lastContent == null : content.equals(r.lastContent))) return;
        r.delivered = true;
        r.lastContent = content;
        post(() -> {
            if (!r.removed) r.listener.onEvent(snapshot, null);
        });
    }
}
