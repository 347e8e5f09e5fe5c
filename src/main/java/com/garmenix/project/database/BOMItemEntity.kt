/*
 * Records one raw material's quantity and unit within the BOM named by bomId.
 */
package com.garmenix.project.database

data class BOMItemEntity (
    val id: String,
    val businessId: String,
    val bomId: String,
    val rawMaterialId: String,
    val quantity: Double,
    val unit: String
)
