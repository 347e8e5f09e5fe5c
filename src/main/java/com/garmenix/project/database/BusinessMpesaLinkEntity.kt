/*
 * Pairs a business with an M-Pesa profile; isPrimary is a Long, not Boolean.
 */
package com.garmenix.project.database

data class BusinessMpesaLinkEntity(
    val id: String,
    val businessId: String,
    val mpesaProfileId: String,
    val isPrimary: Long,
    val createdAt: String,
    val updatedAt: String
)
