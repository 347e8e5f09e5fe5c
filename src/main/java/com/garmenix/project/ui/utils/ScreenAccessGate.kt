package com.garmenix.project.ui.utils

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.user.UserUiState

@Composable
fun ScreenAccessGate(
    navigator: Navigator,
    userState: UserUiState,
    accessManager: AccessManagerUseCase,
    requiredAction: AccessAction,
    onAccessLost: ((RoleDomain) -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val currentUser = userState.currentActiveUser
    val currentRole = userState.userRole

    // Falls back to the user matching activeOperatorId, then the signed-in owner (a store switch
    // clears the active user), then the first listed user; null when none exists.
    val resolvedUser = remember(currentUser, userState.activeOperatorId, userState.usersList, userState.currentOwner) {
        currentUser
            ?: userState.usersList.firstOrNull { it.userId == userState.activeOperatorId }
            ?: userState.currentOwner
            ?: userState.usersList.firstOrNull()
    }

    // The user's own role only counts if it belongs to the resolved user's role and business
    val resolvedRole = remember(resolvedUser, currentRole, userState.rolesCache) {
        val authoritativeRole = currentRole?.takeIf {
            resolvedUser != null &&
                resolvedUser.roleId == it.roleId &&
                resolvedUser.businessId == it.businessId
        }
        // Otherwise use the cached role for the resolved user's roleId; null if it is uncached or
        // there is no user.
        authoritativeRole ?: resolvedUser?.let { userState.rolesCache[it.roleId] }
    }

    val hasRole = resolvedRole != null
    val hasAccess = resolvedRole?.let { accessManager.canPerformAction(it, requiredAction) } ?: false
    val currentRoleId = resolvedRole?.roleId
    val currentBusinessId = resolvedRole?.businessId

    // Keyed on ids and access so it reruns only when role, business, action or access changes. It
    // does nothing while no role resolves.
    LaunchedEffect(currentRoleId, currentBusinessId, requiredAction, hasAccess) {
        val resolvedRole = resolvedRole ?: return@LaunchedEffect
        if (!accessManager.canPerformAction(resolvedRole, requiredAction)) {
            // A caller-supplied onAccessLost replaces the default reset of the stack to the role's
            // default screen.
            if (onAccessLost != null) {
                onAccessLost(resolvedRole)
            } else {
                navigator.replaceAll(accessManager.getDefaultScreen(resolvedRole))
            }
        }
    }

    when {
        // Denied access also shows the spinner, so content never renders while the effect
        // redirects.
        !hasRole || !hasAccess -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(28.dp))
            }
        }
        else -> content()
    }
}
