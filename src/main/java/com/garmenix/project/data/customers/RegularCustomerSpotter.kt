package com.garmenix.project.data.customers

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.CustomerSettingsLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.canBeSpottedAsRegular
import com.garmenix.project.domain.utils.looksLikeRegular
import kotlinx.coroutines.flow.first

/**
 * Automatically marks customers as regulars when their booking history looks like a regular's.
 *
 *  - Only ever sets regular = true (source [RegularSource.AUTO]).
 *  - Only customers accepted by canBeSpottedAsRegular are candidates.
 *  - Opt-out per business via the spotRegulars customer setting.
 *
 * Returns the number of customers that were successfully marked.
 */
class RegularCustomerSpotter(
    private val customerLocal: CustomerLocalRepository,
    private val settingsLocal: CustomerSettingsLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager
) {
    suspend fun spot(businessId: String, summaries: List<CustomerSummaryDomain>): Int {
        // first() reads the current settings once without keeping the flow collected.
        val settings = settingsLocal.observeSettings(businessId).first()
        // When disabled, nothing is saved and no push is requested.
        if (!settings.spotRegulars) return 0

        // One timestamp serves both the regular check and every updatedAt written in this call.
        val now = OraClock.now()
        var marked = 0
        summaries
            .map { it.customer to it.stats }
            .filter { (customer, stats) ->
                customer.canBeSpottedAsRegular() && looksLikeRegular(stats, now)
            }
            .forEach { (customer, _) ->
                val result = customerLocal.saveCustomerUnsynced(
                    customer.copy(
                        isRegular = true,
                        regularSource = RegularSource.AUTO,
                        updatedAt = now
                    )
                )
                // Failed saves are not counted and are not retried, so they alone never trigger a
                // push.
                if (result is DataResult.Success) marked++
            }

        // Push the auto-marked regulars up right away.
        if (marked > 0) {
            backgroundSyncManager.requestPushNow("regular customers spotted")
        }
        return marked
    }
}
