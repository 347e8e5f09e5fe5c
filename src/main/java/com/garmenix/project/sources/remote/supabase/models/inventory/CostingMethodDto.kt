/*
 * Serializable set of three costing methods, encoded by their constant names.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.Serializable

@Serializable
enum class CostingMethodDto {
    FIFO, WEIGHTED_AVERAGE, LIFO
}
