/*
 * Sealed, serializable base for inventory records; every subclass must supply a business id, name,
 * id and optional image and timestamps.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
sealed class InventoryDomain {
    abstract val businessId: String
    abstract val name: String
    abstract val image: String?

    abstract val id: String
    abstract val createdAt: Instant?
    abstract val lastUpdated: Instant?
}
