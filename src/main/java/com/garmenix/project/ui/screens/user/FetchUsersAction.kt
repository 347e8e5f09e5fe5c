/*
 * Invoking it fetches the captured business's users through the screen model.
 */
package com.garmenix.project.ui.screens.user

private class FetchUsersAction(
    private val owner: UserScreenModel,
    private val businessId: String,
) {
    suspend operator fun invoke() {
        owner.fetchUsers(businessId)
    }
}
