/*
 * Turns the model's onAction into a function value that callers can pass around as a team action
 * handler.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.ui.screens.team.TeamAction
import com.garmenix.project.ui.screens.team.TeamScreenModel

internal fun TeamScreenModel.teamModelOnAction(): (TeamAction) -> Unit = this::onAction
