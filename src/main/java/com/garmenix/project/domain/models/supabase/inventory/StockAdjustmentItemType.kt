/*
 * Serializable enum recording whether a stock adjustment concerns a product or a raw material.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class StockAdjustmentItemType { PRODUCT, RAW_MATERIAL }
