/*
 * Empty marker interface placing pull-to-refresh hint events under UiEvent, declaring no members.
 */
package com.garmenix.project.ui.screens.composables.common.pullhint

import com.garmenix.project.ui.utils.UiEvent

interface PullRefreshHintEvent : UiEvent
