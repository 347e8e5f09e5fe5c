/*
 * Lists repeat schedules with display labels; parsing matches enum names, not labels.
 */
package com.garmenix.project.domain.models.supabase

enum class RegularOrderFrequency(val label: String) {
    WEEKLY("Weekly"),
    EVERY_2_WEEKS("Every 2 weeks"),
    MONTHLY("Monthly"),
    NONE("No schedule");

    companion object {
        fun from(value: String?): RegularOrderFrequency {
            // Null or unmatched input becomes WEEKLY, not NONE.
            return entries.firstOrNull { it.name == value } ?: WEEKLY
        }
    }
}
