/*
 * Caches a native ad container, its media view and its headline once per row; each property is
 * non-null, so the inflated layout must contain all three ids.
 */
package app.ui2

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val adView: NativeAdView = itemView.findViewById(2131362552)
    val mediaView: MediaView = itemView.findViewById(2131361885)
    val adHeadlineView: TextView = itemView.findViewById(2131361881)
}
