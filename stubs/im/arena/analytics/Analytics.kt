// Stands in for the maker's analytics service, which can't be had here. It sends nothing anywhere:
// it keeps what it is told (for tests) and logs it when the log level is DEBUG.
package im.arena.analytics

import android.app.Application
import android.util.Log
import im.arena.commons.LogLevel
import java.util.UUID

enum class Environment { PRODUCTION, DEVELOPMENT }

class Analytics private constructor() {
    fun track(event: String, properties: Map<String, Any>) {
        events += event to properties.toMap()
        log("track $event $properties")
    }

    companion object {
        private val id = UUID.randomUUID().toString()
        private val instance = Analytics()
        private val events = mutableListOf<Pair<String, Map<String, Any>>>()
        private var environment = Environment.PRODUCTION
        private var logLevel = LogLevel.NONE
        var writeKey: String? = null
            private set
        val tracked: List<Pair<String, Map<String, Any>>> get() = events

        fun environment(environment: Environment) = apply { this.environment = environment }
        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }
        fun configure(application: Application, writeKey: String) {
            this.writeKey = writeKey
            log("configure $environment key=$writeKey")
        }
        fun userId() = id
        fun instance() = instance
        private fun log(message: String) { if (logLevel == LogLevel.DEBUG) Log.d("Analytics", message) }
    }
}
