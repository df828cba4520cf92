package app.ui2

import app.callbacks2.ReferralLoader as TaskRunnable

/**
 * Movie-title lookup result for a continue-watching row: shows the title, or "Filme" when the
 * lookup found none.
 */
class RangeUtilPlaceholder(val holder: EpisodeViewHolder, val kind: Int) : (String?) -> Any? {
    override fun invoke(title: String?): Any? {
        holder.titleView.post(TaskRunnable(17, holder, title ?: "Filme"))
        return Unit
    }
}
