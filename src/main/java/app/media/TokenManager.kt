/*
 * Keeps app tokens in an encrypted preference store, resolves a remote reward flag before fetching
 * them, and starts signed-download-link requests by first obtaining a Firebase App Check token.
 * The store is reopened on every access through tokenStore. If opening fails, the keystore master
 * key and the related preference files are wiped and the store is created again, which loses any
 * stored tokens. ensureTokens checks hasTokens first and only then builds the callback chain. That
 * chain takes the flag from a cached preference, a Firestore document, or a 1200 ms timeout race.
 * Results come back through callback objects, and runOnMainThread moves work onto the main looper.
 */
package app.media

import app.callbacks2.ActivityActionRunner
import app.callbacks2.DependencyFactory
import app.callbacks2.DispatchingFailureListener
import app.callbacks2.SnapshotHandler
import app.callbacks2.ReferralLoader as TaskRunnable
import app.callbacks2.SuccessHandler
import app.chat.SuccessListener
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.appcheck.FirebaseAppCheck
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.firebase.firestore.FirebaseFirestore
import java.security.KeyStore
import java.security.MessageDigest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.LinkedHashSet

/**
 * Each instance reads its stores through context; getInstance shares one instance built on the
 * application context.
 */
class TokenManager(val context: Context) {

    /**
     * Built once, on first use, from the factory and cast to OkHttpClient; the cast throws if the
     * factory returns any other type.
     */
    val httpClient: OkHttpClient by lazy { DependencyFactory(27).invoke() as OkHttpClient }

    /**
     * True only when both the secret and the channel token are stored and non-empty; one missing
     * or empty value counts as having no tokens.
     */
    fun hasTokens(): Boolean {
        val store = tokenStore
        val secret = store.getString("playflix_secret", null)
        val channel = store.getString("channel_token", null)
        return !secret.isNullOrEmpty() && !channel.isNullOrEmpty()
    }

