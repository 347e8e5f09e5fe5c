/*
 * Holds one pending exchange as immutable values, tying orderId to sourceOrderId with a
 * returnDraft string and a Double credit.
 */
package com.garmenix.project.database

/**
 * Only the four nullable fields may be left null.
 */
data class PendingExchangeEntity(
    val orderId: String,
    val businessId: String,
    val sourceOrderId: String,
    val returnDraft: String,
    val credit: Double,
    val leftoverChoice: String?,
    val refundMethod: String?,
    val customerPhone: String?,
    val createdAt: String,
    val customerName: String?,
)
