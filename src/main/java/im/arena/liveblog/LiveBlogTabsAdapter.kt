/*
 * Builds the tab list once, at construction: the Live title always, and the Info title only when
 * the activity-scoped LiveBlogViewModel approves the cached event info, so the count is one or
 * two. That same list of string resource ids drives the item count, the tab labels through
 * tabConfigurationStrategy, and which fragment each position gets.
 */
package im.arena.liveblog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import im.arena.liveblog.info.LiveBlogInfoFragment
import im.arena.liveblog.live.LiveBlogLiveFragment
import im.arena.realtimedata.model.Cached

/**
 * The Live page, then the Info page when the event has one (LiveBlogViewModel.shouldShowTab).
 */
internal class LiveBlogTabsAdapter(
  fragmentActivity: FragmentActivity, cached: Cached?
) : FragmentStateAdapter(fragmentActivity) {

  private val tabTitles = listOfNotNull(
    R.string.live_blog_tab_live,
    R.string.live_blog_tab_info.takeIf {
      // A null cache passes null here; listOfNotNull then drops the Info title whenever takeIf
      // rejects it.
      ViewModelProvider(fragmentActivity).get(LiveBlogViewModel::class.java).shouldShowTab(cached?.eventInfo)
    }
  )

  val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
    tab.setText(tabTitles[position])
  }

  override fun getItemCount() = tabTitles.size

  /**
   * The fragment is chosen by title rather than by position, so any title other than Live yields
   * the Info page.
   */
  override fun createFragment(position: Int): Fragment =
    if (tabTitles[position] == R.string.live_blog_tab_live) LiveBlogLiveFragment() else LiveBlogInfoFragment()
}
