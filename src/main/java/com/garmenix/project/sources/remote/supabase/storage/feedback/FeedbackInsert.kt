/*
 * Holds one feedback entry in camelCase fields, the type that FeedbackStorage.insert accepts.
 */
package com.garmenix.project.sources.remote.supabase.storage.feedback

data class FeedbackInsert(
    val userId: String,
    val businessId: String,
    val category: String,
    val message: String,
    val rating: Int,
    val appVersion: String,
    val platform: String
)
