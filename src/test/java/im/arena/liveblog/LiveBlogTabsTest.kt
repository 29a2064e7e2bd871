/*
 * Launches the example host under Robolectric, waits with settle after each action, and checks
 * each tab against the example event's data: which posts the Live tab shows, reactions, poll and
 * prediction votes, load more and its failure, See all, and the Info tab's rows. Several tests
 * drive LiveBlogViewModel directly through the activity's ViewModelProvider, which returns the
 * same instance the tabs use, to change the streaming or cached state.
 */
package im.arena.liveblog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import im.arena.commons.ViewData
import im.arena.liveblog.info.LiveBlogInfoFragment
import im.arena.liveblog.live.LiveBlogLiveViewHolderPollCard
import im.arena.realtimedata.model.Poll
import im.arena.realtimedata.model.Posts
import im.arena.liveblog.seeall.SeeAll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import im.arena.liveblog.example.ExampleScreen.Companion.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/** The Live and Info tabs' jobs, through the example host. */
@RunWith(RobolectricTestRunner::class)
class LiveBlogTabsTest {

    @Test
    fun liveTabStreamsPostsDroppingCardsAndPredictionsBesideTheScoreCard() {
        // With the event's scores, the timeline shows three post titles in streamed order and no
        // prediction card.
        val activity = launch().get()
        assertEquals(listOf("Half time", "Goal! City lead 1-0", "Kick-off!"), activity.titles())
        val rows = activity.liveRows()
        assertEquals(1, rows.count { it.findViewById<View>(R.id.live_blog_view_holder_poll_card) != null })
        assertEquals(0, rows.count { it.findViewById<View>(R.id.live_blog_view_holder_prediction_simple_live_score) != null })
        // The three posts, the poll card and the more row make five rows.
        assertEquals(5, rows.size)

        // Without a score entry that has both teams, there is no score card and predictions stay.
        ViewModelProvider(activity).get(LiveBlogViewModel::class.java)
            .startStreamingPosts("event-live", "official-1", "desc", true, true, emptyList())
        settle()
        assertFalse(activity.liveBlog.shown(R.id.live_blog_view_simple_live_score))
        assertEquals(1, activity.liveRows().count { it.findViewById<View>(R.id.live_blog_view_holder_prediction_simple_live_score) != null })
    }

    @Test
    fun reactionsCountAndMarkTheUsersOwn() {
        val activity = launch().get()
        val thumbsUp = R.id.live_blog_view_holder_basic_card_text_view_thumbs_up
        val thumbsDown = R.id.live_blog_view_holder_basic_card_text_view_thumbs_down
        // The row is looked up again after each settle, because the refresh may bind it to a
        // different view.
        activity.row("Half time").click(thumbsUp)
        settle()
        assertEquals("Up 1", activity.row("Half time").text(thumbsUp))
        assertTrue(activity.row("Half time").findViewById<View>(thumbsUp).isSelected)

        // Thumbs down after thumbs up moves the user's reaction: Up falls back to 0, Down rises to
        // 1 and takes the selection, and the clap adds 1.
        activity.row("Half time").click(thumbsDown)
        activity.row("Half time").click(R.id.live_blog_view_holder_basic_card_text_view_claps)
        settle()
        val row = activity.row("Half time")
        assertEquals(listOf("Up 0", "Down 1", "Clap 1"), listOf(thumbsUp, thumbsDown, R.id.live_blog_view_holder_basic_card_text_view_claps).map(row::text))
        assertFalse(row.findViewById<View>(thumbsUp).isSelected)
        assertTrue(row.findViewById<View>(thumbsDown).isSelected)
    }

    @Test
    fun pollVoteShowsSharesAndTheChoice() {
        val activity = launch().get()
        fun options() = (activity.liveRows().first { it.findViewById<View>(R.id.live_blog_view_holder_poll_card) != null }
            .findViewById<ViewGroup>(R.id.live_blog_view_holder_poll_card))
        // Child 0 is the question line, so child 2 is the second option, United; after the vote, 3
        // of 5 votes is 60% for City and 2 of 5 is 40% for United, which carries the check mark.
        options().getChildAt(2).performClick()
        settle()
        assertEquals(listOf("Who scores first? (5 votes)", "City 60%", "United 40% ✓", "Nobody 0%"),
            (0 until 4).map { (options().getChildAt(it) as TextView).text.toString() })

        // A background colour that cannot be read falls back to white.
        val row = activity.liveRows().first { it.findViewById<View>(R.id.live_blog_view_holder_poll_card) != null }
        ((row.parent as RecyclerView).getChildViewHolder(row) as LiveBlogLiveViewHolderPollCard)
            .bind(Posts(key = "post-poll", backgroundColor = "not-a-colour", poll = Poll("Who scores first?")))
        assertEquals(Color.WHITE, (row.findViewById<View>(R.id.live_blog_view_holder_prediction_content_root).background as ColorDrawable).color)
    }

    @Test
    fun predictionVoteFromTheTimeline() {
        // Launched for another event whose timeline keeps a prediction card; voting for team B
        // with no earlier votes gives SOU 100% from 1 vote and marks SOU as the user's choice.
        val activity = launch("final-2100").get()
        val card = activity.liveRows().first { it.findViewById<View>(R.id.live_blog_view_holder_prediction_simple_live_score) != null }
        card.click(R.id.simple_livescore_card_button_vote_team_b)
        settle()
        val votes = activity.liveRows().first { it.findViewById<View>(R.id.live_blog_view_holder_prediction_simple_live_score) != null }
            .text(R.id.simple_livescore_card_text_view_votes)
        assertEquals("NOR 0% (0) · SOU 100% (1) · 1 votes · voted SOU", votes)
    }

