/*
 * Gives ViewPager2 a new fragment for each page position; FragmentStateAdapter keeps and restores
 * those fragments' state through the given FragmentManager and Lifecycle.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.synetra.videoverb.ui.reverb.CustomDelayFragment
import com.synetra.videoverb.ui.reverb.CustomReverbFragment
import com.synetra.videoverb.ui.reverb.PresetReverbFragment

/**
 * The player's three effect pages, in tab order: custom reverb, preset reverb, custom delay.
 * [behavior] is the pager's resume behaviour (1: only the current page is resumed), which
 * FragmentStateAdapter always applies.
 */
class EffectsPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val behavior: Int
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = 3

    /**
     * Every position other than 0 and 1 yields the delay page, so position 2 and out-of-range
     * values both land there.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> CustomReverbFragment()
        1 -> PresetReverbFragment()
        else -> CustomDelayFragment()
    }
}
