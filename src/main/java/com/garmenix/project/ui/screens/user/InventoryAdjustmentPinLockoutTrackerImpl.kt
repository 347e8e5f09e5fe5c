/*
 * Keeps a per-user count of failed PIN attempts and an optional lock-until time, stored in the
 * preference repository as one JSON list of InventoryAdjustmentPinFailure entries. Each operation
 * reads and decodes the whole list, changes or looks up the target user's entry, and (for
 * recording or clearing) encodes and saves the whole list again. Entries are matched by userId.
 * Reaching the attempt limit sets a lock time and resets the stored count to zero.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.time.OraClock
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class InventoryAdjustmentPinLockoutTrackerImpl(
    private val preferenceRepository: PreferenceRepository,
) : InventoryAdjustmentPinLockoutTracker {

    /**
     * ignoreUnknownKeys lets stored entries that carry extra fields still decode; encodeDefaults
     * writes fields even when they hold their default values.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private suspend fun readEntries(): List<InventoryAdjustmentPinFailure> {
        // A read failure or undecodable JSON yields an empty list instead of throwing, so the next
        // record or clear saves over that stored value.
        return runCatching {
            val raw = preferenceRepository.readInventoryAdjustmentPinFailures().firstOrNull().orEmpty()
            if (raw.isBlank()) {
                emptyList()
            } else {
                json.decodeFromString(
                    ListSerializer(InventoryAdjustmentPinFailure.serializer()),
                    raw,
                )
            }
        }.getOrDefault(emptyList())
    }

    override suspend fun loadFailure(targetUser: UserDomain): InventoryAdjustmentPinLockoutState {
        // The stored lock time is returned as is, without comparing it with the clock. A user with
        // no entry gets zero attempts and no lock.
        val entry = readEntries().firstOrNull { it.userId == targetUser.userId }
        return InventoryAdjustmentPinLockoutState(
            failedAttempts = entry?.failedAttempts ?: 0,
            lockedUntilEpochMs = entry?.lockedUntilEpochMs,
        )
    }

    override suspend fun recordFailure(
        targetUser: UserDomain,
        maxFailedAttempts: Int,
    ): InventoryAdjustmentPinLockoutState {
        val currentTime = OraClock.now().toEpochMilliseconds()
        val entries = readEntries().toMutableList()
        val existingIndex = entries.indexOfFirst { it.userId == targetUser.userId }
        val current = entries.getOrNull(existingIndex)
        // indexOfFirst gives -1 for an unknown user, and getOrNull(-1) is null, so counting starts
        // from 0. With maxFailedAttempts 3 and a stored count of 2, next is 3, which locks; a
        // limit of 1 or less locks on the first failure.
        val nextFailedAttempts = (current?.failedAttempts ?: 0) + 1
        // Lock out for five minutes once the limit is reached
        val lockedUntilEpochMs = if (nextFailedAttempts >= maxFailedAttempts) {
            currentTime + 300_000L
        } else {
            null
        }
        // The count is stored as 0 whenever a lock is set, so after the lock the user starts again
        // from zero attempts.
        val updated = InventoryAdjustmentPinFailure(
            userId = targetUser.userId,
            failedAttempts = if (lockedUntilEpochMs != null) 0 else nextFailedAttempts,
            lockedUntilEpochMs = lockedUntilEpochMs,
        )
        if (existingIndex >= 0) {
            entries[existingIndex] = updated
        } else {
            entries += updated
        }
        preferenceRepository.saveInventoryAdjustmentPinFailures(
            json.encodeToString(
                ListSerializer(InventoryAdjustmentPinFailure.serializer()),
                entries,
            ),
        )
        return InventoryAdjustmentPinLockoutState(
            failedAttempts = updated.failedAttempts,
            lockedUntilEpochMs = updated.lockedUntilEpochMs,
        )
    }

    override suspend fun clearFailure(targetUser: UserDomain): InventoryAdjustmentPinLockoutState {
        // Drops every entry for this user and saves the list even when nothing matched.
        val entries = readEntries().filterNot { it.userId == targetUser.userId }
        preferenceRepository.saveInventoryAdjustmentPinFailures(
            json.encodeToString(
                ListSerializer(InventoryAdjustmentPinFailure.serializer()),
                entries,
            ),
        )
        return InventoryAdjustmentPinLockoutState(
            failedAttempts = 0,
            lockedUntilEpochMs = null,
        )
    }
}
