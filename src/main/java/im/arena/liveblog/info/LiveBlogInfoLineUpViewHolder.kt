/*
 * Renders a two-team header row from an EventInfo. The first and last competitors of the official
 * event fill the A and B sides, and each side gets an abbreviation label and a shield image. Both
 * sides run the same branch logic, and a missing side hides both of its views. Every branch sets
 * visibility explicitly because RecyclerView reuses holders, so a view hidden for one event must
 * be shown again for the next.
 */
package im.arena.liveblog.info

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.gone
import im.arena.commons.load
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo

internal class LiveBlogInfoLineUpViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Loaded once per holder and shared by both shield images as the placeholder passed to load.
     */
    private val placeholderShield = ContextCompat.getDrawable(view.context, R.drawable.live_blog_vector_shield)

    private val textViewNameTeamA = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_text_view_name_team_a)
    private val textViewNameTeamB = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_line_up_text_view_name_team_b)

    private val imageViewShieldTeamA = view.findViewById<AppCompatImageView>(R.id.live_blog_view_holder_line_up_image_view_shield_team_a)
    private val imageViewShieldTeamB = view.findViewById<AppCompatImageView>(R.id.live_blog_view_holder_line_up_image_view_shield_team_b)

    fun bind(eventInfo: EventInfo) {
        // With a single competitor, firstOrNull and lastOrNull return the same entry, so both
        // sides show that team. With no competitors, or a null officialEvent or competitors list,
        // both are null and every view is hidden.
        val teamA = eventInfo.officialEvent?.competitors?.firstOrNull()
        val teamB = eventInfo.officialEvent?.competitors?.lastOrNull()

        if (teamA != null) {
            with(textViewNameTeamA) {
                // A team with no abbreviation hides only its label; its shield below is still
                // loaded and shown.
                if (!teamA.abbreviation.isNullOrEmpty()) {
                    text = teamA.abbreviation
                    visible()
                } else {
                    gone()
                }
            }

            with(imageViewShieldTeamA) {
                load(url = teamA.image, placeHolder = placeholderShield)
                visible()
            }
        } else {
            textViewNameTeamA.gone()
            imageViewShieldTeamA.gone()
        }

        if (teamB != null) {
            with(textViewNameTeamB) {
                if (!teamB.abbreviation.isNullOrEmpty()) {
                    text = teamB.abbreviation
                    visible()
                } else {
                    gone()
                }
            }

            with(imageViewShieldTeamB) {
                load(url = teamB.image, placeHolder = placeholderShield)
                visible()
            }
        } else {
            textViewNameTeamB.gone()
            imageViewShieldTeamB.gone()
        }
    }
}
