/*
 * Each run advances the pager by one page and wraps by modulo, so with 3 pages page 2 goes to 0.
 * It does nothing with no adapter, a single page, or autoScrolling off.
 */
package com.synetra.videoverb.ui.utils

/**
 * One auto-scroll step of [LoopingViewPager]: moves to the next page, or back to the first after
 * the last.
 */
class AutoScrollRunnable(private val pager: LoopingViewPager) : Runnable {
    override fun run() {
        val count = pager.adapter?.count ?: return
        if (pager.autoScrolling && count > 1) {
            pager.setCurrentItem((pager.currentItem + 1) % count, true)
        }
    }
}
