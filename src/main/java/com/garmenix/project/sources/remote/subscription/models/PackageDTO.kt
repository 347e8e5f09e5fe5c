/*
 * Plain holder for one purchasable package: a display price string plus an amount in micros.
 */
package com.garmenix.project.sources.remote.subscription.models

data class PackageDTO(
    val identifier: String,
    val priceString: String,
    val amountMicros: Long,
    val periodType: String,
)
