package com.garmenix.project.domain.models.supabase.inventory

enum class ExpenseApprovalStatus {
    APPROVED,
    PENDING,
    REJECTED;

    /**
     * Matching is case-sensitive, so lowercase "rejected" also falls back to APPROVED.
     */
    companion object {
        // Unknown or missing values fall back to APPROVED
        fun from(value: String?): ExpenseApprovalStatus =
            entries.firstOrNull { it.name == value } ?: APPROVED
    }
}
