/*
 * Lets payments code refer to the paywall screen by another name, and adds a hand-off from an
 * invisible activity to that screen.
 */
package com.synetra.payments.ui

import android.app.Activity
import android.content.Intent

/** The payments module's purchase screen: the app's paywall screen. */
typealias PurchaseActivity = PaywallActivity

/**
 * Hands the invisible paywall [activity] over to the purchase screen for [paywall]'s placement: the
 * screen opens with [flags] in its place and [activity] finishes, its caller getting the screen's
 * result. Started as the first screen of its task, it puts [mainActivityClass] under the purchase
 * screen, so closing the purchase screen leads to the app.
 */
fun PaywallActivity.Companion.checkLaunch(activity: Activity, paywall: JsonWebPaywall, mainActivityClass: Class<*>, flags: Int) {
    // The main activity is started before the paywall, so it sits under the paywall in the task.
    if (activity.isTaskRoot) activity.startActivity(Intent(activity, mainActivityClass))
    activity.startActivity(
        Intent(activity, PaywallActivity::class.java)
            .putExtra("com.synetra.payments.paywall_id", paywall.paywall.placementId)
            .addFlags(flags or Intent.FLAG_ACTIVITY_FORWARD_RESULT)
    )
    // Finishing comes after both starts, so the new activities are queued while this one is still
    // in the task.
    activity.finish()
}
