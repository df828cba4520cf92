/*
 * Robolectric tests for the screen that lists the signed-in user's content reports. Each test
 * signs in, seeds the single Firestore document reports/all, whose "data" array holds one map per
 * report, then builds the activity and advances the main loop so its asynchronous load can finish.
 * The first test checks that reports are filtered by reporterId and sorted by createdAt, newest
 * first. The second test changes a report with the same transaction the admin screen runs, then
 * drives a pull-to-refresh gesture and checks the new status, the admin note and that the spinner
 * stops.
 */
package com.valnoria.iptvmax

import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callbacks2.ContentReport
import app.callbacks2.ReportStatusTransaction
import app.ui2.ContentAdapter3
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyReportsActivityTest {
    @Before
    fun reset() {
        StartSupport.reset()
    }

    @Test
    fun showsOnlyTheUsersReportsNewestFirst() {
        StartSupport.signIn("rep@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Builds one report map. Only the id, reporterId and createdAt vary, so the test exercises
        // just the filter and the sort.
        fun report(id: String, who: String, at: Long) = mapOf("id" to id, "tipo" to "Áudio", "mediaType" to "movie",
            "contentId" to 603, "descricao" to "sem som", "reporterId" to who, "createdAt" to at, "status" to "pendente")
        StartSupport.await(FirebaseFirestore.getInstance().collection("reports").document("all").set(mapOf("data" to listOf(
            report("r1", uid, 1000), report("r2", "someone-else", 3000), report("r3", uid, 2000)))))

        val activity = Robolectric.buildActivity(MyReportsActivity::class.java).setup().get()
        StartSupport.run(300)

        // Reads the adapter's list instead of the rendered text, so the check compares report ids
        // in display order.
        val shown = (activity.adapter.value as ContentAdapter3).currentList.map { (it as ContentReport).id }
        // r2 belongs to another uid and is dropped. r3 (createdAt 2000) comes before r1 (createdAt
        // 1000), so the list runs newest first.
        assertEquals(listOf("r3", "r1"), shown)
    }

    @Test
    fun pullShowsTheStatusAndNoteTheAdminSet() {
        StartSupport.signIn("rep@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val ref = FirebaseFirestore.getInstance().collection("reports").document("all")
        StartSupport.await(ref.set(mapOf("data" to listOf(mapOf("id" to "r1", "tipo" to "Áudio", "mediaType" to "movie",
            "contentId" to 603, "descricao" to "sem som", "reporterId" to uid, "createdAt" to 1000L, "status" to "pendente")))))
        val activity = Robolectric.buildActivity(MyReportsActivity::class.java).setup().get()
        StartSupport.run(300)
        assertTrue(StartSupport.texts(activity.window.decorView).contains("Status: pendente"))

        // The admin screen's status change, as ReportsActivity.updateReports runs it.
        StartSupport.await(FirebaseFirestore.getInstance().runTransaction(
            ReportStatusTransaction(ref, arrayListOf("r1"), "resolvido", "Erro corrigido")))
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // A down at y=0 and an up at y=1000 make the pull gesture that starts the refresh
        // listener. The later checks depend on that listener reloading the document.
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        swipe.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 1000f, 0))
        StartSupport.run(300)
        val shown = StartSupport.texts(activity.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Status: resolvido", "Observação do admin: Erro corrigido")))
        // The refresh must clear the spinner once its reload completes. Otherwise isRefreshing
        // stays true.
        assertEquals(false, swipe.isRefreshing)
    }
}
