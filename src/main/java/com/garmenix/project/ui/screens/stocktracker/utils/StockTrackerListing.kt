package com.garmenix.project.ui.screens.stocktracker.utils

import com.garmenix.project.domain.models.StockCorrectionReason
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.stocktracker.models.StockChange
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerFilters
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerSort
import com.garmenix.project.ui.screens.stocktracker.models.StockTrackerTab
import kotlin.math.abs

/** A tracked product counts as "running low" at/under its per-product threshold, defaulting to 5. */
fun ProductDomain.isRunningLow(): Boolean =
    currentStock <= (reorderLevel.trim().toIntOrNull() ?: 5)

/** How many entries of this set the [tab] would show — the badge each capsule carries. */
fun List<StockChange>.countFor(tab: StockTrackerTab): Int =
    if (tab.kind == null) size else count { it.kind == tab.kind }

/**
 * Applies the tab + filters + search + sort to the fetched history, client-side.
 *
 * Person matching is on the stable user id (`byUserId`), never the display name: two members
 * can share a first name.
 */
fun List<StockChange>.visibleFor(
    tab: StockTrackerTab,
    filters: StockTrackerFilters,
    query: String,
    sort: StockTrackerSort,
    products: Map<String, ProductDomain>,
    nameFor: (String) -> String,
): List<StockChange> {
    // A blank or whitespace-only query matches every entry.
    val needle = query.trim()
    // All conditions must hold. Tab kind and filter kind both apply, so if they disagree the list
    // is empty. Search covers the product name, the reason text and the display name from nameFor.
    return filter { change ->
        (tab.kind == null || change.kind == tab.kind) &&
            (filters.kind == null || change.kind == filters.kind) &&
            (filters.personId == null || change.byUserId == filters.personId) &&
            // Normalized so blank-note rows bucket together.
            (filters.reason == null || normalizedReason(change.reason) == filters.reason) &&
            (filters.status == null || change.status == filters.status) &&
            // At/under the product's reorder level; products that can't be looked up stay out.
            (!filters.runningLowOnly || products[change.productId]?.isRunningLow() == true) &&
            (
                needle.isEmpty() ||
                    change.productName.contains(needle, ignoreCase = true) ||
                    change.reason?.contains(needle, ignoreCase = true) == true ||
                    nameFor(change.byUserId).contains(needle, ignoreCase = true)
            )
    }.let { filtered ->
        when (sort) {
            // Entries with a null timestamp sort as the smallest value, so they come last here and
            // first under OLDEST.
            StockTrackerSort.NEWEST -> filtered.sortedByDescending { it.at }
            StockTrackerSort.OLDEST -> filtered.sortedBy { it.at }
            // Impact = how much stock moved, any direction; newest breaks the tie.
            StockTrackerSort.BIGGEST -> filtered.sortedWith(
                compareByDescending<StockChange> { abs(it.change ?: 0.0) }.thenByDescending { it.at },
            )
        }
    }
}

/** Reasons offers exactly the codes a correction can carry — nothing from the free-form reason text. */
fun List<StockChange>.reasonOptions(): List<String> = StockCorrectionReason.entries.map { it.label }

/**
 * Returns user ids, not names, keeping first-seen order and dropping blank ids.
 */
fun List<StockChange>.personOptions(): List<String> = map { it.byUserId }.filter { it.isNotBlank() }.distinct()
