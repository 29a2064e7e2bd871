/*
 * Fills an event's date, time and venue row. The date and time both come from the same startDate
 * and are always shown, while the location line hides when it has no text.
 */
package im.arena.liveblog.info

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.formatByPattern
import im.arena.commons.gone
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.realtimedata.model.EventInfo
import java.util.Date

internal class LiveBlogInfoLocationViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val textViewCalendar = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_location_text_view_calendar)
    private val textViewClock = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_location_text_view_clock)
    private val textViewLocation = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_location_text_view_location)

    fun bind(eventInfo: EventInfo) {
        with(textViewCalendar) {
            // startDate goes to the Date constructor as epoch milliseconds, and this pattern gives
            // month/day/four-digit year.
            text = Date(eventInfo.startDate).formatByPattern("MM/dd/yyyy")
            visible()
        }

        with(textViewClock) {
            // HH is the 24-hour clock, so a start at 9:05 pm shows as 21:05.
            text = Date(eventInfo.startDate).formatByPattern("HH:mm")
            visible()
        }

        with(textViewLocation) {
            if (!eventInfo.location.isNullOrEmpty()) {
                text = eventInfo.location
                visible()
            } else {
                gone()
            }
        }
    }
}
