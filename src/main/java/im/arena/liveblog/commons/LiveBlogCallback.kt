/*
 * Positions are the holders' adapter positions at tap time; onPredictionItemClick also passes the
 * tapped view, whose id picks the team voted for.
 */
package im.arena.liveblog.commons

import android.view.View

/**
 * Clicks on the Live page's rows (prediction, basic card and "more" holders), handled by the Live
 * page, which knows the event and the posts behind each position.
 */
interface LiveBlogCallback {
    fun onPredictionItemClick(view: View?, position: Int)

    fun onThumbsUpClick(position: Int)

    fun onThumbsDownClick(position: Int)

    fun onClapClick(position: Int)

    fun onLoadMoreClick()

    fun onSeeAllClick()
}
