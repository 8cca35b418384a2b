/*
 * These classes back the onboarding ViewPager2. The adapter counts the titles once, at
 * construction, and creates one page fragment per position. The page's arguments carry only its
 * index. Each page then looks up its title and its text in the two string arrays by that index, so
 * the texts array needs at least as many entries as the titles array.
 */
package pager

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.synetra.videoverb.R

/**
 * The onboarding pages: one page per entry of R.array.onboarding_titles, with the text of the same index in
 * R.array.onboarding_texts.
 */
class OnboardingPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private val pageCount = activity.resources.getStringArray(R.array.onboarding_titles).size

    override fun getItemCount() = pageCount

    override fun createFragment(position: Int): Fragment =
        OnboardingPageFragment().apply { arguments = bundleOf("position" to position) }
}

class OnboardingPageFragment : Fragment(R.layout.onboarding_page) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val position = requireArguments().getInt("position")
        view.findViewById<TextView>(R.id.onboarding_title).text =
            resources.getStringArray(R.array.onboarding_titles)[position]
        view.findViewById<TextView>(R.id.onboarding_text).text =
            resources.getStringArray(R.array.onboarding_texts)[position]
    }
}
