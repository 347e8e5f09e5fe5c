/*
 * Marker type for dashboard events that extends UiEvent and declares no members of its own.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.ui.utils.UiEvent

interface DashboardEvent : UiEvent
