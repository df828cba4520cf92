package com.valnoria.iptvmax

import app.callbacks2.ContentReport
import app.ui2.ContentAdapter3
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyReportsActivityTest {
    @Before
    fun reset() {
        FirebaseFirestore.resetStandInStoreForTests()
        FirebaseAuth.resetForTesting()
    }

    @Test
    fun showsOnlyTheUsersReportsNewestFirst() {
        StartSupport.signIn("rep@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        fun report(id: String, who: String, at: Long) = mapOf("id" to id, "tipo" to "Áudio", "mediaType" to "movie",
            "contentId" to 603, "descricao" to "sem som", "reporterId" to who, "createdAt" to at, "status" to "pendente")
        StartSupport.await(FirebaseFirestore.getInstance().collection("reports").document("all").set(mapOf("data" to listOf(
            report("r1", uid, 1000), report("r2", "someone-else", 3000), report("r3", uid, 2000)))))

        val activity = Robolectric.buildActivity(MyReportsActivity::class.java).setup().get()
        StartSupport.run(300)

        val shown = (activity.adapter.value as ContentAdapter3).currentList.map { (it as ContentReport).id }
        assertEquals(listOf("r3", "r1"), shown)
    }
}
