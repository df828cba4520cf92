/*
 * Referral screen. On open it posts a daily-login record with a device id, an emulator flag and a
 * MAC hash, then requests the user's referral code and referral status. requestReferralCode and
 * fetchReferralStatus follow the same pattern: with no signed-in uid they call the callback at
 * once with a login message, and otherwise they build a JSON POST carrying the uid and run it on a
 * new thread. Copy, share, refresh, claim and back are wired to listener classes that receive the
 * views they update. buildInviteeProgressMessage turns invitee progress into status text for a
 * three-day goal of 20 minutes a day.
 */
package com.valnoria.iptvmax

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks2.ReferralAdapter
import app.callbacks2.ReferralClickListener
import app.callbacks2.ReferralClickListener2
import app.callbacks2.CommentSubmitCallback as ReferralCodeCallback
import callbacks.ReferralFormClickListener
import app.callbacks2.ReferralInviteCallback
import app.callbacks2.ReferralInvitee
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import app.callbacks2.ReferralInvite
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.tasks3.DeferredTask
import app.tasks2.ActivityTask
import app.ui.ClickHandler
import util.LongCompare
import databinding.ActivityReferralBinding
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max

/**
 * When the user is signed out, requestReferralCode calls this with (null, message), so the second
 * slot carries the error text in that case.
 */
private typealias BinaryCallback = (Any?, Any?) -> Any?
private typealias ReferralCallback = (String?, List<ReferralInvite>, Boolean, ReferralInvitee?, String?) -> Unit

class ReferralActivity : BaseActivity() {

    @JvmField val logTag = "ReferralActivityLog"
    val httpClient = OkHttpClient()
    val baseUrl = "https://functions.example"
    @JvmField val invitesAdapter = ReferralAdapter()

    lateinit var binding: ActivityReferralBinding
    lateinit var invitesRecycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReferralBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val codeText = findViewById<TextView>(R.id.referralCodeText)
        val copyButton = findViewById<ImageButton>(R.id.referralCopyButton)
        val shareButton = findViewById<Button>(R.id.referralShareButton)
        val refreshButton = findViewById<Button>(R.id.referralRefreshButton)
        val claimInput = findViewById<EditText>(R.id.referralClaimInput)
        val claimButton = findViewById<Button>(R.id.referralClaimButton)
        val inviteesText = findViewById<TextView>(R.id.referralInviteesList)
        val inviteesCard = findViewById<MaterialCardView>(R.id.referralInviteesCard)
        invitesRecycler = findViewById<RecyclerView>(R.id.referralInviteesRecycler).apply {
            layoutManager = LinearLayoutManager(this@ReferralActivity)
            adapter = invitesAdapter
        }

