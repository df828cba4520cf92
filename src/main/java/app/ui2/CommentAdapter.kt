/*
 * Shows chat messages in a RecyclerView and splits the rows into two view types by whether the
 * sender uid equals the user id passed to the constructor. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching outgoing or incoming layout, and onBindViewHolder fills
 * whichever holder it receives. Outgoing rows also get receipt ticks built from each message's
 * delivery and read data. Every row forwards a long press to the onLongPress callback.
 */
package app.ui2

import app.chat.ChatMessage
import androidx.recyclerview.widget.RecyclerView

import android.view.LayoutInflater
import android.view.ViewGroup

import com.valnoria.iptvmax.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommentAdapter(

    val currentUserId:String,

    val onLongPress:(ChatMessage)->Unit

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    val typeMine = 1

    val typeOther = 2

    /**
     * This is a plain property, so assigning a new list does not notify the adapter; the caller
     * has to trigger the refresh.
     */
    var items:List<ChatMessage> = emptyList()

    override fun getItemViewType(position: Int): Int{

        val msg = items[position]

        return if(
            msg.senderUid == currentUserId
        ){
            typeMine
        } else {
            typeOther
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == typeMine) {

            val view = inflater.inflate(
                R.layout.item_chat_message_out,
                parent,
                false
            )

            OwnCommentViewHolder(view)

        } else {

            val view = inflater.inflate(
                R.layout.item_chat_message_in,
                parent,
                false
            )

            RowViewHolder2(view)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {

        val item = items[position]

        if (holder is OwnCommentViewHolder) {

            // This is the message's own sender, so the two checks below ignore the sender's own
            // receipt entries.
            val partnerUid = item.senderUid

            holder.messageView.text = item.text

            val time = SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(Date(item.createdAt))

            holder.timeView.text = time

            // ✓✓ cinza: entregue a alguém além do remetente
            val delivered:Boolean =
                item.deliveredTo
                    .any{ it != partnerUid }

            // ✓✓ azul: lida por alguém além do remetente
            val read:Boolean = item.readBy.keys
                .any{ it != partnerUid }

            val checkView = holder.checkView

            // If the layout has no status view, the ticks are skipped.
            if (checkView != null) {

                // Read takes precedence over delivered. Example: deliveredTo [sender, B] with an
                // empty readBy gives a grey double tick, adding B to readBy turns it blue, and
                // deliveredTo [sender] alone gives a single grey tick.
                when {

                    read -> {

                        checkView.text = "✓✓"

                        checkView.setTextColor(0xFF1E88E5.toInt())

                    }

                    delivered -> {

                        checkView.text = "✓✓"

                        checkView.setTextColor(0xFF9E9E9E.toInt())

                    }

                    else -> {

                        checkView.text = "✓"

                        checkView.setTextColor(0xFF9E9E9E.toInt())

                    }
                }
            }

        } else if (holder is RowViewHolder2) {

            holder.titleView.text = item.text

            holder.subtitleView.text = item.senderName ?: ""

            val time = SimpleDateFormat("HH:mm", Locale.getDefault())
                .format(Date(item.createdAt))

            holder.timeView.text = time
        }

        // The listener is set for both holder types, and returning true consumes the long press.
        holder.a.setOnLongClickListener {

            onLongPress(item)

            true
        }
    }

    override fun getItemCount() =
        items.size
}

/**
 * Short name for the holder's itemView, used only to attach the long-press listener.
 */
private val RecyclerView.ViewHolder.a: android.view.View get() = itemView
