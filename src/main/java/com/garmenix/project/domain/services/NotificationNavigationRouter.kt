/*
 * Holds at most one pending notification target in a StateFlow, starting as null; setTarget
 * replaces any unconsumed target, and consumeTarget clears it after handling.
 */
package com.garmenix.project.domain.services

import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.notifications.NudgeDestination
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NotificationNavigationRouter {
    private val _pendingTarget = MutableStateFlow<NotificationTarget?>(null)
    val pendingTarget: StateFlow<NotificationTarget?> = _pendingTarget.asStateFlow()

    fun setTarget(type: NotificationType, destination: NudgeDestination? = null) {
        _pendingTarget.value = NotificationTarget(type, destination)
    }

    /**
     * Resetting to null matters because a StateFlow gives its current value to each new collector,
     * so a handled target would otherwise be delivered again.
     */
    fun consumeTarget() {
        _pendingTarget.value = null
    }
}
