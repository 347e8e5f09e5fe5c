package com.garmenix.project.ui.screens.accounts

import com.garmenix.project.domain.models.PriceTier

/**
 * One tier's contribution to revenue and profit, with its share,
 * units sold and discount given.
 */
data class TierContribution(
  val tier: PriceTier,
  val revenue: Double,
  val profit: Double,
  val share: Double,
  val unitsSold: Int,
  val discountGiven: Double,
)
