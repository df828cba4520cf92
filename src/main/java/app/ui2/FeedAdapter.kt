/*
 * Binds a list of Post objects into a feed where every row uses one layout and holder type,
 * filling in author, relative time, caption, a linked-content button, image or video media, and
 * like and comment controls. Binding never starts playback. The caller must run
 * updateVideoPlayback whenever row visibility may change; it picks the row with the most on-screen
 * pixels and plays it muted and looping if it is a video at least 60% visible. currentVideoHolder
 * is the shared state naming the playing row. stopCurrentVideo and the recycle and detach
 * callbacks clear it when that row goes away, and each holder's ExoPlayer is created lazily and
 * released on recycle.
 */
package app.ui2

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.ui2.PlayerViewHolder as VideoViewHolder
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.ClickDispatcher
import app.callbacks2.MultiClickListener
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.valnoria.iptvmax.FeedActivity
import com.valnoria.iptvmax.R
import com.valnoria.iptvmax.model.Post
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import kotlin.jvm.internal.Ref

@Suppress("DEPRECATION", "USELESS_ELVIS")
class FeedAdapter(val posts: ArrayList<Post>, activity: FeedActivity) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	
	/**
	 * Read only during bind to show the fullscreenButton, which is wired with action code 2, so a
	 * change affects only rows bound afterwards.
	 */
	var showActions: Boolean = false
	/**
	 * The holder last told to play by updateVideoPlayback, or null; it is compared by reference so
	 * the previous video is paused before another starts.
	 */
	var currentVideoHolder: VideoViewHolder? = null
	val _activity: FeedActivity = activity
	/**
	 * Returns the same activity as _activity and holds no state of its own.
	 */
	val target: FeedActivity get() = _activity
	
	fun updateVideoPlayback(recyclerView: RecyclerView) {
		// Find the holder with the most visible area
		var bestHolder: VideoViewHolder? = null
		var bestVisible = 0

		// findViewHolderForAdapterPosition gives null for positions with no laid-out holder, so
		// off-screen posts are skipped, but every position is still scanned.
		for (i in 0 until posts.size) {
			val holder = recyclerView.findViewHolderForAdapterPosition(i) as? VideoViewHolder ?: continue
			val visiblePixels = getVisibleHeight(holder.itemView, recyclerView)
			// Strict > keeps the earliest position on a tie, and a holder with 0 visible pixels is
			// never chosen.
			if (visiblePixels > bestVisible) {
				bestVisible = visiblePixels
				bestHolder = holder
			}
		}

		val holder = bestHolder
		if (holder != null) {
			val view = holder.itemView
			// The position can be NO_POSITION while an adapter update is pending; then nothing
			// changes in this pass.
			val position = holder.bindingAdapterPosition
			if (position != RecyclerView.NO_POSITION) {
				val post = posts[position]
				val videoUrl = post.videoUrl?.trim()

				// Require at least 60% of the view height to be visible
				val minimumVisible = (view.height * 0.6f).toInt()
				// Worked example: a 1000px row needs 600px visible, so 599px falls to
				// stopCurrentVideo.
				val visibleHeight = getVisibleHeight(view, recyclerView)


				// mediaType is compared lowercased and the URL trimmed. When this fails,
				// stopCurrentVideo acts on the previously playing holder, not on the best one
				// found here.
				if (post.mediaType?.lowercase() == "video" && videoUrl != null && !videoUrl.isBlank() &&
					visibleHeight >= minimumVisible) {
					// Pause current video if it's different from the new one
					if (currentVideoHolder != holder) {
						// The old player is only paused, not released, so it keeps its media if
						// that row becomes best again.
						currentVideoHolder?.player?.setPlayWhenReady(false)
					}

					// Show player and prepare for playback
					val playerView = holder.playerView
					val previousButton = holder.previousButton
					playerView.visibility = View.VISIBLE
					holder.poster.visibility = View.VISIBLE
					previousButton.visibility = View.VISIBLE

					// Initialize player if needed
					val playerRef = Ref.ObjectRef<ExoPlayer?>()
					playerRef.element = holder.player
					if (playerRef.element == null) {
						// Created once per holder and kept until onViewRecycled releases it and
						// sets holder.player to null.
						val player = ExoPlayer.Builder(view.context).build();
						playerRef.element = player;
						holder.player = player;
						playerView.player = player;
						playerView.keepScreenOn = true;
						(playerRef.element as ExoPlayer).setRepeatMode(Player.REPEAT_MODE_ONE);
						(playerRef.element as ExoPlayer).volume = 0f;
						previousButton.setImageResource(android.R.drawable.ic_lock_silent_mode); // Mute icon
						previousButton.setOnClickListener(
							ClickDispatcher(
								16,
								playerRef,
								holder
							)
						);

						(playerRef.element as ExoPlayer).addListener(VideoSizeListener(holder, playerRef))
					}

					// Prepare only when the loaded URI differs from the trimmed URL, so repeated
					// calls for the same row do not restart buffering.
					val currentUri = (playerRef.element as ExoPlayer).currentMediaItem?.localConfiguration?.uri?.toString()
					if (currentUri != videoUrl) {
						// Build a media item for the new url
						val mediaItem = MediaItem.fromUri(videoUrl)
						val exoPlayer = playerRef.element as ExoPlayer
						exoPlayer.setMediaItem(mediaItem)
						exoPlayer.prepare()
					}

					(playerRef.element as ExoPlayer).setPlayWhenReady(true)
					currentVideoHolder = holder
				}
				else {
					stopCurrentVideo()
				}
			}
		} else {
			// With no video holder attached, pause and forget the current one; unlike
			// stopCurrentVideo, view visibility is left as it is.
			currentVideoHolder?.player?.setPlayWhenReady(false)
			currentVideoHolder = null
		}
	}

	/**
	 * Pauses and hides the current player view, shows the poster, and clears the reference; the
	 * player itself stays allocated.
	 */
	fun stopCurrentVideo() {
		currentVideoHolder?.player?.setPlayWhenReady(false)
		currentVideoHolder?.playerView?.visibility = View.GONE
		currentVideoHolder?.poster?.visibility = View.VISIBLE
		currentVideoHolder?.previousButton?.visibility = View.GONE
		currentVideoHolder = null
	}

	

	override fun getItemCount(): Int = posts.size

	/**
	 * viewType is ignored; every row inflates the video layout, and onBindViewHolder relies on
	 * that cast.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_feed_video, parent, false)
		
		
		return VideoViewHolder(view)
	}

	companion object {
		/**
		 * Calculates how much of a view is visible inside the parent
		 * @param view The view to check
		 * @param parent The parent RecyclerView
		 * @return The amount of pixels visible
		 */
		@JvmStatic
		fun getVisibleHeight(view: View, parent: RecyclerView): Int {
			// Both positions are read in screen coordinates, so they are comparable even though
			// the view is nested in the list.
			val parentRect = IntArray(2)
			val viewRect = IntArray(2)
			parent.getLocationOnScreen(parentRect)
			view.getLocationOnScreen(viewRect)

			val parentTop = parentRect[1]
			val parentBottom = parentTop + parent.height
			val viewTop = viewRect[1]
			val viewBottom = viewTop + view.height

			// Calculate the overlap between view and parent
			val overlapTop = maxOf(parentTop, viewTop)
			val overlapBottom = minOf(parentBottom, viewBottom)
			// Worked example: parent spans 100–900 and view spans 850–1050, so the overlap is
			// 900−850=50. A view wholly outside gives a negative value, which is clamped to 0.
			val overlapHeight = overlapBottom - overlapTop

			return if (overlapHeight < 0) 0 else overlapHeight
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Initialize views
		val vh = holder as VideoViewHolder
		val fullscreenButton = vh.fullscreenButton
		val counter = vh.counter
		val rewindLabel = vh.rewindLabel
		val forwardLabel = vh.forwardLabel

		val titleView = vh.title
		val subtitleView = vh.subtitle
		val infoView = vh.info
		val view = vh.itemView
		
		// Each bind fully resets every view below, because holders are reused for other posts.
		val item = posts[position]
		// Author name, "Admin" when blank
		titleView.text = if (item.authorName.isBlank()) {
			"Admin"
		} else {
			item.authorName
		}

		// A null createdAt gives an empty time part, but the edited suffix can still be appended.
		val createdAtDate = item.createdAt?.toDate()
		subtitleView.text = buildString {
			append(if (createdAtDate != null) {
				val now = System.currentTimeMillis()
				// A createdAt in the future gives a negative diff and shows "Agora mesmo".
				val diff = now - createdAtDate.time

				when {
					// Less than 1 minute
					diff < 60 * 1000 -> "Agora mesmo"
					// Minutes
					diff < 60 * 60 * 1000 -> {
					// Integer division floors the value: a diff of 90,000ms gives 1, so "Há 1
					// minuto"; 7,200,000ms later gives "Há 2 horas".
					val min = diff / (60 * 1000)
					"Há ${if (min == 1L) "1 minuto" else "$min minutos"}"
				}
					// Hours (less than 24h)
					diff < 24 * 60 * 60 * 1000 -> {
					val hours = diff / (60 * 60 * 1000)
					"Há ${if (hours == 1L) "1 hora" else "$hours horas"}"
				}
					// Yesterday or an older date
					else -> {
					val cal = Calendar.getInstance()
					val postCal = Calendar.getInstance().apply { time = createdAtDate }
					// Only posts at least 24h old reach here. Now minus one calendar day is
					// compared by year and day-of-year, so a post from yesterday morning shows
					// "ontem às", while an older one shows the full date.
					cal.add(Calendar.DAY_OF_YEAR, -1)

					val isYesterday = cal.get(Calendar.YEAR) == postCal.get(Calendar.YEAR) &&
						cal.get(Calendar.DAY_OF_YEAR) == postCal.get(Calendar.DAY_OF_YEAR)

					if (isYesterday) {
						val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
						"ontem às ${sdf.format(createdAtDate)}"
					} else {
						// Regular date if not yesterday
						val sdf = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.getDefault())
						sdf.format(createdAtDate)
					}
				}
				}
			} else {
				""
			})
			// Edited at date
			append(if (item.edited) {
				// The edited suffix shows only the time of updatedAt, with no date.
				val updatedAtDate = item.updatedAt?.toDate()
				if (updatedAtDate != null) {
					val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
					" • Editado às ${sdf.format(updatedAtDate)}"
				} else {
					" • Editado"
				}
			} else {
				""
			})
		}
		
		
		// The link mask is set before infoView.text below, since TextView applies autolinking when
		// text is set.
		infoView.autoLinkMask = android.text.util.Linkify.WEB_URLS
		infoView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
		// Clearing the pending Glide request and showing the default icon first stops a reused
		// holder from showing the previous author's avatar while the Firestore read runs.
		item.authorId.let()
		{
			Glide.with(vh.itemView.context).clear(vh.thumbnail)
			vh.thumbnail.setImageResource(R.drawable.ic_perm)
			if (!it.isBlank()) {
				// Reads users/{authorId}, using avatarUrl or else data.profilePhotoUrl. The
				// failure path resets the icon without the position check used on success.
				com.google.firebase.firestore.FirebaseFirestore.getInstance()
					.collection("users").document(it).get().addOnSuccessListener(
					{ doc -> val avatarUrl = doc.getString("avatarUrl")
						?: (doc.get("data") as? Map<*, *>)?.get("profilePhotoUrl") as? String
						// A holder rebound to another author's post keeps that post's avatar.
						if (posts.getOrNull(vh.bindingAdapterPosition)?.authorId != item.authorId) return@addOnSuccessListener
						Glide.with(vh.itemView.context)
							.load(avatarUrl)
							.placeholder(R.drawable.ic_perm)
							.error(R.drawable.ic_perm)
							.circleCrop()
							.into(vh.thumbnail)
					})
					.addOnFailureListener({ vh.thumbnail.setImageResource(R.drawable.ic_perm) })
			} else {
				vh.thumbnail.setImageResource(R.drawable.ic_perm)
			}
		}

		
		// Set description
		infoView.text = item.caption
		
		// Linked Item Button
		val linkedItemButton =
			vh.itemView.findViewById<MaterialButton>(R.id.linked_item_button)
		val linkedType = item.mentionType
		val linkedId = item.mentionId
		
		// Both mentionType and mentionId must be non-blank; otherwise the button is hidden.
		if (linkedType != null && !linkedType.isBlank() &&
			linkedId != null && !linkedId.isBlank()) {
			
			linkedItemButton.visibility = View.VISIBLE
			
			// Set button text based on the type
			when (linkedType) {
				"series" -> {
					// Matching is case-sensitive, so a value such as "Movie" gets the generic
					// label.
					linkedItemButton.text = "Ver série"
				}
				"channel" -> {
					linkedItemButton.text = "Ver canal"
				}
				"movie" -> {
					linkedItemButton.text = "Ver filme"
				}
				else -> {
					linkedItemButton.text = "Ver conteúdo"
				}
			}
			
			// Button click action
			linkedItemButton.setOnClickListener (MultiClickListener(vh, 10, item, linkedItemButton));
		} else {
			// The listener is cleared so a reused row cannot act on an earlier post's link.
			linkedItemButton.visibility = View.GONE
			linkedItemButton.setOnClickListener(null)
		}
		
		val mediaType = item.mediaType?.lowercase()
		val isVideo = mediaType == "video" && !item.videoUrl.isNullOrBlank()
		// Video wins when both URLs exist. For example, mediaType "VIDEO" with a blank videoUrl
		// and an imageUrl set is shown as an image.
		val isImage = !item.imageUrl.isNullOrBlank() && !isVideo
		
		vh.poster.visibility = if (isImage) View.VISIBLE else View.GONE
		vh.playerView.visibility = if (isVideo) View.VISIBLE else View.GONE
		// The button starts hidden and is shown only by updateVideoPlayback or by
		// VideoSizeListener when the player is ready.
		vh.previousButton.visibility = View.GONE
		
		if (isImage) {
			// isImage guarantees imageUrl is non-blank here.
			val url = item.imageUrl!!.trim()
			Log.d("FeedAdapter", "[bind] position=" + position + " id=" + item.id +
				" loading image url=" + url +
				" visible=" + (vh.poster.visibility == View.VISIBLE))
			// Posts typed "gif" are decoded as animated GIFs; other image types load as static
			// images.
			if (mediaType == "gif") {
				Glide.with(vh.poster).asGif().load(url)
					.placeholder(2131231404)
					.error(2131231404)
					.fitCenter()
					.into(vh.poster)
			} else {
				Glide.with(vh.poster).load(url)
					.placeholder(2131231404)
					.error(2131231404)
					.fitCenter()
					.into(vh.poster)
			}
		} else {
			if (isVideo) {
				// The poster covers the video row until VideoSizeListener hides it when playback
				// is ready.
				vh.poster.visibility = View.VISIBLE
				vh.poster.setImageResource(2131231404)
			} else {
				// A row rebound to a post with no media pauses any player left on the holder and
				// drops it as current.
				vh.playerView.visibility = View.GONE
				vh.player?.setPlayWhenReady(false)
				if (currentVideoHolder === vh) {
					currentVideoHolder = null
				}
				vh.previousButton.visibility = View.GONE
			}
		}
		
		// Likes and comments count
		counter.text = "${item.likesCount} curtidas • ${item.commentsCount} comentários"

		// Set up like button
		val likeDrawable = if (item.likedByMe) {
			ContextCompat.getDrawable(view.context, R.drawable.exo_icon_next)
		} else {
			ContextCompat.getDrawable(view.context, R.drawable.exo_icon_previous)
		}
		// Both the label and the drawable follow likedByMe, so they update only when the row is
		// rebound with new post data.
		rewindLabel.text = if (item.likedByMe) "Descurtir" else "Curtir";
		rewindLabel.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null)
		forwardLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(view.context, R.drawable.exo_icon_pause), null, null, null)
		
		// Set up click listeners
		rewindLabel.setOnClickListener(
			PostActionListener(this, item, 0)
		)

		// Each listener is given the Post bound now and an action code: 0, 1, or 2 for the
		// fullscreenButton.
		forwardLabel.setOnClickListener(
			PostActionListener(this, item, 1)
		)

		// fullscreenButton is shown and wired only while showActions is true.
		fullscreenButton.visibility = if (showActions) View.VISIBLE else View.GONE

		if (showActions) {
			fullscreenButton.setOnClickListener(
				PostActionListener(this, item, 2)
			)
		} else {
			fullscreenButton.setOnClickListener(null)
		}
	
	}
	
	// Release the player when the view is recycled
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		val vh = holder as VideoViewHolder
		val player = vh.playerView
		super.onViewRecycled(holder)
		// After release the reference is nulled so updateVideoPlayback builds a fresh player the
		// next time this holder plays.
		vh.player?.release()
		vh.player = null
		player?.player = null
		player?.visibility = View.GONE
		vh.poster.visibility = View.VISIBLE
		vh.previousButton.visibility = View.GONE
		// Clearing this keeps updateVideoPlayback and stopCurrentVideo from touching a released
		// row.
		if (currentVideoHolder === vh) currentVideoHolder = null
	
	}

	
	/**
	 * Detach only pauses; the player keeps its media item, so on reattach the URI check skips
	 * preparing it again.
	 */
	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		val vh = holder as VideoViewHolder
		val player = vh.playerView
		super.onViewDetachedFromWindow(holder)
		vh.player?.setPlayWhenReady(false)
		player?.visibility = View.GONE
		vh.poster.visibility = View.VISIBLE
		vh.previousButton.visibility = View.GONE
		// The next updateVideoPlayback will not treat this off-screen holder as the one already
		// playing.
		if (currentVideoHolder === vh) currentVideoHolder = null
	}
}
