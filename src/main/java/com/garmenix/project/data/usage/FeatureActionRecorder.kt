package com.garmenix.project.data.usage

import com.garmenix.project.domain.models.admin.FeatureActionKey
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.utils.ConfigUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Fire-and-forget recorder for product actions (see [FeatureActionKey]). Resolves the
 * businessId/platform and delegates to [FeatureVisitRecorder]. The businessId is read fresh
 * on each call; nothing is recorded when it is blank.
 */
class FeatureActionRecorder(
    private val featureVisitRecorder: FeatureVisitRecorder,
    private val preferenceRepository: PreferenceRepository,
    private val platform: () -> String = { ConfigUtils.platform },
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    fun record(action: FeatureActionKey) {
        // Runs off the caller's thread and returns at once; the SupervisorJob keeps one failed
        // launch from cancelling the scope for later calls.
        scope.launch {
            // Only the first emitted value is read; an empty flow or null becomes an empty string
            // and is skipped below.
            val businessId = preferenceRepository.readBusinessId().firstOrNull().orEmpty()
            if (businessId.isNotBlank()) {
                featureVisitRecorder.record(
                    businessId = businessId,
                    screenKey = action.key,
                    platform = platform(),
                )
            }
        }
    }
}
