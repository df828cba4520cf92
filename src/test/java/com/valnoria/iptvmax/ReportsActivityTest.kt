/*
 * Tests the admin reports screen against the single reports/all document, whose data field holds a
 * list of report maps. seed writes three reports, two for movie 101 and one for series 202, and
 * open signs in with a role and builds ReportsActivity. The tests find rows and buttons by walking
 * view trees with find, work the status and note dialogs, and read the list back to see which
 * entries changed. Other tests expand a group into UngroupedReportsActivity and check group order,
 * filters, pull to refresh by synthetic touches, a rebound view holder and a non-admin being
 * turned away.
 */
package com.valnoria.iptvmax

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.robolectric.shadows.ShadowDialog
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportsActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Every report lives in the one list field of this document, so each write in these tests
     * replaces the whole list.
     */
    private val reports get() = db.collection("reports").document("all")

    @Before
    fun reset() {
        StartSupport.reset()
    }

    private fun open(role: String): ReportsActivity {
        // Signing in comes before the build so the screen's role check sees the role; 1000 ms lets
        // the first load finish.
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(ReportsActivity::class.java).setup().get()
        StartSupport.run(1000)
        return activity
    }

    private fun seed() {
        val now = System.currentTimeMillis()
        // Each report gets description d plus id, reporter u plus id, the same creation time,
        // pending status, an empty note and title T plus the content id.
        fun report(id: String, type: String, cid: Long, tipo: String) = mapOf("id" to id, "tipo" to tipo,
            "mediaType" to type, "contentId" to cid, "descricao" to "d$id", "reporterId" to "u$id",
            "createdAt" to now, "status" to "pendente", "adminNote" to "", "title" to "T$cid")
        StartSupport.await(reports.set(mapOf("data" to listOf(report("1", "movie", 101, "Áudio"),
            report("2", "movie", 101, "Vídeo"), report("3", "tv", 202, "Legenda")))))
    }

    /**
     * Looks at adapter positions 0 and 1 and returns the row showing "Reports: 2", the group of
     * content 101; the !! throws NullPointerException if either row is not laid out.
     */
    private fun groupRow(activity: ReportsActivity) =
        (0..1).map { activity.binding.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { "Reports: 2" in StartSupport.texts(it) }

    @Test
    fun adminSeesReportsGroupedByContentAndChangesAGroupStatus() {
        seed()
        val activity = open("admin")
        val shown = StartSupport.texts(activity.binding.recyclerView)
        // The two-report group shows "múltiplos" as its user because its reporters differ, while
        // the one-report group shows its reporter.
        assertTrue(shown.toString(), shown.containsAll(listOf("Tipo: Áudio", "Usuário: múltiplos", "Reports: 2",
            "Tipo: Legenda", "Usuário: u3", "Reports: 1")))

        // "Alterar status" on the group of content 101, then "em_andamento".
        find(groupRow(activity)) { it is Button && it.text.toString() == "Alterar status" }!!.performClick()
        // Finds the ListView of the status choice dialog; position 1 is the em_andamento choice.
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        list.performItemClick(list, 1, 1L)
        StartSupport.run(1000)

        val saved = (StartSupport.await(reports.get()).get("data") as List<*>).map { it as Map<*, *> }
        // Only the two reports of content 101 change status, and the list keeps its order.
        assertEquals(listOf("em_andamento", "em_andamento", "pendente"), saved.map { it["status"] })
        assertEquals("Atualização concluída", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Depth-first search that returns the first view passing ok, the root included, or null when
     * none does.
     */
    private fun find(v: View, ok: (View) -> Boolean): View? = when {
        ok(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), ok) }
        else -> null
    }

    @Test
    fun ungroupedScreenListsOneContentsReportsAndPullReloadsThem() {
        seed()
        val activity = open("admin")
        // "Expandir" on the group of content 101 opens its reports one by one.
        find(groupRow(activity)) { it is Button && it.text.toString() == "Expandir" }!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val ungrouped = Robolectric.buildActivity(UngroupedReportsActivity::class.java, intent).setup().get()
        StartSupport.run(1000)
        val shown = StartSupport.texts(ungrouped.window.decorView)
        // Only content 101's descriptions show; d3 belongs to content 202.
        assertTrue(shown.toString(), shown.containsAll(listOf("d1", "d2")) && "d3" !in shown)
        // Pulling reads them again.
        addReport("4", "movie", 101, "pendente")
        pull(ungrouped.binding.swipeRefresh)
        assertTrue(StartSupport.texts(ungrouped.binding.reportsList).contains("d4"))
    }

    @Test
    fun groupsFollowTheirNewestReport() {
        val now = System.currentTimeMillis()
        fun report(id: String, type: String, cid: Long, tipo: String, at: Long) = mapOf("id" to id, "tipo" to tipo,
            "mediaType" to type, "contentId" to cid, "descricao" to "d$id", "reporterId" to "u$id", "createdAt" to at, "status" to "pendente")
        // Content 101 has reports from 60 s ago and from now, and 202 one from 30 s ago; the
        // expected order shows that each group is placed and labelled by its newest report.
        StartSupport.await(reports.set(mapOf("data" to listOf(report("1", "movie", 101, "Áudio", now - 60_000),
            report("2", "tv", 202, "Legenda", now - 30_000), report("3", "movie", 101, "Vídeo", now)))))
        val activity = open("admin")
        // "Mais recentes": the movie group, reported again just now, comes first and shows that report.
        val shown = StartSupport.texts(activity.binding.recyclerView).filter { it.startsWith("Tipo:") }
        assertEquals(listOf("Tipo: Vídeo", "Tipo: Legenda"), shown)
    }

    @Test
    fun aRowReboundBeforeItsFetchesAnswerKeepsItsOwnReport() {
        val now = System.currentTimeMillis()
        fun report(id: String, type: String, cid: Long) = mapOf("id" to id, "tipo" to "Outro", "mediaType" to type,
            "contentId" to cid, "descricao" to "d$id", "reporterId" to "u$id", "createdAt" to now, "status" to "pendente")
        StartSupport.await(reports.set(mapOf("data" to listOf(report("1", "movie", 900001), report("2", "tv", 900101)))))
        val activity = open("admin")
        val adapter = activity.adapter.value
        // The movie row's position depends on the adapter's order, so it is looked up; with two
        // rows, 1 - moviePos is the other one.
        val moviePos = adapter.currentList.indexOfFirst { it.mediaType == "movie" }
        val holder = activity.binding.recyclerView.findViewHolderForAdapterPosition(moviePos) as app.ui2.ReportViewHolder
        // The movie row's holder is used for the series report and, before those fetches answer, for the movie again.
        adapter.onBindViewHolder(holder, 1 - moviePos)
        adapter.onBindViewHolder(holder, moviePos)
        StartSupport.run(1000)
        holder.detailsButton.performClick()
        val details = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The details dialog must carry the movie's title, so the series lookup that was started
        // first must not replace what the holder shows.
        assertEquals("A Última Maré", shadowOf(details).title)
    }

    private fun pull(swipe: SwipeRefreshLayout) {
        // A down at y 0 followed 50 ms later by an up at y 1000 forms a long downward drag, which
        // the test relies on to start a refresh; the run then lets the reload finish.
        swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        swipe.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10f, 1000f, 0))
        StartSupport.run(1000)
    }

    private fun addReport(id: String, type: String, cid: Long, status: String) {
        // Appends to the stored list and keeps the other reports; createdAt 1 makes the new report
        // the oldest.
        val old = StartSupport.await(reports.get()).get("data") as List<*>
        StartSupport.await(reports.set(mapOf("data" to old + mapOf("id" to id, "tipo" to "Outro", "mediaType" to type,
            "contentId" to cid, "descricao" to "d$id", "reporterId" to "u$id", "createdAt" to 1L, "status" to status))))
    }

    @Test
    fun resolvingAGroupStoresTheNoteAndTheListShowsIt() {
        seed()
        val activity = open("admin")
        find(groupRow(activity)) { it is Button && it.text.toString() == "Alterar status" }!!.performClick()
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is ListView } as ListView
        // Position 2 is resolvido, which opens a dialog that asks for a note.
        list.performItemClick(list, 2, 2L)
        // "resolvido" asks for a note: a standard one plus free text.
        val noteDialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val box = noteDialog.window!!.decorView
        find(box) { it is RadioButton && it.text.toString() == "Erro corrigido" }!!.performClick()
        (find(box) { it is EditText } as EditText).setText("link trocado")
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(1000)

        val saved = (StartSupport.await(reports.get()).get("data") as List<*>).map { it as Map<*, *> }
        assertEquals(listOf("resolvido", "resolvido", "pendente"), saved.map { it["status"] })
        // The note joins the chosen standard note and the free text with " | ", and only the
        // reports of the group receive it.
        assertEquals(listOf("Erro corrigido | link trocado", "Erro corrigido | link trocado", ""), saved.map { it["adminNote"] })
        val shown = StartSupport.texts(activity.binding.recyclerView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Status: resolvido", "Observação: Erro corrigido | link trocado")))
    }

    @Test
    fun filtersNarrowTheListAndApplyOrPullReloadsIt() {
        seed()
        val activity = open("admin")
        fun shown() = StartSupport.texts(activity.binding.recyclerView).filter { it.startsWith("Tipo:") }
        activity.binding.spinnerType.setSelection(2) // Série
        StartSupport.run(300)
        // Only series 202's report is left, shown by its type Legenda.
        assertEquals(listOf("Tipo: Legenda"), shown())
        activity.binding.spinnerType.setSelection(0)
        activity.binding.spinnerStatus.setSelection(3) // Resolvido
        StartSupport.run(300)
        // No report is resolved yet, so the list is empty and the empty view shows.
        assertEquals(emptyList<String>(), shown())
        assertEquals(View.VISIBLE, activity.binding.emptyView.visibility)

        // A resolved report added to the database shows only after apply reloads the list.
        addReport("4", "movie", 303, "resolvido")
        activity.binding.applyButton.performClick()
        StartSupport.run(1000)
        assertEquals(listOf("Tipo: Outro"), shown())
        addReport("5", "tv", 404, "resolvido")
        // One more resolved report shows after the pull, making two.
        pull(activity.binding.swipeRefresh)
        assertEquals(2, shown().size)
    }

    @Test
    fun nonAdminIsTurnedAway() {
        val activity = open("user")
        // With the user role the screen finishes at once.
        assertTrue(activity.isFinishing)
    }
}
