// Stand-in for Firestore's Query: an immutable description (collection, equality filters,
// orderBy, startAfter cursor, limit) that the stand-in store runs; only the members the app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This stub overrides neither equals nor hashCode, so two queries built the same way compare
 * unequal here. Firestore's Query compares the query it describes and its FirebaseFirestore
 * instance.
 */
public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    static final class Filter {
        final FieldPath field;
        final Object value;

        Filter(FieldPath field, Object value) {
            this.field = field;
            this.value = value;
        }
    }

    static final class Order {
        final FieldPath field;
        final boolean descending;

        Order(FieldPath field, boolean descending) {
            this.field = field;
            this.descending = descending;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    final List<Filter> filters;
    final List<Order> orders;
    final long limit;
    final List<Object> startAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders,
                  long limit, List<Object> startAfter) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.startAfter = startAfter;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    public Query whereEqualTo(String field, Object value) {
        FieldPath path = FieldPath.fromDotted(field);
        Object v = path.documentId ? documentIdValue(value) : StandInStore.encode(value);
        List<Filter> f = new ArrayList<>(filters);
        f.add(new Filter(path, v));
        return new Query(firestore, collectionPath, f, orders, limit, startAfter);
    }

    public Query orderBy(String field, Direction direction) {
        return withOrder(FieldPath.fromDotted(field), direction);
    }

    public Query orderBy(FieldPath fieldPath) {
        return withOrder(fieldPath, Direction.ASCENDING);
    }

    private Query withOrder(FieldPath field, Direction direction) {
        if (direction == null) throw new NullPointerException("Provided direction must not be null.");
        if (startAfter != null) {
            throw new IllegalArgumentException("Invalid query. You must not call startAfter() before calling orderBy().");
        }
        List<Order> o = new ArrayList<>(orders);
        o.add(new Order(field, direction == Direction.DESCENDING));
        return new Query(firestore, collectionPath, filters, o, limit, startAfter);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit, startAfter);
    }

    /** Starts after the given document: its orderBy values, then its key. */
    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null) throw new NullPointerException("Provided snapshot must not be null.");
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        }
        List<Object> cursor = new ArrayList<>();
        boolean hasKey = false;
        for (Order o : orders) {
            Object v = StandInStore.valueFor(firestore, snapshot.reference.path, snapshot.data, o.field);
            if (v == StandInStore.MISSING) {
                throw new IllegalArgumentException("Invalid query. You are trying to start or end a query using a document for which the field '"
                        + o.field + "' (used as the orderBy) does not exist.");
            }
            cursor.add(v);
            hasKey |= o.field.documentId;
        }
        if (!hasKey) cursor.add(snapshot.reference);
        return new Query(firestore, collectionPath, filters, orders, limit, cursor);
    }

    /** Starts after the given values of the orderBy fields, in order. */
    public Query startAfter(Object... fieldValues) {
        if (fieldValues.length > orders.size()) {
            throw new IllegalArgumentException("Too many arguments provided to startAfter(). The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        List<Object> cursor = new ArrayList<>();
        for (int i = 0; i < fieldValues.length; i++) {
            cursor.add(orders.get(i).field.documentId ? documentIdValue(fieldValues[i]) : StandInStore.encode(fieldValues[i]));
        }
        return new Query(firestore, collectionPath, filters, orders, limit, cursor);
    }

    private Object documentIdValue(Object value) {
        if (value instanceof DocumentReference) return value;
        if (value instanceof String && !((String) value).isEmpty() && !((String) value).contains("/")) {
            return new DocumentReference(firestore, collectionPath + "/" + value);
        }
        throw new IllegalArgumentException("Invalid query. When querying with FieldPath.documentId() you must provide a valid document ID, but it was '" + value + "'.");
    }

    public Task<QuerySnapshot> get() {
        return StandInStore.succeeded(new QuerySnapshot(this, StandInStore.runQuery(this)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return StandInStore.listen(null, this, listener);
    }
}
