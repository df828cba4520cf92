/*
 * Drives the admin screen that fills in missing profile photo URLs from stored files. Users
 * documents and blobs are seeded and an admin signs in; the test then types uids or page settings
 * into the form, clicks run or next page, and waits with until for text in the output view. Dry
 * runs only report what they find, while real runs write data.profilePhotoUrl for the users whose
 * blob exists. The paging test reads the cursor from the output and compares it with the sorted
 * uid list, and a role change shows how a refusal reaches the output.
 */
package com.valnoria.iptvmax

import android.view.KeyEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.Blobs

@RunWith(RobolectricTestRunner::class)
class ProfilePhotoBackfillActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        StartSupport.reset()
    }

    /**
     * Polls the condition up to 100 times and pumps 100 ms each time it is false; it never fails
     * by itself, so the assertion that follows is what reports a timeout.
     */
    private fun until(cond: () -> Boolean) {
        for (i in 0 until 100) if (!cond()) StartSupport.run(100)
    }

    /**
     * Returns a user's stored photo URL, or null when data has none; the cast needs every user it
     * reads to have a data map.
     */
    private fun photoOf(uid: String) =
        (StartSupport.await(db.collection("users").document(uid).get()).get("data") as Map<*, *>)["profilePhotoUrl"]

    @Test
    fun dryRunOnlyReportsThenRunWritesThePhotoUrls() {
        // Two users start without photos, and only ua gets a blob, so one should be found and one
        // missing.
        for (uid in listOf("ua", "ub")) StartSupport.await(db.collection("users").document(uid)
            .set(mapOf("data" to mapOf("nome" to uid))))
        Blobs.BY_PATH["content/profile_pics/ua.jpg"] = byteArrayOf(1, 2, 3)
        StartSupport.signIn("admin@example.com", "segredo123")
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        // The admin role is written to the signed-in user's own document so that the screen lets
        // the run go ahead.
        StartSupport.await(db.collection("users").document(me).set(mapOf("data" to mapOf("role" to "admin"))))
        val activity = Robolectric.buildActivity(ProfilePhotoBackfillActivity::class.java).setup().get()
        StartSupport.run(500)

        // Uids are given one per line, with spaces around ub and a trailing newline; the expected
        // counts of one found and one missing show that ub is trimmed and the empty line skipped.
        activity.inputUids.setText("ua\n ub \n")
        activity.checkDryRun.isChecked = true
        activity.buttonRun.performClick()
        until { activity.tvOutput.text.contains("Concluído") }
        val out = activity.tvOutput.text.toString()
        assertTrue(out, out.contains("[OK] ua -> https://cdn.photos.example/file/mediabucket/content/profile_pics/ua.jpg"))
        assertTrue(out, out.contains("Encontrados=1, Ausentes=1"))
        // The dry run must not write anything, so ua still has no URL.
        assertNull(photoOf("ua"))

        activity.checkDryRun.isChecked = false
        activity.buttonRun.performClick()
        // Waits for both the write and the button being enabled again, which marks the end of the
        // run.
        until { photoOf("ua") != null && activity.buttonRun.isEnabled }
        assertEquals("https://cdn.photos.example/file/mediabucket/content/profile_pics/ua.jpg", photoOf("ua"))
        // ub has no blob, so no URL is written for it.
        assertNull(photoOf("ub"))
        assertTrue(activity.buttonRun.isEnabled)
    }

    @Test
    fun pagedDryRunAndRunFollowTheCursorAndARefusalIsReported() {
        for (uid in listOf("ua", "ub", "uc")) StartSupport.await(db.collection("users").document(uid)
            .set(mapOf("data" to mapOf("nome" to uid))))
        Blobs.BY_PATH["content/profile_pics/ua.jpg"] = byteArrayOf(1)
        Blobs.BY_PATH["content/profile_pics/uc.jpg"] = byteArrayOf(2)
        StartSupport.signInWithRole("admin")
        // The sorted uids, the admin's own included, give the order the pages are expected to
        // follow: with a page size of 2, ids[1] ends the first page and ids[3] the second.
        val ids = (listOf("ua", "ub", "uc") + FirebaseAuth.getInstance().currentUser!!.uid).sorted()
        val activity = Robolectric.buildActivity(ProfilePhotoBackfillActivity::class.java).setup().get()
        StartSupport.run(500)
        val out = { activity.tvOutput.text.toString() }
        // Clicks, then waits until the given text appears and run is enabled again, so the next
        // step starts only after the previous run has ended.
        fun click(button: android.widget.Button, done: String) {
            button.performClick()
            until { out().contains(done) && activity.buttonRun.isEnabled }
        }

        activity.inputPageSize.setText("2")
        click(activity.buttonRun, "Concluído")
        assertTrue(out(), out().contains("Página com 2 usuários. Próximo cursor: ${ids[1]}"))
        click(activity.buttonNextPage, "Concluído")
        assertTrue(out(), out().contains("Página com 2 usuários. Próximo cursor: ${ids[3]}"))

        // A page size of 0 scans one page of the default size instead of failing.
        activity.inputPageSize.setText("0")
        // Clearing the cursor makes the scan start from the first user; all four users fit into
        // one default-size page.
        activity.inputStartAfter.setText("")
        click(activity.buttonRun, "Concluído")
        assertTrue(out(), out().contains("Página com 4 usuários"))

        activity.inputPageSize.setText("2")
        activity.checkDryRun.isChecked = false
        activity.inputStartAfter.setText("")
        // A real run reports its next cursor in the output; with a page size of 2 that cursor is
        // ids[1].
        click(activity.buttonRun, "[run] nextStartAfter=${ids[1]}")
        assertTrue(out(), out().contains("[run] processed=2"))
        click(activity.buttonNextPage, "[run] Concluído.")
        // The second page ends the scan, and the output must say so without reporting a null
        // cursor.
        assertTrue(out(), out().contains("[run] Concluído.") && !out().contains("nextStartAfter=null"))
        // Only ua and uc have blobs, so only they have URLs after both pages.
        assertEquals(listOf(true, false, true), listOf("ua", "ub", "uc").map { photoOf(it) != null })

        StartSupport.signInWithRole("user") // no longer an admin: the function refuses the run
        click(activity.buttonRun, "[run] HTTP 403")
        assertTrue(out(), out().contains("[run] HTTP 403"))
    }

    @Test
    fun theUidListTakesOneUidALineAsTyped() {
        Blobs.BY_PATH["content/profile_pics/ua.jpg"] = byteArrayOf(1)
        StartSupport.signInWithRole("admin")
        val activity = Robolectric.buildActivity(ProfilePhotoBackfillActivity::class.java).setup().get()
        StartSupport.run(500)
        // "ua", Enter, "ub" typed into the field (it was single-line, so Enter gave "uaub").
        activity.inputUids.requestFocus()
        activity.inputUids.append("ua")
        // Enter is sent as a down event and then an up event, as a keyboard would send it; the
        // expected result depends on the field accepting new lines.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            activity.inputUids.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
        }
        activity.inputUids.append("ub")
        activity.buttonRun.performClick()
        until { activity.tvOutput.text.contains("Concluído") }
        val out = activity.tvOutput.text.toString()
        // ua is found and ub is reported missing with HTTP 404, which shows the two uids were read
        // as separate lines.
        assertTrue(out, out.contains("[OK] ua ->") && out.contains("[MISSING] ub -> HTTP 404"))
    }
}
