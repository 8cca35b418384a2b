package com.synetra.payments.ui

/** The app's main screen, as the payments module names it. */
typealias SH1LDMain = com.synetra.videoverb.MainActivity
