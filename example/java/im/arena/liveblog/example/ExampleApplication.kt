/*
 * Runs the library's one-time setup from Application.onCreate, before any activity is created,
 * chaining the debug log level and the development environment ahead of configure, which receives
 * the application context and the two slugs.
 */
package im.arena.liveblog.example

import android.app.Application
import im.arena.commons.LogLevel
import im.arena.liveblog.LiveBlog
import im.arena.realtimedata.Environment

/**
 * The example host app: configures the library once, with the stand-in server's example event.
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LiveBlog.logLevel(LogLevel.DEBUG)
            .environment(Environment.DEVELOPMENT)
            .configure(this, PUBLISHER_SLUG, EVENT_SLUG)
    }

    companion object {
        const val PUBLISHER_SLUG = "demo-publisher"
        const val EVENT_SLUG = "city-vs-united"
    }
}
