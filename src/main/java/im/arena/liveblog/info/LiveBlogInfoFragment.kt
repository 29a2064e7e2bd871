/*
 * Builds a plain vertical RecyclerView and gives it an adapter over the activity-scoped view
 * model's cached event info, read once at view creation. With no cache or no event info the
 * adapter stays null and the list is empty; later cache changes show only after the view is
 * recreated.
 */
package im.arena.liveblog.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.LiveBlogViewModel

/**
 * The Info tab: the cached event's date and place, line-up and starting players.
 */
internal class LiveBlogInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ViewModelProvider(requireActivity()).get(LiveBlogViewModel::class.java)
                .cached?.eventInfo?.let(::LiveBlogInfoAdapter)
        }
}
