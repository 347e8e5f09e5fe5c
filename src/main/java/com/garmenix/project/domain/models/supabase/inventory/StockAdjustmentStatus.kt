/*
 * Serializable enum of the four statuses a stock adjustment can hold.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class StockAdjustmentStatus { PENDING, APPROVED, REJECTED, REVERTED }
