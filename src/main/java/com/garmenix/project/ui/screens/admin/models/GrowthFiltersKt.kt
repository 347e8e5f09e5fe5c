/*
 * Filters a list of businesses with GrowthFilters.matches and orders the survivors by the chosen
 * GrowthSort. The hour and day constants here are in milliseconds.
 */
@file:JvmName("GrowthFiltersKt")

package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain

const val HOUR_MS = 3_600_000L
const val DAY_MS = 86_400_000L
private const val EAT_OFFSET_MS = 10_800_000L

fun List<AdminBusinessDomain>.filterAndSort(
    filters: GrowthFilters,
    nowMs: Long,
): List<AdminBusinessDomain> {
    val ordering =
        when (filters.sort) {
            GrowthSort.LAST_OPENED ->
                compareByDescending<AdminBusinessDomain> { it.lastSeenAtMs ?: Long.MIN_VALUE }
            GrowthSort.NEWEST ->
                compareByDescending<AdminBusinessDomain> { it.createdAtMs ?: Long.MIN_VALUE }
            GrowthSort.TRIAL_ENDING ->
                compareBy<AdminBusinessDomain> {
                    // Non-trial businesses and trials with no end time get Long.MAX_VALUE, so they
                    // sort after dated trials. Ties fall back to the most recently seen.
                    if (it.planStatus == PlanFilter.TRIAL.planStatus) {
                        it.trialEndsAtMs ?: Long.MAX_VALUE
                    } else {
                        Long.MAX_VALUE
                    }
                }.thenByDescending { it.lastSeenAtMs ?: Long.MIN_VALUE }
        }
    return filter { filters.matches(it, nowMs) }.sortedWith(ordering)
}
