package com.garmenix.project.database

/**
 * Business payment channel entity.
 * Stores Paybill, Till, and Bank Account details for Customer Payment Collection.
 */
data class BusinessPaymentChannelEntity(
    val id: String,
    val businessId: String,
    val paybillNumber: String?,
    val tillNumber: String?,
    val accountNumber: String?,
    val channelType: String,
    val isActive: Long,
    val createdAt: String,
    val updatedAt: String
)
