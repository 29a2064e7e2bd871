/*
 * Keeps two adapters for the fragment's whole life and rebuilds only the RecyclerView around them,
 * concatenated so the posts come first and the more row last. onViewCreated gives the more row its
 * paging state, observes the shared streams and vote results plus this page's reaction and poll
 * results, then starts streaming with the cached event's fields. Row taps arrive with a
 * posts-adapter position, which is turned into a post key and sent with the publisher, event key
 * and analytics user id; the answers come back through the observers, which refresh only the
 * affected row.
 */
package im.arena.liveblog.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.arena.analytics.Analytics
import im.arena.commons.ViewData
import im.arena.liveblog.LiveBlogViewModel
import im.arena.liveblog.R
import im.arena.liveblog.commons.LiveBlogCallback
import im.arena.liveblog.seeall.SeeAll
import im.arena.pollcard.PollCallback
import im.arena.realtimedata.model.PlayerVote
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Reactions

/**
 * The Live tab: the streamed posts followed by the "more" row. Posts, votes and paging come from
 * the activity's LiveBlogViewModel (shared with LiveBlog); reactions and poll votes go through this
 * page's own LiveBlogLiveViewModel.
 */
internal class LiveBlogLiveFragment : Fragment(), LiveBlogCallback, PollCallback {

    /**
     * Activity scope gives the same instance that the Info tab and the tabs adapter get; it is
     * lazy because requireActivity throws until the fragment is attached.
     */
    private val liveBlogViewModel by lazy { ViewModelProvider(requireActivity()).get(LiveBlogViewModel::class.java) }
    private val liveBlogLiveViewModel by lazy { ViewModelProvider(this).get(LiveBlogLiveViewModel::class.java) }
    /**
     * Created with the fragment and kept across view recreation; the fragment itself receives
     * their row callbacks.
     */
    private val postsAdapter = LiveBlogLivePostsAdapter(this, this)
    private val moreAdapter = LiveBlogLiveAdapterMore(this)
    /**
     * Held only between onCreateView and onDestroyView, for onPollOptionClick's holder lookup.
     */
    private var recyclerView: RecyclerView? = null

    private val publisherId get() = liveBlogViewModel.cached?.publisher?._id
    private val eventInfo get() = liveBlogViewModel.cached?.eventInfo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ConcatAdapter(postsAdapter, moreAdapter)
            recyclerView = this
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        postsAdapter.lifecycleOwner = viewLifecycleOwner
        // Copied before observing, so the more row starts in the view model's current mode and
        // page state.
        moreAdapter.modePaginatedEnable = liveBlogViewModel.modePaginatedEnable
        moreAdapter.hasNextPage = liveBlogViewModel.hasNextPage

        liveBlogViewModel.liveDataStreamingPosts.observe(viewLifecycleOwner, Observer { showPosts(it) })
        liveBlogViewModel.liveDataLoadMoreStreamingPosts.observe(viewLifecycleOwner, Observer {
            // Only LOADING shows the progress, so an error or a success puts the button back; the
            // list itself changes only on success, through showPosts.
            moreAdapter.isPaging = it.status == ViewData.Status.LOADING
            moreAdapter.hasNextPage = liveBlogViewModel.hasNextPage
            showPosts(it)
        })
        // A prediction vote answers with the new votes and the position of the card voted on.
        liveBlogViewModel.liveDataPlayerVote.observe(viewLifecycleOwner, Observer {
            // Loading and error answers leave the rows untouched; votes is set before the refresh
            // so that the rebind reads the new values.
            if (it.status != ViewData.Status.SUCCESS) return@Observer
            postsAdapter.votes = it.data?.second
            it.data?.third?.let(postsAdapter::notifyItemChanged)
        })
        // A saved reaction answers with the position of its post.
        val refreshRow = Observer<ViewData<Int>> {
            // Only a successful answer that carries a position refreshes, and only that one row.
            if (it.status == ViewData.Status.SUCCESS) it.data?.let(postsAdapter::notifyItemChanged)
        }
        liveBlogLiveViewModel.liveDataThumbsUp.observe(viewLifecycleOwner, refreshRow)
        liveBlogLiveViewModel.liveDataThumbsDown.observe(viewLifecycleOwner, refreshRow)
        liveBlogLiveViewModel.liveDataClaps.observe(viewLifecycleOwner, refreshRow)
        liveBlogLiveViewModel.liveDataPollVote.observe(viewLifecycleOwner, Observer {
            if (it.status != ViewData.Status.SUCCESS) return@Observer
            // The answer carries the post key rather than a position, so the row is found again by
            // key; if the post has left the list, indexOfFirst gives -1, getOrNull returns null
            // and nothing changes.
            val (itemId, indexVote) = it.data ?: return@Observer
            val position = postsAdapter.currentList.indexOfFirst { post -> post.key == itemId }
            // The choice is written into the listed post's poll in place, before the rebind reads
            // it.
            postsAdapter.currentList.getOrNull(position)?.poll?.let { poll ->
                poll.indexVote = indexVote
                postsAdapter.notifyItemChanged(position)
            }
        })

