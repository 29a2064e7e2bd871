/*
 * Turns the streamed post list into rows of three kinds (poll card, prediction card or basic card)
 * using ListAdapter's background diff, keyed on the post key. Poll and basic holders take the
 * cache, and basic holders the lifecycle owner, when they are created. Prediction holders take
 * cache and votes at each bind, so changing votes and then calling notifyItemChanged is enough to
 * redraw a prediction.
 */
package im.arena.liveblog.live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.pollcard.PollCallback
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.PostsType
import im.arena.realtimedata.model.Votes

/**
 * Poll cards get only pollCallback and the other holders only liveBlogCallback, handed over when
 * each holder is created.
 */
class LiveBlogLivePostsAdapter(
    private val liveBlogCallback: LiveBlogCallback,
    private val pollCallback: PollCallback
) : ListAdapter<Posts, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Posts>() {

    /**
     * Same key means the same post, so an edited post shows as a change rather than a removal plus
     * an insertion.
     */
    override fun areItemsTheSame(oldItem: Posts, newItem: Posts): Boolean {
        return oldItem.key == newItem.key
    }

    override fun areContentsTheSame(oldItem: Posts, newItem: Posts): Boolean {
        // Relies on Posts.equals: an unequal post with the same key is rebound in place, and an
        // equal one is left as drawn.
        return oldItem == newItem
    }
}) {

    // Holders get cached and lifecycleOwner when they are created, so later changes reach only new
    // holders; votes is read on every prediction bind.
    var cached: Cached? = null
    var votes: Votes? = null
    var lifecycleOwner: LifecycleOwner? = null

    // A basic holder captures lifecycleOwner here, so the owner must be set before the first list
    // is submitted; the Live page sets it in onViewCreated, before it observes anything.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == PostsType.POLL_CARD.type) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.live_blog_view_holder_poll_card, parent, false)
            LiveBlogLiveViewHolderPollCard(
                view,
                cached,
                pollCallback
            )
        } else if (viewType == PostsType.PREDICTION_CARD.type) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.live_blog_view_holder_prediction_card, parent, false)
            LiveBlogLiveViewHolderPrediction(
                view,
                liveBlogCallback
            )
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.live_blog_view_holder_basic_card, parent, false)
            LiveBlogLiveViewHolderBasicCard(
                view,
                cached,
                lifecycleOwner,
                liveBlogCallback
            )
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            PostsType.POLL_CARD.type -> {
                // This cast holds because onCreateViewHolder built the holder for this same view
                // type.
                (holder as LiveBlogLiveViewHolderPollCard).bind(getItem(position))
            }
            // Cached and votes are passed on every bind rather than at creation, so a prediction
            // always shows the adapter's latest values.
            PostsType.PREDICTION_CARD.type -> {
                (holder as LiveBlogLiveViewHolderPrediction).bind(getItem(position), cached, votes)
            }
            else -> {
                (holder as LiveBlogLiveViewHolderBasicCard).bind(getItem(position))
            }
        }
    }

    // Creation and binding both branch on this normalized type, so they always agree; any type
    // other than poll or prediction gets a basic card.
    override fun getItemViewType(position: Int): Int {
        return PostsType.normalize(getItem(position)).type
    }
}
