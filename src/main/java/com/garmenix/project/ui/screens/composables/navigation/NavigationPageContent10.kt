/*
 * Points realtime sync at whichever business the UI state holds, reading the business id once per
 * call.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.ui.screens.business.BusinessUiState

private suspend fun launchNavigationSyncFor10(
    businessState: State<BusinessUiState>,
    realtimeSyncBridge: RealtimeSyncBridge,
) {
    val active = businessState.value.businessId
    // A null business id means no business is active, so stopAll runs instead of start.
    if (active != null) realtimeSyncBridge.start(active) else realtimeSyncBridge.stopAll()
}
