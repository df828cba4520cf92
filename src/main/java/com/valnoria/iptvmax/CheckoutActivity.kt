/*
 * Gets an ID token for the signed-in user and posts uid and email from a background thread to the
 * URL in the intent. It then reads a payment link from the JSON reply. A link in a successful
 * reply opens in a Custom Tab and the screen closes. Every other outcome, including missing input,
 * a token failure or an exception, ends in showStatus with a message.
 */
package com.valnoria.iptvmax

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.google.firebase.auth.FirebaseAuth
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Premium checkout: asks the payment function at EXTRA_CHECKOUT_URL for a payment preference for
 * the signed-in user and opens its payment page. When the function gives no page (the payment is
 * not available or not approved), its message is shown and nothing is granted.
 */
class CheckoutActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_CHECKOUT_URL = "checkout_url"
    }

    private lateinit var progress: ProgressBar
    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        progress = findViewById(R.id.checkoutProgress)
        statusText = findViewById(R.id.checkoutStatus)
        findViewById<Button>(R.id.checkoutClose).setOnClickListener { finish() }

        val url = intent.getStringExtra(EXTRA_CHECKOUT_URL)
        val user = FirebaseAuth.getInstance().currentUser
        // The URL is checked before the user, so when both are missing the checkout-unavailable
        // message is shown.
        if (url.isNullOrBlank()) {
            showStatus("Checkout indisponível.")
            return
        }
        if (user == null) {
            showStatus("Faça login para assinar o Premium.")
            return
        }
        // false lets Firebase return its cached token unless it has expired. The request runs on a
        // new Thread because execute blocks.
        user.getIdToken(false)
            .addOnSuccessListener { result -> Thread { requestPreference(url, user.uid, user.email, result.token) }.start() }
            .addOnFailureListener { showStatus("Falha ao autenticar. Tente novamente.") }
    }

    /** POSTs {uid, email} to the payment function; runs on a worker thread. */
    private fun requestPreference(url: String, uid: String, email: String?, idToken: String?) {
        try {
            val body = JSONObject().put("uid", uid).put("email", email ?: "").toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())
            val builder = Request.Builder().url(url).post(body)
            // A null token sends the request without Authorization rather than failing.
            if (idToken != null) builder.header("Authorization", "Bearer $idToken")
            OkHttpClient().newCall(builder.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                // An empty body becomes an empty object. A body that is not JSON throws and lands
                // in the catch with the parser's message.
                val json = if (text.isNotBlank()) JSONObject(text) else JSONObject()
                // optString yields an empty string for a missing key, so init_point wins and url
                // is used only when init_point is absent or blank.
                val payUrl = json.optString("init_point").ifBlank { json.optString("url") }
                runOnUiThread {
                    // Both a 2xx status and a link are required. For example, a 200 reply without
                    // either key shows the reply's message field, or the default text when that is
                    // blank.
                    if (response.isSuccessful && payUrl.isNotBlank()) {
                        CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(payUrl))
                        finish()
                    } else {
                        showStatus(json.optString("message").ifBlank { "Pagamento não concluído." })
                    }
                }
            }
        } catch (e: Exception) {
            runOnUiThread { showStatus("Falha ao iniciar o pagamento: ${e.message}") }
        }
    }

    private fun showStatus(message: String) {
        progress.visibility = View.GONE
        statusText.text = message
    }
}
