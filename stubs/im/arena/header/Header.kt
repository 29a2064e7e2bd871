// Stands in for the maker's card header widget, which can't be had here: a text line, no icon
// (nothing is fetched) and no own colors.
package im.arena.header

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Date
import im.arena.commons.formatByPattern

class Header @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var periodName: String? = null
    private var period: String? = null
    private var time: Int? = null
    private var timeSec: Int? = null
    private var matchTime: Int? = null
    private var createdAt: Long? = null

    fun iconUrl(url: String?) = this
    fun periodName(v: String?) = apply { periodName = v }
    fun period(v: String?) = apply { period = v }
    fun time(v: Int?) = apply { time = v }
    fun timeSec(v: Int?) = apply { timeSec = v }
    fun periodTimeFormat(format: String?) = this
    fun matchTime(v: Int?) = apply { matchTime = v }
    fun createdAt(v: Long?) = apply { createdAt = v }
    fun color(color: String?) = this

    // e.g. "Half 1 · 23' · 14:05"; without a match time, the period clock "12:05" is shown instead.
    fun build() {
        val clock = time?.let { "$it:" + "%02d".format(timeSec ?: 0) }
        text = listOfNotNull(
            listOfNotNull(periodName, period).joinToString(" ").ifEmpty { null },
            matchTime?.let { "$it'" } ?: clock,
            createdAt?.let { Date(it).formatByPattern("HH:mm") }
        ).joinToString(" · ")
    }
}
