/*
 * Saves the owner's user id to preferences when invoked. A failed save is logged with the id and
 * swallowed, so the caller carries on.
 */
package com.garmenix.project.ui.screens.user

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.UserDomain

internal class PersistOwnerIdAction(
    private val owner: UserScreenModel,
    private val domainOwner: UserDomain,
) {
    suspend operator fun invoke() {
        try {
            owner.preferenceRepository.saveOwnerId(domainOwner.userId)
        } catch (e: Exception) {
            Logger.logError("failed to persist owner id ${domainOwner.userId}", e)
        }
    }
}
