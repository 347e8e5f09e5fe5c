/*
 * Captures a user and, when invoked, passes it to the screen model's addUser.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.domain.models.supabase.UserDomain

private class AddUserAction(
    private val owner: UserScreenModel,
    private val user: UserDomain,
) {
    suspend operator fun invoke() {
        owner.addUser(user)
    }
}
