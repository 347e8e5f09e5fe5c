/*
 * Requests observation of the given user in the current business, but only while connected and
 * when both the business id and the user id are present; otherwise it does nothing.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

internal fun observeUserWhenConnected(
	observedUserId: String?,
	userScreenModel: UserScreenModel,
	isConnected: State<Boolean>,
	businessState: State<BusinessUiState>
) {
	if (!isConnected.value) return
	val businessId = businessState.value.businessId ?: return
	val userId = observedUserId ?: return
	userScreenModel.onAction(UserAction.ObserveUser(userId, businessId))
}
