/*
 * Binds a fixed list of cast members to rows that show each member's name and photo, and the list
 * size is the item count. Photos load through Glide with centre cropping and the same resource as
 * placeholder and error image. A null or empty URL sets that resource directly and makes no
 * request.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide

class ActorAdapter(val actors: List<CastMember>) : ItemAdapter() {
    override fun getItemCount(): Int {
        return this.actors.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast cannot fail for holders made here, because onCreateViewHolder only ever builds
        // ActorViewHolder2.
        val actorHolder = holder as ActorViewHolder2
        val actor = this.actors[position]
        val poster = actorHolder.poster
        actorHolder.name.text = actor.name
        val photoUrl = actor.photoUrl
        if (photoUrl != null && photoUrl.isNotEmpty()) {
            Glide.with(poster.context).load(photoUrl).placeholder(2131231404).error(2131231404).centerCrop().into(poster)
        } else {
            poster.setImageResource(2131231404)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558529, parent, false)
        return ActorViewHolder2(view)
    }
}

/**
 * These map nome and fotoUrl to the names the binding code uses.
 */
private val CastMember.name: String get() = nome
private val CastMember.photoUrl: String? get() = fotoUrl

/** Plain RecyclerView adapter base of the episode and cast lists. */
internal typealias ItemAdapter = androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>
