package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.models.FeatureTipDomain
import com.garmenix.project.domain.models.WhatsNewEntryDomain

/** Domain contract for the "What's New" / Feature Announcements feature. */
interface WhatsNewRepository {
    /** Update entries the user hasn't seen yet. */
    suspend fun getUnseenUpdates(): List<WhatsNewEntryDomain>

    /** Marks every entry in [entries] as seen. */
    suspend fun markUpdatesSeen(entries: List<WhatsNewEntryDomain>)

    /** Tip candidates currently due to be shown at [nowEpochMs]. */
    suspend fun getDueTipCandidates(nowEpochMs: Long): List<FeatureTipDomain>

    /** Records that [tipId] was shown at [nowEpochMs]. */
    suspend fun markTipShown(tipId: String, nowEpochMs: Long)
}
