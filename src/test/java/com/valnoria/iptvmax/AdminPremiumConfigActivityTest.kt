/*
 * Robolectric tests for the admin screen that edits the premium offer stored under data in
 * app_config/premium. The open helper signs in with a role, builds the activity and advances
 * pending work. The tests prefill the form from a seeded document and save edited fields,
 * including a date and time picked through dialogs. They check that the write is refused for a
 * blank button label or a non-admin user. The last test reads the saved offer back through
 * PremiumActivity to confirm the discount and countdown shown to customers.
 */
package com.valnoria.iptvmax

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import com.google.android.material.button.MaterialButton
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AdminPremiumConfigActivityTest {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * Getter so each access uses the Firestore instance as it stands after the reset.
     */
    private val premium get() = db.collection("app_config").document("premium")

    @Before
    fun reset() {
        StartSupport.reset()
    }

    /**
     * Shared setup: sign in with the role, build the screen and let the initial load and the role
     * check complete.
     */
    private fun open(role: String): AdminPremiumConfigActivity {
        StartSupport.signInWithRole(role)
        val activity = Robolectric.buildActivity(AdminPremiumConfigActivity::class.java).setup().get()
        StartSupport.run(500)
        return activity
    }

    @Test
    fun adminEditsAndSavesTheOffer() {
        // The seed has no button_label, so the form must derive one from price_display.
        StartSupport.await(premium.set(mapOf("data" to mapOf("price_display" to "R$ 9,90/mês",
            "header_text" to "Premium", "promo_enabled" to true, "discount_percent" to 20))))
        val activity = open("admin")
        assertEquals("R$ 9,90/mês", activity.etPriceDisplay.text.toString())
        // The derived label is "Assinar por " followed by the seeded price.
        assertEquals("Assinar por R$ 9,90/mês", activity.etButtonLabel.text.toString())
        assertEquals("20", activity.etDiscountPercent.text.toString())
        assertTrue(activity.cbPromoEnabled.isChecked)

        activity.etPriceDisplay.setText("R$ 5,90/mês ")
        // A non-numeric discount is not rejected; it is saved as 0, as the expected map below
        // shows.
        activity.etDiscountPercent.setText("abc")
        activity.cbLimitedEnabled.isChecked = true
        activity.btnSave.performClick()
        StartSupport.run(500)

        // The button labels still carry the old price because they were filled in at load time and
        // are not rebuilt from the edited price. Firestore returns whole numbers as Long, hence
        // 0L.
        assertEquals(mapOf("price_display" to "R$ 5,90/mês", "button_label" to "Assinar por R$ 9,90/mês",
            "button_label_renew" to "Renovar por R$ 9,90/mês", "header_text" to "Premium",
            "description" to "Assine e desfrute sem anúncios.", "promo_enabled" to true, "discount_percent" to 0L,
            "limited_time_enabled" to true), StartSupport.await(premium.get()).get("data"))
        assertEquals("Configurações salvas", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nonAdminIsTurnedAwayAndAMissingButtonLabelIsNotSaved() {
        val denied = open("user")
        assertEquals("Acesso negado", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)

        val activity = open("admin")
        // A whitespace-only label is treated as missing and blocks the save.
        activity.etButtonLabel.setText(" ")
        activity.btnSave.performClick()
        StartSupport.run(500)
        assertEquals("Informe o texto do botão de assinar", ShadowToast.getTextOfLatestToast())
        // Nothing is written, so the premium document still does not exist.
        assertFalse(StartSupport.await(premium.get()).exists())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun adminPicksTheDeadlineAndThePremiumScreenShowsTheSavedOffer() {
        val activity = open("admin")
        activity.etHeaderText.setText("Oferta de Natal")
        activity.etPriceDisplay.setText("R$ 20,00")
        activity.etButtonLabel.setText("Assine já")
        activity.etDiscountPercent.setText("25")
        activity.cbPromoEnabled.isChecked = true
        activity.cbLimitedEnabled.isChecked = true
        // The deadline is three days from now, so it is in the future when the offer is saved.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        // The date is set on the picker dialog and confirmed through its positive button, the same
        // path a user takes.
        activity.btnPickDate.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(100)
        activity.findViewById<MaterialButton>(R.id.btnPickTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(10, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartSupport.run(100)
        // The field shows the picked date as dd/MM/yyyy, followed by the picked 10:30.
        val shown = SimpleDateFormat("dd/MM/yyyy").format(day.time) + " 10:30"
        assertEquals(shown, activity.etLimitedUntil.text.toString())
        activity.btnSave.performClick()
        StartSupport.run(500)

        val data = StartSupport.await(premium.get()).get("data") as Map<*, *>
        // The deadline is stored as a Timestamp; formatted back in the local zone, it must match
        // the text the field showed.
        assertEquals(shown, SimpleDateFormat("dd/MM/yyyy HH:mm").format((data["limited_until"] as Timestamp).toDate()))
        // The check continues signed out, so PremiumActivity shows the saved offer without an
        // admin session.
        FirebaseAuth.getInstance().signOut()
        val b = Robolectric.buildActivity(PremiumActivity::class.java).setup().get().binding
        StartSupport.run(500)
        assertEquals("Oferta de Natal", b.titleText.text.toString())
        // A 25% discount on R$ 20,00 gives R$ 15,00; the original price moves to the old-price
        // field.
        assertEquals("R$ 15,00", b.priceText.text.toString())
        assertEquals("R$ 20,00", b.oldPriceText.text.toString())
        assertEquals("Assine já", b.subscribeButton.text.toString())
        assertEquals(View.VISIBLE, b.countdownText.visibility)
        // The deadline is today plus three days at 10:30, so only the leading 0 of the remaining
        // time is checked, not an exact value.
        assertTrue(b.countdownText.text.toString(), b.countdownText.text.startsWith("Oferta termina em: 0"))
    }
}
