/*
 * Maps the wire strings "auto" and "owner" to regular-pattern origins and back.
 */
package com.garmenix.project.domain.models.supabase

/** Origin of a regular pattern. */
enum class RegularSource(val wire: String) {
    AUTO("auto"),

    OWNER("owner");

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unknown strings give null.
         */
        fun fromWire(value: String?): RegularSource? = entries.find { it.wire == value }
    }
}
