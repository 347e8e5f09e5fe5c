package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel

/**
 * Seed the dashboard's initial membership access from the active business snapshot.
 * Only seeds when the observed user is the authenticated user.
 */
internal fun seedMembershipForObservedUser(
	observedUserId: String?,
	userScreenModel: UserScreenModel,
	activeBusiness: State<BusinessDomain?>,
	authState: State<AuthenticationUiState>
) {
	val business = activeBusiness.value ?: return
	val userId = observedUserId ?: return
	// Nothing is seeded for any other observed user, nor while the business or the user id is
	// null.
	if (userId != authState.value.currentUserId) return
	userScreenModel.onAction(UserAction.SeedMembershipAccess(userId, business))
}
