/*
 * Commands the receipt branding editor sends to its screen model, each handled by one branch of
 * the model's action dispatch.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import com.garmenix.project.ui.utils.UiAction

sealed interface ReceiptBrandingAction : UiAction {
    data class Load(val businessId: String) : ReceiptBrandingAction
    data class SetLogoPlacement(val placement: LogoPlacement, val enabled: Boolean) : ReceiptBrandingAction
    data class SetAccent(val hex: String) : ReceiptBrandingAction
    data class SetFooter(val text: String) : ReceiptBrandingAction
    data class Save(val userId: String) : ReceiptBrandingAction
    /**
     * A plain class rather than a data class, so two picks of identical bytes are never equal to
     * each other.
     */
    class PickLogo(val bytes: ByteArray) : ReceiptBrandingAction
    data object RemoveLogo : ReceiptBrandingAction
    data object Upgrade : ReceiptBrandingAction
    data object DiscardChanges : ReceiptBrandingAction
    /**
     * Clears the pending event once the UI has handled it.
     */
    data object ConsumeEvent : ReceiptBrandingAction
}
