/*
 * Turns an asynchronous result into a UI update, which it posts onto one of the holder's views;
 * kind picks how the result is handled.
 */
package app.ui2

import app.callbacks2.ReferralLoader as TaskRunnable

class CallbackHandler(
    val holder: ContentViewHolder,
    val kind: Int,
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        // Kind 0 skips an empty genre list. Any other kind builds a w500 image URL from a non-null
        // path and posts it to the poster, and a null path posts nothing.
        when (kind) {
            0 -> { val genres = arg as List<*>; if (genres.isNotEmpty()) holder.yearView.post(TaskRunnable(16, holder, genres)) }
            else -> { val path = arg as String?; (path?.let { "https://image.tmdb.org/t/p/w500$it" })?.let { imgUrl -> if (imgUrl.isNotEmpty()) holder.posterView.post(TaskRunnable(15, holder, imgUrl)) } }
        }
        return Unit
    }
}
