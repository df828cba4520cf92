/*
 * Routes a two-argument result by variant. Variants 0 and 1 read the captured objects as a
 * FeedActivity, a MaterialButton and an AlertDialog, take the first argument as a success flag and
 * the second as an optional error, and post a SignedUrlResultRunnable carrying their own variant
 * number to the UI thread. Any other variant reads them as a CommentsSheet, an empty-state
 * TextView and a RecyclerView and shows a loaded comment list.
 */
package app.callbacks2

import android.view.KeyEvent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.valnoria.iptvmax.FeedActivity
import app.ui2.CommentsSheet
import androidx.appcompat.app.AlertDialog

class FeedUpdateCallback(
    private val `$this$uiAction`: Any,
    private val `$item`: TextView,
    private val `$dialog`: KeyEvent.Callback,
    private val variant: Int
) : (Any?, Any?) -> Any {
    override fun invoke(result: Any?, message: Any?): Any {
        // In the comments variant, an error only shows a toast. Otherwise a null list counts as
        // empty and replaces the adapter data. A pending imageUrl is expanded only if its likes
        // entry is non-empty, and it is then cleared either way, so this happens once. Visibility
        // 0 (VISIBLE) and 8 (GONE) swap the empty view and the list.
        return when (variant) {
            0 -> { val `this$0` = `$this$uiAction` as FeedActivity; val `$btnDownload` = `$item` as MaterialButton; val `$dialogProgress` = `$dialog` as AlertDialog; val ok = result as Boolean; val err = message as String?; FeedActivity.UNSET_CODE; `this$0`.runOnUiThread(SignedUrlResultRunnable(`$btnDownload`, ok, `this$0`, `$dialogProgress`, err, 0)); Unit }
            1 -> { val `this$0` = `$this$uiAction` as FeedActivity; val `$btnDownloadNoAds` = `$item` as MaterialButton; val `$dialogProgress` = `$dialog` as AlertDialog; val ok = result as Boolean; val err = message as String?; FeedActivity.UNSET_CODE; `this$0`.runOnUiThread(SignedUrlResultRunnable(`$btnDownloadNoAds`, ok, `this$0`, `$dialogProgress`, err, 1)); Unit }
            else -> { val `this$0` = `$this$uiAction` as CommentsSheet; val `$emptyView` = `$item` as TextView; val `$recycler` = `$dialog` as RecyclerView; val list = result as List<*>?; val err = message as String?; if (err != null) Toast.makeText(`this$0`.requireContext(), err, 0).show() else { val safe = list ?: emptyList<Any?>(); `this$0`.adapter.data.clear(); `this$0`.adapter.data.addAll(safe); `this$0`.adapter.refresh(); val target = `this$0`.imageUrl; if (target != null) { val likes = `this$0`.adapter.likes[target]; if (likes != null && !likes.isEmpty()) { `this$0`.adapter.expanded.add(target); `this$0`.adapter.refresh() }; `this$0`.imageUrl = null }; if (safe.isEmpty()) { `$emptyView`.visibility = 0; `$recycler`.visibility = 8 } else { `$emptyView`.visibility = 8; `$recycler`.visibility = 0 } }; Unit }
        }
    }
}
