/*
 * Serializable kind of item a stock adjustment targets, encoded by exact constant name.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class StockAdjustmentItemTypeDto {
    PRODUCT,
    RAW_MATERIAL
}
