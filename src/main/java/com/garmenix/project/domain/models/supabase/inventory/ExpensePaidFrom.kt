/*
 * Names the sources an expense can be paid from, each paired with a text value.
 */
package com.garmenix.project.domain.models.supabase.inventory

enum class ExpensePaidFrom(val wireValue: String) {
    CASH("cash"),
    MPESA("mpesa"),
    OWNER("owner");

    companion object {
        /**
         * Null or unmatched text, including a different letter case, returns null.
         */
        fun fromWire(value: String?): ExpensePaidFrom? = entries.find { it.wireValue == value }
    }
}
