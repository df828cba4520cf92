/*
 * The premium screen's click listener, where mode picks the action: 0 closes the screen, 1 goes
 * back, and any other value starts checkout. Going back opens InicioActivity in a cleared task
 * when this screen is the task root. Checkout needs a signed-in Firebase user. It shows a loading
 * dialog, builds a JSON body from the plan fields on the activity, and posts it to checkoutUrl on
 * a new thread through DeferredTask.
 */
package app.callbacks2

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.tasks3.DeferredTask
import app.view.MultiTypeHolder
import com.google.firebase.auth.FirebaseAuth
import com.valnoria.iptvmax.InicioActivity
import com.valnoria.iptvmax.LoginActivity
import com.valnoria.iptvmax.PremiumActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PremiumClickListener(
    private val activity: PremiumActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
                return
            }
            1 -> {
                // As task root there is no activity beneath to return to, so InicioActivity is
                // opened instead of a plain back press.
                if (activity.isTaskRoot) {
                    val intent = Intent(activity, InicioActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(intent)
                    activity.finish()
                    return
                }
                activity.onBackPressedDispatcher.onBackPressed()
                return
            }
            else -> {
                val user = FirebaseAuth.getInstance().currentUser
                // Without a signed-in user, the login screen opens and no request is built.
                if (user == null) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    Toast.makeText(activity, "Faça login para continuar", Toast.LENGTH_SHORT).show()
                    return
                }

                val uid = user.uid
                val dialog = MultiTypeHolder(activity, 23).apply {
                    showDialog("Carregando...")
                }
                val client = OkHttpClient()
                // amount_cents keeps only the digits of the displayed price: "R$ 19,90" becomes
                // 1990. Text with no digits, or more than an Int can hold, gives 0.
                val cleanPriceStr = activity.priceText.filter { it.isDigit() }
                val amountCents = cleanPriceStr.toIntOrNull() ?: 0
                // Monta o JSON da requisição
                val json = JSONObject().apply {
                    put("uid", uid)
                    put("price_display", activity.priceText)
                    put("button_label", activity.subscribeLabel)
                    put("button_label_renew", activity.renewLabel)
                    put("header_text", activity.planTitle)
                    put("description", activity.planDescription)
                    put("amount_cents", amountCents)
                    put("currency", "BRL")
                    put("promo_enabled", activity.discountEnabled)
                    put("discount_percent", activity.discountPercent)
                    put("limited_time_enabled", activity.subscriptionActive)
                    // limited_until is sent only when expiresAt is set, as whole epoch seconds;
                    // the nanoseconds are dropped.
                    activity.expiresAt?.let { ts ->
                    put("limited_until", ts.seconds)
                    }
                }
                val mediaType = "application/json; charset=utf-8".toMediaType()
                val body = json.toString().toRequestBody(mediaType)
                val request = Request.Builder()
                    .url(activity.checkoutUrl)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .build()
                // The request runs on a new plain thread, off the main thread. DeferredTask also
                // receives the client, the activity and the loading dialog, with mode 2.
                Thread(DeferredTask(client, request, activity, dialog, 2)).start()
            }
        }
    }
}
