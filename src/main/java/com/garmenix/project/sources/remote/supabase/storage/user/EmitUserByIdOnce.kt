/*
 * Reads one user of one business once and pushes it into the supplied flow collector.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.sources.remote.supabase.models.UserDto
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.flow.FlowCollector

class EmitUserByIdOnce(
    private val source: UserNetworkDataSourceImpl,
    private val collector: FlowCollector<UserDto?>,
    private val id: String,
    private val businessId: String
) {
    suspend operator fun invoke() {
        // Fetch current value of a specific user
        val user = source.supabase.from("users").select {
            filter {
                eq("user_id", id)
                eq("business_id", businessId)
            }
        }.decodeList<UserDto>().firstOrNull()
        // Emits null when no row matches both the id and the business, rather than throwing.
        collector.emit(user)
    }
}
