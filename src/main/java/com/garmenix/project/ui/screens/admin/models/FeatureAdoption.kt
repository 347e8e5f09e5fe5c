package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.admin.AdminFeatureAdoptionDomain
import com.garmenix.project.domain.models.admin.AdminStatsDomain

/**
 * Folds per-feature adoption counts into the "who uses what" adoption view.
 *
 * The 30-day user count is always measured against the businesses that opened the app
 * in the last 30 days, so every row shares the same denominator.
 */
fun AdminStatsDomain.adoptionOverview(nowMs: Long): AdoptionOverview {
    val activeBusinesses = businesses.filter { LastOpenedFilter.DAYS_30.matches(it, nowMs) }
    // The floor of 1 avoids dividing by zero when no business opened the app in the last 30 days.
    val denominator = activeBusinesses.size.coerceAtLeast(1)

    val sections = AdoptionGroup.entries
        .map { group ->
            val nudgesUsed = mutableSetOf<AdminFeature>()
            // Rows follow the group's declared feature order, and metrics outside the group drop
            // out. With 40 active businesses, a last30d of 12 gives a rate of 0.3, clamped to
            // 0..1.
            val rows = adoption
                .filter { it.feature in group.features }
                .sortedBy { group.features.indexOf(it.feature) }
                .map { metric ->
                    val feature = metric.feature
                    // Only the first row for a feature carries the nudge and the not-using count,
                    // because a repeated feature fails the set add. A null feature never nudges.
                    val nudgeHere = feature != null && nudgesUsed.add(feature)
                    AdoptionMetricRow(
                        metric = metric,
                        share = (metric.last30d.toFloat() / denominator).coerceIn(0f, 1f),
                        nudgeFeature = feature.takeIf { nudgeHere },
                        notUsing = if (nudgeHere) activeBusinesses.notUsing(feature) else 0,
                    )
                }
            AdoptionSection(group = group, rows = rows)
        }
        .filter { it.rows.isNotEmpty() }

    // Summary figures count only rows from non-empty sections. mostUsed ignores zero-use rows, so
    // it is null when nothing was used in 30 days.
    val rows = sections.flatMap { it.rows }
    return AdoptionOverview(
        activeBusinesses = activeBusinesses.size,
        sections = sections,
        usedThisWeek = rows.count { it.metric.last7d > 0 },
        tracked = rows.size,
        best = rows.filter { it.metric.last30d > 0 }.maxByOrNull { it.metric.last30d },
        untried = rows.filter { it.metric.ever == 0 },
    )
}

/** Nudge an unused-feature segment: active businesses that never used it. */
fun unusedFeatureNudge(feature: AdminFeature): GrowthFilters = GrowthFilters(
    lastOpened = LastOpenedFilter.DAYS_30,
    extras = listOf(ExtraFilter.UNUSED),
    unusedFeature = feature,
)

private fun List<AdminBusinessDomain>.notUsing(feature: AdminFeature?): Int =
    if (feature == null) 0 else count { feature !in it.features }
