package com.garmenix.project.data.repositories.whatsnew

import kotlin.time.Duration.Companion.days
import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDomainOrNull
import com.garmenix.project.domain.models.FeatureTipDomain
import com.garmenix.project.domain.models.WhatsNewEntryDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.WhatsNewRepository
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.whatsnew.WhatsNewNetworkDataSource
import com.garmenix.project.ui.utils.ConfigUtils
import kotlinx.coroutines.flow.first
import kotlin.time.Duration

/**
 * Minimum interval between tips shown automatically.
 */
private val TIP_INTERVAL = 7.days

/**
 * Implementation of [WhatsNewRepository] backed by the network data source
 * and the app preferences.
 */
class WhatsNewRepositoryImpl(
    private val network: WhatsNewNetworkDataSource,
    private val preferences: AppPreferenceManager,
) : WhatsNewRepository {

    override suspend fun getUnseenUpdates(): List<WhatsNewEntryDomain> {
        val currentVersion = ConfigUtils.appVersion
        val savedVersion = preferences.readWhatsNewLastCheckedVersion().first()

        // Same version: nothing new since the last check
        if (savedVersion == currentVersion) return emptyList()

        // A failed fetch returns early without saving the version, so the next call retries.
        val dtos = when (val result = network.fetchChangelog()) {
            is NetworkResult.Success -> result.data
            is NetworkResult.Error -> return emptyList()
        }
        // Entries that fail to map are dropped; newest-first order makes firstOrNull below the
        // newest entry.
        val allEntries = dtos.mapNotNull { it.toDomainOrNull() }.sortedByDescending { it.date }

        val savedDate = preferences.readWhatsNewLastSeenDate().first()

        // Dates are compared as strings, both here and in the sort, so they must use a
        // fixed-width, year-first format whose text order matches time order.
        return if (savedDate.isNotEmpty()) {
            // Returning user of a different version: return entries posted after the last-seen date
            val unseen = allEntries.filter { entry -> entry.date > savedDate }
            // Nothing to show: remember this version as checked
            if (unseen.isEmpty()) {
                // The version is saved only when nothing is unseen, so pending entries keep
                // returning until markUpdatesSeen is called.
                preferences.saveWhatsNewLastCheckedVersion(currentVersion)
            }
            unseen
        } else {
            // First-ever use: record cursor at newest entry but don't show anything
            allEntries.firstOrNull()?.date?.let { preferences.saveWhatsNewLastSeenDate(it) }
            preferences.saveWhatsNewLastCheckedVersion(currentVersion)
            emptyList()
        }
    }

    override suspend fun markUpdatesSeen(entries: List<WhatsNewEntryDomain>) {
        // With an empty list, the cursor stays put but the version is still marked as checked.
        entries.maxOfOrNull { it.date }?.let { newestDate ->
            preferences.saveWhatsNewLastSeenDate(newestDate)
        }
        preferences.saveWhatsNewLastCheckedVersion(ConfigUtils.appVersion)
    }

    override suspend fun getDueTipCandidates(nowEpochMs: Long): List<FeatureTipDomain> {
        val lastSeenDate = preferences.readWhatsNewLastSeenDate().first()

        // No update has been seen yet: no tips
        if (lastSeenDate.isEmpty())
            return emptyList()

        // This throws if the stored value is not numeric.
        val lastShownAt = preferences.readFeatureTipLastShownAt().first().toLong()

        // If no tip has ever been shown (lastShownAt == 0), initialize the timer
        // to now so tips wait one interval after the first update is seen.
        if (lastShownAt == 0L) {
            val seenIds = preferences.readFeatureTipSeenIds().first()
            preferences.saveFeatureTipShown(nowEpochMs, seenIds)
            return emptyList()
        }

        val intervalMs: Duration = TIP_INTERVAL
        // A clock set backwards gives a negative gap and also returns nothing.
        if (nowEpochMs - lastShownAt < intervalMs.inWholeMilliseconds) return emptyList()

        val seenIdsRaw = preferences.readFeatureTipSeenIds().first()
        // Blank pieces are dropped, so an empty stored string yields no ids.
        val seenIds = seenIdsRaw.split(',').filter { it.isNotBlank() }.toSet()

        val tips = when (val result = network.fetchTips()) {
            is NetworkResult.Success -> result.data.map { it.toDomain() }
            is NetworkResult.Error -> DefaultFeatureTips
        }

        return tips
            .filter { tip -> tip.id !in seenIds }
            .sortedBy { it.priority }
    }

    override suspend fun markTipShown(tipId: String, nowEpochMs: Long) {
        val seenIdsRaw = preferences.readFeatureTipSeenIds().first()
        val seenIds = seenIdsRaw.split(',').filter { it.isNotBlank() }.toSet()
        val updatedRaw = (seenIds + tipId).joinToString(",")
        preferences.saveFeatureTipShown(nowEpochMs, updatedRaw)
    }
}
