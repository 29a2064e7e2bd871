/*
 * Top-level helpers shared by the LiveBlog tests. launch() pauses the choreographer, sets the
 * slugs, builds ExampleActivity and lets posted work settle. The View and Activity extensions read
 * text, visibility and clicks by id. liveRows() reads the laid-out rows of the Live page's
 * RecyclerView, which titles() and row() build on.
 */
package im.arena.liveblog

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import im.arena.liveblog.example.ExampleActivity
import im.arena.liveblog.example.ExampleApplication
import im.arena.liveblog.example.ExampleScreen.Companion.settle
import im.arena.liveblog.live.LiveBlogLiveFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

// The example host, started on the stand-in server's event with that slug.
fun launch(eventSlug: String = ExampleApplication.EVENT_SLUG): ActivityController<ExampleActivity> {
    // Frames stay paused so that frame-driven work, such as an endless animation, does not keep
    // running while the test waits; LiveBlogTest unpauses it before recreate().
    ShadowChoreographer.setPaused(true)
    // The slugs must be set before the view starts, or start() throws.
    configure(eventSlug)
    // setup() takes the activity through create, start, resume and visible, and settle() then runs
    // the work the view posted.
    return Robolectric.buildActivity(ExampleActivity::class.java).setup().also { settle() }
}

fun configure(eventSlug: String) =
    LiveBlog.configure(RuntimeEnvironment.getApplication(), ExampleApplication.PUBLISHER_SLUG, eventSlug)

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun View.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Only the view's own visibility counts: INVISIBLE and GONE are both not shown, and a hidden
 * parent is not checked.
 */
fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

val Activity.liveBlog: LiveBlog get() = findViewById(R.id.example_live_blog)

// The Live page's rows as laid out: posts, then the "more" row.
fun FragmentActivity.liveRows(): List<View> =
    (supportFragmentManager.fragments.filterIsInstance<LiveBlogLiveFragment>().last().view as RecyclerView)
        .let { list -> (0 until list.childCount).map(list::getChildAt).sortedBy(list::getChildAdapterPosition) }

/**
 * Rows without a title view, such as the "more" row, give null and are dropped.
 */
fun FragmentActivity.titles() = liveRows().mapNotNull {
    it.findViewById<TextView>(R.id.live_blog_view_holder_basic_card_text_view_title)?.text?.toString()
}

/**
 * first() throws NoSuchElementException when no laid-out row has that title.
 */
fun FragmentActivity.row(title: String) =
    liveRows().first { it.findViewById<TextView>(R.id.live_blog_view_holder_basic_card_text_view_title)?.text == title }
