package com.garmenix.project.domain.repositories

import com.garmenix.project.domain.utils.DataResult

/**
 * Reads pending server-queued notifications addressed to this user and displays
 * them locally.
 */
interface NudgeRepository {
    /**
     * Fetch pending nudges for [userId], display each via the platform's
     * notification UI, and mark them sent.
     *
     * @return DataResult wrapping the number of nudges displayed in this run.
     */
    suspend fun syncPendingNudges(userId: String): DataResult<Int>

    /**
     * Write-back call executed when the user taps a nudge.
     */
    suspend fun markOpened(deliveryId: String): DataResult<Boolean>
}