        // Registra login diário no servidor para contabilizar dias
        val ownerUid = FirebaseAuth.getInstance().currentUser?.uid
        if (ownerUid != null) {
            // A null ANDROID_ID or any exception while reading it becomes "unknown", so the JSON
            // always has a deviceId string.
            val deviceId = try {
                Settings.Secure.getString(
                    contentResolver,
                    Settings.Secure.ANDROID_ID,
                ) ?: "unknown"
            } catch (_: Exception) {
                "unknown"
            }
            val isEmu = isEmulator()
            val macHash = LongCompare.computeMacHash(this)
            val url = "$baseUrl/recordDailyLogin"
            val bodyJson = JSONObject()
                .put("uid", ownerUid)
                .put("deviceId", deviceId)
                .put("isEmulator", isEmu)
                .put("macHash", macHash)
                .toString()
            // The same JSON text is passed to DeferredTask alongside the built request.
            val body = bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType())
            val req = Request.Builder().url(url).post(body).build()
            // The request is started on a new thread with code 3, and onCreate goes on without
            // waiting for it.
            Thread(DeferredTask(this, url, bodyJson, req, 3)).start()
        }

        // The invitee card starts hidden with empty text, and the callbacks below are given both
        // views to fill in.
        inviteesCard.visibility = View.GONE
        inviteesText.text = ""

        // If the user is signed out, the callback runs right away on the main thread with the
        // login message.
        requestReferralCode(ReferralCodeCallback(this, codeText, inviteesText, inviteesCard, 0))

        // This is a local function, so "this" inside it is the activity. It runs only once, at the
        // end of onCreate, after all listeners are wired.
        fun refreshReferralStatus() {
            Log.d(logTag, "fetchReferralStatus: initial load starting")
            fetchReferralStatus(ReferralInviteCallback(this, codeText, claimInput, claimButton, inviteesText, inviteesCard, 1))
        }

        copyButton.setOnClickListener(ClickHandler(this, codeText, inviteesText, inviteesCard, 5))

        // Both back controls use ReferralClickListener with codes 0 and 1. The header lookup uses
        // a safe call, so a layout without backHeader just skips it.
        binding.backButton.setOnClickListener(ReferralClickListener(this, 0))

        findViewById<ImageView>(R.id.backHeader)?.setOnClickListener(ReferralClickListener(this, 1))

        // Share and refresh use one listener class with codes 0 and 1, and both read codeText.
        shareButton.setOnClickListener(ReferralClickListener2(codeText, this, 0))

        refreshButton.setOnClickListener(ReferralClickListener2(codeText, this, 1))

        claimButton.setOnClickListener(ReferralFormClickListener(claimInput, this, claimButton, inviteesText, inviteesCard, codeText))

        refreshReferralStatus()
    }

    /**
     * A null progress returns a generic "already used a code" message, and bonusGiven returns
     * before any progress numbers are computed.
     */
    fun buildInviteeProgressMessage(progress: ReferralInvitee?): String {
        if (progress == null) {
            Log.d(logTag, "buildInviteeProgressMessage: progress=null -> returning generic claimed message")
            return "Você já utilizou um código de indicação."
        }
        val deadlineRaw = progress.deadlineAt
        val bonusGiven = progress.bonusGiven
        if (bonusGiven) {
            Log.d(logTag, "buildInviteeProgressMessage: bonusGiven=true")
            return "Bônus de +4 dias já concedido!"
        }
        // Clamped to 0..3, so 5 shows as 3/3 and -1 shows as 0/3.
        val days = progress.progressDaysMet.coerceIn(0, 3)
        val minsToday = progress.minutesToday
        // Formatted with the default locale, so 12.5 may show as "12,5".
        val minsTodayText = String.format(Locale.getDefault(), "%.1f", minsToday)
        // For 12.5 minutes, 7.5 remain. For 25 minutes the result is 0, which picks the "goal
        // reached" sentence.
        val remainingToday = max(0.0, 20.0 - minsToday)
        val remainingTodayText = String.format(Locale.getDefault(), "%.1f", remainingToday)
        // The timestamp must include milliseconds and a zone to match the pattern. A parse failure
        // gives null, and the deadline sentence is left out.
        val deadline = deadlineRaw?.let {
            try {
                val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX"
                val sdfIn = SimpleDateFormat(pattern, Locale.US)
                val d = sdfIn.parse(it)
                val df = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                if (d != null) {
                    df.format(d)
                } else null
            } catch (_: Exception) {
                null
            }
        }
        val deadlineText = deadline?.takeIf { it.isNotBlank() }?.let { "Prazo: $it." } ?: ""
        val remainingMessage = if (remainingToday > 0) {
            "Faltam $remainingTodayText min hoje para completar 20 min."
        } else {
            "Meta diária de 20 min atingida hoje!"
        }
        // trim removes the trailing space left when there is no deadline text.
        val result = (
            "Progresso do bônus: $days/3 dias com 20+ min. " +
                "Hoje: $minsTodayText min. $remainingMessage $deadlineText"
            ).trim()
        Log.d(logTag, "buildInviteeProgressMessage: days=$days, minsToday=$minsToday, remainingToday=$remainingToday, deadlineRaw=$deadlineRaw, message='$result'")
        return result
    }

    companion object {
        const val INITIAL_STATE = 0
        /** The emulator flag of the claim, for the sign-up's claim too. */
        fun isEmulatorDevice(): Boolean = Emulator.isEmulator()
    }

    fun requestReferralCode(callback: BinaryCallback) {
        val currentUid = FirebaseAuth.getInstance().currentUser?.uid
        if (currentUid == null) {
            callback.invoke(null, "Faça login para ver seu código")
            return
        }
        val url = "$baseUrl/generateReferralCode"
        val payloadJson = JSONObject().put("uid", currentUid)
        val payload = payloadJson.toString()
        val body = payload.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).post(body).build()
        // ActivityTask gets code 24 with the request and the callback, and the caller does not
        // wait for it.
        Thread(ActivityTask(this, 24, request, callback)).start()
    }

    fun fetchReferralStatus(
        onResult: ReferralCallback,
    ) {
        val currentUid = FirebaseAuth.getInstance().currentUser?.uid
        if (currentUid == null) {
            onResult(null, emptyList(), false, null, "Faça login para ver suas indicações")
            return
        }

        val url = "$baseUrl/getReferralStatus"
        val payloadJson = JSONObject().put("uid", currentUid)
        val payload = payloadJson.toString()
        val requestBody = payload.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .addHeader("Content-Type", "application/json")
            .build()

        // Uses the same task class as the daily login, with a different argument list and code 4.
        Thread(DeferredTask(this, url, request, onResult, 4)).start()
    }

    /**
     * Returns true if any one check matches. All checks are case-sensitive except the droid4x
     * check, which lowercases the model first.
     */
    private object Emulator {
        fun isEmulator(): Boolean =
            Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.lowercase().contains("droid4x") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.HOST.startsWith("Build") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk" == Build.PRODUCT
    }

    /**
     * Delegates to the same object as the companion's isEmulatorDevice, and supplies the
     * isEmulator value sent with the daily login.
     */
    fun isEmulator(): Boolean = Emulator.isEmulator()
}
