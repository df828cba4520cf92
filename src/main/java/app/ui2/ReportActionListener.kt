package app.ui2

import android.view.View
import app.callbacks2.GroupedReport

/**
 * Action button of a grouped report row: hands the group to the holder's status-change callback.
 */
class ReportActionListener(
    val holder: ReportViewHolder,
    val isMovie: Boolean,
    val isSeries: Boolean,
    val item: GroupedReport
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.onChangeStatus.invoke(item)
    }
}
