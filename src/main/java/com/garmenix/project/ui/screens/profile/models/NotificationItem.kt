package com.garmenix.project.ui.screens.profile.models

/** A labelled toggle row. */
data class NotificationItem(
    val title: String,
    val description: String,
    val isEnabled: Boolean,
    val locked: Boolean = false,
    val onLockedClick: () -> Unit = {},
    val onToggle: (Boolean) -> Unit
)
