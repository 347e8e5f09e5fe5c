/*
 * Forwards each UserAction to the wrapped screen model, so it fits anywhere a (UserAction) -> Unit
 * callback is expected.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

// Function value bound to UserScreenModel::onAction.
private class UserScreenModelOnActionReference(
    private val receiver: UserScreenModel,
) : (UserAction) -> Unit {
    override fun invoke(action: UserAction) {
        receiver.onAction(action)
    }
}
