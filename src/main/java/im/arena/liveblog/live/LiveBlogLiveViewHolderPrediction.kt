/*
 * Shows one live-blog prediction post. Each bind call fills a Header from the post's action timing
 * and the cached event data. It then fills a SimpleLiveScoreCard with the first and last
 * competitors, their vote stats and whether the user voted for either side. The holder is the
 * score card's click listener and passes each click, with its adapter position, to the optional
 * LiveBlogCallback.
 */
package im.arena.liveblog.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.arena.livescorecard.SimpleLiveScoreCard
import im.arena.header.Header
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Votes

class LiveBlogLiveViewHolderPrediction(
    view: View,
    private val liveBlogCallback: LiveBlogCallback?
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val headerCard = view.findViewById<Header>(R.id.live_blog_view_holder_prediction_header_card)
    private val simpleLiveScore = view.findViewById<SimpleLiveScoreCard>(R.id.live_blog_view_holder_prediction_simple_live_score)
        .apply {
            // The listener is registered once at construction, so every later bind reuses it.
            click(this@LiveBlogLiveViewHolderPrediction)
        }

    fun bind(posts: Posts, cached: Cached?, votes: Votes?) {
        with(headerCard) {
            iconUrl(posts.action?.type?.icon)
            periodName(cached?.eventInfo?.sport?.periods?.name)
            period(posts.action?.period?.toString())
            // A null time or matchTime turns into "null" and then into null through toIntOrNull.
            time(posts.action?.time.toString().toIntOrNull())
            timeSec(posts.action?.timeSec)
            matchTime(posts.action?.matchTime.toString().toIntOrNull())
            createdAt(posts.createdAt)
            periodTimeFormat(cached?.publisher?.config?.periodTimeFormat)
            build()
        }

        // Team A is the first competitor and team B the last. With a single competitor both sides
        // show the same one, and with none both are null.
        val teamA = posts.prediction?.competitors?.firstOrNull()
        val teamB = posts.prediction?.competitors?.lastOrNull()
        val playerVote = PlayerVote.safeValueOf(votes?.userVote)

        simpleLiveScore.apply {
            teamAId(teamA?.id)
            teamAPhoto(teamA?.image)
            teamAAbbreviation(teamA?.abbreviation)
            // Stats player1 are paired with the first competitor and player2 with the last.
            teamAPercentage(votes?.stats?.player1?.percentage)
            teamACount(votes?.stats?.player1?.count)
            teamBId(teamB?.id)
            teamBPhoto(teamB?.image)
            teamBAbbreviation(teamB?.abbreviation)
            teamBPercentage(votes?.stats?.player2?.percentage)
            teamBCount(votes?.stats?.player2?.count)
            // Voting is switched on or off from the cached event info, not from the post.
            enableVote(cached?.eventInfo?.voting)
            // At most one side is marked, since playerVote holds a single value.
            teamAVoted(playerVote == PlayerVote.PLAYER_A)
            teamBVoted(playerVote == PlayerVote.PLAYER_B)
            totalVote(votes?.stats?.total)
            build()
        }
    }

    override fun onClick(view: View?) {
        // bindingAdapterPosition is RecyclerView.NO_POSITION when the holder has no bound adapter
        // position, so the callback can receive -1.
        liveBlogCallback?.onPredictionItemClick(view, bindingAdapterPosition)
    }
}
