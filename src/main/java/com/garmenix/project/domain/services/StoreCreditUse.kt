package com.garmenix.project.domain.services

/**
 * A store-credit use: the order it belongs to, its business, the user to address, and the
 * chosen holder's key and optional name.
 */
data class StoreCreditUse(
    val orderId: String,
    val businessId: String,
    val userId: String,
    val holderKey: String,
    val holderName: String?,
)
