/*
 * Enumerates the Mpesa account kinds a configuration can carry, including NONE.
 */
package com.garmenix.project.domain.models.supabase

enum class MpesaAccountType {
    NONE,
    PAYBILL,
    TILL
}
