package com.garmenix.project.ui.helpers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.garmenix.project.data.usage.FeatureVisitRecorder
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.ScreenViewRepository
import com.garmenix.project.ui.utils.ConfigUtils
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import org.koin.compose.koinInject

/**
 * Placed at the root of a screen to record a feature visit and a screen view
 * for every distinct, non-blank business id while the screen is shown.
 */
@Composable
fun RecordScreenView(key: ScreenViewKey) {
    val preferenceRepository: PreferenceRepository = koinInject()
    val screenViewRepository: ScreenViewRepository = koinInject()
    val featureVisitRecorder: FeatureVisitRecorder = koinInject()

    // Restarts collection when the key changes; cancelled when the screen leaves composition.
    LaunchedEffect(key) {
        // Blank ids are filtered before deduplication, so id, blank, same id records only once.
        preferenceRepository.readBusinessId()
            .filterNotNull()
            .filter { it.isNotBlank() }
            .distinctUntilChanged()
            .collect { businessId ->
                featureVisitRecorder.record(
                    businessId,
                    key.key,
                    ConfigUtils.platform,
                )
                // Skipped, and collection ends, if the feature-visit call throws.
                screenViewRepository.recordScreenView(businessId, key)
            }
    }
}
