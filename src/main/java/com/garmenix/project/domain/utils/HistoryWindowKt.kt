/*
 * Narrows the repository's status stream to its history window length, emitting only when the
 * value differs from the previous one.
 */
@file:JvmName("HistoryWindowKt")

package com.garmenix.project.domain.utils

import com.garmenix.project.domain.repositories.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

fun SubscriptionRepository.observeHistoryWindowDays(): Flow<Int?> =
    observeStatus()
        .map { status -> status.historyWindowDays }
        .distinctUntilChanged()
