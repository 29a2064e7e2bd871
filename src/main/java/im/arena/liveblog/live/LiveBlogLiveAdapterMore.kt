/*
 * Shows a single "more" row at position 0 while another page exists, and no rows otherwise.
 * Changing hasNextPage inserts or removes that row. Changing isPaging rebinds the row so the
 * holder can show the loading state. Both setters skip notifications when the value is unchanged.
 */
package im.arena.liveblog.live

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback

class LiveBlogLiveAdapterMore(
    private val liveBlogCallback: LiveBlogCallback?
) : RecyclerView.Adapter<LiveBlogLiveViewHolderMore>() {

    var isPaging = false
        set(value) {
            if (field != value) {
                notifyItemChanged(0)
                field = value
            }
        }

    var hasNextPage = true
        set(value) {
            if (field != value) {
                // The row exists only while hasNextPage is true, so true to false removes position
                // 0 and false to true inserts it, matching getItemCount.
                if (field && !value) {
                    notifyItemRemoved(0)
                } else if (value && !field) {
                    notifyItemInserted(0)
                }
                field = value
            }
        }

    /**
     * Has no setter, so a change shows only when the row is next bound.
     */
    var modePaginatedEnable = true

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LiveBlogLiveViewHolderMore {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.live_blog_live_view_holder_more, parent, false)
        return LiveBlogLiveViewHolderMore(view, liveBlogCallback)
    }

    override fun onBindViewHolder(holder: LiveBlogLiveViewHolderMore, position: Int) {
        holder.bind(isPaging, modePaginatedEnable)
    }

    override fun getItemCount(): Int {
        return if (hasNextPage) 1 else 0
    }
}
