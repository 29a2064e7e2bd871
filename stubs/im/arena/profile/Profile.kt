// Stands in for the maker's profile photo widget, which can't be had here.
// Nothing is fetched (no network): build() shows a plain placeholder and names the url.
package im.arena.profile

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class Profile @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var url: String? = null

    fun photo(url: String?) = apply { this.url = url }

    fun build() {
        setImageDrawable(ColorDrawable(Color.LTGRAY))
        contentDescription = url
    }
}
