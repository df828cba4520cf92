// Stand-in for AndroidX WorkManager Data: an immutable map of worker input/output values.
package androidx.work;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * There are only string, int, long and boolean getters, so float, double and byte values can be
 * put but not read back.
 */
public final class Data {
    public static final Data EMPTY = new Builder().build();

    private final Map<String, Object> mValues;

    Data(Map<String, ?> values) {
        mValues = Collections.unmodifiableMap(new HashMap<String, Object>(values));
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key, int defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Data && mValues.equals(((Data) o).mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        return "Data " + mValues;
    }

    public static final class Builder {
        private final Map<String, Object> mValues = new HashMap<>();

        public Builder putString(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            mValues.put(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            mValues.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            mValues.put(key, value);
            return this;
        }

        /** Takes null, boxed primitives and strings, as AndroidX does. */
        public Builder put(String key, Object value) {
            // Arrays of these types, which AndroidX also accepts, are rejected here.
            if (value != null && !(value instanceof String || value instanceof Integer || value instanceof Long
                    || value instanceof Boolean || value instanceof Float || value instanceof Double
                    || value instanceof Byte)) {
                throw new IllegalArgumentException("Key " + key + " has invalid type " + value.getClass());
            }
            mValues.put(key, value);
            return this;
        }

        public Builder putAll(Data other) {
            mValues.putAll(other.mValues);
            return this;
        }

        /**
         * Unlike AndroidX, build() checks no 10240-byte size limit.
         */
        public Data build() {
            return new Data(mValues);
        }
    }
}
