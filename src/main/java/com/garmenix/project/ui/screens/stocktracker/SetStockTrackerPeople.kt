package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.user.UserUiState

internal suspend fun setStockTrackerPeople(
    screenModel: StockTrackerScreenModel,
    isOwner: Boolean,
    userState: State<UserUiState>,
) {
    // Falls back to the e-mail (or an empty string) when no display name is set.
    val people = userState.value.usersList.associate {
        // If two users share a userId, the later entry in usersList wins.
        it.userId to it.displayName.ifBlank { it.email ?: "" }
    }
    // isOwner is passed through unchanged with the map.
    screenModel.onAction(
        StockTrackerAction.SetPeople(people, isOwner)
    )
}
