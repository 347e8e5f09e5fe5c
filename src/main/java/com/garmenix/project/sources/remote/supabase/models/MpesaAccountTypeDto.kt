/*
 * Serializable M-Pesa account kinds, read and written by exact constant name.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
enum class MpesaAccountTypeDto {
    NONE, PAYBILL, TILL
}
