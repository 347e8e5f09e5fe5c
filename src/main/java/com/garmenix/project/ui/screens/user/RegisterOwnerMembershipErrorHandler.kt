/*
 * Passes each error message straight to the screen model's handleError through delegation.
 */
package com.garmenix.project.ui.screens.user

private class RegisterOwnerMembershipErrorHandler(
    private val receiver: UserScreenModel,
) : (String) -> Unit by receiver::handleError
