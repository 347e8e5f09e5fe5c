package com.garmenix.project.ui.screens.onboarding

import com.garmenix.project.domain.repositories.supabase.TipStateRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.delay

/**
 * Pulls the stored tip state for every tour screen once.
 */
internal suspend fun pullTourTips(
    tipStateRepository: TipStateRepository,
    userId: String,
): DataResult<Unit> = tipStateRepository.pullOnce(userId, TourScreen.keys)

/**
 * Waits until the registered target bounds settle: re-query the bounds map
 * until two polls in a row report the same size.
 */
private suspend fun awaitBoundsSettled(targets: TourTargets) {
    // Starting at -1 forces at least one 400 ms wait; sizes 3, 5, 5 return after 800 ms, and an
    // ever-changing size never returns.
    var lastCount = -1
    while (targets.bounds.size != lastCount) {
        lastCount = targets.bounds.size
        delay(400L)
    }
}
