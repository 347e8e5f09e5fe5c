/*
 * Enumerates three pricing tiers: retail, wholesale and reseller.
 */
package com.garmenix.project.domain.models

enum class PriceTier {
    RETAIL,
    WHOLESALE,
    RESELLER,
}
