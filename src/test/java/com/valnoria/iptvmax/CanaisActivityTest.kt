/*
 * Robolectric tests for the channel list screen, run against three seeded channels in three
 * categories, one of them adult. Rows are read from the RecyclerView's attached children after the
 * main looper is advanced. The tests cover search, category chips, favourites (which move a
 * channel to the top and persist), the adult category gate, pick mode, refreshing from the admin's
 * saved list, the ad banner and bottom navigation. Premium state is written to the signed-in
 * user's document before a new screen is built, because each screen reads that state when it
 * starts.
 */
package com.valnoria.iptvmax

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CanaisActivityTest {
    /**
     * Every test starts signed in as a regular, non-premium user with the seeded channels.
     */
    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.signIn("ana@example.com", "segredo1")
        seedChannels()
    }

    /**
     * Advances 300 ms first so that pending list updates are laid out, then returns the names in
     * display order.
     */
    private fun names(screen: Activity): List<String> {
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        StartSupport.run(300)
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.textName).text.toString() }
    }

    /**
     * single fails the test if the name is not shown or is shown more than once.
     */
    private fun row(screen: Activity, name: String): View {
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.textName).text == name }
    }

    @Test
    fun channelsSearchChipsFavouriteAdultAndOpen() {
        val screen = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        // Long enough for the categories, the channels and the user's profile to load.
        StartSupport.run(1500)
        // The adult category's channel stays hidden for a user who is not premium.
        assertEquals(listOf("Canal Um", "Bola Viva"), names(screen))

        // Search ignores case: "bola" matches "Bola Viva".
        screen.findViewById<TextView>(R.id.searchInput).text = "bola"
        assertEquals(listOf("Bola Viva"), names(screen))
        // Clearing the text restores the full list before the chip checks.
        screen.findViewById<TextView>(R.id.searchInput).text = ""

        val chips = screen.findViewById<ChipGroup>(R.id.chipGroup)
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.single { it.text == "Notícias" }.performClick()
        assertEquals(listOf("Canal Um"), names(screen))
        (chips.getChildAt(0) as Chip).performClick()
        assertEquals(listOf("Canal Um", "Bola Viva"), names(screen))

        // Marking a favourite moves the channel to the top of the list.
        row(screen, "Bola Viva").findViewById<View>(R.id.ivFavorite).performClick()
        assertEquals(listOf("Bola Viva", "Canal Um"), names(screen))

        row(screen, "Canal Um").performClick()
        // A normal tap opens the details screen with the channel id as the "id" extra.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(DetalhesCanaisActivity::class.java.name, opened.component!!.className)
        assertEquals("c1", opened.getStringExtra("id"))
    }

    @Test
    fun adultCategoryNeedsPremiumAndConfirmation() {
        val screen = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        val chips = screen.findViewById<ChipGroup>(R.id.chipGroup)
        val adult = (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.single { it.text == "Adulto" }
        adult.performClick()
        // A non-premium user is refused with a toast, and the list stays as it was.
        assertEquals("Apenas usuários premium e maiores de idade podem acessar esta categoria.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Canal Um", "Bola Viva"), names(screen))

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid)
            .update(mapOf("data.premium" to true)))
        // A new screen is built so the premium flag written above is read.
        val premium = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        // A category chosen before the adult chip gives way to the adult channels once confirmed.
        chip(premium, "Esportes").performClick()
        chip(premium, "Adulto").performClick()
        // Even a premium user must confirm through the overlay before adult channels appear.
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.adultOverlay).visibility)
        premium.findViewById<View>(R.id.adultButton).performClick()
        StartSupport.run(1000)
        // The confirmation is saved as data.adult_confirmed on the user's document.
        val data = StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid).get()).get("data") as Map<*, *>
        assertEquals(true, data["adult_confirmed"])
        assertEquals(listOf("Noite"), names(premium))
    }

    @Test
    fun pickModeReturnsTheChannel() {
        // With select_mode, tapping a row returns the channel to the caller instead of opening it.
        val intent = Intent(RuntimeEnvironment.getApplication(), CanaisActivity::class.java).putExtra("select_mode", true)
        val screen = Robolectric.buildActivity(CanaisActivity::class.java, intent).setup().get()
        StartSupport.run(1500)
        row(screen, "Bola Viva").performClick()
        // The result carries both selected_id and selected_name.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("c2", shadowOf(screen).resultIntent.getStringExtra("selected_id"))
        assertEquals("Bola Viva", shadowOf(screen).resultIntent.getStringExtra("selected_name"))
    }

    /**
     * Looks up a category chip by its label; it fails unless exactly one chip matches.
     */
    private fun chip(screen: Activity, name: String): Chip {
        val chips = screen.findViewById<ChipGroup>(R.id.chipGroup)
        return (0 until chips.childCount).map { chips.getChildAt(it) as Chip }.single { it.text == name }
    }

    @Test
    fun favouritesSurviveAReopenAndCanBeRemoved() {
        val first = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        row(first, "Bola Viva").findViewById<View>(R.id.ivFavorite).performClick()
        // Finishing the first screen shows that the favourite survives into a new instance.
        first.finish()
        val again = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        assertEquals(listOf("Bola Viva", "Canal Um"), names(again))
        row(again, "Bola Viva").findViewById<View>(R.id.ivFavorite).performClick()
        // Removing the favourite puts the channel back in its normal position.
        assertEquals(listOf("Canal Um", "Bola Viva"), names(again))
    }

    @Test
    fun refreshShowsTheAdminsSavedChannelsAndHidesUnavailableOnes() {
        val screen = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        chip(screen, "Esportes").performClick()
        assertEquals(listOf("Bola Viva"), names(screen))
        // The admin's new list drops c3, marks c2 unavailable and adds c4.
        StartSupport.await(FirebaseFirestore.getInstance().document("config/channels").set(mapOf("channelsData" to listOf(
            mapOf("id" to "c1", "name" to "Canal Um", "categoryId" to "news"),
            mapOf("id" to "c2", "name" to "Bola Viva", "categoryId" to "sport", "isAvailable" to false),
            mapOf("id" to "c4", "name" to "Gol Total", "categoryId" to "sport")))))
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field and calls it directly, as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        StartSupport.run(1500)
        // The chosen category still filters the reloaded list.
        assertTrue(chip(screen, "Esportes").isChecked)
        // Bola Viva is now unavailable and hidden, leaving only Gol Total under Esportes.
        assertEquals(listOf("Gol Total"), names(screen))
        chip(screen, "Todos").performClick()
        assertEquals(listOf("Canal Um", "Gol Total"), names(screen))
    }

    @Test
    fun bannerForMembersAndSignedOutUsersButNotForPremium() {
        val member = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        assertEquals(View.VISIBLE, member.findViewById<View>(R.id.adView).visibility)

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // A premium role, not only the premium flag, also removes the banner.
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid)
            .update(mapOf("data.role" to "premium")))
        val premium = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.adView).visibility)

        // A signed-out guest still sees the banner and the non-adult channels.
        FirebaseAuth.getInstance().signOut()
        val guest = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        assertEquals(View.VISIBLE, guest.findViewById<View>(R.id.adView).visibility)
        assertEquals(listOf("Canal Um", "Bola Viva"), names(guest))
    }

    @Test
    fun bottomNavigationOpensHomeAndMovies() {
        val screen = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        val nav = screen.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The channels item starts selected.
        assertEquals(R.id.nav_canais, nav.selectedItemId)
        nav.selectedItemId = R.id.nav_filmes
        assertEquals(FilmesActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Switching tabs starts the other screen and finishes this one.
        assertTrue(screen.isFinishing)
        val other = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        // The home tab is checked on a new screen because the first one is already finishing.
        other.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_home
        assertEquals(MainActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
    }

    @Test
    fun storedAdultConfirmationIsNotAskedAgain() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Both the premium flag and an earlier confirmation are stored before the screen opens.
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid)
            .update(mapOf("data.premium" to true, "data.adult_confirmed" to true)))
        val screen = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        StartSupport.run(1500)
        chip(screen, "Adulto").performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.adultOverlay).visibility)
        assertEquals(listOf("Noite"), names(screen))
    }

    companion object {
        /**
         * Seeds three categories, of which only "xx" is adult, and one channel in each category,
         * each with a single stream URL.
         */
        fun seedChannels() {
            val db = FirebaseFirestore.getInstance()
            StartSupport.await(db.document("config/channel_categories").set(mapOf("categoriesData" to listOf(
                mapOf("id" to "news", "name" to "Notícias"), mapOf("id" to "sport", "name" to "Esportes"),
                mapOf("id" to "xx", "name" to "Adulto", "isAdult" to true)))))
            StartSupport.await(db.document("config/channels").set(mapOf("channelsData" to listOf(
                mapOf("id" to "c1", "name" to "Canal Um", "categoryId" to "news", "categoryName" to "Notícias", "streamUrls" to listOf("https://live.example/c1.m3u8")),
                mapOf("id" to "c2", "name" to "Bola Viva", "categoryId" to "sport", "categoryName" to "Esportes", "streamUrls" to listOf("https://live.example/c2.m3u8")),
                mapOf("id" to "c3", "name" to "Noite", "categoryId" to "xx", "categoryName" to "Adulto", "streamUrls" to listOf("https://live.example/c3.m3u8"))))))
        }
    }
}
