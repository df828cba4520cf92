/*
 * Fills the movie details views from values fetched earlier when run as a Runnable. It loads the
 * poster and backdrop through Glide and writes fallback text for missing fields.
 */
package app.callbacks2

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.R

class MovieDetailsUpdater(
    private val activity: DetalhesFilmeActivity,
    private val posterPath: String?,
    private val backdropPath: String?,
    private val backdropImage: ImageView,
    private val posterImage: ImageView,
    private val movieTitle: TextView,
    private val movieTitleText: String?,
    private val movieDescriptionView: TextView,
    private val movieDescription: String?,
    private val movieYearView: TextView,
    private val movieYear: String?,
    private val movieRatingView: TextView,
    private val movieRating: Double?,
) : Runnable {

    override fun run() {
        // Skips all work once the activity is finishing or destroyed, because Glide rejects
        // requests tied to a destroyed activity.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // A non-null path such as /abc.jpg is appended to the w500 base, and the backdrop uses the
        // w780 base. A null path stays null and leads to the placeholder below.
        val posterabc = if (posterPath != null) {
            "https://image.tmdb.org/t/p/w500" + posterPath
        } else null

        val fundoImagem = if (backdropPath != null) {
            "https://image.tmdb.org/t/p/w780" + backdropPath
        } else null

        if (fundoImagem != null && fundoImagem.isNotEmpty()) {
            Glide.with(backdropImage)
                .load(fundoImagem)
                .placeholder(R.drawable.ic_image_placeholder)
                .error(R.drawable.ic_image_placeholder)
                .centerCrop()
                .into(backdropImage)
        } else {
            backdropImage.setImageResource(R.drawable.ic_image_placeholder)
        }

        if (posterabc != null && posterabc.isNotEmpty()) {
            Glide.with(posterImage)
                .load(posterabc)
                .placeholder(R.drawable.ic_image_placeholder)
                .error(R.drawable.ic_image_placeholder)
                .centerCrop()
                .into(posterImage)
        } else {
            posterImage.setImageResource(R.drawable.ic_image_placeholder)
        }

        movieTitle.text = movieTitleText ?: ""
        movieDescriptionView.text = movieDescription ?: ""
        // Null values fall back to an empty title and description, a fixed unknown-year label and
        // a dash for the rating.
        movieYearView.text = movieYear ?: "Ano desconhecido"
        movieRatingView.text = if (movieRating != null)
            // Formats one decimal in the default locale, so 7.46 shows as 7.5, or as 7,5 where a
            // comma is the decimal separator.
            String.format("%.1f", movieRating)
        else
            "-"
    }

}
