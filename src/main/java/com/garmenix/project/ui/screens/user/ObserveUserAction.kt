/*
 * Invoking it makes the screen model observe the captured uid within businessId.
 */
package com.garmenix.project.ui.screens.user

private class ObserveUserAction(
    private val owner: UserScreenModel,
    private val uid: String,
    private val businessId: String,
) {
    suspend operator fun invoke() {
        owner.observeUser(uid, businessId)
    }
}
