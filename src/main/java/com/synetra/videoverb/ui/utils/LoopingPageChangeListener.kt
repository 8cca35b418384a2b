/*
 * Keeps LoopingViewPager's lastPosition and currentIndicatorPosition in step with the selected
 * page. Once scrolling stops on an edge page of the infinite layout, it moves the pager there
 * without animation.
 */
package com.synetra.videoverb.ui.utils

import androidx.viewpager.widget.ViewPager

/**
 * Page listener of [LoopingViewPager]: reports the real item position to onIndicatorProgress
 * (with the scroll offset, 0 once a page has settled) and onPageSelected, and when a scroll ends
 * on an edge page of an infinite pager, jumps to the page that shows the same item.
 */
class LoopingPageChangeListener(private val pager: LoopingViewPager) :
    ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        pager.onIndicatorProgress?.invoke(LoopingViewPager.toRealPosition(pager, position), positionOffset)
    }

    override fun onPageSelected(position: Int) {
        pager.lastPosition = position
        pager.currentIndicatorPosition = LoopingViewPager.toRealPosition(pager, position)
        pager.onPageSelected?.invoke(pager.currentIndicatorPosition)
    }

    override fun onPageScrollStateChanged(state: Int) {
        val count = pager.adapter?.count ?: return
        // Acts only once idle, and only when the adapter has exactly indicatorCount + 2 pages.
        // Example with indicatorCount 3 and count 5: settling on page 0 jumps to page 3, and
        // settling on page 4 jumps to page 1.
        if (state != ViewPager.SCROLL_STATE_IDLE || count != pager.indicatorCount + 2) return
        when (pager.currentItem) {
            0 -> pager.setCurrentItem(count - 2, false)
            count - 1 -> pager.setCurrentItem(1, false)
        }
    }
}
