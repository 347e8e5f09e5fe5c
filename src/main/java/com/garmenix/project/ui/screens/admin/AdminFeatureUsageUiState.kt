/*
 * Immutable feature-usage screen state that starts loading with the default window and no data,
 * while event holds a one-shot message until consumed.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.domain.models.admin.AdminFeatureUsageDomain
import com.garmenix.project.ui.utils.UiState

data class AdminFeatureUsageUiState(
    val isLoading: Boolean = true,
    val days: Int = DEFAULT_USAGE_DAYS,
    val usage: AdminFeatureUsageDomain? = null,
    val error: String? = null,
    val event: AdminFeatureUsageEvent? = null,
) : UiState
