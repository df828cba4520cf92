/*
 * Caches the views of one RecyclerView row by looking each one up once when the holder is built,
 * so binding code can set text, images, progress and button state without repeated findViewById
 * searches.
 */
package app.downloads.ui

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.valnoria.iptvmax.R

/**
 * Holds the views of a single list row.
 */
class EpisodeViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
    /**
     * Each field has a non-null Kotlin type, so if the row layout lacks one of these ids, the null
     * lookup result fails a check here and construction throws.
     */
    val thumbnail: ImageView = view.findViewById(R.id.thumbnail)
    val titleText: TextView = view.findViewById(R.id.title_text)
    val subtitleText: TextView = view.findViewById(R.id.subtitle_text)
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    val circularProgress: CircularProgressIndicator =
        view.findViewById(R.id.RowTextTitleThree2)
    val menuButton: ImageButton = view.findViewById(R.id.play_button)
    val primaryButton: Button = view.findViewById(R.id.download_button)
    val secondaryButton: Button = view.findViewById(R.id.share_button)
    val tertiaryButton: Button = view.findViewById(R.id.watch_party_button)
}
