/*
 * One paywall package: identifier, display price text, micros amount and period type.
 */
package com.garmenix.project.domain.repositories

data class SubscriptionPackage(
    val identifier: String,
    val priceString: String,
    /** Price in micros. */
    val amountMicros: Long,
    val periodType: String,
)
