/*
 * Checks two LiveBlogViewModel predicates directly, without any view. Each case starts from inputs
 * that pass and then changes one of them, or passes null, expecting false.
 */
package im.arena.liveblog

import androidx.lifecycle.SavedStateHandle
import im.arena.basiccard.BasicCardState
import im.arena.realtimedata.model.EventInfo
import im.arena.realtimedata.model.OfficialEvent
import im.arena.realtimedata.model.Posts
import im.arena.realtimedata.model.Sport
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that decide which parts of the card show. */
@RunWith(RobolectricTestRunner::class)
class LiveBlogViewModelTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh view model on an
     * empty SavedStateHandle.
     */
    private val viewModel = LiveBlogViewModel(SavedStateHandle())

    @Test
    fun infoTabNeedsTheFlagAnOfficialEventAndNoMotorRace() {
        // This baseline passes: the flag is on, there is an official event and the sport is
        // football; each copy below breaks one condition.
        val eventInfo = EventInfo(infoTab = true, officialEvent = OfficialEvent(), sport = Sport(id = "football"))
        assertTrue(viewModel.shouldShowTab(eventInfo))
        assertFalse(viewModel.shouldShowTab(eventInfo.copy(infoTab = false)))
        assertFalse(viewModel.shouldShowTab(eventInfo.copy(officialEvent = null)))
        assertFalse(viewModel.shouldShowTab(eventInfo.copy(sport = Sport(id = "motor-racing"))))
        assertFalse(viewModel.shouldShowTab(null))
    }

    @Test
    fun statusBarNeedsTheFlagAndAPostNeitherPinnedNorSummary() {
        val pinned = Posts(priority = BasicCardState.PINNED.priority)
        val summary = Posts(priority = BasicCardState.SUMMARY.priority)
        // With only pinned and summary posts, the bar stays hidden even when the flag is on.
        assertFalse(viewModel.shouldShowStatusBar(true, "desc", listOf(pinned, summary)))
        // One post that is neither pinned nor summary is enough, whatever the sort order string.
        assertTrue(viewModel.shouldShowStatusBar(true, "asc", listOf(pinned, Posts(), summary)))
        // A null flag hides the bar even with such a post.
        assertFalse(viewModel.shouldShowStatusBar(null, "desc", listOf(Posts())))
    }
}
