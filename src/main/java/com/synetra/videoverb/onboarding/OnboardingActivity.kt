/*
 * Shows onboarding pages in a swipeable pager with a tab strip kept in step with it. Pressing Back
 * restarts the app from its launch activity instead of going back.
 */
package com.synetra.videoverb.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.synetra.videoverb.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import pager.OnboardingPagerAdapter

class OnboardingActivity: AppCompatActivity(R.layout.activity_onboarding) {

    companion object {
        const val initialPage = 0
    }

    override fun onBackPressed() {
      // reboot
      val intent = packageManager.getLaunchIntentForPackage(packageName)
          // makeRestartActivityTask clears the task and starts the launch component as its new
          // root. The !! throws if the package has no launch intent.
          startActivity(Intent.makeRestartActivityTask(intent!!.component))
          finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewPager: ViewPager2 = findViewById(R.id.pager)
        val tabLayout: TabLayout = findViewById(R.id.tab_layout)
        // Adapter for the onboarding pages
        viewPager.adapter =  OnboardingPagerAdapter(this)
        // Connect the TabLayout to the ViewPager
        TabLayoutMediator(tabLayout, viewPager) { _, _ ->
        }.attach()
    }
}
