/*
 * Shows a premium purchase screen: it builds its views by hand, reads price and discount from the
 * app_config/premium Firestore document, reads the signed-in user's subscription from users/{uid},
 * and opens CheckoutActivity. Both asynchronous loads write into shared fields (priceText, the
 * labels, the discount fields, expiresAt, subscriptionActive) and then call updatePriceUi, which
 * redraws the price, the struck-through old price and the countdown from whatever those fields
 * hold at that moment. Because both loads write expiresAt, its value comes from whichever callback
 * ran last. The timer is cancelled in onPause and onDestroy, and the onResume reload can build it
 * again.
 */
package com.valnoria.iptvmax

import databinding.PremiumBinding
import app.callbacks2.PremiumSnapshotHandler
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import androidx.viewbinding.ViewBindings as ViewLookup

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

import java.util.Locale

class PremiumActivity : BaseActivity() {

    // Preço inicial (fallback antes de carregar)
    var priceText: String = ""
    /**
     * Passed unchanged as the CheckoutActivity.EXTRA_CHECKOUT_URL extra each time checkout opens.
     */
    val checkoutUrl = "https://functions.example/criarPreferencia"

    // Countdown
    private var countDownTimer: CountDownTimer? = null

    // Labels dinâmicos para ASSINAR/RENOVAR
    var subscribeLabel: String = "Assinar por $priceText"
    /**
     * Both labels are built when the object is created, while priceText is still empty. Until
     * loadPremiumConfig rebuilds them they read "Assinar por " with no price.
     */
    var renewLabel: String = "Renovar por $priceText"

    // TITULO DO PLANO/PROMO
    var planTitle: String = "CinePlay Premium"

    // Descrição do plano
    var planDescription: String = "Assine o Premium e desfrute sem an\u00fancios."

    /**
     * Holds either the discount end (discountEndAt) or the premium expiry (premium_expiry),
     * whichever load wrote it last. updatePriceUi and the subscribe click both treat it as the end
     * time.
     */
    var expiresAt: Timestamp? = null

