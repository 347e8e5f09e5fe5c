package com.garmenix.project.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.garmenix.project.ui.screens.profile.models.SubscriptionTier

/**
 * Clears the user's tier selection once the resolved [currentPlanTier] catches
 * up to it.
 */
internal suspend fun clearStaleTierSelection(
    currentPlanTier: SubscriptionTier?,
    selectedTier: MutableState<SubscriptionTier?>,
) {
    // A null plan never clears the selection; only an exact match with the resolved tier does.
    if (currentPlanTier != null && selectedTier.value == currentPlanTier) {
        selectedTier.value = null
    }
}
