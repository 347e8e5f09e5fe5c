/*
 * Enumerates the five status values an Mpesa configuration can hold.
 */
package com.garmenix.project.domain.models.supabase

enum class MpesaConfigStatus {
    NOT_CONFIGURED,
    PENDING_VERIFICATION,
    ACTIVE,
    SUSPENDED,
    ERROR
}
