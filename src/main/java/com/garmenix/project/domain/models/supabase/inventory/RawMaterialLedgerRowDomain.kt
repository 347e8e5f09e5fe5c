/*
 * Records one raw-material ledger entry: a signed quantity change, its update type and creation
 * time. The user, reason and before/after quantities are nullable and may be absent.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlin.time.Instant

data class RawMaterialLedgerRowDomain(
    val id: String,
    val businessId: String,
    val rawMaterialId: String,
    val userId: String?,
    val name: String,
    val quantityChange: Double,
    val previousQuantity: Double?,
    val newQuantity: Double?,
    val updateType: UpdateType,
    val reason: String?,
    val createdAt: Instant,
)
