package app.media

import app.callbacks2.ActivityActionRunner
import app.callbacks2.DeferredInvokeTask
import app.callbacks2.DependencyFactory
import app.callbacks2.DispatchingFailureListener
import S4.ResultHandler2
import app.callbacks2.SnapshotHandler
import S4.TaskRunnable
import app.callbacks2.SuccessHandler
import app.chat.SuccessListener
import n.s1_2
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.util.Log
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.firestore.FirebaseFirestore
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.ProviderException
import javax.crypto.KeyGenerator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Arrays
import java.util.LinkedHashSet

/**
 * Holds the application context from getInstance, so the singleton does not keep an activity
 * alive.
 */
class TokenManager(private val context: Context) {

    val httpClient by lazy(DependencyFactory(27))

    /**
     * True only when both tokens are stored and non-empty. Each call opens the encrypted store, so
     * it may trigger the reset in getTokenStore and then return false.
     */
    fun hasTokens(): Boolean {
        val store = getTokenStore()
        val secret = store.getString("playflix_secret", null)
        val channel = store.getString("channel_token", null)
        return !secret.isNullOrEmpty() && !channel.isNullOrEmpty()
    }

    /**
     * Creates the keystore master key if it is missing, then builds two keysets wrapped by it.
     * Names use AES256_SIV, which is deterministic, so the same key name always maps to the same
     * stored entry. Values use AES256_GCM.
     */
    private fun openEncryptedPrefs(): b2.b_2 {
        context.applicationContext
        // Master key spec: AES-256 GCM, encrypt and decrypt
        val spec = KeyGenParameterSpec.Builder("_androidx_security_master_key_", 3)
            .setBlockModes("GCM")
            .setEncryptionPaddings("NoPadding")
            .setKeySize(256)
            .build()
        if (spec == null) {
            throw NullPointerException("KeyGenParameterSpec was null after build() check")
        }
        if (spec.keySize != 256) {
            throw IllegalArgumentException("invalid key size, want 256 bits got " + spec.keySize + " bits")
        }
        if (!Arrays.equals(spec.blockModes, arrayOf("GCM"))) {
            throw IllegalArgumentException("invalid block mode, want GCM got " + Arrays.toString(spec.blockModes))
        }
        if (spec.purposes != 3) {
            throw IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got " + spec.purposes)
        }
        if (!Arrays.equals(spec.encryptionPaddings, arrayOf("NoPadding"))) {
            throw IllegalArgumentException("invalid padding mode, want NoPadding got " + Arrays.toString(spec.encryptionPaddings))
        }
        if (spec.isUserAuthenticationRequired && spec.userAuthenticationValidityDurationSeconds < 1) {
            throw IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)")
        }
        // Checking and generating under one lock stops two threads from both seeing the alias
        // missing and generating the key twice.
        synchronized(b2.c_2.a) {
            val alias = spec.keystoreAlias
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            if (!keyStore.containsAlias(alias)) {
                try {
                    val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                    keyGenerator.init(spec)
                    keyGenerator.generateKey()
                } catch (e: ProviderException) {
                    // Rethrown as GeneralSecurityException so callers handle keystore provider
                    // failures like other crypto errors.
                    throw GeneralSecurityException(e.message, e)
                }
            }
        }
        val masterKeyAlias = spec.keystoreAlias

        // Register the crypto primitives before building the keysets
        X3.a_2.a
        S3.n_2.g(X3.c_2.b)
        if (!W3.a_2.a()) {
            S3.n_2.e(T3.h_2(e4.F_2::class.java, arrayOf(T3.f_2(9, S3.c_2::class.java)), 8), true)
        }
        T3.a_2.a()

        val appCtx = context.applicationContext

        // Keyset for the preference keys (AES256_SIV)
        val keyKeysetBuilder = s1_2()
        keyKeysetBuilder.f = S3.b_2.a("AES256_SIV")
        if (appCtx == null) {
            throw IllegalArgumentException("need an Android context")
        }
        keyKeysetBuilder.a = appCtx
        keyKeysetBuilder.b = "__androidx_security_crypto_encrypted_prefs_key_keyset__"
        keyKeysetBuilder.c = "secure_tokens_prefs"
        // Both keysets are wrapped by the same master key. Deleting that alias makes both
        // unreadable, which is why recovery clears their stored data as well.
        val keyKeysetUri = "android-keystore://" + masterKeyAlias
        if (!keyKeysetUri.startsWith("android-keystore://")) {
            throw IllegalArgumentException("key URI must start with android-keystore://")
        }
        keyKeysetBuilder.d = keyKeysetUri
        val keyKeysetManager = keyKeysetBuilder.a()
        val keyKeyset = synchronized(keyKeysetManager) {
            keyKeysetManager.a.c()
        }

