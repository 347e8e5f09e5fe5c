/*
 * Enumerates the three approval modes: NONE, AMOUNT and ITEMS.
 */
package com.garmenix.project.domain.models

enum class ApprovalMode {
    NONE,
    AMOUNT,
    ITEMS
}
