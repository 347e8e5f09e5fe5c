/*
 * Keeps only the product updates whose timestamp falls on the current calendar date in the system
 * time zone.
 */
package com.garmenix.project.ui.screens.composables.dashboard.utils

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.time.OraClock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

fun filterTodayProductUpdates(updates: List<ProductUpdateDomain>): List<ProductUpdateDomain> {
    val today = OraClock.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    // A missing updateTime gives a null date, which never equals today, so those updates are
    // dropped.
    return updates.filter { update ->
        update.updateTime
            ?.toLocalDateTime(TimeZone.currentSystemDefault())
            ?.date == today
    }
}
