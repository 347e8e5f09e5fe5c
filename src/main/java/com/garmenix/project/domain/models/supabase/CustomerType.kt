/*
 * Pairs each customer type with its wire string.
 */
package com.garmenix.project.domain.models.supabase

enum class CustomerType(val wire: String) {
    INDIVIDUAL("individual"),
    COMPANY("company");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null or any unknown string yields INDIVIDUAL.
         */
        fun fromWire(value: String?): CustomerType =
            entries.firstOrNull { it.wire == value } ?: INDIVIDUAL
    }
}