        // Keyset for the preference values (AES256_GCM)
        val valueKeysetBuilder = s1_2()
        valueKeysetBuilder.f = S3.b_2.a("AES256_GCM")
        valueKeysetBuilder.a = appCtx
        valueKeysetBuilder.b = "__androidx_security_crypto_encrypted_prefs_value_keyset__"
        valueKeysetBuilder.c = "secure_tokens_prefs"
        val valueKeysetUri = "android-keystore://" + masterKeyAlias
        if (!valueKeysetUri.startsWith("android-keystore://")) {
            throw IllegalArgumentException("key URI must start with android-keystore://")
        }
        valueKeysetBuilder.d = valueKeysetUri
        val valueKeysetManager = valueKeysetBuilder.a()
        val valueKeyset = synchronized(valueKeysetManager) {
            valueKeysetManager.a.c()
        }

        val keyCipher = keyKeyset.U(S3.c_2::class.java) as S3.c_2
        val valueCipher = valueKeyset.U(S3.a_2::class.java) as S3.a_2
        val sharedPreferences = appCtx.getSharedPreferences("secure_tokens_prefs", Context.MODE_PRIVATE)
        return b2.b_2(sharedPreferences, valueCipher, keyCipher)
    }

    /**
     * On any failure the master key is deleted, the related preference files are cleared, and the
     * open is tried once more. A second failure propagates to the caller. Stored tokens are lost,
     * so hasTokens then returns false and ensureTokens fetches them again.
     */
    fun getTokenStore(): b2.b_2 {
        return try {
            openEncryptedPrefs()
        } catch (t: Throwable) {
            Log.w("TokenManager", "EncryptedSharedPreferences init failed; attempting recovery", t)

            try {
                val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                val alias = "_androidx_security_master_key_"
                if (ks.containsAlias(alias)) {
                    ks.deleteEntry(alias)
                }
            } catch (_: Throwable) { }

            try {
                // Clear encrypted prefs
                context.getSharedPreferences("secure_tokens_prefs", Context.MODE_PRIVATE).edit().clear().commit()
                // Clear prefs that may hold corrupted keyset blobs
                context.getSharedPreferences("__androidx_security_crypto_master_key_keyset__", Context.MODE_PRIVATE).edit().clear().commit()
                context.getSharedPreferences("secure_tokens_prefs__androidx_security_crypto_encrypted_prefs_key_keyset__", Context.MODE_PRIVATE).edit().clear().commit()
                context.getSharedPreferences("androidx.security.crypto.master_key_keyset", Context.MODE_PRIVATE).edit().clear().commit()
                context.getSharedPreferences("__androidx_security_crypto_encrypted_prefs_key_keyset__", Context.MODE_PRIVATE).edit().clear().commit()
            } catch (_: Throwable) { }

            // Recreate master key and store from scratch
            openEncryptedPrefs()
        }
    }

    /**
     * onReady and onFailed go to the flows below. With tokens already stored, onReady is posted to
     * the main thread. If requiresRewarded is false, proceed runs at once with false. If no flag
     * is cached, the flag is fetched with no timeout, and a failure also reaches proceed. If a
     * flag is cached, a refresh runs under a 1200 ms timeout.
     */
    fun ensureTokens(
        activity: Activity,
        requiresRewarded: Boolean,
        onReady: () -> Unit,
        onFailed: () -> Unit
    ) {
        // This is logging only. A failed signature lookup never blocks the token flow.
        try {
            Log.d("TokenManager", "Signature check certs=" + getSignatureHashes().joinToString() + " allowed=true")
        } catch (_: Throwable) {}

        val have = hasTokens()
        Log.d("TokenManager", "ensureTokens start requireRewarded=$requiresRewarded hasTokens=$have firstRewardDone=${context.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE).getBoolean("first_reward_done", false)}")
        // If we already have tokens, no need to run rewarded flow
        if (have) {
            Log.d("TokenManager", "Already have tokens -> onReady")
            runOnMainThread(CallbackTask(5, onReady))
            return
        }

        val fetchTokens = ActivityActionRunner(this, 7, onReady, onFailed)
        val proceed = RewardFlagHandler(requiresRewarded, this, fetchTokens, activity, onFailed)
        if (!requiresRewarded) {
            Log.d("TokenManager", "requireRewarded=false -> skip remote flag and rewarded")
            proceed.invoke(false)
            return
        }

        // Use the cached flag if present; otherwise fetch it remotely
        val prefs = context.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
        if (!prefs.contains("require_first_rewarded_tokens_cache")) {
            Log.d("TokenManager", "No cached flag -> fetching remote requireFirstRewardedForTokens")
            val task = FirebaseFirestore.getInstance()
                .collection("app_config")
                .document("update")
                .get()
            val onFlagFetched = SuccessHandler(11, prefs, proceed)
            task.addOnSuccessListener(SuccessListener(onFlagFetched, 12))
                .addOnFailureListener(DispatchingFailureListener(proceed, 29))
            return
        }

        Log.d("TokenManager", "Using cached flag requireFirstRewardedForTokens=${prefs.getBoolean("require_first_rewarded_tokens_cache", false)}; will try refresh with timeout")
        // Refresh the flag with a 1200 ms timeout
        val finished = kotlin.jvm.internal.r_2()
        val handler = Handler(Looper.getMainLooper())
        val timeoutRunnable = TaskRunnable(23, finished, proceed)
        // start timeout
        handler.postDelayed(timeoutRunnable, 1200L)
        val task = FirebaseFirestore.getInstance()
            .collection("app_config")
            .document("update")
            .get()
        val onFlagRefreshed = SnapshotHandler(prefs, finished, handler, timeoutRunnable, proceed, 6)
        task.addOnSuccessListener(SuccessListener(onFlagRefreshed, 9))
            .addOnFailureListener(FlagRefreshFailureListener(finished, handler, timeoutRunnable, proceed))
    }

    // Signature helpers
    fun getSignatureHashes(): LinkedHashSet<String> {
        val pm = context.packageManager
        val pkg = context.packageName
        val hashes = LinkedHashSet<String>()
        if (Build.VERSION.SDK_INT >= 28) {
            val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
            val sInfo = info.signingInfo
            val sigs = if (sInfo == null) emptyArray() else if (sInfo.hasMultipleSigners()) sInfo.apkContentsSigners ?: emptyArray() else sInfo.signingCertificateHistory ?: emptyArray()
            for (sig in sigs) hashes.add(sha256Hex(sig.toByteArray()))
        } else {
            val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
            val sigs = info.signatures ?: emptyArray()
            for (sig in sigs) hashes.add(sha256Hex(sig.toByteArray()))
        }
        return hashes
    }

    // ---- Signed download URL fetcher ----
    fun getSignedDownloadUrl(pathOrFull: String, onResult: ((String?) -> Unit), onError: () -> Unit) {
        val payloadObj = JSONObject().apply { put("pathOrFull", pathOrFull) }
        val payload = payloadObj.toString()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = payload.toRequestBody(mediaType)

        try {
            Log.d("TokenManager", "getSignedDownloadUrl: pathOrFull=$pathOrFull body=$payload url=https://functions.example/getSignedDownloadUrl")
            val appTask = FirebaseAppCheck.getInstance().getAppCheckToken(false)
            val onAppCheckToken = ResultHandler2(this, body, onError, onResult, 6)
            appTask.addOnSuccessListener(SuccessListener(onAppCheckToken, 10))
                .addOnFailureListener(DispatchingFailureListener(onError, 27))
        } catch (t: Throwable) {
            Log.e("TokenManager", "getSignedDownloadUrl: unexpected error", t)
            onError.invoke()
        }
    }

    companion object {
        @Volatile
        private var instance: TokenManager? = null

        /**
         * Double-checked locking on the volatile field. Only the first caller's context is used,
         * and later contexts are ignored.
         */
        fun getInstance(context: Context): TokenManager {
            return instance ?: synchronized(this) {
                instance ?: TokenManager(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun runOnMainThread(action: () -> Unit) {
            // On the main thread the action runs inline, before this returns. From any other
            // thread it is queued.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.invoke()
                return
            }
            Handler(Looper.getMainLooper()).post(DeferredInvokeTask(3, action))
        }

        @JvmStatic
        fun postToMainThread(action: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.invoke()
                return
            }
            Handler(Looper.getMainLooper()).post(DeferredInvokeTask(4, action))
        }

        @JvmStatic
        private fun sha256Hex(bytes: ByteArray): String {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(bytes)
            val sb = StringBuilder()
            // %02X gives two uppercase hex digits per byte, with a negative byte taken as
            // unsigned, so -1 becomes "FF". A 32-byte SHA-256 digest yields 64 characters.
            for (b in digest) sb.append(String.format("%02X", b))
            return sb.toString()
        }
    }
}
