/*
 * Reaches the inner RecyclerView of ViewPager2, its first child, and overwrites RecyclerView's
 * private mTouchSlop field by reflection with the platform's scaled touch slop times
 * DRAG_SENSITIVITY.
 */
package im.arena.liveblog.commons

import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * With a scaled slop of 24 px, for example, a sideways drag must pass 96 px before the pager
 * claims it.
 */
private const val DRAG_SENSITIVITY = 4

/**
 * Makes a sideways drag need a longer move before the pager takes it, so vertical scrolling of a
 * page is not taken for a tab swipe. The slop is set from the default, so calling it again does
 * not raise it further.
 */
fun reduceDragSensitivity(viewPager2: ViewPager2) {
    val recyclerView = viewPager2.getChildAt(0) as RecyclerView
    RecyclerView::class.java.getDeclaredField("mTouchSlop").apply {
        isAccessible = true
        set(recyclerView, ViewConfiguration.get(viewPager2.context).scaledTouchSlop * DRAG_SENSITIVITY)
    }
}
