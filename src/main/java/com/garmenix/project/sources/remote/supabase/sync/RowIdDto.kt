/*
 * Serializable holder for a single string id, decoded from a row.
 */
package com.garmenix.project.sources.remote.supabase.sync

import kotlinx.serialization.Serializable

@Serializable
data class RowIdDto(val id: String)