        with(eventInfo) {
            // Streaming starts on every view creation; with no cached event info, every argument
            // is null.
            liveBlogViewModel.startStreamingPosts(
                this?.key, this?.officialEvent?.externalId, this?.pbpSort, this?.autoScore, this?.scoreBar, this?.scoresList
            )
        }
    }

    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }

    private fun showPosts(viewData: ViewData<Pair<List<Posts>, List<Reactions>>>) {
        if (viewData.status != ViewData.Status.SUCCESS) return
        // cached and votes are set before submitting, so holders created for the new list get the
        // current values.
        postsAdapter.cached = liveBlogViewModel.cached
        postsAdapter.votes = liveBlogViewModel.votes
        // A result with no data submits null, which clears the list; otherwise the diff keeps the
        // rows whose keys match.
        postsAdapter.submitList(viewData.data?.first)
    }

    /**
     * Null for any position outside the list, including RecyclerView.NO_POSITION (-1) from a
     * holder tapped while it is being removed.
     */
    private fun itemId(position: Int) = postsAdapter.currentList.getOrNull(position)?.key

    override fun onPredictionItemClick(view: View?, position: Int) {
        // Only the team-A button votes PLAYER_A; any other view, or null, votes PLAYER_B. The row
        // position travels as indexVote, and the match id comes from the first scores entry.
        liveBlogViewModel.playerVote(
            if (view?.id == R.id.simple_livescore_card_button_vote_team_a) PlayerVote.PLAYER_A else PlayerVote.PLAYER_B,
            eventInfo?.key,
            eventInfo?.officialEvent?.externalId,
            eventInfo?.scoresList?.firstOrNull()?.matchId,
            Analytics.userId(),
            indexVote = position
        )
    }

    override fun onThumbsUpClick(position: Int) = liveBlogLiveViewModel.thumbsUp(
        position, publisherId, itemId(position), itemId(position), eventInfo?.key, Analytics.userId()
    )

    override fun onThumbsDownClick(position: Int) = liveBlogLiveViewModel.thumbsDown(
        position, publisherId, itemId(position), itemId(position), eventInfo?.key, Analytics.userId()
    )

    override fun onClapClick(position: Int) =
        liveBlogLiveViewModel.claps(position, publisherId, itemId(position), eventInfo?.key, Analytics.userId())

    override fun onPollOptionClick(view: View, indexVote: Int) {
        // Poll options report a view rather than a position, so the row is found from the holder
        // that contains it; its bindingAdapterPosition is relative to the posts adapter, which
        // matches itemId's lookup. A view outside any holder, or a position without a post, ends
        // the click.
        val position = recyclerView?.findContainingViewHolder(view)?.bindingAdapterPosition ?: return
        val itemId = itemId(position) ?: return
        liveBlogLiveViewModel.pollVote(indexVote, publisherId, itemId, eventInfo?.key, Analytics.userId())
    }

    /**
     * Sends the same event fields as startStreamingPosts; the load-more observer then shows the
     * more row's progress while the status is LOADING.
     */
    override fun onLoadMoreClick() = with(eventInfo) {
        liveBlogViewModel.loadMoreStreamingPosts(
            this?.key, this?.officialEvent?.externalId, this?.pbpSort, this?.autoScore, this?.scoreBar, this?.scoresList
        )
    }

    override fun onSeeAllClick() {
        SeeAll.startActivity(this)
    }
}
