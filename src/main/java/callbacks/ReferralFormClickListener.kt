/*
 * One listener class serves both forms. Each constructor fixes kind and loads that form's views
 * into four generic slots, and onClick casts them back according to kind. Sign-up creates the auth
 * account, writes users/{uid}, then either goes straight to CallbackDispatcher kind 17 or first
 * claims the typed code. Both sign-up and claim send the code through claimTask, which builds the
 * JSON POST; the caller then runs it on a new Thread.
 */
package callbacks

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.callbacks.CallbackDispatcher
import app.callbacks2.DispatchTask
import app.callbacks2.ReferralClaimCallback
import app.callbacks2.ReferralSubmitHandler
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.ReferralActivity
import com.valnoria.iptvmax.RegisterActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import util.LongCompare
import java.util.Locale

/**
 * Two form buttons: the sign-up of RegisterActivity (account, users document, optional referral
 * code, then home) and the referral-code claim of ReferralActivity.
 */
class ReferralFormClickListener : View.OnClickListener {
    /**
     * kind picks the form and decides what input, target and second to fifth hold, so the
     * constructors and the casts in register and claim must stay in agreement.
     */
    val kind: Int
    val input: EditText
    val target: Any
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?

    constructor(
        inputName: EditText,
        inputEmail: EditText,
        inputPassword: EditText,
        inputReferral: EditText,
        textLogin: TextView,
        activity: RegisterActivity
    ) {
        // Sign-up slot order: email, password, referral code, login text.
        kind = 0
        input = inputName
        target = activity
        second = inputEmail
        third = inputPassword
        fourth = inputReferral
        fifth = textLogin
    }

    constructor(
        claimInput: EditText,
        activity: ReferralActivity,
        claimButton: Button,
        inviteesText: TextView,
        inviteesCard: MaterialCardView,
        codeText: TextView
    ) {
        // Claim slot order: button, invitees text, invitees card, code text, matching the casts in
        // claim.
        kind = 1
        input = claimInput
        target = activity
        second = claimButton
        third = inviteesText
        fourth = inviteesCard
        fifth = codeText
    }

    override fun onClick(view: View?) {
        // Any kind other than 0 takes the claim path.
        if (kind == 0) register() else claim()
    }

    private fun register() {
        val activity = target as RegisterActivity
        val name = input.text.toString().trim()
        // Email is lowercased and the code uppercased with Locale.ROOT, so for example "Ab12" is
        // sent as "AB12" whatever the device language. The password is used exactly as typed,
        // spaces included.
        val email = (second as EditText).text.toString().trim().lowercase(Locale.ROOT)
        val password = (third as EditText).text.toString()
        val referral = (fourth as EditText).text.toString().trim().uppercase(Locale.ROOT)
        // The register button is looked up by id on each click and may be null, hence the safe
        // calls when toggling it.
        val button = view(activity)
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity, "Preencha nome, e-mail e senha.", Toast.LENGTH_SHORT).show()
            return
        }
        // Checked after the empty test, so a blank password gets the fill-in message. A
        // 5-character password is refused and a 6-character one passes.
        if (password.length < 6) {
            Toast.makeText(activity, "A senha deve ter pelo menos 6 caracteres.", Toast.LENGTH_SHORT).show()
            return
        }
        // Disabled before the account call so a second tap cannot submit again. Only the two
        // failure branches turn it back on.
        button?.isEnabled = false
        activity.auth.createUserWithEmailAndPassword(email, password)
            .addOnSuccessListener(activity) { result ->
                val uid = result.user?.uid ?: activity.auth.currentUser!!.uid
                val data = hashMapOf<String, Any?>(
                    // The screens read the name as "name" (profile, feed) and as "nome" (user admin).
                    "name" to name,
                    "nome" to name,
                    "email" to email,
                    "role" to "user",
                    "premium" to false,
                    "createdAt" to FieldValue.serverTimestamp()
                )
                // set replaces the whole users/{uid} document with a single data map, so every
                // field written here lives under data.
                activity.firestore.collection("users").document(uid)
                    .set(hashMapOf("data" to data))
                    .addOnSuccessListener {
                        if (referral.isEmpty()) CallbackDispatcher(activity, 17).invoke(null)
                        // The code is claimed as ReferralActivity's claim does (the server then stores
                        // referredBy); a refusal is shown and the account stays.
                        else Thread(claimTask(activity, uid, referral, "https://functions.example") { ok, message ->
                            activity.runOnUiThread {
                                // ok != true also treats null as failure. Both outcomes end in
                                // dispatcher kind 17.
                                if (ok != true) Toast.makeText(activity, message as String?, Toast.LENGTH_LONG).show()
                                CallbackDispatcher(activity, 17).invoke(null)
                            }
                        }).start()
                    }
                    .addOnFailureListener { e ->
                        button?.isEnabled = true
                        // The auth account was created before this write failed, and nothing here
                        // removes it.
                        Toast.makeText(activity, "Erro ao salvar dados: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                    }
            }
            .addOnFailureListener(activity) { e ->
                button?.isEnabled = true
                Toast.makeText(activity, "Erro ao cadastrar: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
            }
    }

    private fun view(activity: RegisterActivity): Button? =
        activity.findViewById(com.valnoria.iptvmax.R.id.buttonRegister)

    private fun claim() {
        val activity = target as ReferralActivity
        val claimButton = second as Button
        val inviteesText = third as TextView
        val card = fourth as MaterialCardView
        val codeText = fifth as TextView
        val code = input.text.toString().trim().uppercase(Locale.ROOT)
        // Checked before the code, so a signed-out user is told to log in even when the field is
        // empty.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            Toast.makeText(activity, "Faça login para resgatar um código", Toast.LENGTH_SHORT).show()
            return
        }
        if (code.isEmpty()) {
            Toast.makeText(activity, "Digite um código", Toast.LENGTH_SHORT).show()
            return
        }
        val handler = ReferralSubmitHandler(activity, input, claimButton, inviteesText, code, card, codeText)
        // The handler receives the form views and the normalized code, and is given to the task as
        // its completion callback.
        Thread(claimTask(activity, uid, code, activity.baseUrl, handler)).start()
    }

    /** The claimReferralCode request, sent off the main thread by DispatchTask kind 1. */
    private fun claimTask(activity: Activity, uid: String, code: String, baseUrl: String, onComplete: ReferralClaimCallback): DispatchTask {
        // ANDROID_ID can come back null or the lookup can throw. In both cases the literal
        // "unknown" is sent.
        val deviceId = try {
            Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        } catch (_: Exception) {
            "unknown"
        }
        val macHash = LongCompare.computeMacHash(activity)
        val payloadJson = JSONObject()
            .put("uid", uid)
            .put("code", code)
            .put("deviceId", deviceId)
            .put("isEmulator", ReferralActivity.isEmulatorDevice())
            .put("macHash", macHash)
            .toString()
        // The URL is baseUrl followed by /claimReferralCode, so a base that ends in a slash yields
        // a double slash.
        val request = Request.Builder()
            .url("$baseUrl/claimReferralCode")
            .post(payloadJson.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // The JSON string, the hash and the device id go to DispatchTask with kind 1 alongside the
        // built request and onComplete. The caller starts it on its own Thread.
        return DispatchTask(activity, payloadJson, macHash, deviceId, request, onComplete, 1)
    }
}
