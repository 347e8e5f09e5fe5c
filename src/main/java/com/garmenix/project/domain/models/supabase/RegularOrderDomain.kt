/*
 * Holds one customer's recurring order at a business: its items, schedule, action when due, and
 * sync state.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant

data class RegularOrderDomain(
    val id: String,
    val businessId: String,
    val customerId: String,
    val items: List<RegularOrderItemDomain>,
    val frequency: RegularOrderFrequency = RegularOrderFrequency.WEEKLY,
    val dueAction: RegularOrderDueAction = RegularOrderDueAction.REMIND,
    val nextDueAt: Instant? = null,
    val lastStartedAt: Instant? = null,
    val isActive: Boolean = true,
    val createdBy: String? = null,
    val updatedAt: Instant? = null,
    val isSynced: Boolean = true
)
