package com.garmenix.project.database

/**
 * Storage locations table entity
 */
data class StorageLocationEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val code: String,
    val type: String,
    val capacity: Long?,
    val currentLoad: Long,
    val parentLocation: String,
    val description: String,
    val isActive: Long,
    val createdAt: String,
    val updatedAt: String
)
