/*
 * Sets the example layout as the content view and calls start on its LiveBlog view only when
 * savedInstanceState is null, that is on a first creation; a recreated activity skips the call.
 */
package im.arena.liveblog.example

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import im.arena.liveblog.LiveBlog
import im.arena.liveblog.R

/**
 * The example host screen: a LiveBlog in its layout, started once. After recreation LiveBlog
 * restarts itself from its saved state.
 */
class ExampleActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.example_activity)
        if (savedInstanceState == null) {
            findViewById<LiveBlog>(R.id.example_live_blog).start()
        }
    }
}
