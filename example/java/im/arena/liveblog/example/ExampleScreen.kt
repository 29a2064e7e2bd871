/*
 * Drives ExampleActivity under Robolectric with frames paused and advances the clock with settle
 * after launch and again after selecting the second tab. Each view tree is walked depth-first,
 * printing one line for each named or text-bearing view. settle is also imported by the library's
 * tab tests, which call it after each action so that posted work and list diffs finish before they
 * assert.
 */
package im.arena.liveblog.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import im.arena.liveblog.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The example's run (see README): launches ExampleActivity under Robolectric, lets it load, and
 * prints what the screen shows, the Live tab and then the Info tab: each named part, shown or gone,
 * with the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleScreen {
    @Test
    fun show() {
        // Frames run only as the clock moves: the live label's endless pulse would otherwise never let the looper idle.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        settle()
        println("== The example's screen, Live tab")
        print(activity.findViewById(R.id.example_live_blog), "")
        // Tab index 1 is the Info tab; the safe call leaves the output on the Live tab when the
        // event has only one tab.
        activity.findViewById<TabLayout>(R.id.live_blog_view_tab_layout).getTabAt(1)?.select()
        settle()
        println("== Info tab")
        // This second pass starts at the pager rather than the whole LiveBlog, so it prints the
        // pages.
        print(activity.findViewById(R.id.live_blog_view_viewpager), "")
    }

    companion object {
        // Frames run one at a time as the clock moves (the live label's endless pulse never lets the
        // looper idle), with two real milliseconds each for the list differ's background thread.
        fun settle(millis: Long = 1000) = repeat((millis / 17).toInt()) {
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
        }
    }

    private fun print(view: View, indent: String) {
        // Only ids whose top byte is 0x7f, the app's own resource package, are looked up by name;
        // generated and framework ids print by class name or not at all.
        val name = if (view.id > 0 && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else null
        // A hidden named view prints as gone or invisible and its children are skipped; a hidden
        // unnamed view prints nothing.
        if (view.visibility != View.VISIBLE) {
            name?.let { println("$indent$it: ${if (view.visibility == View.GONE) "gone" else "invisible"}") }
            return
        }
        val text = (view as? TextView)?.text?.toString().orEmpty()
        // A view with neither a name nor text prints no line and does not deepen the indent, so
        // wrapper layouts collapse and their children print at the parent's level.
        val shown = name != null || text.isNotEmpty()
        if (shown) println("$indent${name ?: view.javaClass.simpleName}${if (text.isEmpty()) "" else ": $text"}")
        val group = view as? ViewGroup ?: return
        for (index in 0 until group.childCount) print(group.getChildAt(index), if (shown) "$indent  " else indent)
    }
}
