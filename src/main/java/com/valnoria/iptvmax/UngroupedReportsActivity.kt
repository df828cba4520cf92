/*
 * Shows a content reports screen that requires a signed-in user. With no user, it toasts and
 * closes. Otherwise onCreate reads users/{uid} and passes the result to UngroupedReportsCallback
 * with 0, or to ReportFailureListener on error. loadReports turns on the loading state and reads
 * the reports/all document, routing it through the same two classes with 1. The public fields are
 * mutable state left for those callbacks to set and read.
 */
package com.valnoria.iptvmax

import B4.ActivityReportsBinding
import app.callbacks2.ActivitySuccessForwarder
import app.callbacks2.ReportFailureListener
import app.callbacks2.UngroupedReportsCallback as ReportsSuccessHandler
import app.callbacks2.DependencyFactory
import app.ui2.ContentAdapter3
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

class UngroupedReportsActivity : AppCompatActivity() {

    // Campos usados dentro dos lambdas/callbacks
    lateinit var binding: ActivityReportsBinding
    val firestore by lazy { FirebaseFirestore.getInstance() }
    val firebaseAuth by lazy { FirebaseAuth.getInstance() }

    var userId: String? = null
    var reportTimestamp: Long? = null
    var mediaType: String? = null
    var contentId: Long? = null
    /**
     * This is a Lazy holder, so callers read .value; the object from DependencyFactory(22) is cast
     * to ContentAdapter3 on first access.
     */
    val reportsAdapter = lazy { DependencyFactory(22).invoke() as ContentAdapter3 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // View Binding
        binding = ActivityReportsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setTitle("Reports do conteúdo")

        // Exige usuário autenticado
        val auth = FirebaseAuth.getInstance()
        val uid = auth.currentUser?.uid
        // The activity finishes before any Firestore query when no one is signed in.
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish(); return
        }

        // busca /users/{uid}
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener(ActivitySuccessForwarder(ReportsSuccessHandler(this, 0), 25))
            .addOnFailureListener(ReportFailureListener(this, 0))
    }

    fun setLoading(loading: Boolean) {
        binding.swipeRefresh.isRefreshing = loading
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * This method does not call setLoading(false); the handlers receive the activity.
     */
    fun loadReports() {
        setLoading(true)
        firestore.collection("reports").document("all").get()
            .addOnSuccessListener(ActivitySuccessForwarder(ReportsSuccessHandler(this, 1), 26)).addOnFailureListener(ReportFailureListener(this, 1))
    }

    companion object {
        const val INITIAL_PAGE = 0
    }
}
