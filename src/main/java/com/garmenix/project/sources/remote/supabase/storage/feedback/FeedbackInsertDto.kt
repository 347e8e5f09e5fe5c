/*
 * Serializable counterpart of FeedbackInsert, with the same fields; its snake_case property names
 * are used verbatim as the serialized keys.
 */
package com.garmenix.project.sources.remote.supabase.storage.feedback

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackInsertDto(
    val user_id: String,
    val business_id: String,
    val category: String,
    val message: String,
    val rating: Int,
    val app_version: String,
    val platform: String
)
