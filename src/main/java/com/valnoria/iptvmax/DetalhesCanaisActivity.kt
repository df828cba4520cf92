package com.valnoria.iptvmax

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.callbacks2.CallbackDispatcher
import app.callbacks2.DispatchingFailureListener
import app.callbacks2.SnapshotHandler
import app.callbacks2.TaskFailureListener
import app.dispatch.ActionDispatcher
import app.ui.listeners.ClickDispatcher
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.valnoria.iptvmax.model.Channel
import databinding.ActivityDetalhesCanaisBinding

/**
 * Details of one live channel: logo, name, category and its play button. Opened from the channel
 * grid (extras "id", "title", "logoUrl"), from a feed mention ("channel_id" / "channel_title" /
 * "channel_image_url"), both looked up in config/channels, or with a ready "canal" extra.
 */
class DetalhesCanaisActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var binding: ActivityDetalhesCanaisBinding
    var channel: Channel? = null
    var isPremium = false

    // Holds the user's premium flag: true lets the channel open without the interstitial gate.
    var adsEnabled = false
    private var loadingStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetalhesCanaisBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.bottomNavigation.selectedItemId = R.id.it_channels
        binding.bottomNavigation.setOnItemSelectedListener(ActionDispatcher(this, 21))
        binding.channelName.text = intent.getStringExtra("channel_title") ?: intent.getStringExtra("channelTitle") ?: intent.getStringExtra("title") ?: ""

        val user = FirebaseAuth.getInstance().currentUser
        val adView = binding.adView
        adView.visibility = View.GONE
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener { CallbackDispatcher(7, this, adView).invoke(it) }
                .addOnFailureListener(TaskFailureListener(3, this, adView))
        } else {
            isPremium = false
            adView.visibility = View.VISIBLE
            adView.loadAd(AdRequest.Builder().build())
            continueLoading()
        }
    }

    /** Called once the premium flag is known: the flag decides the ad gate, then the channel loads. */
    fun updatePlayButton() {
        isPremium = adsEnabled
        continueLoading()
    }

    /** Resolves the channel (from the extras, or by id from config/channels) and binds it. */
    fun continueLoading() {
        if (loadingStarted) return
        loadingStarted = true
        val canal = intent.getSerializableExtra("canal") as? Channel
        if (canal != null) {
            channel = canal
            bindChannel(intent.getStringArrayListExtra("streamUrls") ?: ArrayList(canal.streamUrls))
            binding.button.setOnClickListener(ClickDispatcher(this, 8))
            return
        }
        val channelId = intent.getStringExtra("channel_id") ?: intent.getStringExtra("channelId") ?: intent.getStringExtra("id")
        if (channelId.isNullOrBlank()) {
            Toast.makeText(this, "Canal não encontrado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val title: String? = intent.getStringExtra("channel_title") ?: intent.getStringExtra("channelTitle") ?: intent.getStringExtra("title")
        val logo: String? = intent.getStringExtra("channel_image_url") ?: intent.getStringExtra("channelImageUrl") ?: intent.getStringExtra("logoUrl")
        val resolve = SnapshotHandler(channelId, title, logo, this, ArrayList<Any?>(), 0)
        FirebaseFirestore.getInstance().collection("config").document("channels").get()
            .addOnSuccessListener { resolve.invoke(it) }
            .addOnFailureListener(DispatchingFailureListener(this, 1))
    }

    /** Shows the resolved channel; the play button stays disabled when it cannot play. */
    fun bindChannel(streamUrls: ArrayList<*>) {
        val ch = channel ?: return
        binding.channelName.text = ch.name
        binding.channelCategory.text = ch.categoryName
        val servers = if (streamUrls.isNotEmpty()) streamUrls.size else ch.streamUrls.size
        binding.channelInfo.text = if (!ch.isAvailable) "Canal indisponível" else "$servers servidor(es)"
        binding.button.isEnabled = ch.isAvailable && ch.streamUrls.isNotEmpty()
        if (!ch.logoUrl.isNullOrBlank()) {
            Glide.with(this).load(ch.logoUrl)
                .placeholder(R.drawable.ic_image_placeholder)
                .error(R.drawable.ic_image_placeholder)
                .into(binding.channelLogo)
        }
    }
}
