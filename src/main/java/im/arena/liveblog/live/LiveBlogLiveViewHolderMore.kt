/*
 * Shows exactly one of the button and the progress, and picks the button's label and click target
 * again on every bind, so a mode change reaches the row on its next rebind.
 */
package im.arena.liveblog.live

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import im.arena.commons.gone
import im.arena.commons.visible
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback

/**
 * The "more" row: in paginated mode it loads the next page in place (a progress while paging);
 * otherwise it opens SeeAll.
 */
class LiveBlogLiveViewHolderMore(
    view: View,
    private val liveBlogCallback: LiveBlogCallback?
) : RecyclerView.ViewHolder(view) {

    private val button = view.findViewById<AppCompatButton>(R.id.live_blog_view_holder_more_button)
    private val progress = view.findViewById<ContentLoadingProgressBar>(R.id.live_blog_view_holder_more_progress)

    fun bind(isPaging: Boolean, modePaginatedEnable: Boolean) {
        if (isPaging) {
            button.gone()
            progress.visible()
        } else {
            progress.gone()
            button.visible()
        }
        button.setText(
            if (modePaginatedEnable) R.string.live_blog_view_holder_more_text_view_load_more
            else R.string.live_blog_view_holder_more_text_view_see_all
        )
        // The listener is replaced on each bind; with a null callback, a tap does nothing.
        button.setOnClickListener {
            if (modePaginatedEnable) liveBlogCallback?.onLoadMoreClick() else liveBlogCallback?.onSeeAllClick()
        }
    }
}
