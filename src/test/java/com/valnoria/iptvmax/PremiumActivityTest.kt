/*
 * Exercises PremiumActivity's rendering of the app_config/premium offer and of the signed-in
 * user's premium state, and its hand-off to CheckoutActivity. Each test resets StartSupport,
 * writes Firestore documents under a data map, opens the activity, steps time and reads the views
 * through binding. Price, old price, status, button label and countdown follow from promo_enabled,
 * discount_percent, limited_until and the user's premium and premium_expiry. The checkout tests
 * check that a failed payment leaves the user's data unchanged.
 */
package com.valnoria.iptvmax

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    private val db get() = FirebaseFirestore.getInstance()

    @Before
    fun reset() {
        StartSupport.reset()
    }

    @Test
    fun premiumUserSeesOfferStatusCountdownAndCheckoutGrantsNothing() {
        StartSupport.signIn("vip@example.com", "segredo123")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // 60 hours ahead, which shows as 2 whole days in both the status and the countdown.
        val end = Timestamp(Date(System.currentTimeMillis() + 60L * 60 * 60 * 1000))
        StartSupport.await(db.collection("app_config").document("premium").set(mapOf("data" to mapOf(
            "header_text" to "Plano VIP", "price_display" to "R$ 19,90", "promo_enabled" to true,
            "discount_percent" to 15, "limited_until" to end))))
        StartSupport.await(db.collection("users").document(uid).set(mapOf("data" to mapOf("premium" to true, "premium_expiry" to end))))

        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        StartSupport.run(500)

        val b = activity.binding
        assertEquals("Plano VIP", b.titleText.text.toString())
        // 19,90 less 15% is 16,915, shown as 16,91, while the base price stays visible as the old
        // price.
        assertEquals("R$ 16,91", b.priceText.text.toString())
        assertEquals("R$ 19,90", b.oldPriceText.text.toString())
        assertEquals(View.VISIBLE, b.oldPriceText.visibility)
        assertEquals("Premium ativo • Restam 2 dia(s).", b.statusText.text.toString())
        // A premium user is offered renewal at the base price, not the discounted one.
        assertEquals("Renovar por R$ 19,90", b.subscribeButton.text.toString())
        assertEquals(View.VISIBLE, b.countdownText.visibility)
        assertTrue(b.countdownText.text.toString(), b.countdownText.text.startsWith("Oferta termina em: 02 dias"))

        b.subscribeButton.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog is what starts CheckoutActivity for a premium user. In the
        // signed-out test below the click starts it with no dialog.
        StartSupport.run(100)
        val checkout = shadowOf(activity).nextStartedActivity
        assertEquals(CheckoutActivity::class.java.name, checkout.component!!.className)
        assertEquals("https://functions.example/criarPreferencia", checkout.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_URL))

        val pay = Robolectric.buildActivity(CheckoutActivity::class.java, checkout).setup().get()
        val status = pay.findViewById<TextView>(R.id.checkoutStatus)
        var left = 100
        // Waits up to 100 steps of 100 ms for the progress view to hide, which marks the checkout
        // attempt as finished.
        while (pay.findViewById<View>(R.id.checkoutProgress).visibility == View.VISIBLE && left-- > 0) StartSupport.run(100)
        assertEquals("Pagamento indisponível.", status.text.toString())
        // The user's data map must equal what was written before checkout, so the failed payment
        // left premium and premium_expiry alone.
        assertEquals(mapOf("premium" to true, "premium_expiry" to end), StartSupport.await(db.collection("users").document(uid).get()).get("data"))
    }

    @Test
    fun signedOutWithoutPromoGoesStraightToCheckoutWhichAsksForLogin() {
        // promo_enabled is false and there is no limited_until, so the 15% is not applied and no
        // countdown shows.
        StartSupport.await(db.collection("app_config").document("premium").set(mapOf("data" to mapOf(
            "price_display" to "R$ 9,90", "promo_enabled" to false, "discount_percent" to 15))))
        val activity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get()
        StartSupport.run(300)

        val b = activity.binding
        assertEquals("R$ 9,90", b.priceText.text.toString())
        assertEquals(View.GONE, b.oldPriceText.visibility)
        assertEquals(View.GONE, b.countdownText.visibility)
        assertEquals("Você não está logado.", b.statusText.text.toString())

        b.subscribeButton.performClick()
        val checkout = shadowOf(activity).nextStartedActivity
        assertEquals(CheckoutActivity::class.java.name, checkout.component!!.className)
        val pay = Robolectric.buildActivity(CheckoutActivity::class.java, checkout).setup().get()
        assertEquals("Faça login para assinar o Premium.", pay.findViewById<TextView>(R.id.checkoutStatus).text.toString())
    }

    /**
     * Shared offer: a base of 10,00 halved to 5,00 by the 50% discount, with admin-set labels for
     * buying and renewing.
     */
    private fun offer(until: Timestamp) = StartSupport.await(db.collection("app_config").document("premium").set(mapOf("data" to mapOf(
        "price_display" to "R$ 10,00", "button_label" to "Quero Premium", "button_label_renew" to "Quero renovar",
        "promo_enabled" to true, "discount_percent" to 50, "limited_time_enabled" to true, "limited_until" to until))))

    /**
     * Opens a fresh PremiumActivity and steps 500 ms before its binding is read.
     */
    private fun open() = Robolectric.buildActivity(PremiumActivity::class.java).setup().get().also { StartSupport.run(500) }

    @Test
    fun nonPremiumAndExpiredUsersSeeTheAdminLabelsAndUnpaidCheckoutGrantsNothing() {
        offer(Timestamp(Date(System.currentTimeMillis() + 5L * 60 * 60 * 1000)))
        StartSupport.signIn("free@example.com", "segredo123")
        val user = db.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
        val activity = open()
        var b = activity.binding
        assertEquals("Você ainda não é Premium.", b.statusText.text.toString())
        assertEquals("Quero Premium", b.subscribeButton.text.toString())
        assertEquals("R$ 5,00", b.priceText.text.toString())
        // For this signed-in non-premium user the countdown stays hidden, even though the offer
        // still has 5 hours to run.
        assertEquals(View.GONE, b.countdownText.visibility)

        b.subscribeButton.performClick()
        val pay = Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        var left = 100
        while (pay.findViewById<View>(R.id.checkoutProgress).visibility == View.VISIBLE && left-- > 0) StartSupport.run(100)
        assertEquals("Pagamento indisponível.", pay.findViewById<TextView>(R.id.checkoutStatus).text.toString())
        // data.premium must still be false after the unpaid checkout.
        assertEquals(false, (StartSupport.await(user.get()).get("data") as Map<*, *>)["premium"])

        // An expiry one hour in the past makes this an expired user, who gets the renew label and
        // the undiscounted 10,00 with no old price.
        StartSupport.await(user.set(mapOf("data" to mapOf("premium" to true,
            "premium_expiry" to Timestamp(Date(System.currentTimeMillis() - 60L * 60 * 1000))))))
        b = open().binding
        assertEquals("Seu Premium expirou.", b.statusText.text.toString())
        assertEquals("Quero renovar", b.subscribeButton.text.toString())
        assertEquals("R$ 10,00", b.priceText.text.toString())
        assertEquals(View.GONE, b.oldPriceText.visibility)
    }

    @Test
    fun offerCountdownEndsAndRestoresTheBasePriceAndLabel() {
        // The offer ends 10 s from now, and the 12 s of steps below carry past it.
        offer(Timestamp(Date(System.currentTimeMillis() + 10_000)))
        val b = open().binding
        assertEquals(View.VISIBLE, b.countdownText.visibility)
        // With under a minute left, the countdown reads zero days, hours and minutes.
        assertTrue(b.countdownText.text.toString(), b.countdownText.text.startsWith("Oferta termina em: 00 dias 00:00:"))
        assertEquals("R$ 5,00", b.priceText.text.toString())

        StartSupport.run(12_000)
        // After the end time the countdown hides, and price and label return to the base values
        // without the activity being reopened.
        assertEquals(View.GONE, b.countdownText.visibility)
        assertEquals("R$ 10,00", b.priceText.text.toString())
        assertEquals("Quero Premium", b.subscribeButton.text.toString())
    }
}
