// Stands in for the maker's shared helpers (im.arena.commons), which can't be had here.
// ImageView.load fetches nothing (no network here): it only shows the placeholder.
package im.arena.commons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

enum class LogLevel { NONE, DEBUG }

class ViewData<T>(val status: Status, val data: T? = null, val error: Throwable? = null) {
    enum class Status { LOADING, SUCCESS, ERROR }
}

// Each value reaches each observer at most once; an observer never gets a value set before it subscribed.
open class MutableSingleLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        var seen = version
        super.observe(owner) { if (version > seen) { seen = version; observer.onChanged(it) } }
    }

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }
}

fun View.gone() { visibility = View.GONE }
fun View.visible() { visibility = View.VISIBLE }
fun View.invisible() { visibility = View.INVISIBLE }
fun goneViews(parent: ViewGroup, vararg views: View?) = views.forEach { it?.gone() }
fun visibleViews(parent: ViewGroup, vararg views: View?) = views.forEach { it?.visible() }

fun Context.formatColor(color: String): Int = Color.parseColor(color)

fun moments(date: Date, context: Context, pattern: String): String {
    val now = System.currentTimeMillis()
    return if (now - date.time in 0 until DateUtils.DAY_IN_MILLIS)
        DateUtils.getRelativeTimeSpanString(date.time, now, DateUtils.MINUTE_IN_MILLIS).toString()
    else date.formatByPattern(pattern)
}

fun Date.formatByPattern(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

object RegexManager {
    fun extractItem(regex: String, input: String?, group: Int): String? =
        input?.let { Regex(regex).find(it)?.groups?.elementAtOrNull(group)?.value }
}

fun ImageView.load(url: String?, placeHolder: Drawable?) = setImageDrawable(placeHolder)
