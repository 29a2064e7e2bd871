/*
 * Shows the full live blog in its own screen, opened from a fragment. It plays a slide-in
 * transition, inflates a layout holding a LiveBlog view, starts it, and shows an Up button whose
 * tap closes the screen.
 */
package im.arena.liveblog.seeall

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import im.arena.liveblog.LiveBlog
import im.arena.liveblog.R

class SeeAll : AppCompatActivity() {
    companion object {
        /**
         * Returns null and starts nothing when the fragment is null; otherwise it builds the
         * intent from the fragment's context.
         */
        fun startActivity(fragment: Fragment?): Unit? =
            fragment?.run { startActivity(Intent(context, SeeAll::class.java)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate so that it applies as the screen opens.
        overridePendingTransition(
            R.anim.live_blog_set_slide_in_top,
            R.anim.live_blog_set_stop
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_blog_activity_sell_all)
        // The LiveBlog view in the layout loads nothing until start is called here.
        findViewById<LiveBlog>(R.id.live_blog_activity_see_all).start()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.live_blog_view_holder_more_text_view_see_all)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow finishes this screen, which returns to the previous screen without
            // starting a new one.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
