/*
 * Serializable business status whose constants encode by exact name, Active or InActive.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class BusinessStatusDto {
    Active,
    InActive
}