    /**
     * Resets the price, old-price and countdown views first, so each call starts from the base
     * price with no running timer. It then layers on the discount and the countdown from the
     * current field values.
     */
    fun updatePriceUi() {
        // Estado inicial: sem desconto/oferta ativa
        binding.priceText.text = priceText
        binding.oldPriceText.visibility = View.GONE
        binding.countdownText.visibility = View.GONE
        countDownTimer?.cancel()
        countDownTimer = null

        val now = System.currentTimeMillis()

        // A null timestamp becomes 0, so it always counts as already past.
        val endMillis = (expiresAt?.toDate()?.time ?: 0L)

        // assinatura marcada como ativa, mas já vencida: nenhuma promo
        val premiumExpired = subscriptionActive && (!subscriptionActive || endMillis <= now)

        if (discountEnabled && discountPercent > 0 && !premiumExpired) {
            // Takes every digit in the text as cents. For example, "R$ 19,90" gives 1990.
            val priceCents =
                priceText.filter { it.isDigit() }.toIntOrNull()

            // This also covers the empty priceText before the config arrives: the old-price view
            // then shows an empty struck-through span.
            if (priceCents == null || priceCents <= 0) {
                // ainda assim mostra o antigo (riscado) se tiver desconto
                val oldOnly = SpannableString(priceText).apply {
                    setSpan(StrikethroughSpan(), 0, priceText.length, 0)
                }
                binding.oldPriceText.text = oldOnly
                binding.oldPriceText.visibility = View.VISIBLE
            } else {
                // Integer division truncates. At 15% off, 1990 × 85 / 100 = 1691.5, which becomes
                // 1691 ("16,91").
                val discountedCents = (priceCents * (100 - discountPercent)) / 100

                // For "R$ 19,90" the first digit is at index 3, so the prefix is "R$ ". The last
                // digit is at index 6, so suffixStart is 7, which equals the length, and the
                // suffix is empty.
                val prefixEnd = priceText.indexOfFirst { it.isDigit() }
                val suffixStart = priceText.indexOfLast { it.isDigit() } + 1
                val prefix = if (prefixEnd >= 0) priceText.substring(0, prefixEnd) else ""
                val suffix = if (suffixStart in 1..priceText.length) priceText.substring(suffixStart) else ""

                val discountedReais = discountedCents / 100
                val discountedCentsOnly = discountedCents % 100
                // Rebuilds the reais,centavos form. For example, 1592 becomes "15,92", which with
                // the prefix gives "R$ 15,92".
                val discountedStr = String.format(Locale.getDefault(), "%d,%02d", discountedReais, discountedCentsOnly)
                val discountedText = prefix + discountedStr + suffix

                // Novo preço em destaque
                binding.priceText.text = discountedText

                // Antigo riscado (sempre que houver desconto + preço válido)
                val old = priceText
                val spannable = SpannableString(old).apply {
                    setSpan(StrikethroughSpan(), 0, old.length, 0)
                }
                binding.oldPriceText.text = spannable
                binding.oldPriceText.visibility = View.VISIBLE
            }
        }

        // Countdown aparece só se houver assinatura ativa + fim futuro
        if (subscriptionActive && endMillis > now) {
            binding.countdownText.visibility = View.VISIBLE
            val remainingMs = endMillis - now

            // Cancels any timer left over, so repeated calls never leave two timers writing to the
            // same view.
            countDownTimer?.cancel()
            countDownTimer = null

            countDownTimer = object : CountDownTimer(remainingMs, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Splits the remaining time into units. For example, 90,061,000 ms is 90,061
                    // s, which gives 1 day, 1 h, 1 min and 1 s and shows as "01 dias 01:01:01".
                    val totalSeconds = millisUntilFinished / 1000
                    val days = totalSeconds / (24 * 3600)
                    val hours = (totalSeconds % (24 * 3600)) / 3600
                    val minutes = (totalSeconds % 3600) / 60
                    val seconds = totalSeconds % 60

                    val text = String.format(
                        Locale.getDefault(),
                        "%02d dias %02d:%02d:%02d",
                        days,
                        hours,
                        minutes,
                        seconds
                    )

                    binding.countdownText.text = "Oferta termina em: $text"
                }

                // When time runs out, the base price and the subscribe label are put back. The
                // old-price view keeps whatever it was showing.
                override fun onFinish() {
                    binding.countdownText.visibility = View.GONE

                    // Com desconto encerrado, volta ao preço base
                    binding.priceText.text = priceText
                    binding.subscribeButton.text = subscribeLabel
                }
            }.also { it.start() }
        }
    }

    /**
     * Fetches the config once per call. Both onCreate and onResume call it, so a fresh start
     * issues two fetches.
     */
    fun loadPremiumConfig() {
        FirebaseFirestore.getInstance()
            .collection("app_config")
            .document("premium")
            .get()
            .addOnSuccessListener { doc ->
                // Nome do plano (pra tela)
                val title = doc.getString("title")
                if (!title.isNullOrBlank()) {
                    planTitle = title
                }
                // Written even when the title field is blank, so the view always shows the current
                // planTitle.
                binding.titleText.text = planTitle

                // Preço em centavos -> texto "R$ X,YY"
                val priceCents = doc.getLong("priceCents") ?: 0L
                // A missing, zero or negative priceCents keeps the previous priceText.
                if (priceCents > 0L) {
                    val reais = priceCents / 100
                    val cents = priceCents % 100
                    // For example, 2990 cents gives 29 and 90, shown as "R$ 29,90".
                    priceText = String.format(Locale.getDefault(), "R$ %d,%02d", reais, cents)
                }

                // ajustar labels de botão conforme preço
                subscribeLabel = "Assinar por $priceText"
                // The labels are rebuilt here, but the button text only changes when a later step
                // writes it.
                renewLabel = "Renovar por $priceText"

                // Promoção
                discountEnabled = doc.getBoolean("discountEnabled") ?: false
                discountPercent = (doc.getLong("discountPercent") ?: 0L).toInt()
                // Replaces expiresAt even when the field is absent, which leaves null.
                expiresAt = doc.getTimestamp("discountEndAt")

                updatePriceUi()
            }
            // The admin screen stores the offer in the "data" map, which PremiumSnapshotHandler reads.
            .addOnSuccessListener { PremiumSnapshotHandler(this, 0).invoke(it) }
            .addOnFailureListener {
                // mantém fallback atual
            }
    }
    /**
     * Written only by loadUserSubscription. It stays false until that load succeeds.
     */
    var subscriptionActive = false
    var discountEnabled = false
    var discountPercent = 0

    /**
     * Sets the status text and the button label from the user's document, then redraws the price.
     * With no signed-in user, nothing is fetched and updatePriceUi is not called from here.
     */
    fun loadUserSubscription() {
        val user = FirebaseAuth.getInstance().currentUser

        if (user == null) {
            binding.statusText.text = "Voc\u00ea n\u00e3o est\u00e1 logado."
            binding.subscribeButton.text = subscribeLabel
            return
        }

        FirebaseFirestore.getInstance()
            .collection("users")
            .document(user.uid)
            .get()
            .addOnSuccessListener { doc ->
                // Premium lives in the user's "data" map (premium, premium_expiry), as elsewhere.
                val userData = doc.get("data") as? Map<*, *>
                // A missing map, a missing key or a non-Boolean value all give false.
                subscriptionActive = userData?.get("premium") as? Boolean ?: false
                val exp = userData?.get("premium_expiry") as? Timestamp
                expiresAt = exp // usa sempre para decidir o timer
                val now = System.currentTimeMillis()
                val end = exp?.toDate()?.time ?: 0L

                if (subscriptionActive && end > now) {
                    val remainingMs = end - now
                    // Integer division floors to whole days. For example, 36 hours left shows
                    // "Restam 1 dia(s)".
                    val days = remainingMs / (1000L * 60L * 60L * 24L)
                    binding.statusText.text = "Premium ativo • Restam $days dia(s)."
                    binding.subscribeButton.text = renewLabel
                } else if (subscriptionActive) {
                    // marcado ativo, mas vencido
                    binding.statusText.text = "Seu Premium expirou."
                    binding.subscribeButton.text = renewLabel
                } else {
                    binding.statusText.text = "Você ainda não é Premium."
                    binding.subscribeButton.text = subscribeLabel
                }
                // atualiza preço considerando promo + estado da assinatura
                updatePriceUi()
            }
            .addOnFailureListener { e ->
                binding.statusText.text = "Erro ao carregar assinatura: ${e.message}"
                binding.subscribeButton.text = subscribeLabel

                // garante preço consistente mesmo em erro
                updatePriceUi()
            }
    }

    //Parte gráfica iiciando aqui
    lateinit var binding: PremiumBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent. It is attached later by setContentView.
        val view = layoutInflater.inflate(2131558452, null, false)

        // Falha quando uma view obrigatória do layout não existe
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val closeButton = ViewLookup.findChildViewById(view, 2131361913) as ImageView? ?: missingView(2131361913)
        val subscribeButton = ViewLookup.findChildViewById(view, 2131362005) as MaterialButton? ?: missingView(2131362005)
        val countdownText = ViewLookup.findChildViewById(view, 2131362832) as TextView? ?: missingView(2131362832)
        val oldPriceText = ViewLookup.findChildViewById(view, 2131362857) as TextView? ?: missingView(2131362857)
        val priceTextView = ViewLookup.findChildViewById(view, 2131362860) as TextView? ?: missingView(2131362860)
        // These two results are not kept, but the lookups still make creation fail if those views
        // are missing.
        ViewLookup.findChildViewById(view, 2131362861) as TextView? ?: missingView(2131362861)
        ViewLookup.findChildViewById(view, 2131362862) as TextView? ?: missingView(2131362862)
        val statusText = ViewLookup.findChildViewById(view, 2131362879) as TextView? ?: missingView(2131362879)
        val toolbar = ViewLookup.findChildViewById(view, 2131362920) as Toolbar? ?: missingView(2131362920)
        val titleText = ViewLookup.findChildViewById(view, 2131362976) as TextView? ?: missingView(2131362976)

        binding = PremiumBinding()
        binding.closeButton = closeButton
        binding.subscribeButton = subscribeButton
        binding.countdownText = countdownText
        binding.oldPriceText = oldPriceText
        binding.priceText = priceTextView
        binding.statusText = statusText
        binding.toolbar = toolbar
        binding.titleText = titleText
        // Throws a ClassCastException if the inflated root is not a ScrollView.
        setContentView(view as ScrollView)

        //Toolbar
        loadPremiumConfig()
        // Uses the default title, because the config has not arrived yet.
        supportActionBar?.setTitle(planTitle)

        try {
            // preço
            binding.priceText.text = priceText
        } catch (e: Exception) { /* ignora se não existir */ }

        try {
            // preço antigo
            binding.oldPriceText.text = ""
            binding.oldPriceText.visibility = View.GONE
        } catch (e: Exception) { /* ignora se não existir */ }

        try {
            // countdown
            binding.countdownText.text = ""
            binding.countdownText.visibility = View.GONE
        } catch (e: Exception) { /* ignora se não existir */ }

        try {
            // título
            binding.titleText.text = planTitle
        } catch (e: Exception) { /* ignora se não existir */ }

        try {
            // botão
            binding.subscribeButton.text = subscribeLabel
        } catch (e: Exception) { /* ignora se não existir */ }

        // Sets the navigation click on the layout's own Toolbar, not on the support action bar
        // used above.
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        //Parte gráfica finalizando aqui

        //Chama a função que verifica se é premium ou não
        loadUserSubscription()

        // BOTÃO FECHAR — botão visual da tela
        binding.closeButton.setOnClickListener {
            finish() // só fecha a activity
        }

        // The promo dialog shows only while the discount is on and expiresAt is in the future.
        // Otherwise checkout opens at once.
        binding.subscribeButton.setOnClickListener {
            // timer já apareceu via updatePriceUi (porque desconto está ativo e não expirado)
            val now = System.currentTimeMillis()
            val nowSec = now / 1000

            val endMillis = (expiresAt?.toDate()?.time ?: 0L)
            val stillInPromo = discountEnabled && discountPercent > 0 && endMillis > now

            // Segue pro checkout
            val openCheckout = {
                val intent = Intent(this, CheckoutActivity::class.java).apply {
                    putExtra(CheckoutActivity.EXTRA_CHECKOUT_URL, checkoutUrl)
                }
                startActivity(intent)
            }

            if (stillInPromo) {
                // Uses now truncated to whole seconds. For example, with now at 10,500 ms this
                // subtracts 10,000 ms, adding up to 999 ms.
                val remainingMs = endMillis - nowSec * 1000

                val totalSeconds = remainingMs / 1000
                val days = totalSeconds / (24 * 3600)
                val hours = (totalSeconds % (24 * 3600)) / 3600
                val minutes = (totalSeconds % 3600) / 60
                val seconds = totalSeconds % 60

                val remainingText = String.format(
                    Locale.getDefault(),
                    "%02d dias %02d:%02d:%02d",
                    days,
                    hours,
                    minutes,
                    seconds
                )

                AlertDialog.Builder(this)
                    .setTitle("Oferta por tempo limitado 🎉")
                    .setMessage(
                        "Você está com uma oferta especial no Premium.\n\n" +
                                "Aproveite agora para assinar com desconto.\n\n" +
                                "⏳ Essa oferta só estará disponível até o final da sua assinatura atual (ou enquanto esta promoção estiver vigente).\n\n" +
                                "Tempo restante:\n$remainingText\n\n" +
                                "Deseja continuar para assinar agora?"
                    )
                    .setCancelable(false)
                    .setPositiveButton("Continuar") { _, _ ->
                        openCheckout()
                    }
                    .setNegativeButton("Não, refletir") { dialog, _ ->
                        // fecha o modal e fica na tela de oferta
                        dialog.dismiss()
                    }
                    .show()
                // Leaves the click handler so checkout opens only from the dialog's positive
                // button.
                return@setOnClickListener
            }

            openCheckout()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate too. Its updatePriceUi call rebuilds the countdown that onPause
        // cancelled.
        loadPremiumConfig()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Evita que o CountDownTimer continue rodando ao sair da tela
        countDownTimer?.cancel()
        // Cleared so the next updatePriceUi starts with no timer reference.
        countDownTimer = null
    }

    // Pausa a contagem se o app sair do foreground
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
        // The timer is dropped rather than paused. The onResume reload starts a new one from the
        // current time.
        countDownTimer = null
    }

    companion object { const val DEFAULT_STATE = 0 }
}
