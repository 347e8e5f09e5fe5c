/*
 * Non-sealed marker interface for dashboard customers events, adding no members.
 */
package com.garmenix.project.ui.screens.dashboard.customers

import com.garmenix.project.ui.utils.UiEvent

interface DashboardCustomersEvent : UiEvent
