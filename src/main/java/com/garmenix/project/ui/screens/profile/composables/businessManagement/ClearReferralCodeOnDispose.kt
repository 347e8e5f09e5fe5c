/*
 * Wraps the screen model so a DisposableEffect block can return it and send ClearReferralCodeCheck
 * on disposal.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.runtime.DisposableEffectResult
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel

/** Clears the referral-code check when the add-business dialog leaves composition. */
internal class ClearReferralCodeOnDispose(
    private val businessScreenModel: BusinessScreenModel,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect's keys change or it leaves composition.
     */
    override fun dispose() {
        businessScreenModel.onAction(BusinessAction.ClearReferralCodeCheck)
    }
}
