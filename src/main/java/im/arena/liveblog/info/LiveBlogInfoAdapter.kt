/*
 * Builds three kinds of rows over one EventInfo, with view types that double as the first
 * positions: location at 0, line-up at 1, and every later position mapping to a player pair at
 * position minus 2. The pair list is computed once in the constructor, so the rows reflect the
 * event info as it was when the adapter was made.
 */
package im.arena.liveblog.info

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo
import im.arena.realtimedata.model.Player

/**
 * Rows of the Info tab: the location, the line-up, then one row for each pair of starting players.
 */
internal class LiveBlogInfoAdapter(private val eventInfo: EventInfo) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Home is the official event's first competitor and away its last. Where one side has more
    // players, the other side of those rows is null.
    private val playersStarting: List<Pair<Player?, Player?>> = run {
        // With no official event or no competitors both lists are empty and only the two header
        // rows show; with a single competitor, first and last are the same entry, so both sides
        // list the same players.
        val home = eventInfo.officialEvent?.competitors?.firstOrNull()?.startingPlayers.orEmpty()
        val away = eventInfo.officialEvent?.competitors?.lastOrNull()?.startingPlayers.orEmpty()
        // Example: 3 home and 2 away players give 3 pairs, the last being (third home player,
        // null).
        List(maxOf(home.size, away.size)) { Pair(home.getOrNull(it), away.getOrNull(it)) }
    }

    /**
     * For that example, 2 + 3 = 5 rows.
     */
    override fun getItemCount() = TYPE_PLAYERS_STARTING + playersStarting.size

    /**
     * Positions 0 and 1 keep their own type; position 2 and everything after share type 2.
     */
    override fun getItemViewType(position: Int) = minOf(position, TYPE_PLAYERS_STARTING)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_LOCATION -> LiveBlogInfoLocationViewHolder(inflater.inflate(R.layout.live_blog_view_holder_location, parent, false))
            TYPE_LINE_UP -> LiveBlogInfoLineUpViewHolder(inflater.inflate(R.layout.live_blog_view_holder_line_up, parent, false))
            else -> LiveBlogInfoViewHolderPlayersStarting(
                inflater.inflate(R.layout.live_blog_view_holder_line_up_starting, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For the players rows, position 4 binds playersStarting[2].
        when (holder) {
            is LiveBlogInfoLocationViewHolder -> holder.bind(eventInfo)
            is LiveBlogInfoLineUpViewHolder -> holder.bind(eventInfo)
            is LiveBlogInfoViewHolderPlayersStarting -> holder.bind(playersStarting[position - TYPE_PLAYERS_STARTING])
        }
    }

    private companion object {
        const val TYPE_LOCATION = 0
        const val TYPE_LINE_UP = 1
        const val TYPE_PLAYERS_STARTING = 2
    }
}
