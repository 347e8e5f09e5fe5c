/*
 * Two-value user status, serialized by entry name as Active or InActive.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class UserStatusDto {
    Active, InActive
}
