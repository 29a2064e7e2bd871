/*
 * Drives the LiveBlog view end to end under Robolectric. Each test calls launch() to set the slugs
 * and start ExampleActivity, lets queued main-thread work run with settle(), then checks views by
 * id through the Screen helpers. Data comes from the JSON file that RealTimeData.configure reads,
 * so the expected scores, votes and titles are those of its events. Server.answer posts answers to
 * the main looper, so they arrive only when that looper runs. Some state outlives a single test:
 * LiveBlog's static slugs, the realtimedata.data system property, and the Analytics companion's
 * key and tracked list, so tests reset or offset what they rely on.
 */
package im.arena.liveblog

import android.graphics.Color
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import im.arena.commons.ViewData
import im.arena.analytics.Analytics
import im.arena.liveblog.commons.LiveBlogAnalyticsKey
import im.arena.realtimedata.model.PlayerVote
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import im.arena.liveblog.example.ExampleScreen.Companion.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/** The LiveBlog card's jobs, through the example host. */
@RunWith(RobolectricTestRunner::class)
class LiveBlogTest {

    @Test
    fun startLoadsTheEvent() {
        val view = launch().get().liveBlog
        assertFalse(view.shown(R.id.live_blog_view_progress))
        assertTrue(view.shown(R.id.live_blog_view_tab_layout) && view.shown(R.id.live_blog_view_viewpager))
        // SimpleLiveScoreCard.build writes this as abbreviation, score, dash, score, abbreviation;
        // the numbers are those of the default event in the data file.
        assertEquals("CIT 2 - 1 UTD", view.text(R.id.simple_livescore_card_text_view_score))
    }

