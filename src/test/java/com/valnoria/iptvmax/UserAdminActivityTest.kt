package com.valnoria.iptvmax

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import java.util.Calendar
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserAdminActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    private fun user(uid: String) = StartSupport.await(db.collection("users").document(uid).get())
    private fun data(uid: String) = user(uid).get("data") as Map<*, *>

    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
        standin.StandInServer.start()
    }

    private fun open(role: String): UserAdminActivity {
        StartSupport.signIn("admin@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("role" to role,
            "nome" to "Admin", "email" to "admin@example.com", "createdAt" to 2000L))))
        val activity = Robolectric.buildActivity(UserAdminActivity::class.java).setup().get()
        StartSupport.run(500)
        return activity
    }

    /** Taps the row at [position], then the action at [item] of the dialog it opens. */
    private fun tapRow(activity: UserAdminActivity, position: Int, item: Int) {
        val rv = activity.binding.recyclerView as RecyclerView
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        list.performItemClick(list, item, item.toLong())
    }

    private fun findList(v: View): ListView? = when (v) {
        is ListView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun adminListsUsersNewestFirstBlocksRevokesPremiumAndDeletes() {
        StartSupport.await(db.collection("users").document("ana").set(mapOf("data" to mapOf(
            "nome" to "Ana", "email" to "ana@example.com", "createdAt" to 1000L))))
        StartSupport.await(db.collection("users").document("bruno").set(mapOf("data" to mapOf(
            "nome" to "Bruno", "email" to "bruno@example.com", "createdAt" to 3000L, "premium" to true))))
        val activity = open("admin")
        val names = StartSupport.texts(activity.binding.recyclerView as RecyclerView)
            .filter { it in listOf("Ana", "Bruno", "Admin") }
        assertEquals(listOf("Bruno", "Admin", "Ana"), names)

        tapRow(activity, 2, 3) // "Bloquear"
        StartSupport.run(300)
        assertEquals(true, data("ana")["blocked"])

        tapRow(activity, 2, 2) // "Tornar Premium": the expiry picked is stored as that day's date
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 10) }
        Shadows.shadowOf(picker).onDateSetListenerCallback.onDateSet(picker.datePicker,
            day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        StartSupport.run(300)
        val expiry = Calendar.getInstance().apply { time = (data("ana")["premium_expiry"] as Timestamp).toDate() }
        assertEquals(day.get(Calendar.DAY_OF_YEAR), expiry.get(Calendar.DAY_OF_YEAR))
        assertEquals(true, data("ana")["premium"])

        tapRow(activity, 0, 2) // "Remover Premium"
        StartSupport.run(300)
        assertEquals(false, data("bruno")["premium"])

        tapRow(activity, 2, 5) // "Excluir conta", then confirm
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        for (i in 0 until 100) if (user("ana").exists()) StartSupport.run(100)
        assertFalse(user("ana").exists())
    }

    @Test
    fun nonAdminIsTurnedAway() {
        val activity = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
