/*
 * Pairs each analytics event name or property key with the exact string that is sent.
 */
package im.arena.liveblog.commons

/**
 * Event names and property keys sent to Analytics.
 */
enum class LiveBlogAnalyticsKey(val value: String) {
    POLL_VIEWED("Poll Viewed"),
    POLL_ID("pollId")
}
