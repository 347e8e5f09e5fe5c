/*
 * Names what happens when a regular order comes due.
 */
package com.garmenix.project.domain.models.supabase

enum class RegularOrderDueAction {
    REMIND,
    CREATE;

    companion object {
        fun from(value: String?): RegularOrderDueAction {
            // Null, unknown or differently cased names become REMIND.
            return entries.firstOrNull { it.name == value } ?: REMIND
        }
    }
}
