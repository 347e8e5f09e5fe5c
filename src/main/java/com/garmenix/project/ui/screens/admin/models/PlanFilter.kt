/*
 * Each admin plan filter pairs a plan-status string with the human-readable label shown for it.
 */
package com.garmenix.project.ui.screens.admin.models

enum class PlanFilter(val planStatus: String, val label: String) {
    PAID("paid", "Paid"), FREE_DAYS("free_days", "Free days"), TRIAL("trial_active", "On trial"),
    EXPIRED("trial_expired", "Trial expired"), LAPSED("lapsed", "Lapsed"),
    NOT_STARTED("not_started", "Never started")
}
