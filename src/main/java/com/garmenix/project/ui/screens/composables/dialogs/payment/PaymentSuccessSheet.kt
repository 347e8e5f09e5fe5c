/*
 * Shows a modal bottom sheet after a payment and hands all receipt values and callbacks unchanged
 * to PaymentSuccessContent. The caller owns the email text, busy flag and status message, and must
 * update them through the callbacks.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable

import com.garmenix.project.domain.models.ReceiptDomain
import com.garmenix.project.ui.theme.oraSemanticColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentSuccessSheet(
    receipt: ReceiptDomain,
    canPrint: Boolean,
    canShare: Boolean,
    canEmail: Boolean,
    emailAddress: String,
    onEmailAddressChange: (String) -> Unit,

    onPrintReceipt: () -> Unit,
    onShareReceipt: () -> Unit,
    onEmailReceipt: () -> Unit,
    isBusy: Boolean,
    statusMessage: String?,

    onDismiss: () -> Unit
) {
    // With skipPartiallyExpanded set, the sheet opens fully expanded and has no half-height stop.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    // The same onDismiss serves the sheet's swipe-down or outside tap and the content's own close
    // action.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = oraSemanticColors().card
    ) {
        PaymentSuccessContent(
            receipt = receipt,
            canPrint = canPrint,
            canShare = canShare,
            canEmail = canEmail,
            emailAddress = emailAddress,
            onEmailAddressChange = onEmailAddressChange,
            onPrintReceipt = onPrintReceipt,
            onShareReceipt = onShareReceipt,
            onEmailReceipt = onEmailReceipt,
            isBusy = isBusy,
            statusMessage = statusMessage,
            onDismiss = onDismiss
        )
    }
}
