package app.callbacks2

import android.content.DialogInterface
import android.content.Intent
import com.valnoria.iptvmax.DetalhesFilmeActivity
import com.valnoria.iptvmax.DetalhesSeriesActivity
import com.valnoria.iptvmax.MyOrdersActivity
import com.valnoria.iptvmax.model.ContentItem

/**
 * "Ver detalhes" of the "Conteúdo já existe" dialog: kind 0 opens the movie details, any other
 * kind the series details, with the catalogue item as "content_item".
 */
class ViewDetailsClickListener(
    val kind: Int,
    val activity: MyOrdersActivity,
    val item: ContentItem
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = if (kind == 0) {
            Intent(activity, DetalhesFilmeActivity::class.java).putExtra("content_type", "movie")
        } else {
            Intent(activity, DetalhesSeriesActivity::class.java).putExtra("content_type", "series")
        }
        intent.putExtra("content_item", item)
        activity.startActivity(intent)
    }
}
