/*
 * Serializable stock adjustment states, each encoded by its exact constant name.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class StockAdjustmentStatusDto {
    PENDING,
    APPROVED,
    REJECTED,
    REVERTED
}
