package network

import android.util.Log
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.SetOptions
import com.valnoria.iptvmax.ProfileActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Runs a profile-photo request off the main thread. Kind 19 (upload): the returned url is stored
 * as users/{uid} data.profilePhotoUrl and shown. Kind 20 (removal): the callback gets whether the
 * server accepted it.
 */
class RequestRunnable(
    val activity: ProfileActivity,
    val kind: Int,
    val request: Request,
    val extra: Any?
) : Runnable {
    override fun run() {
        val ok: Boolean
        val body: String
        try {
            OkHttpClient().newCall(request).execute().use { response ->
                ok = response.isSuccessful
                body = response.body?.string().orEmpty()
            }
        } catch (e: Exception) {
            Log.e("ProfileActivity", "Falha na requisição da foto", e)
            activity.runOnUiThread {
                if (kind == 19) Toast.makeText(activity, "Erro ao enviar foto.", Toast.LENGTH_SHORT).show()
                else (extra as (Any?) -> Any?).invoke(false)
            }
            return
        }
        if (kind == 19) {
            val user = extra as FirebaseUser
            val url = if (ok) runCatching { JSONObject(body).optString("url") }.getOrNull().orEmpty() else ""
            activity.runOnUiThread {
                if (url.isEmpty()) {
                    Toast.makeText(activity, "Erro ao enviar foto.", Toast.LENGTH_SHORT).show()
                } else {
                    activity.db.collection("users").document(user.uid)
                        .set(mapOf("data" to mapOf("profilePhotoUrl" to url)), SetOptions.merge())
                    Glide.with(activity).load(url).into(activity.binding.imageProfile)
                    // A photo is stored now, so the photo menu offers removing and viewing it.
                    activity.hasPhotoRef.element = true
                    Toast.makeText(activity, "Foto atualizada.", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            activity.runOnUiThread { (extra as (Any?) -> Any?).invoke(ok) }
        }
    }
}
