package com.synetra.payments.ui

import com.selnodex.models.SelnodexPaywall
import com.selnodex.models.SelnodexPaywallProduct

/** A paywall fetched by placement (Selnodex.getPaywall) and its products (null when they could not be fetched). */
class JsonWebPaywall(val paywall: SelnodexPaywall, val products: List<SelnodexPaywallProduct>?)
