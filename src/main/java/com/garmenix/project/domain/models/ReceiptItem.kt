/*
 * Serializable receipt line; total is stored as given, never computed from qty and price.
 */
package com.garmenix.project.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class ReceiptItem(
    val name: String,
    val qty: Double,
    val price: Double,
    val total: Double,
    val unit: String? = null,
)
