/*
 * Wraps a screen model as a plain function, forwarding every action to its onAction.
 */
package com.garmenix.project.ui.screens.accounts

class AccountsActionHandler(
    private val model: AccountsScreenModel
) : (AccountsAction) -> Unit {
    override fun invoke(action: AccountsAction) {
        model.onAction(action)
    }
}
