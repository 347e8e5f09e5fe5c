/*
 * Serializable M-Pesa configuration states, read and written by exact constant name.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class MpesaConfigStatusDto {
    NOT_CONFIGURED, PENDING_VERIFICATION, ACTIVE, SUSPENDED, ERROR
}
