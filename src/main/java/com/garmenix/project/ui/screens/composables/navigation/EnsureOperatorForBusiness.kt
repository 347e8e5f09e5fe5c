/*
 * Checks whether the active operator still fits the current business and, when it does not, asks
 * the user model to resolve one for the signed-in user; an empty users list triggers a fetch
 * instead.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.screens.user.verifyActiveOperatorBelongsToBusiness

internal fun ensureOperatorForBusiness(
	userScreenModel: UserScreenModel,
	userState: State<UserUiState>,
	businessState: State<BusinessUiState>,
	authState: State<AuthenticationUiState>
) {
	val activeOperatorId = userState.value.activeOperatorId ?: return
	val businessId = businessState.value.businessId ?: return
	val authUserId = authState.value.currentUserId

	// An empty list starts a fetch unless one is already loading, then always returns, so
	// resolution waits for a later call with loaded users.
	if (userState.value.usersList.isEmpty()) {
		if (!userState.value.isLoading) {
			userScreenModel.onAction(UserAction.FetchUsers(businessId))
		}
		return
	}
	if (userState.value.isLoading) return
	if (userState.value.usersList.isEmpty()) return
	if (verifyActiveOperatorBelongsToBusiness(
			userState.value.usersList, activeOperatorId, businessId
		)
	) return
	if (activeOperatorId == authUserId) return

	userScreenModel.onAction(
		UserAction.ResolveOperatorForBusiness(businessId, authUserId)
	)
}
