/*
 * Adapts the receipt branding screen model into a plain callback that takes receipt branding
 * actions.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingAction
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingScreenModel

/**
 * Calling an instance forwards the action to receiver.onAction.
 */
private class ReceiptBrandingActionHandler(
    private val receiver: ReceiptBrandingScreenModel
) : (ReceiptBrandingAction) -> Unit by receiver::onAction
