/*
 * Tests for the admin panel's ten cards. When users/{uid} holds role "admin", every card is
 * visible and each click starts its own screen, except one card that finishes the panel instead.
 * With any other role, all cards are hidden. signIn writes the role document before the activity
 * is built, so the role is already in place when the panel starts.
 */
package com.valnoria.iptvmax

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import databinding.ScreenBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PainelAdminActivityTest {
    @Before
    fun reset() {
        StartSupport.reset()
    }

    /**
     * Signs in, then writes the name and role under a nested "data" map in the user's document.
     */
    private fun signIn(role: String) {
        StartSupport.signIn("admin@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        StartSupport.await(FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("data" to mapOf("nome" to "Admin", "role" to role))))
    }

    /**
     * The cards in the same order as the expected activities listed in the first test.
     */
    private fun cards(b: ScreenBinding) = listOf(b.cardGerenciarConteudos, b.cardAppUpdate, b.cardFinanceiro,
        b.cardUsuarios, b.cardGerenciarCategorias, b.cardGerenciarCanais, b.cardGerenciarCategoriasCanais,
        b.cardChatRooms, b.cardGerenciarUsuarios, b.cardUploadContent)

    @Test
    fun adminSeesTheTenEntriesAndEachOpensItsScreen() {
        signIn("admin")
        val activity = Robolectric.buildActivity(PainelAdminActivity::class.java).setup().get()
        StartSupport.run(500)
        // The cards in the order of their listener cases 0..8, then the default case.
        val expected = listOf(AdminPremiumConfigActivity::class, ProfilePhotoBackfillActivity::class, null,
            ReportsActivity::class, ChannelAdminActivity::class, UserAdminActivity::class,
            NotificationsActivity::class, UpdateAdminActivity::class, ManageOrdersActivity::class,
            AdminContentsConfigActivity::class)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each card is clicked in turn. The started screen may be recorded on the activity's
        // shadow or on the application's shadow, so both are checked. A card that starts nothing
        // yields null, which matches the null entry in the expected list.
        val opened = cards(activity.binding).map { card ->
            assertEquals(View.VISIBLE, card.visibility)
            card.performClick()
            (shadowOf(activity).nextStartedActivity ?: app.nextStartedActivity)?.component?.className
        }
        assertEquals(expected.map { it?.java?.name }, opened)
        // The card that starts nothing finishes the panel instead.
        assertTrue(activity.isFinishing) // the "financeiro" card closes the panel
    }

    @Test
    fun nonAdminGetsNoEntries() {
        signIn("user")
        val activity = Robolectric.buildActivity(PainelAdminActivity::class.java).setup().get()
        StartSupport.run(500)
        // Hidden cards are GONE, not just INVISIBLE, so they take no layout space.
        assertTrue(cards(activity.binding).all { it.visibility == View.GONE })
    }
}
