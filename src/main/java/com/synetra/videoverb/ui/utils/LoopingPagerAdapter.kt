/*
 * Maps pager positions to list positions and builds a fresh view for each page through the
 * subclass's inflateView and bindView. The page objects the pager tracks are those views
 * themselves.
 */
package com.synetra.videoverb.ui.utils

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager adapter for [LoopingViewPager]. When infinite, one extra page stands at each end: page 0
 * shows the last item and the page after the last item shows the first, so swiping wraps around.
 */
abstract class LoopingPagerAdapter<T>(val items: List<T>?, private val isInfinite: Boolean) :
    PagerAdapter() {

    protected abstract fun inflateView(viewType: Int, parent: ViewGroup?, listPosition: Int): View

    protected abstract fun bindView(convertView: View, position: Int, viewType: Int)

    private val listCount: Int
        get() = items?.size ?: 0

    /**
     * An empty or null list gives 0 pages even when infinite, so no edge pages exist without
     * items.
     */
    override fun getCount(): Int =
        if (isInfinite && listCount > 0) listCount + 2 else listCount

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With 3 items, pages 0 to 4 map to items 2, 0, 1, 2, 0.
        val listPosition = when {
            !isInfinite -> position
            position == 0 -> listCount - 1
            position > listCount -> 0
            else -> position - 1
        }
        val view = inflateView(0, container, listPosition)
        bindView(view, listPosition, 0)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    /**
     * instantiateItem returns the view itself as the page key, so identity is the match.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
