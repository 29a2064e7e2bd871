// Stands in for the maker's poll card widget, which can't be had here: the question and the options
// as text; a click on an option goes to the callback.
package im.arena.pollcard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.roundToInt

data class PollCardOptions(val title: String?, val indexVote: Int?, val percentage: Float)

interface PollCallback {
    fun onPollOptionClick(view: View, indexVote: Int)
}

class PollCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var title: String? = null
    private var totalVote = 0
    private var callback: PollCallback? = null
    private var items: List<PollCardOptions> = emptyList()

    init { orientation = VERTICAL }

    fun title(title: String?) = apply { this.title = title }
    fun totalVote(totalVote: Int) = apply { this.totalVote = totalVote }
    fun click(callback: PollCallback) = apply { this.callback = callback }
    fun items(items: List<PollCardOptions>) = apply { this.items = items }

    fun build() {
        removeAllViews()
        addView(AppCompatTextView(context).apply { text = "${title.orEmpty()} ($totalVote votes)" })
        items.forEachIndexed { i, option ->
            addView(AppCompatTextView(context).apply {
                text = "${option.title.orEmpty()} ${option.percentage.roundToInt()}%" + if (option.indexVote == i) " ✓" else ""
                setOnClickListener { callback?.onPollOptionClick(it, i) }
            })
        }
    }
}
