/*
 * Settles the screen model's M-Pesa waiting state from payment records streamed for one checkout
 * request. Emissions are ignored unless the model is still loading this exact request, so a stream
 * for an older attempt cannot change a newer one. Paid records go to finalizeMpesaPayment with
 * source realtime-confirmed. A failed record is tracked, deleted locally and turned into an error
 * message.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.domain.models.supabase.PaymentDomain
import com.garmenix.project.domain.models.supabase.PaymentStatus
import kotlinx.coroutines.flow.FlowCollector

internal class MpesaPaymentCollector(
    private val model: PaymentScreenModel,
    private val checkoutRequestId: String,
    private val amount: Int,
    private val totalAmount: Int,
    private val orderId: String,
    private val businessId: String,
    private val phoneNumber: String,
) : FlowCollector<PaymentDomain?> {
    override suspend fun emit(value: PaymentDomain?) {
        // A null emission means no record exists yet, so it is skipped without touching state.
        val payment: PaymentDomain = value ?: return

        val stillWaiting =
            model.state.value.currentCheckoutRequestId == checkoutRequestId &&
                model.state.value.isMpesaLoading
        if (!stillWaiting) return

        when (payment.status) {
            PaymentStatus.COMPLETED,
            PaymentStatus.PARTIALLY_PAID,
            -> {
                // Only the payment this model is waiting on reaches this
                // point (see the guard above). Fall back to the requested
                // amount when the payment carries no paid amount.
                val confirmedAmount =
                    if (payment.paidAmount > 0) {
                        payment.paidAmount
                    } else {
                        // For example, a record with paidAmount 0 finalizes with the requested
                        // amount, while paidAmount 500 finalizes with 500 even if amount was 1000.
                        amount
                    }
                model.finalizeMpesaPayment(
                    amount = confirmedAmount,
                    totalAmount = totalAmount,
                    orderId = orderId,
                    businessId = businessId,
                    phoneNumber = phoneNumber,
                    checkoutRequestId = checkoutRequestId,
                    source = "realtime-confirmed",
                )
                return
            }
            // Only FAILED falls through to the shared failure handling below. Every other status,
            // such as a pending one, returns and leaves the model waiting.
            PaymentStatus.FAILED -> {
                model.analyticsTracker.track(
                    AnalyticsEvent.PaymentFailed(
                        method = "M_PESA",
                        reason = payment.transactionDetails.notes ?: "payment_failed",
                    ),
                )
                // Remove the local record for this checkout request.
                model.paymentLocalRepository.deletePayment(checkoutRequestId)
            }
            else -> return
        }
        // Show a specific message when the customer did not respond to
        // the STK prompt (1037 / "No response") instead of the raw notes.
        val failureNotes = payment.transactionDetails.notes
        val failureMessage =
            when {
                failureNotes?.contains("1037") == true ->
                    "Customer didn't respond to the prompt in time. You can send a new prompt."
                failureNotes?.contains("No response", ignoreCase = true) == true ->
                    "Customer didn't respond to the prompt in time. You can send a new prompt."
                else -> failureNotes ?: "M-Pesa payment failed."
            }
        // Clearing currentCheckoutRequestId and isMpesaLoading makes the check at the top of emit
        // reject any later record for this request. It also fails the polling loop's while
        // condition on its next check.
        model.updateState {
            it.copy(
                isWaitingForConfirmation = false,
                isMpesaLoading = false,
                currentCheckoutRequestId = null,
                mpesaErrorMessage = failureMessage,
            )
        }
    }
}
