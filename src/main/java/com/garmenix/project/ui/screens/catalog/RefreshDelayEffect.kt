package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Side-effect coroutine for the refresh-delay `LaunchedEffect`: once loading has
 * finished, clears the pull-to-refresh flag after a 300ms delay.
 */
internal suspend fun refreshDelayEffect(
    isAnyLoading: Boolean,
    isRefreshingDelegate: MutableState<Boolean>,
) {
    // Clears only while a refresh is showing and all loading is done; the 300ms delay keeps the
    // indicator up briefly.
    if (isRefreshingDelegate.value && !isAnyLoading) {
        delay(300)
        isRefreshingDelegate.value = false
    }
}
