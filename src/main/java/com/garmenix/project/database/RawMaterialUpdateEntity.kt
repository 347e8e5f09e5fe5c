/*
 * Immutable record of one quantity update to a raw material, linked to it by rawMaterialId.
 */
package com.garmenix.project.database

/**
 * Quantities here are Long, so converting a Double amount with toLong drops the fraction, turning
 * 2.5 into 2.
 */
data class RawMaterialUpdateEntity(
    val id: String,

    val businessId: String,

    val rawMaterialId: String,

    val userId: String,

    val name: String,

    val quantityChange: Long,

    val totalQuantity: Long,

    val updateTime: String?,

    val createdAt: String?,

    val updateType: String,

    val previousQuantity: Long?,

    val reason: String?
)