    @Test
    fun startBeforeConfigureFails() {
        for (name in listOf("publisherSlug", "eventSlug")) {
            // The fields are static, so the instance argument of set is null; clearing them undoes
            // the configure() calls of earlier tests in the same run.
            LiveBlog::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With neither slug set, start() must throw IllegalAccessException synchronously, inside
        // the lambda, before any load starts.
        assertThrows(IllegalAccessException::class.java) { LiveBlog(activity).start() }
    }

    @Test
    fun loadFailureShowsRetryAndRetryLoadsAgain() {
        // No event has this slug, so CachedRepository.live ends in a NoSuchElementException error,
        // and the view must show the retry button and not the tabs.
        val view = launch("no-such-event").get().liveBlog
        assertTrue(view.shown(R.id.live_blog_view_button_retry))
        assertFalse(view.shown(R.id.live_blog_view_tab_layout))

        // Point the static slug at an event that exists so the retry can succeed; the view already
        // on screen is kept.
        configure("city-vs-united")
        view.click(R.id.live_blog_view_button_retry)
        // Running one task instead of settling leaves the answer from Server.answer waiting in the
        // queue, so the loading state can be seen before the result arrives.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(view.shown(R.id.live_blog_view_progress))
        assertFalse(view.shown(R.id.live_blog_view_button_retry))
        settle()
        assertTrue(view.shown(R.id.live_blog_view_tab_layout))
        assertFalse(view.shown(R.id.live_blog_view_progress))
    }

    /**
     * Sums the four countdown fields as seconds, e.g. 2 days, 3 h, 4 min, 5 s gives 172800 + 10800
     * + 240 + 5 = 183845.
     */
    private fun remainingSeconds(view: LiveBlog) = listOf(
        R.id.live_blog_view_count_down_text_view_remaining_days to 86400L,
        R.id.live_blog_view_count_down_text_view_remaining_hour to 3600L,
        R.id.live_blog_view_count_down_text_view_remaining_min to 60L,
        R.id.live_blog_view_count_down_text_view_remaining_sec to 1L
    ).sumOf { (id, unit) -> view.text(id).toLong() * unit }

    @Test
    fun countdownTicksDownEachSecondInTheEventColour() {
        // This event's start time in the data file is 4102444800000 ms, far enough ahead for the
        // countdown to show.
        val view = launch("final-2100").get().liveBlog
        assertTrue(view.shown(R.id.live_blog_view_count_down_content_root))
        val left = remainingSeconds(view)
        // The shown total must match the gap from now to that start in seconds, within 2 s for
        // time spent launching and for truncation.
        assertEquals((4102444800000 - System.currentTimeMillis()) / 1000.0, left.toDouble(), 2.0)
        settle(1000)
        // One second later the total must drop by exactly one, so the countdown ticks each second
        // and does not change only on load.
        assertEquals(left - 1, remainingSeconds(view))
        // The seconds label takes its colour from the event data, compared here as the parsed
        // integer.
        assertEquals(Color.parseColor("#1565C0"), view.findViewById<android.widget.TextView>(R.id.live_blog_view_count_down_text_view_sec).currentTextColor)
    }

    @Test
    fun countdownHidesWhenTheEventStarts() {
        val data = File.createTempFile("realtimedata", ".json").apply { deleteOnExit() }
        // Same data with the start moved to 3000 ms from now; replace changes every occurrence of
        // those digits in the file.
        data.writeText(File("example/realtimedata.json").readText().replace("4102444800000", "${System.currentTimeMillis() + 3000}"))
        // RealTimeData.configure reads the file this property names; the finally block clears it
        // so later tests load the example file again.
        System.setProperty("realtimedata.data", data.path)
        try {
            val view = launch("final-2100").get().liveBlog
            assertTrue(view.shown(R.id.live_blog_view_count_down_content_root))
            // 4000 ms passes the 3000 ms start with a margin, after which the countdown root must
            // be hidden.
            settle(4000)
            assertFalse(view.shown(R.id.live_blog_view_count_down_content_root))
        } finally {
            System.clearProperty("realtimedata.data")
        }
    }

    @Test
    fun liveEventShowsThePulsingLiveLabel() {
        val view = launch().get().liveBlog
        assertTrue(view.shown(R.id.live_blog_view_status_bar_text_view_live))
        // A non-null animation means one is attached to the live label; the order toggle stays
        // hidden while the event is live.
        assertNotNull(view.findViewById<android.view.View>(R.id.live_blog_view_status_bar_text_view_live).animation)
        assertFalse(view.shown(R.id.live_blog_view_status_bar_text_view_order))
        // Only the prefix is checked, because the rest of the text depends on the current time.
        assertTrue(view.text(R.id.live_blog_view_status_bar_text_view_last_update).startsWith("Last update: "))
    }

    @Test
    fun orderToggleFlipsAndRestreamsKeepingTheStaticScoreCard() {
        val activity = launch("derby-done").get()
        val view = activity.liveBlog
        // Titles come newest first, the order Server.posts gives by reversing creation-time order
        // for OrderBy.NEWEST, and the label names that order.
        assertEquals("Last to first", view.text(R.id.live_blog_view_status_bar_text_view_order))
        assertEquals(listOf("Full time", "West score", "Kick-off"), activity.titles())

        // The toggle must flip the label and stream the posts again in the other order, oldest
        // first, while the score card stays visible.
        view.click(R.id.live_blog_view_status_bar_text_view_order)
        settle()
        assertEquals("First to last", view.text(R.id.live_blog_view_status_bar_text_view_order))
        assertEquals(listOf("Kick-off", "West score", "Full time"), activity.titles())
        assertTrue(view.shown(R.id.live_blog_view_simple_live_score))
    }

    @Test
    fun voteForATeamRefreshesTheScoreCard() {
        val view = launch().get().liveBlog
        // After this user's vote for team B, the stats count 2 and 2 of 4 votes, so 2 * 100 / 4 =
        // 50% each, and the card marks UTD as voted.
        view.click(R.id.simple_livescore_card_button_vote_team_b)
        settle()
        assertEquals("CIT 50% (2) · UTD 50% (2) · 4 votes · voted UTD", view.text(R.id.simple_livescore_card_text_view_votes))
        // VoteRepository keys votes by user, so voting A moves the same vote: the total stays 4, A
        // becomes 3 (75%) and B becomes 1 (25%).
        view.click(R.id.simple_livescore_card_button_vote_team_a)
        settle()
        assertEquals("CIT 75% (3) · UTD 25% (1) · 4 votes · voted CIT", view.text(R.id.simple_livescore_card_text_view_votes))
    }

    @Test
    fun recreationReusesTheSavedEventAndMode() {
        val controller = launch("derby-done")
        // Restart with false before recreation; the "See all" check below expects its effect to be
        // kept.
        controller.get().liveBlog.start(false)
        settle()
        // Point the static slug elsewhere, so a recreated view that read it would show the CIT-UTD
        // score instead of the saved event's.
        configure("city-vs-united")
        // Unpaused, as recreate() needs a drawn window; this event has no endless pulse.
        ShadowChoreographer.setPaused(false)
        controller.recreate()
        settle()
        val activity = controller.get()
        assertEquals("EAS 0 - 3 WES", activity.liveBlog.text(R.id.simple_livescore_card_text_view_score))
        assertEquals("See all", activity.liveRows().last().text(R.id.live_blog_view_holder_more_button))

        // Work started after recreation still reaches its result.
        val viewModel = ViewModelProvider(activity).get(LiveBlogViewModel::class.java)
        // officialEventId is null here; the SUCCESS status shows that the call's answer reached
        // liveDataPlayerVote after recreation.
        viewModel.playerVote(PlayerVote.PLAYER_B, "event-done", null, "match-3", "fan-9")
        settle()
        assertEquals(ViewData.Status.SUCCESS, viewModel.liveDataPlayerVote.value?.status)
    }

    @Test
    fun analyticsIsConfiguredFromThePublisherAndTracksPolls() {
        // The stand-in keeps what it was told for the whole run: start this test from nothing.
        Analytics::class.java.getDeclaredField("writeKey").apply { isAccessible = true }.set(null, null)
        // tracked keeps every event of the run, so only the entries after this count belong to
        // this launch.
        val before = Analytics.tracked.size
        launch()
        // writeKey was cleared above, so this value can only have been set during this launch.
        assertEquals("publisher-1", Analytics.writeKey)
        // The poll post must be reported as viewed, with its id as the only property, since the
        // maps are compared whole.
        assertTrue(Analytics.tracked.drop(before).contains(LiveBlogAnalyticsKey.POLL_VIEWED.value to mapOf(LiveBlogAnalyticsKey.POLL_ID.value to "post-poll")))
    }
}
