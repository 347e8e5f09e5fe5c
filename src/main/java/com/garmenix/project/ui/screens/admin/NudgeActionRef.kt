package com.garmenix.project.ui.screens.admin

/**
 * Bound reference to the nudge presenter's action handler.
 */
internal fun nudgeActionRef(nudgeScreenModel: AdminNudgeScreenModel): (AdminNudgeAction) -> Unit =
    nudgeScreenModel::onAction
