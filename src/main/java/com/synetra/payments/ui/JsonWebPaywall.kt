package com.synetra.payments.ui

import com.selnodex.models.SelnodexPaywall
import com.selnodex.models.SelnodexPaywallProduct

/** A paywall of the newer SDK API and its products (null when they could not be fetched). */
class JsonWebPaywall(val paywall: SelnodexPaywall, val products: List<SelnodexPaywallProduct>?)
