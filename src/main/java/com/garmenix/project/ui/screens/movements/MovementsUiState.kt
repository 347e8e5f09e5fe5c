/*
 * Holds the movements screen's state as one data class of read-only properties that implements
 * UiState. Every field has a default, so a bare instance stands for the state before business,
 * user or snapshot data arrive.
 */
package com.garmenix.project.ui.screens.movements

import com.garmenix.project.domain.models.PendingMoneyUploads
import com.garmenix.project.domain.usecases.money.MoneyInHandSnapshot
import com.garmenix.project.ui.utils.UiState
import kotlin.time.Instant

/**
 * As a data class, new states come from copy(), and equality compares every field, including the
 * nullable event.
 */
data class MovementsUiState(
    val businessId: String? = null,
    val userId: String? = null,
    val isOwner: Boolean = false,
    val snapshot: MoneyInHandSnapshot = MoneyInHandSnapshot.empty,
    val loaded: Boolean = false,
    val filter: MovementsFilter = MovementsFilter.ALL,
    val lastSyncedAt: Instant? = null,
    val isSyncing: Boolean = false,
    val liveConnected: Boolean = false,
    val lastChangeAt: Instant? = null,
    /** Money queued on this device awaiting upload. */
    val pendingUploads: PendingMoneyUploads = PendingMoneyUploads(),
    val event: MovementsEvent? = null,
) : UiState