    @Test
    fun loadMoreDoublesTheWindowUntilFewerPostsComeBack() {
        val activity = launch().get()
        // The status bar follows load-more results too.
        val viewModel = ViewModelProvider(activity).get(LiveBlogViewModel::class.java)
        // Marking the cached event done before loading more makes the status bar's order text
        // appear with the load-more result.
        viewModel.cached?.eventInfo?.status = "done"
        activity.liveRows().last().click(R.id.live_blog_view_holder_more_button)
        settle()
        // One older post arrives, fewer than asked for, so there is no next page and the more row
        // disappears.
        assertEquals(listOf("Half time", "Goal! City lead 1-0", "Kick-off!", "Welcome"), activity.titles())
        assertTrue(activity.liveRows().none { it.findViewById<View>(R.id.live_blog_view_holder_more_button) != null })
        assertTrue(activity.liveBlog.shown(R.id.live_blog_view_status_bar_text_view_order))
    }

    @Test
    fun failedLoadMoreStopsPaging() {
        val activity = launch().get()
        val viewModel = ViewModelProvider(activity).get(LiveBlogViewModel::class.java)
        // An unknown event key makes load more fail; the error ends paging, so the more row shows
        // its button again rather than the progress.
        viewModel.loadMoreStreamingPosts("no-such-event", null, null, null, null, null)
        settle()
        assertEquals(ViewData.Status.ERROR, viewModel.liveDataLoadMoreStreamingPosts.value?.status)
        assertTrue(activity.liveRows().last().shown(R.id.live_blog_view_holder_more_button))
    }

    @Test
    fun seeAllOpensTheWholeLiveBlogAndItsUpArrowClosesIt() {
        val activity = launch().get()
        // start(false) turns paginated mode off, so the more row reads See all and opens SeeAll
        // instead of paging.
        activity.liveBlog.start(false)
        settle()
        val more = activity.liveRows().last()
        assertEquals("See all", more.text(R.id.live_blog_view_holder_more_button))
        more.click(R.id.live_blog_view_holder_more_button)

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SeeAll::class.java.name, intent.component?.className)
        // The started intent is replayed into a real SeeAll activity, which shows the score card
        // and a paginated more row.
        val seeAll = Robolectric.buildActivity(SeeAll::class.java, intent).setup().get()
        settle()
        assertEquals("See all", seeAll.supportActionBar?.title)
        assertEquals("CIT 2 - 1 UTD", seeAll.findViewById<View>(R.id.live_blog_activity_see_all).text(R.id.simple_livescore_card_text_view_score))
        assertEquals("Load more", seeAll.liveRows().last().text(R.id.live_blog_view_holder_more_button))
        seeAll.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(seeAll.isFinishing)
    }

    @Test
    fun infoTabShowsDatePlaceTeamsAndStartingPlayersSideBySide() {
        val activity = launch().get()
        // Tab 1 is Info because the example event has info to show.
        activity.findViewById<TabLayout>(R.id.live_blog_view_tab_layout).getTabAt(1)!!.select()
        settle()
        val rows = (activity.supportFragmentManager.fragments.filterIsInstance<LiveBlogInfoFragment>().single().view as RecyclerView)
        // Location, line-up and three starting pairs make five rows; the third pair has no away
        // player, so that side is hidden.
        assertEquals(5, rows.childCount)
        assertEquals("Riverside Stadium, Northtown", rows.getChildAt(0).text(R.id.live_blog_view_holder_location_text_view_location))
        assertEquals("CIT", rows.getChildAt(1).text(R.id.live_blog_view_holder_line_up_text_view_name_team_a))
        assertEquals("UTD", rows.getChildAt(1).text(R.id.live_blog_view_holder_line_up_text_view_name_team_b))
        assertEquals("Sam Keeper", rows.getChildAt(2).text(R.id.live_blog_view_holder_line_up_starting_home_text_view_name))
        assertEquals("Max Gloves", rows.getChildAt(2).text(R.id.live_blog_view_holder_line_up_starting_away_text_view_name))
        assertEquals("Jo Striker", rows.getChildAt(4).text(R.id.live_blog_view_holder_line_up_starting_home_text_view_name))
        assertFalse(rows.getChildAt(4).shown(R.id.live_blog_view_holder_line_up_starting_away_text_view_name))

        // Recycled for a pair with photos, the row shows both photos and dividers again.
        rows.adapter!!.onBindViewHolder(rows.getChildViewHolder(rows.getChildAt(4)), 2)
        // Row 4's holder, last bound to the pair without an away player, was just rebound with
        // position 2, the first pair, so this checks that a bind shows again what an earlier bind
        // hid.
        assertTrue(listOf(
            R.id.live_blog_view_holder_line_up_starting_home_profile, R.id.live_blog_view_holder_line_up_starting_home_divider,
            R.id.live_blog_view_holder_line_up_starting_away_profile, R.id.live_blog_view_holder_line_up_starting_away_divider
        ).all(rows.getChildAt(4)::shown))
    }
}
