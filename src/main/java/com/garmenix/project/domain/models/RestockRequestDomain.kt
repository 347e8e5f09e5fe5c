/*
 * Holds one restock request to a supplier, with its line items and receiving progress.
 */
package com.garmenix.project.domain.models

/**
 * New instances default to status SENT and isSynced true; requestDate is a Long, while other times
 * are strings.
 */
data class RestockRequestDomain(
    val id: String = "",
    val businessId: String = "",
    val businessName: String,
    val requestDate: Long,
    val items: List<RestockLineItem>,
    val supplierId: String? = null,
    val supplierName: String? = null,
    val supplierPhone: String? = null,
    val needByDate: String? = null,
    val notes: String? = null,
    val status: RestockRequestStatus = RestockRequestStatus.SENT,
    val requestedBy: String = "",
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val receivedAt: String? = null,
    val isSynced: Boolean = true
)
