/*
 * Maps each PriceTier to a display label; the exhaustive when with no else makes any new tier need
 * its own label.
 */
package com.garmenix.project.ui.screens.accounts.utils

import com.garmenix.project.domain.models.PriceTier

/** Display label for a [PriceTier]. */
internal fun PriceTier.label(): String = when (this) {
    PriceTier.RETAIL -> "Retail"
    PriceTier.WHOLESALE -> "Wholesale"
    PriceTier.RESELLER -> "Reseller"
}
