/*
 * Tells the user model to start observing the dark mode setting and returns the result of that
 * call.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

internal suspend fun observeDarkModeEffect(userScreenModel: UserScreenModel) =
    userScreenModel.onAction(action = UserAction.ObserveDarkMode)
