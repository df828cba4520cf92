package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test support: seeds the stand-ins, runs the main looper with background work, follows screens. */
object StartSupport {
    /** A fresh in-memory Firestore and Auth, with the stand-in server up. */
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
    }

    /** Runs the main looper for [millis] of clock time, letting background threads answer. */
    fun run(millis: Long = 3000) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        while (left > 0) {
            Thread.sleep(20)
            looper.idleFor(Duration.ofMillis(100))
            left -= 100
        }
        looper.idle()
    }

    fun <T> await(task: Task<T>): T {
        while (!task.isComplete) run(100)
        return task.result
    }

    fun seedCatalogue() {
        await(FirebaseFirestore.getInstance().collection("app_config").document("contents")
            .set(mapOf("data" to mapOf("url1" to "https://cdn.example/catalog/contents.json"))))
    }

    /** Signs in the account, creating it (and its users doc) when it does not exist yet. */
    fun signIn(email: String, password: String, name: String = "Teste") {
        val auth = FirebaseAuth.getInstance()
        val signIn = auth.signInWithEmailAndPassword(email, password)
        while (!signIn.isComplete) run(100)
        if (!signIn.isSuccessful) {
            val user = await(auth.createUserWithEmailAndPassword(email, password)).user!!
            await(FirebaseFirestore.getInstance().collection("users").document(user.uid)
                .set(mapOf("data" to mapOf("nome" to name, "email" to email, "role" to "user", "premium" to false))))
        }
    }

    /** Signs in a user whose users doc holds `data.role` = [role]; returns the uid. */
    fun signInWithRole(role: String): String {
        signIn("admin@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        await(FirebaseFirestore.getInstance().collection("users").document(uid).set(mapOf("data" to mapOf("role" to role))))
        return uid
    }

    /** Starts the launcher and follows the activities it starts; returns the last one. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        run()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: break
            if (next.component == null) continue
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            run()
        }
        return activity
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString()?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
