/*
 * Holds the admin growth screen's filter and sort choices as an immutable value, and every edit
 * returns a copy. matches checks one business against each criterion that is set. The extras list
 * records which optional filters were added. withoutExtra drops both the entry and its paired
 * value.
 */
package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminFeature

data class GrowthFilters(
    val lastOpened: LastOpenedFilter = LastOpenedFilter.ANY,
    val notOpened: NotOpenedFilter = NotOpenedFilter.ANY,
    val segmentKey: String? = null,
    val plans: Set<PlanFilter> = emptySet(),
    val extras: List<ExtraFilter> = emptyList(),
    val unusedFeature: AdminFeature? = null,
    val usedFeature: AdminFeature? = null,
    val joined: JoinedFilter? = null,
    val push: PushFilter? = null,
    val source: SourceFilter? = null,
    val sort: GrowthSort = GrowthSort.LAST_OPENED,
) {
    /**
     * Checks only the main filters and whether any extra is listed. The sort never counts, and an
     * extra's value counts only through its entry in extras.
     */
    val isActive: Boolean
        get() =
            lastOpened != LastOpenedFilter.ANY ||
                notOpened != NotOpenedFilter.ANY ||
                segmentKey != null ||
                plans.isNotEmpty() ||
                extras.isNotEmpty()

    /**
     * Adding an extra that is already present returns this same instance, so extras never holds
     * duplicates.
     */
    fun withExtra(extra: ExtraFilter): GrowthFilters =
        if (extra in extras) this else copy(extras = extras + extra)

    /**
     * Clears the value tied to the extra first, then removes the entry from this instance's extras
     * list.
     */
    fun withoutExtra(extra: ExtraFilter): GrowthFilters {
        val cleared = when (extra) {
            ExtraFilter.UNUSED -> copy(unusedFeature = null)
            ExtraFilter.USES -> copy(usedFeature = null)
            ExtraFilter.JOINED -> copy(joined = null)
            ExtraFilter.PUSH -> copy(push = null)
            ExtraFilter.SOURCE -> copy(source = null)
        }
        return cleared.copy(extras = extras - extra)
    }

    /**
     * Resets every filter to its default but keeps the chosen sort.
     */
    fun cleared(): GrowthFilters = GrowthFilters(sort = sort)

    fun withSource(source: SourceFilter): GrowthFilters =
        withExtra(ExtraFilter.SOURCE).copy(source = source)

    fun matches(business: AdminBusinessDomain, nowMs: Long): Boolean {
        if (!lastOpened.matches(business, nowMs)) return false
        if (!notOpened.matches(business, nowMs)) return false
        if (segmentKey != null && segmentKey !in business.segmentKeys) return false
        if (plans.isNotEmpty() && plans.none { it.planStatus == business.planStatus }) return false
        if (unusedFeature != null && unusedFeature in business.features) return false
        if (usedFeature != null && usedFeature !in business.features) return false
        if (joined != null && !joined.matches(business, nowMs)) return false
        // Null or empty criteria impose nothing, and checks stop at the first failure. For push,
        // ON needs hasPush true and any other value needs it false.
        if (push != null && (push == PushFilter.ON) != business.hasPush) return false
        if (source != null && !source.matches(business)) return false
        return true
    }
}
