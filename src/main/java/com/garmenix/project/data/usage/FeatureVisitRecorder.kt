package com.garmenix.project.data.usage

import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.FeatureVisitLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Records one feature usage visit: stores today's local date and the current instant for the
 * given business, user, screen key and platform, and logs an error if storing fails.
 */
class FeatureVisitRecorder(
    private val featureVisitLocal: FeatureVisitLocalRepository,
    private val preferenceRepository: PreferenceRepository,
) {
    suspend fun record(businessId: String, screenKey: String, platform: String) {
        // Prefer the active operator, fall back to the authenticated user. Skip if neither
        // is available.
        val userId =
            preferenceRepository.readActiveOperatorId().firstOrNull().orEmpty().ifBlank {
                preferenceRepository.readUserId().firstOrNull().orEmpty()
            }
        if (userId.isBlank()) return
        // One clock read feeds both fields, so the date and the timestamp always describe the same
        // instant.
        val now = OraClock.now()
        // The date follows the device's current time zone, so near midnight the same instant can
        // fall on different dates on different devices.
        val date = now.toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()
        val lastVisit = now.toString()
        val result =
            featureVisitLocal.recordVisit(
                businessId = businessId,
                userId = userId,
                usageDate = date,
                screenKey = screenKey,
                platform = platform,
                visitedAt = lastVisit,
            )
        // Failures are only logged; nothing is thrown or returned to the caller.
        if (result is DataResult.Error) {
            Logger.logError(
                "FeatureVisitRecorder: failed to record $screenKey visit: ${result.message}",
            )
        }
    }
}
