/*
 * Binds one starting-lineup row that holds a home player and an away player side by side. The
 * Pair's two components are handled independently by mirrored branches. A null player hides its
 * photo, name, type and divider with gone(), while a present player shows its divider and then
 * decides each remaining view from its own field. Visibility is set on every path so recycled
 * holders keep no state from an earlier row.
 */
package im.arena.liveblog.info

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.gone
import im.arena.commons.invisible
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.profile.Profile
import im.arena.realtimedata.model.Player

internal class LiveBlogInfoViewHolderPlayersStarting(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Home views take the Pair's first component, and the away views below take its second.
     */
    private val profileHome = view.findViewById<Profile>(R.id.live_blog_view_holder_line_up_starting_home_profile)
    private val textViewHomeName = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_home_text_view_name)
    private val textViewHomeType = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_home_text_view_type)
    private val homeDivider = view.findViewById<View>(R.id.live_blog_view_holder_line_up_starting_home_divider)

    private val profileAway = view.findViewById<Profile>(R.id.live_blog_view_holder_line_up_starting_away_profile)
    private val textViewAwayName = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_away_text_view_name)
    private val textViewAwayType = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_starting_away_text_view_type)
    private val awayDivider = view.findViewById<View>(R.id.live_blog_view_holder_line_up_starting_away_divider)

    /**
     * Either component may be null and the other side still renders on its own, so a row with only
     * an away player leaves every home view gone.
     */
    fun bind(pair: Pair<Player?, Player?>) {
        val (playerHome, playerAway) = pair

        if (playerHome != null) {
            homeDivider.visible()
            // A missing photo is hidden with gone(), but a missing name or type uses invisible(),
            // so a present player with no name is handled differently from an absent player.
            if (!playerHome.image.isNullOrEmpty()) {
                profileHome.photo(playerHome.image).build()
                profileHome.visible()
            } else {
                profileHome.gone()
            }

            with(textViewHomeName) {
                if (!playerHome.name.isNullOrEmpty()) {
                    text = playerHome.name
                    visible()
                } else {
                    invisible()
                }
            }

            with(textViewHomeType) {
                if (!playerHome.localizedType.isNullOrEmpty()) {
                    text = playerHome.localizedType
                    visible()
                } else {
                    invisible()
                }
            }
        } else {
            // With no home player, all four home views are gone, including the divider that the
            // other branch shows.
            textViewHomeName.gone()
            textViewHomeType.gone()
            profileHome.gone()
            homeDivider.gone()
        }

        // Mirrors the home branch for the away views.
        if (playerAway != null) {
            awayDivider.visible()
            if (!playerAway.image.isNullOrEmpty()) {
                profileAway.photo(playerAway.image).build()
                profileAway.visible()
            } else {
                profileAway.gone()
            }

            with(textViewAwayName) {
                if (!playerAway.name.isNullOrEmpty()) {
                    text = playerAway.name
                    visible()
                } else {
                    invisible()
                }
            }

            with(textViewAwayType) {
                if (!playerAway.localizedType.isNullOrEmpty()) {
                    text = playerAway.localizedType
                    visible()
                } else {
                    invisible()
                }
            }
        } else {
            textViewAwayName.gone()
            textViewAwayType.gone()
            profileAway.gone()
            awayDivider.gone()
        }
    }
}
