/*
 * Opens an admin form screen and, only when a user is signed in, reads that user's document from
 * the Firestore users collection. The read's success result goes to AdminConfigCallback2 through
 * ActivitySuccessForwarder, and its failure goes to UpdateAdminFailureListener, each given this
 * activity so they can act on its public view fields. Only the progress bar is bound here; the
 * other lateinit fields stay unset until assigned outside onCreate.
 */
package com.valnoria.iptvmax

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.AdminConfigCallback2
import app.callbacks2.DependencyFactory
import app.callbacks2.UpdateAdminFailureListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Admin screen for app_config/update: version, notes, package, mandatory/ignorable update, the
 * tamper checks and the ad gates. AdminConfigCallback2 does the role gate, binds the form and
 * loads the stored values; the save is app.ui.listeners.ClickDispatcher 16.
 */
class UpdateAdminActivity : AppCompatActivity() {

    /**
     * The factory runs on the first read of value, made in onCreate, and its result is cast there
     * to FirebaseFirestore, so any other result type throws ClassCastException.
     */
    val lazyAdminChecker = lazy(DependencyFactory(23))

    lateinit var etVersionCode: EditText
    lateinit var etVersionName: EditText
    lateinit var etNotes: EditText
    lateinit var etPackageName: EditText
    lateinit var swMandatory: CompoundButton
    lateinit var swAllowIgnore: CompoundButton
    lateinit var swTamperEnabled: CompoundButton
    lateinit var swTamperSignature: CompoundButton
    lateinit var swTamperAds: CompoundButton
    lateinit var swTamperInstaller: CompoundButton
    lateinit var swAdsRequiredToPlay: CompoundButton
    lateinit var swAdsRequireRewardedOnly: CompoundButton
    lateinit var swRequireFirstRewardedForTokens: CompoundButton
    lateinit var etAdsRewardedEveryN: EditText
    lateinit var btnSave: Button
    lateinit var progress: ProgressBar
    /**
     * Reads progress on each access, so it throws until onCreate has bound the bar.
     */
    val progressView: View get() = progress

    /** Installed version code and name, shown in the version fields. */
    var selectedIndex = -1
    var statusText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls, which search it.
        setContentView(R.layout.activity_update_admin)
        progress = findViewById(R.id.progress)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        val user = FirebaseAuth.getInstance().currentUser
        // Without a signed-in user the screen closes and returns before any Firestore read starts.
        if (user == null) {
            Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        (lazyAdminChecker.value as FirebaseFirestore).collection("users").document(user.uid).get()
            .addOnSuccessListener(ActivitySuccessForwarder(AdminConfigCallback2(this, 0), 27))
            .addOnFailureListener(UpdateAdminFailureListener(this, 1))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
