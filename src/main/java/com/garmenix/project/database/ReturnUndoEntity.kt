/*
 * Immutable record linking a return id to a business and a creation time string.
 */
package com.garmenix.project.database

data class ReturnUndoEntity(
    val returnId: String,
    val businessId: String,
    val createdAt: String
)
