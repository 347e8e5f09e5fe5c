/*
 * Fetches once every user row of the given business that has not been removed.
 */
package com.garmenix.project.sources.remote.supabase.storage.user

import com.garmenix.project.sources.remote.supabase.models.UserDto
import io.github.jan.supabase.postgrest.from

class ActiveUsersQuery(
    private val source: UserNetworkDataSourceImpl,
    private val businessId: String
) {
    suspend operator fun invoke(): List<UserDto> {
        return source.supabase.from("users").select {
            filter {
                eq("business_id", businessId)
                // Rows with a null removed_at count as active; removed users are left out.
                exact("removed_at", null)
            }
        }.decodeList<UserDto>()
    }
}