    /**
     * Opens the encrypted "secure_tokens_prefs": names with AES256_SIV, which is deterministic, so
     * the same key name always maps to the same stored entry; values with AES256_GCM; both wrapped
     * by the keystore master key (AES-256 GCM).
     */
    private fun openEncryptedPrefs(): SharedPreferences {
        // The application context is used so the store does not depend on an activity's lifetime.
        val masterKey = MasterKey.Builder(context.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context.applicationContext,
            "secure_tokens_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Alias for tokenStore, so each call opens the store again and goes through the same recovery
     * path.
     */
    fun getPreferences(): SharedPreferences = tokenStore

    /**
     * A getter with no backing field, so every read opens the encrypted store anew. A failure on
     * the first open triggers the recovery below; if the second open in the catch block also
     * fails, that exception reaches the caller.
     */
    val tokenStore: SharedPreferences
        get() = try {
            openEncryptedPrefs()
        } catch (t: Throwable) {
            Log.w("TokenManager", "EncryptedSharedPreferences init failed; attempting recovery", t)

            try {
                // load(null) must run before an AndroidKeyStore instance can be queried. Deleting
                // the alias makes MasterKey generate a fresh key on the next open. Failures here
                // are ignored so the file cleanup below still runs.
                val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                val alias = "_androidx_security_master_key_"
                if (ks.containsAlias(alias)) {
                    ks.deleteEntry(alias)
                }
            } catch (_: Throwable) { }

            // commit() writes synchronously, so these files are already empty when
            // openEncryptedPrefs runs again. Clearing them discards every stored token, so
            // hasTokens returns false afterwards.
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

    /**
     * Reports ready at once when tokens exist, calls proceed with false when no reward is
     * required, and otherwise resolves the reward flag first. It returns before any asynchronous
     * work finishes.
     */
    fun ensureTokens(
        activity: Activity,
        requiresRewarded: Boolean,
        onReady: () -> Any?,
        onFailed: () -> Any?
    ) {
        try {
            // Logs the SHA-256 hashes of the signing certificates; any failure while reading them
            // is swallowed so the token flow continues.
            Log.d("TokenManager", "Signature check certs=" + getSignatureHashes().joinToString() + " allowed=true")
        } catch (_: Throwable) {}

        val have = hasTokens()
        // first_reward_done is read only for this log line in this method.
        Log.d("TokenManager", "ensureTokens start requireRewarded=$requiresRewarded hasTokens=$have firstRewardDone=${context.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE).getBoolean("first_reward_done", false)}")
        // If we already have tokens, no need to run rewarded flow
        if (have) {
            Log.d("TokenManager", "Already have tokens -> onReady")
            // Wrapped so that onReady runs on the main thread, inline if the caller is already
            // there.
            runOnMainThread(ShowAdCallback(5, onReady))
            return
        }

        // proceed is built before the branches so the three remaining paths share the same
        // continuation and the same fetchTokens step.
        val fetchTokens = ActivityActionRunner(this, 7, onReady, onFailed)
        val proceed = RewardFlagHandler(requiresRewarded, this, fetchTokens, activity, onFailed)
        if (!requiresRewarded) {
            Log.d("TokenManager", "requireRewarded=false -> skip remote flag and rewarded")
            // Called directly with false, so no remote flag is consulted.
            proceed.invoke(false)
            return
        }

        // Use the cached flag if present; otherwise fetch it remotely
        val prefs = context.getSharedPreferences("cineplay_prefs", Context.MODE_PRIVATE)
        // Without a cached flag, the first run waits for Firestore with no timeout. The same
        // proceed goes to both the success handler and the failure listener.
        if (!prefs.contains("require_first_rewarded_tokens_cache")) {
            Log.d("TokenManager", "No cached flag -> fetching remote requireFirstRewardedForTokens")
            val task = FirebaseFirestore.getInstance()
                .collection("app_config")
                .document("update")
                .get()
            // A fresh BooleanRef and an empty Runnable fill the timeout slots, since no timeout is
            // posted on this path.
            val onFlagFetched = SnapshotHandler(prefs, kotlin.jvm.internal.Ref.BooleanRef(), Handler(Looper.getMainLooper()), Runnable {}, proceed, 6)
            task.addOnSuccessListener(SuccessListener(onFlagFetched, 12))
                .addOnFailureListener(DispatchingFailureListener(proceed, 29))
            return
        }

        // With a cached flag a refresh still runs, but it is bounded so a slow network cannot hold
        // up proceed beyond 1200 ms.
        Log.d("TokenManager", "Using cached flag requireFirstRewardedForTokens=${prefs.getBoolean("require_first_rewarded_tokens_cache", false)}; will try refresh with timeout")
        // Refresh the flag with a 1200 ms timeout
        val finished = kotlin.jvm.internal.Ref.BooleanRef()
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
    fun appCertificates(): LinkedHashSet<String> = getSignatureHashes()

    /**
     * Returns uppercase hex SHA-256 digests of the signing certificates in insertion order, with
     * duplicates dropped by the set. The set is empty when no signatures are reported.
     */
    fun getSignatureHashes(): LinkedHashSet<String> {
        val pm = context.packageManager
        val pkg = context.packageName
        val hashes = LinkedHashSet<String>()
        if (Build.VERSION.SDK_INT >= 28) {
            val info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
            val sInfo = info.signingInfo
            // With several signers the current APK signers are used. With one signer the whole
            // rotation history is used, so a rotated key yields one hash per past and current
            // certificate.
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
    fun requestSignedUrl(pathOrFull: String, onResult: ((String?) -> Unit), onError: () -> Unit) =
        getSignedDownloadUrl(pathOrFull, onResult, onError)

    /**
     * Builds a JSON body holding pathOrFull and hands it to the App Check success handler.
     * onResult or onError is then called from those callbacks rather than from this method, except
     * when setup throws.
     */
    fun getSignedDownloadUrl(pathOrFull: String, onResult: ((String?) -> Unit), onError: () -> Unit) {
        val payloadObj = JSONObject().apply { put("pathOrFull", pathOrFull) }
        val payload = payloadObj.toString()
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = payload.toRequestBody(mediaType)

        try {
            Log.d("TokenManager", "getSignedDownloadUrl: pathOrFull=$pathOrFull body=$payload url=https://functions.example/getSignedDownloadUrl")
            // false asks for a cached App Check token while one is still valid instead of forcing
            // a refresh.
            val appTask = FirebaseAppCheck.getInstance().getAppCheckToken(false)
            val onAppCheckToken = SuccessHandler(this, body, onError, onResult, 6)
            appTask.addOnSuccessListener(SuccessListener(onAppCheckToken, 10))
                .addOnFailureListener(DispatchingFailureListener(onError, 27))
        } catch (t: Throwable) {
            Log.e("TokenManager", "getSignedDownloadUrl: unexpected error", t)
            // Called synchronously on the calling thread here, unlike the asynchronous failure
            // listener path.
            onError.invoke()
        }
    }

    companion object {
        @Volatile
        private var instance: TokenManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once instance is set, and the
         * second check inside synchronized keeps two threads from creating separate instances.
         */
        fun getInstance(context: Context): TokenManager {
            return instance ?: synchronized(this) {
                instance ?: TokenManager(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun runOnMainThread(action: Runnable) {
            // Runs inline when already on the main looper and otherwise posts to it;
            // postToMainThread below behaves the same way.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
                return
            }
            Handler(Looper.getMainLooper()).post(action)
        }

        @JvmStatic
        fun postToMainThread(action: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action.run()
                return
            }
            Handler(Looper.getMainLooper()).post(action)
        }

        @JvmStatic
        private fun sha256Hex(bytes: ByteArray): String {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(bytes)
            val sb = StringBuilder()
            // %02X on a signed byte prints its unsigned value, so -1 becomes FF. Each byte gives
            // exactly two digits, and a 32-byte digest gives 64 characters.
            for (b in digest) sb.append(String.format("%02X", b))
            return sb.toString()
        }
    }
}
