/*
 * A ViewPager that can show its pages as an endless loop and tracks indicator state. The
 * constructor reads looping, auto-scroll, wrap-content and interval settings from the
 * LoopingViewPager XML attributes, then registers a LoopingPageChangeListener on itself. In
 * infinite mode, construction and every setAdapter call jump without animation to position 1.
 * toRealPosition maps pager positions back to item indices, treating the first and last pages as
 * extra wrap-around pages.
 */
package com.synetra.videoverb.ui.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.synetra.videoverb.R

class LoopingViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ViewPager(context, attrs) {

    internal var lastPosition: Int = 0
    var onIndicatorProgress: ((Int, Float) -> Unit)? = null
    var onPageSelected: ((Int) -> Unit)? = null
    private var infinite = true
    private var autoScroll = false
    var wrapContent = true
    private var interval = DEFAULT_INTERVAL
    var autoScrolling = false
        private set
    /**
     * Bound to the main looper, so the auto-scroll runnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoScrollRunnable = AutoScrollRunnable(this)
    private var swipingEnabled = true

    internal var currentIndicatorPosition = 0

    /**
     * Counts real items for a LoopingPagerAdapter and the page count for any other adapter. Gives
     * 0 when the adapter or its item list is null.
     */
    val indicatorCount: Int
        get() = if (adapter is LoopingPagerAdapter<*>) (adapter as LoopingPagerAdapter<*>).items?.size
            ?: 0 else adapter?.count ?: 0

    init {

        // The attribute defaults override the field initializers, so infinite ends up false unless
        // the layout sets isInfinite.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.LoopingViewPager, 0, 0)
        try {
            infinite = attributes.getBoolean(R.styleable.LoopingViewPager_isInfinite, false)
            autoScroll = attributes.getBoolean(R.styleable.LoopingViewPager_autoScroll, false)
            wrapContent = attributes.getBoolean(R.styleable.LoopingViewPager_wrap_content, true)
            interval =
                attributes.getInt(R.styleable.LoopingViewPager_scrollInterval, DEFAULT_INTERVAL)
            autoScrolling = autoScroll
        } finally {
            attributes.recycle()
        }
        val listener = LoopingPageChangeListener(this)
        addOnPageChangeListener(listener)

        if (infinite) {
            setCurrentItem(START_POSITION, false)
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // When swiping is disabled, returning false from both touch methods means drags never page
        // the pager.
        return if (swipingEnabled) {
            super.onInterceptTouchEvent(e)
        } else false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return if (swipingEnabled) {
            super.onTouchEvent(e)
        } else false
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (infinite) {
            setCurrentItem(START_POSITION, false)
        }
    }

    /**
     * Only stores the flag; nothing here posts or cancels the scroll runnable.
     */
    fun setAutoScroll(autoScroll: Boolean) {
        this.autoScroll = autoScroll
    }

    /**
     * Only stores the flag, which affects later setAdapter calls and toRealPosition but not the
     * current item.
     */
    fun setInfinite(infinite: Boolean) {
        this.infinite = infinite
    }

    /**
     * Cancels any pending auto-scroll post and schedules a new one after the given number of
     * milliseconds.
     */
    fun setInterval(interval: Int) {
        this.interval = interval
        autoScrolling = false
        handler.removeCallbacks(autoScrollRunnable)
        autoScrolling = true
        handler.postDelayed(autoScrollRunnable, this.interval.toLong())
    }

    fun setSwipingEnabled(enabled: Boolean) {
        swipingEnabled = enabled
    }

    companion object {
        /**
         * The amount of time, in milliseconds, to wait between each auto scroll
         */
        private const val DEFAULT_INTERVAL = 5000
        /**
         * Item the pager is moved to when it loops infinitely
         */
        private const val START_POSITION = 1

        /**
         * Provides the "real" position given one from the ViewPager updating listener.
         *
         * @param looping  LoopingViewPager whose position is updated
         * @param position Adjusted position from ViewPager
         * @return True (actual) position
         */
        fun toRealPosition(looping: LoopingViewPager, position: Int): Int {
            var position = position

            val adapter = looping.adapter
            // Assumes one extra page at each end when looping. For example, with count 5, position
            // 0 maps to 2, position 4 maps to 0 and position 2 maps to 1. Without looping or an
            // adapter, the position passes through unchanged.
            if (looping.infinite && adapter != null) {
                if (position == 0) {
                    position = adapter.count - 3
                } else if (position > adapter.count - 2) {
                    position = 0
                } else {
                    position -= 1
                }
            }
            return position
        }
    }
}
