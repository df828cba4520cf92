// Stand-in for AndroidX Security MasterKey: names the key; there is no device keystore here, so
// it holds no key material.
package androidx.security.crypto;

import android.content.Context;

public final class MasterKey {
    public static final String DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    private final String mKeyAlias;

    MasterKey(String keyAlias) {
        mKeyAlias = keyAlias;
    }

    public String getKeyAlias() {
        return mKeyAlias;
    }

    public enum KeyScheme {
        AES256_GCM
    }

    public static final class Builder {
        private final String mKeyAlias;

        public Builder(Context context) {
            this(context, DEFAULT_MASTER_KEY_ALIAS);
        }

        public Builder(Context context, String keyAlias) {
            mKeyAlias = keyAlias;
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            return this;
        }

        public MasterKey build() {
            return new MasterKey(mKeyAlias);
        }
    }
}
