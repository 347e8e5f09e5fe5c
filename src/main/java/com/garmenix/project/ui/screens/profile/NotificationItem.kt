/*
 * Describes one notification toggle row: its text, on/off state, lock flag and callbacks.
 */
package com.garmenix.project.ui.screens.profile

data class NotificationItem(
    val title: String,
    val description: String,
    val isEnabled: Boolean,
    val locked: Boolean = false,
    val onLockedClick: () -> Unit = {},
    val onToggle: (Boolean) -> Unit
)
