/*
 * Looks up the views once when the holder is created and wires the three reaction taps to the
 * callback, reading bindingAdapterPosition at click time so that a recycled holder reports the row
 * it currently shows. Each bind rebuilds the header from the post's action timing, plus the
 * sport's period name and the publisher's period format from the cache captured at creation, then
 * sets the texts, counts and selected states.
 */
package im.arena.liveblog.live

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import im.arena.header.Header
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.realtimedata.model.Cached
import im.arena.realtimedata.model.Posts

/**
 * A basic post: header, title and text, and its reactions with their counts; the user's own thumbs
 * reaction shows selected. Taps go to the callback with this row's position.
 */
class LiveBlogLiveViewHolderBasicCard(
    view: View,
    private val cached: Cached?,
    lifecycleOwner: LifecycleOwner?,
    liveBlogCallback: LiveBlogCallback
) : RecyclerView.ViewHolder(view) {

    private val header = view.findViewById<Header>(R.id.live_blog_view_holder_basic_card_header)
    private val textViewTitle = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_basic_card_text_view_title)
    private val textViewText = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_basic_card_text_view_text)
    /**
     * A tap while the row is being removed reports RecyclerView.NO_POSITION (-1); the Live page's
     * key lookup then yields null.
     */
    private val textViewThumbsUp = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_basic_card_text_view_thumbs_up)
        .apply { setOnClickListener { liveBlogCallback.onThumbsUpClick(bindingAdapterPosition) } }
    private val textViewThumbsDown = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_basic_card_text_view_thumbs_down)
        .apply { setOnClickListener { liveBlogCallback.onThumbsDownClick(bindingAdapterPosition) } }
    private val textViewClaps = view.findViewById<AppCompatTextView>(R.id.live_blog_view_holder_basic_card_text_view_claps)
        .apply { setOnClickListener { liveBlogCallback.onClapClick(bindingAdapterPosition) } }

    fun bind(posts: Posts) {
        // Missing cache or action fields reach the header as nulls.
        header.periodName(cached?.eventInfo?.sport?.periods?.name)
            .period(posts.action?.period?.toString())
            .time(posts.action?.time)
            .timeSec(posts.action?.timeSec)
            .periodTimeFormat(cached?.publisher?.config?.periodTimeFormat)
            .matchTime(posts.action?.matchTime)
            .createdAt(posts.createdAt)
            .color(posts.backgroundColor)
            .build()
        textViewTitle.text = posts.title
        textViewText.text = posts.text
        with(textViewThumbsUp) {
            // Counts are formatted into the string resources, and isSelected is set on every bind,
            // so a recycled row never keeps the previous post's selection; claps have no selected
            // state.
            text = context.getString(R.string.live_blog_view_holder_basic_card_thumbs_up, posts.thumbsUp)
            isSelected = posts.thumbsUpVoted
        }
        with(textViewThumbsDown) {
            text = context.getString(R.string.live_blog_view_holder_basic_card_thumbs_down, posts.thumbsDown)
            isSelected = posts.thumbsDownVoted
        }
        textViewClaps.text = itemView.context.getString(R.string.live_blog_view_holder_basic_card_claps, posts.claps)
    }
}
