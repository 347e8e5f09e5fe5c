/*
 * Declares the fields shared by every serializable inventory item; its subclasses must sit in this
 * package and module.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
sealed class InventoryDto {
    abstract val id: String
    abstract val businessId: String
    abstract val name: String
    /**
     * Only the image and the two timestamps may be null.
     */
    abstract val image: String?
    abstract val createdAt: Instant?
    abstract val updatedAt: Instant?
}
