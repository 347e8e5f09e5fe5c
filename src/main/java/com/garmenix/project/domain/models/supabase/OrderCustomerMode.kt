/*
 * Stored strings map to a mode by exact, case-sensitive name; null or unknown text gives HIDE.
 */
package com.garmenix.project.domain.models.supabase

enum class OrderCustomerMode {
    HIDE,
    OPTIONAL,
    ALWAYS;

    companion object {
        fun from(value: String?): OrderCustomerMode =
            entries.firstOrNull { it.name == value } ?: HIDE
    }
}
