/*
 * Immutable value holding an item's name and quantity under a customer order history id.
 */
package com.garmenix.project.database

data class OrderHistoryItem(
    val id: String,
    val customerOrderHistoryId: String,
    val itemId: String,
    val name: String,
    val quantity: Long
)
