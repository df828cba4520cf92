/*
 * Lets a signed-in user link their account to a TV by sending a pairing code to an HTTP endpoint.
 * The code can come from a "code" query parameter on the launching intent's URI, from a QR scan
 * through resultLauncher, or from a typed entry, and each of these paths ends in confirmCode.
 * confirmCode forces a fresh Firebase ID token, then uses OkHttp to post {"code": ...} as JSON
 * with that token as a bearer header. It reports the result on the UI thread. Success, failure and
 * the cancel buttons all finish the activity, while a user who is not signed in is offered the
 * login screen instead.
 */
package com.valnoria.iptvmax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.valnoria.iptvmax.LoginActivity as AuthActivity
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import java.io.IOException

class PairingAcceptActivity : BaseActivity() {

    /**
     * A single client per activity instance, used for the pairing request.
     */
    val httpClient = OkHttpClient()
    val confirmUrl = "https://pairing.example/confirmPairing"

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. Null or blank scan contents, for example after a
     * cancelled scan, go to showFailure("empty"), which finishes the activity.
     */
    val resultLauncher = registerForActivityResult(ScanContract()) { result ->
        val code = result.contents
        if (!code.isNullOrBlank()) confirmCode(code) else showFailure("empty")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A URI ending in ?code=ABC123 yields "ABC123". A missing URI or a missing parameter
        // yields null, and control falls through to the choice between scanning and typing.
        val code = intent?.data?.getQueryParameter("code")
        if (!code.isNullOrBlank()) {
            // "Entrar" starts the login screen without finishing this activity, so this activity
            // stays beneath it in the back stack.
            if (FirebaseAuth.getInstance().currentUser == null) {
                AlertDialogBuilder(this)
                    .setTitle("Conectar TV")
                    .setMessage("Você precisa estar logado para conectar a TV. Deseja entrar agora?")
                    .setPositiveButton("Entrar") { _, _ -> startActivity(Intent(this, AuthActivity::class.java)) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                    .show()
            } else {
                AlertDialogBuilder(this)
                    .setTitle("Conectar TV")
                    .setMessage("Deseja conectar esta conta na sua TV?")
                    .setPositiveButton("Conectar") { _, _ -> confirmCode(code) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                    .show()
            }
        } else {
            if (FirebaseAuth.getInstance().currentUser == null) {
                AlertDialogBuilder(this)
                    .setTitle("Conectar TV")
                    .setMessage("Você precisa estar logado para conectar a TV. Deseja entrar agora?")
                    .setPositiveButton("Entrar") { _, _ -> startActivity(Intent(this, AuthActivity::class.java)) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                    .show()
            } else {
                AlertDialogBuilder(this)
                    .setTitle("Conectar TV")
                    .setItems(arrayOf("Ler QR com a câmera", "Digitar código")) { _, which ->
                        when (which) {
                            // Index 0 matches the first item in the array above, and index 1
                            // matches the second.
                            0 -> {
                                val opts = ScanOptions().setPrompt("Aponte para o QR exibido na TV")
                                resultLauncher.launch(opts)
                            }
                            1 -> {
                                // The text is read when OK is pressed; empty input still reaches
                                // confirmCode as "" because a null text becomes an empty string.
                                val input = EditText(this).apply { hint = "Código da TV" }
                                AlertDialogBuilder(this)
                                    .setView(input)
                                    .setPositiveButton("OK") { _, _ ->
                                        confirmCode(input.text?.toString().orEmpty())
                                    }
                                    .setNegativeButton("Cancelar") { _, _ -> finish() }
                                    .show()
                            }
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
                    .show()
            }
        }
    }

    fun confirmCode(code: String) {
        val user = FirebaseAuth.getInstance().currentUser
        // The user may have signed out after the dialog was shown; in that case the activity
        // closes without a request.
        if (user == null) {
            Log.e("PAIR", "confirm(): user is null; aborting")
            finish(); return
        }
        Log.d("PAIR", "confirm(): start code='$code' url='$confirmUrl'")
        // Passing true forces a token refresh rather than using a cached one, so a network or
        // account problem surfaces in the failure listener below.
        user.getIdToken(true)
            .addOnSuccessListener { tok ->
                Log.d(
                    "PAIR", buildString {
                        append("confirm(): got token")
                        // Only the token's length is logged.
                        append(" len=").append(tok.token?.length ?: 0)
                    }
                )

                // JSONObject escapes the code, so quotes or backslashes in typed input still
                // produce valid JSON.
                val body = JSONObject().put("code", code).toString()
                    .toRequestBody("application/json".toMediaType())
                val req = Request.Builder()
                    .url(confirmUrl)
                    .post(body)
                    .header("Authorization", "Bearer ${tok.token}")
                    .header("Content-Type", "application/json")
                    .build()

                Log.d("PAIR", "confirm(): emitting HTTP POST now")
                // enqueue runs the callbacks on an OkHttp background thread, so any Toast or
                // finish is wrapped in runOnUiThread.
                httpClient.newCall(req).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.e("PAIR", "confirm(): onFailure ${e.javaClass.simpleName} msg=${e.message}", e)
                        runOnUiThread { showFailure("ClientException: ${e.message ?: "unknown"}") }
                    }
                    override fun onResponse(call: Call, response: Response) {
                        Log.d(
                            "PAIR", "confirm(): onResponse code=${response.code} " +
                                    "reqId=${response.header("x-firebase-reqid")}"
                        )

                        // isSuccessful covers status codes 200 to 299.
                        if (response.isSuccessful) {
                            // string() consumes the body, and only the first 200 characters are
                            // logged.
                            Log.d("PAIR", "confirm(): success; body=${response.body?.string()?.take(200)}")
                            runOnUiThread {
                                Toast.makeText(this@PairingAcceptActivity, "TV conectada!", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        } else {
                            // A 403 response, for example, gives the reason "status=403".
                            val reason = "status=${response.code}"
                            Log.w("PAIR", "confirm(): failed $reason body=${response.body?.string()?.take(400)}")
                            runOnUiThread { showFailure(reason) }
                        }
                    }
                })
            }
            .addOnFailureListener { e ->
                val inner = (e as? FirebaseAuthInvalidUserException)
                    ?: (e.cause as? FirebaseAuthInvalidUserException)
                // Uses the Firebase error code when the exception or its direct cause is a
                // FirebaseAuthInvalidUserException. Otherwise the reason is "ClassName: message",
                // with "unknown" when the message is null.
                val reason = inner?.errorCode ?: (e::class.java.simpleName + ": " + (e.message ?: "unknown"))
                Log.e("PAIR", buildString {
                    append("confirm(): getIdToken failed")
                    append(" class=").append(e::class.java.simpleName)
                    append(" code=").append(reason)
                    append(" msg=").append(e.message)
                    append(" cause=").append(e.cause?.javaClass?.simpleName)
                }, e)

                // Task listeners added without an executor already run on the main thread, so this
                // call runs right away.
                runOnUiThread { showFailure(reason) }
            }

    }

    /**
     * The reason is only logged; the user sees the same generic toast for every cause, and the
     * activity closes.
     */
    fun showFailure(reason: String?) {
        if (!reason.isNullOrBlank()) Log.w("PAIR", "toastFail reason=$reason")
        Toast.makeText(this, "Falha ao conectar TV", Toast.LENGTH_LONG).show()
        finish()
    }

    companion object { const val DEFAULT_STATE = 0 }
}
