/*
 * Runs a profile photo backfill over user documents, either as a dry run or as a real run, and
 * writes progress lines to an output view. onCreate requires a signed-in user and reads that
 * user's document in "users" before anything else. startBackfill reads the form, disables the
 * controls and picks one of three paths: a dry run over a typed list of uids on a background
 * thread, a dry run over one page of "users" ordered by document id, or a real run that first
 * fetches a fresh ID token.
 */
package com.valnoria.iptvmax

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks2.DependencyFactory
import app.callbacks2.ProfileBackfillFailureListener
import callbacks.ProfileDocumentCallback
import app.callbacks2.ResultHandler
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import app.receiver.DispatchRunnable

/**
 * Atividade de apoio para backfill de fotos de perfil.
 */
class ProfilePhotoBackfillActivity : BaseActivity() {

    /**
     * DependencyFactory(13) serves as the initializer function. The property is assigned rather
     * than delegated with "by", so its type is the Lazy wrapper itself and the client is read
     * through .value.
     */
    val httpClient = lazy(DependencyFactory(13))
    val auth by lazy { FirebaseAuth.getInstance() }
    val firestore by lazy { FirebaseFirestore.getInstance() }

    var pendingCursor: String? = null

    /**
     * Reading any of these before it is assigned throws UninitializedPropertyAccessException, so
     * setControlsEnabled and appendOutput need them set first.
     */
    lateinit var inputUids: EditText
    lateinit var inputPageSize: EditText
    lateinit var inputStartAfter: EditText
    lateinit var checkDryRun: CheckBox
    lateinit var buttonRun: Button
    lateinit var buttonNextPage: Button
    lateinit var tvOutput: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_photo_backfill)

        title = "Migrar fotos de perfil"

        // A signed-out user gets a toast and the screen closes before any Firestore read is made.
        val authInstance = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        val currentUid = authInstance.currentUser?.uid
        if (currentUid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The user's own document is read once. Success goes to ProfileDocumentCallback with
        // INITIAL_STATE, and failure goes to the failure listener with code 2.
        db.collection("users").document(currentUid).get()
            .addOnSuccessListener(ProfileDocumentCallback(this, INITIAL_STATE))
            .addOnFailureListener(ProfileBackfillFailureListener(this, 2))
    }

    /**
     * Clears earlier output and locks the form before reading the inputs, so the values used are
     * the ones shown when the run started.
     */
    fun startBackfill() {
        tvOutput.text = ""
        setControlsEnabled(running = true)

        val dryRun = checkDryRun.isChecked
        val uidsText = inputUids.text.toString().trim()
        // Empty or non-numeric text falls back to 200, so "abc" gives 200 and "50" gives 50. Zero
        // or negative values pass through here, and only the paged query below swaps them for 200.
        val pageSize = inputPageSize.text.toString().toIntOrNull() ?: 200
        // Blank text becomes null, so an empty cursor field means starting from the first
        // document.
        val startAfter = inputStartAfter.text.toString().trim().ifBlank { null }

        if (dryRun) {
            appendOutput("[dry-run] Iniciando verificação...")
            if (uidsText.isNotBlank()) {
                // One uid per line, trimmed and with empty lines dropped: "a\n\n b " gives [a, b].
                val targetUids = uidsText
                    .split('\n')
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }

                if (targetUids.isEmpty()) {
                    appendOutput("[dry-run] Nenhum usuário para verificar.")
                    return
                }
                // The uid list is handed to a new thread with code 28, so the checks stay off the
                // UI thread.
                Thread(DispatchRunnable(28, targetUids, this)).start()
            } else {
                // varredura paginada real
                var q = firestore.collection("users")
                    .orderBy(com.google.firebase.firestore.FieldPath.documentId())
                    .limit((if (pageSize > 0) pageSize else 200).toLong())
                // With ordering by document id, startAfter takes a document id and the page begins
                // just after that document.
                if (!startAfter.isNullOrBlank()) q = q.startAfter(startAfter)
                // This query uses success code 1 and failure code 0, which are different from the
                // codes used in onCreate.
                q.get().addOnSuccessListener(ProfileDocumentCallback(this, 1))
                    .addOnFailureListener(ProfileBackfillFailureListener(this, 0))
            }
            // A dry run always returns here and never reaches the token request below.
            return
        }

        // Execução real
        appendOutput("[run] Iniciando backfill via Cloud Function...")

        // The user is checked again because sign-in state can change after onCreate.
        val user = auth.currentUser
        if (user == null) {
            Toast.makeText(this, "Sem usuário autenticado.", Toast.LENGTH_SHORT).show()
            return
        }
        // getIdToken(true) forces a refresh instead of using a cached token. ResultHandler gets
        // the raw inputs, including a page size that was not clamped.
        user.getIdToken(true).addOnSuccessListener(
            ResultHandler(uidsText, pageSize, startAfter, this)
        ).addOnFailureListener(ProfileBackfillFailureListener(this, 1))
    }

    /**
     * running=true disables every button and input, and false enables them all again.
     */
    fun setControlsEnabled(running: Boolean) {
        val enabled = !running
        buttonRun.isEnabled = enabled
        buttonNextPage.isEnabled = enabled
        inputUids.isEnabled = enabled
        inputPageSize.isEnabled = enabled
        inputStartAfter.isEnabled = enabled
        checkDryRun.isEnabled = enabled
    }

    /**
     * Appends a line and then scrolls so the last line stays visible. For example, content ending
     * at 900 px in a 600 px view scrolls to 300. Before the first layout pass, layout is null and
     * no scroll is done.
     */
    fun appendOutput(text: String) {
        tvOutput.append(text + "\n")
        val layout = tvOutput.layout
        if (layout != null) {
            val scrollAmount = layout.getLineTop(tvOutput.lineCount) - tvOutput.height
            if (scrollAmount > 0) tvOutput.scrollTo(0, scrollAmount)
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
