/*
 * Holds a subscription's display name, description, price text and sku.
 */
package com.synetra.videoverb.data

data class SubscriptionDetails(
    val name: String,
    val description: String,
    val price: String,
    val sku: String)
