/*
 * Starts observing the given user in the current business once the active operator is acceptable;
 * on the first call per business id it also refreshes auth settings and repairs the startup user
 * cache, tracked through repairedStartupBusinessId.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.screens.user.verifyActiveOperatorBelongsToBusiness

internal fun observeActiveUserForBusiness(
	observedUserId: String?,
	userScreenModel: UserScreenModel,
	authenticationScreenModel: AuthenticationScreenModel,
	businessState: State<BusinessUiState>,
	userState: State<UserUiState>,
	authState: State<AuthenticationUiState>,
	repairedStartupBusinessId: MutableState<String?>
) {
	val businessId = businessState.value.businessId ?: return
	val userId = observedUserId ?: return
	val activeOperatorId = userState.value.activeOperatorId
	val authUserId = authState.value.currentUserId
	// The operator passes when none is set, users are not loaded yet, it is the signed-in user, or
	// it belongs to the business; otherwise nothing is observed.
	val activeOperatorVerified = activeOperatorId == null ||
			userState.value.usersList.isEmpty() ||
			activeOperatorId == authUserId ||
			verifyActiveOperatorBelongsToBusiness(userState.value.usersList, activeOperatorId, businessId)
	if (!activeOperatorVerified) return

	userScreenModel.onAction(UserAction.ObserveUser(userId, businessId))

	// Storing the id first makes repeat calls for the same business skip the repair; a new id runs
	// it again.
	if (repairedStartupBusinessId.value != businessId) {
		repairedStartupBusinessId.value = businessId
		authenticationScreenModel.onAction(
			AuthenticationAction.RefreshAuthSettingsForCurrentBusiness
		)
		userScreenModel.onAction(
			UserAction.RepairStartupUserCache(userId, businessId)
		)
	}
}
