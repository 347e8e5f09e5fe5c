/*
 * Holds one business expense as immutable values: what was bought and how it was paid, optional
 * recurrence and coverage dates, approval fields and local sync bookkeeping.
 */
package com.garmenix.project.database

/**
 * Dates are kept as strings and is_synced and pending_delete as Long, so the code that reads them
 * must parse and interpret them; data-class equality compares every field.
 */
data class ExpenseEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val description: String,
    val categoryId: String?,
    val quantity: Double,
    val amount: Double,
    val unit: String,
    val paymentMethod: String,
    val referenceNumber: String?,
    val accountNumber: String?,
    val receiptNumber: String?,
    val notes: String?,
    val supplierName: String?,
    val lastUpdated: String?,
    val createdBy: String,
    val createdAt: String?,
    val image: String?,
    val pendingImagePath: String?,
    val rawMaterialId: String?,
    val productId: String?,
    val recurrenceFrequency: String?,
    val nextOccurrenceDate: String?,
    val recurrenceEndDate: String?,
    val is_synced: Long,
    val sync_error: String?,
    val pending_delete: Long,
    val paidFrom: String?,
    val expenseDate: String?,
    val coverageStart: String?,
    val coverageEnd: String?,
    val approvalStatus: String,
    val approvedBy: String?,
    val approvedAt: String?
)
