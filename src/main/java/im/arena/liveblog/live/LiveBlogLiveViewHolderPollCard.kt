/*
 * Shows one live-blog poll post as a card. Each bind call fills a Header from the post's action
 * timing and the cached event and publisher settings. It then fills the PollCard with the
 * question, the sum of all votes and one entry per option with its share, and records a
 * poll-viewed analytics event. The cached data and the poll callback stay fixed for the holder,
 * while the post changes with each bind.
 */
package im.arena.liveblog.live

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.header.Header
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogAnalyticsKey
import im.arena.pollcard.PollCallback
import im.arena.pollcard.PollCard
import im.arena.pollcard.PollCardOptions
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Option
import im.arena.realtimedata.model.Posts

class LiveBlogLiveViewHolderPollCard(
    view: View,
    private val cached: Cached?,
    private val pollCallback: PollCallback
) : RecyclerView.ViewHolder(view) {

    private val contentRoot = view.findViewById<LinearLayoutCompat>(R.id.live_blog_view_holder_prediction_content_root)
    private val header = view.findViewById<Header>(R.id.live_blog_view_holder_prediction_header_card)
    /**
     * The callback is set once here and again on every bind, so the card has it whether or not
     * bind has run.
     */
    private val pollCard: PollCard = view.findViewById<PollCard>(R.id.live_blog_view_holder_poll_card)
        .apply {
            click(pollCallback)
        }

    fun bind(posts: Posts) {
        // This is the sum of all option totals, and it is 0 when the poll or its options are null.
        val totalVotes = calculateTotalVotes(posts.poll?.options)
        val indexVote = posts.poll?.indexVote
        contentRoot.setBackgroundColor(builderBackgroundColor(itemView.context, posts.backgroundColor))
        // A null time or matchTime becomes the string "null" through toString, and toIntOrNull
        // turns that into null, so the header gets null rather than a number.
        header.periodName(cached?.eventInfo?.sport?.periods?.name)
            .period(posts.action?.period?.toString())
            .time(posts.action?.time.toString().toIntOrNull())
            .timeSec(posts.action?.timeSec)
            .periodTimeFormat(cached?.publisher?.config?.periodTimeFormat)
            .matchTime(posts.action?.matchTime.toString().toIntOrNull())
            .createdAt(posts.createdAt)
            .color(posts.backgroundColor)
            .build()
        // Shares are worked out against the same sum shown as the total, so they add up to about
        // 100 whenever any vote exists.
        pollCard.title(posts.poll?.question)
            .totalVote(totalVotes)
            .click(pollCallback)
            .items(transformOptionToPollCardOptions(posts.poll?.options, indexVote, totalVotes.toFloat()))
            .build()
        // This runs on every bind call, so binding this holder again reports the same poll again.
        // A null key is sent as an empty string.
        Analytics.instance()
            .track(LiveBlogAnalyticsKey.POLL_VIEWED.value, hashMapOf(
                LiveBlogAnalyticsKey.POLL_ID.value to posts.key.orEmpty(),
            ))
    }

    /**
     * For example, option totals 3, 1 and 0 give 4.
     */
    private fun calculateTotalVotes(options: HashMap<String, Option>?) =
        options?.values?.sumOf { it.total } ?: 0

    /**
     * Builds one PollCardOptions per option in HashMap iteration order, which need not match the
     * order the options were added. Every entry gets the same indexVote from the poll.
     */
    private fun transformOptionToPollCardOptions(options: HashMap<String, Option>?, indexVote: Int?, totalVotes: Float) =
        options?.entries?.map {
            // With totals 3 and 1 (sum 4), the shares are 75f and 25f. An option with no votes
            // gets 0f directly, which also avoids dividing by a zero sum.
            PollCardOptions(
                title = it.value.title,
                indexVote = indexVote,
                percentage =
                    if (it.value.total > 0)
                        (it.value.total * 100) / totalVotes
                    else
                        0f
            )
        } ?: listOf()

    private fun builderBackgroundColor(context: Context, colorCard: String?): Int {
        // Null, empty or "transparent" in any letter case falls back to white, and so does a string
        // in a format that Color.parseColor cannot read.
        return if (colorCard.isNullOrEmpty() || colorCard.lowercase() == TRANSPARENT) {
            ContextCompat.getColor(context, android.R.color.white)
        } else {
            try {
                Color.parseColor(colorCard)
            } catch (e: IllegalArgumentException) {
                // A colour string that cannot be parsed ends here, so it does not throw out of
                // bind.
                ContextCompat.getColor(context, android.R.color.white)
            }
        }
    }

    companion object {
        /**
         * This is compared with the lowercased colour, so it must stay in lower case.
         */
        private const val TRANSPARENT = "transparent"
    }
}
