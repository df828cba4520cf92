/*
 * Holds one native ad row. The NativeAdView and its media and headline views are looked up by id
 * once at construction, which fails if the layout lacks any of them.
 */
package app.ui2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.valnoria.iptvmax.R

// ViewHolder for native ad
class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val adView: NativeAdView = itemView.findViewById(R.id.nativeAdView)
	val mediaView: MediaView = itemView.findViewById(R.id.ad_media)
	val headlineView: TextView = itemView.findViewById(R.id.ad_headline)
}
