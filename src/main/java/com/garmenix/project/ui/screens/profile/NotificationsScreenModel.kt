/*
 * Keeps a list of notification history in screen state and turns user actions into repository
 * writes. A coroutine started at construction collects repository.observeAll and copies each
 * emitted list into state, clearing isLoading. Opening an item marks it read, also marks it opened
 * in nudgeRepository when its type is NUDGE, and stores a NavigateToTarget event in state, which
 * stays there until a ConsumeEvent action sets it back to null.
 */
package com.garmenix.project.ui.screens.profile

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.domain.repositories.NudgeRepository
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class NotificationsScreenModel(
    private val repository: NotificationHistoryRepository,
    private val nudgeRepository: NudgeRepository,
) : BaseScreenModel<NotificationsUiState, NotificationsAction, NotificationsEvent>() {

    init {
        observeNotifications()
    }

    override fun initState(): NotificationsUiState = NotificationsUiState()

    override fun onAction(action: NotificationsAction) {
        when (action) {
            NotificationsAction.MarkAllRead -> markAllRead()
            is NotificationsAction.OpenNotification -> openNotification(action.item)
            NotificationsAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun observeNotifications() {
        screenModelScope.launch {
            repository.observeAll().collect { items ->
                updateState { copy(notifications = items, isLoading = false) }
            }
        }
    }

    private fun markAllRead() {
        screenModelScope.launch {
            repository.markAllRead()
        }
    }

    private fun openNotification(item: NotificationHistoryDomain) {
        screenModelScope.launch {
            repository.markRead(item.id)
            if (item.type == NotificationType.NUDGE) {
                nudgeRepository.markOpened(item.id)
            }
        }
        // Set without waiting for the launched writes above, so navigation can start before the
        // item is marked read.
        updateState {
            copy(event = NotificationsEvent.NavigateToTarget(item.type, item.destination))
        }
    }
}
