/*
 * Drives one RecyclerView in one of three fixed modes chosen by the constructor: channels, content
 * items or admin accounts. The mode picks the layout and holder in onCreateViewHolder and decides
 * how onBindViewHolder casts and renders each entry of the untyped items list. Every row's click
 * goes to a ClickDispatcher built with a mode-specific code, the owner and the bound object. Items
 * must match the mode's type, since binding casts them unchecked.
 */
package app.ui2

import app.callbacks2.ChannelAdminHandler
import app.callbacks2.ClickDispatcher
import app.callbacks2.UserAdminCallback
import app.chat.AdminUser
import com.valnoria.iptvmax.model.Canal
import com.valnoria.iptvmax.model.ContentItem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ContentAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Set once per constructor (0 for channels, 1 for content items, 2 for accounts) and never
     * changed, so every row in one adapter uses the same layout.
     */
    val viewType: Int

    var items: List<Any>

    val clickListener: Function1<*, *>



    constructor(channels: ArrayList<Canal>, clickListener: ChannelAdminHandler) : super() {

        viewType = 0

        this.items = channels

        this.clickListener = clickListener

    }



    constructor(items: ArrayList<ContentItem>, clickListener: Function1<*, *>) : super() {

        viewType = 1

        this.items = items

        this.clickListener = clickListener

    }



    /**
     * Starts with an empty list, so the adapter shows no rows until items is replaced and
     * RecyclerView is notified.
     */
    constructor(clickListener: UserAdminCallback) : super() {

        viewType = 2

        this.items = emptyList()

        this.clickListener = clickListener

    }



    override fun getItemCount(): Int {

        return when (viewType) {

            0 -> items.size

            1 -> items.size

            else -> items.size

        }

    }



    /**
     * Ignores the framework's viewType argument and switches on the adapter's own mode, because
     * getItemViewType is not overridden and all rows in one adapter share a layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        var itemView: View

        when (this.viewType) {

            0 -> {

                itemView = android.view.LayoutInflater.from(parent.context).inflate(

                    2131558526, parent, false

                )

                return ChannelViewHolder(this, itemView)

            }

            1 -> {

                val view = LayoutInflater.from(parent.context).inflate(2131558542, parent, false)
                return SeasonViewHolder(this, view)
            }

            else -> {

                itemView = android.view.LayoutInflater.from(parent.context).inflate(

                    2131558528, parent, false

                )

                return ListItemViewHolder(this, itemView)

            }

        }

    }



    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        when (viewType) {

            0 -> {

                val holder = viewHolder as ChannelViewHolder

                val channel = items[position] as Canal



                holder.nameView.text = channel.name

                // Glide loads the logo asynchronously and ties the request to the target view, so
                // a recycled holder's earlier load is replaced by this one.
                Glide.with(holder.itemView).load(channel.logoUrl).into(holder.logoView)



                holder.actionButton.setOnClickListener(
                    ClickDispatcher(11, holder.adapter, channel)
                )

            }

            1 -> {

                val holder = viewHolder as SeasonViewHolder
                val item = items[position] as ContentItem



                holder.title.text = item.title
                // Any type other than exactly "movie", including null, is labelled as a series.
                holder.subtitle.text = if ("movie" == item.type) "Filme" else "Série"


                if (item.posterPath.isNullOrEmpty()) {
                    holder.poster.setImageResource(2131231131)

                } else {
                    // Full URLs pass through unchanged, and relative paths are appended to a fixed
                    // image base URL, so "/abc.jpg" becomes that base followed by "/abc.jpg"; an
                    // empty path never reaches this point and gets the fallback drawable instead.
                    val posterPath = if (item.posterPath.startsWith("http")) item.posterPath else ("https://image.tmdb.org/t/p/w200" + item.posterPath)
                    Glide.with(holder.poster.context).load(posterPath).placeholder(2131231131).error(2131231131).centerCrop().into(holder.poster)

                }



                holder.itemView.setOnClickListener(
                    ClickDispatcher(15, holder.owner, item)
                )

            }

            else -> {

                val holder = viewHolder as ListItemViewHolder
                // In account mode, each optional line either gets text and VISIBLE or is set to
                // GONE, so a recycled row never shows the previous account's line.
                val account = items[position] as AdminUser

                val itemView = holder.itemView
                // Holder field names don't match their use here: userView shows the creation date,
                // descriptionView the version, typeView the referral code and createdView the
                // flags.
                val nameTextView = holder.userView
                val statusTextView = holder.statusView
                val versionTextView = holder.descriptionView
                val referralTextView = holder.typeView
                val flagsTextView = holder.createdView


                val expiration: Long? = account.premiumUntilMillis
                val blocked = account.blocked
                val disabled = account.disabled
                holder.titleView.text = account.name
                holder.subtitleView.text = account.email
                holder.thumbnail.setImageResource(android.R.drawable.sym_def_app_icon)

                // FLAGS em uma linha
                val flagsList = ArrayList<String>()
                if (account.premium) flagsList.add("Premium")
                if (disabled) flagsList.add("Desativada")
                if (blocked) flagsList.add("Bloqueado")

                if (flagsList.isNotEmpty()) {
                    // For an account that is premium and blocked, this shows "Premium ·
                    // Bloqueado"; the flags always follow the fixed order Premium, Desativada,
                    // Bloqueado.
                    flagsTextView.text = flagsList.joinToString(" · ")
                    flagsTextView.visibility = View.VISIBLE
                } else {
                    flagsTextView.visibility = View.GONE
                }

                // REFERRAL separado, ainda compacto
                val referralCode = account.referralCode?.takeIf { !it.isBlank() }
                // A blank code and a null code both count as absent, since takeIf turns a blank
                // string into null.
                if (referralCode != null) {
                    referralTextView.text = "Código: $referralCode"
                    referralTextView.visibility = View.VISIBLE
                } else {
                    referralTextView.visibility = View.GONE
                }

                // VERSÃO + VERSION CODE
                val appVersion = account.appVersion?.takeIf { !it.isBlank() }
                val appVersionCode = account.appVersionCode

                // The line is shown if either part exists: name "2.1" with code 34 gives "Versão:
                // 2.1 (34)", and code 34 alone gives "Versão: -- (34)".
                if (appVersion != null || appVersionCode != null) {
                    val versionText = StringBuilder()
                    versionText.append("Versão: ")
                    versionText.append(appVersion ?: "--")
                    if (appVersionCode != null) {
                        versionText.append(" (").append(appVersionCode).append(")")
                    }
                    versionTextView.text = versionText.toString()
                    versionTextView.visibility = View.VISIBLE
                } else {
                    versionTextView.visibility = View.GONE
                }

                // The expiry appears only for premium accounts that have a stored timestamp. Dates
                // use the device's default locale and time zone.
                if (account.premium && expiration != null) {

                    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

                    statusTextView.text = "Premium até " + dateFormat.format(Date(expiration))

                    statusTextView.visibility = View.VISIBLE

                } else {

                    statusTextView.visibility = View.GONE

                }

                val created: Long? = account.createdAtMillis
                if (created != null) {
                    val createdFormat =
                        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                    nameTextView.text = "Criado em " + createdFormat.format(Date(created))
                    nameTextView.visibility = View.VISIBLE
                } else {
                    nameTextView.visibility = View.GONE
                }


                // Blocked or disabled accounts are drawn at half opacity but still receive clicks.
                itemView.alpha = if (blocked || disabled) 0.5f else 1f

                itemView.setOnClickListener(
                    ClickDispatcher(20, holder.owner, account)
                )

            }

        }

    }

}

/**
 * Exposes the account's nome field as name, so the binding code above can read account.name.
 */
private val AdminUser.name: String get() = nome
