// Stand-in for Firestore's FieldPath: a path of field names, or the document id; only the
// members the app calls.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath(Collections.singletonList("__name__"), true);

    final List<String> segments;
    final boolean documentId;

    private FieldPath(List<String> segments, boolean documentId) {
        this.segments = segments;
        this.documentId = documentId;
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }

    /** A dotted path such as "data.readBy.uid"; "__name__" is the document id. */
    static FieldPath fromDotted(String path) {
        // Firestore also rejects the characters ~ * / [ ] in a dotted path. This stub accepts them
        // as part of a segment.
        if (path == null || path.isEmpty() || path.startsWith(".") || path.endsWith(".") || path.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + path + ")");
        }
        if (path.equals("__name__")) return DOCUMENT_ID;
        return new FieldPath(Arrays.asList(path.split("\\.")), false);
    }

    static FieldPath of(Object pathOrFieldPath) {
        if (pathOrFieldPath instanceof FieldPath) return (FieldPath) pathOrFieldPath;
        if (pathOrFieldPath instanceof String) return fromDotted((String) pathOrFieldPath);
        throw new IllegalArgumentException("Field paths must be String or FieldPath: " + pathOrFieldPath);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldPath && ((FieldPath) o).documentId == documentId
                && ((FieldPath) o).segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return String.join(".", segments);
    }
}
