/*
 * Polls for the outcome of one M-Pesa checkout request while the model is still loading it,
 * writing progress messages into state between checks. Each round waits, skips the check when
 * offline, looks for a payment already confirmed, and then queries mpesaRepository. A confirmed or
 * successful result finalizes and stops. A completed failure is tracked, deleted locally and
 * cleared from state. Cancellation or a different checkout request in state also ends the loop.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.domain.models.TransactionStatusRequest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun PaymentScreenModel.runMpesaStatusPolling(
    checkoutRequestId: String?,
    amount: Int,
    totalAmount: Int,
    orderId: String,
    businessId: String,
    phoneNumber: String,
) {
    // A null or blank id leaves nothing to poll, so the function returns without changing state.
    if (checkoutRequestId.isNullOrBlank()) return
    var attempt = 0
    // Lets the long-wait message appear at most once per polling run; later rounds fall back to
    // the regular messages.
    var didShowTimeoutMessage = false

    while (currentCoroutineContext().isActive && state.value.isMpesaLoading) {
        // Checked every round, so a newer or cleared checkout request stops this loop without
        // touching the newer attempt's state.
        if (state.value.currentCheckoutRequestId != checkoutRequestId) return

        // Poll faster for the first 40 attempts, then back off.
        val intervalMillis =
            if (attempt < 40) {
                3000L
            } else {
                5000L
            }

        delay(intervalMillis)

        if (!networkMonitor.isConnected.value) {
            updateState {
                it.copy(
                    isWaitingForConfirmation = false,
                    mpesaErrorMessage = "No internet connection. Waiting to resume M-Pesa status check...",
                )
            }
            // An offline round still counts, so the interval switch and the long-wait threshold
            // keep advancing without any network check.
            attempt++
            continue
        }

        // An already confirmed payment is checked before the status query and finalizes with the
        // originally requested amount.
        val confirmedPayment = resolveConfirmedMpesaPayment(checkoutRequestId)
        if (confirmedPayment != null) {
            finalizeMpesaPayment(
                amount = amount,
                totalAmount = totalAmount,
                orderId = orderId,
                businessId = businessId,
                phoneNumber = phoneNumber,
                checkoutRequestId = checkoutRequestId,
                source = "callback-confirmed",
            )
            return
        }

        val statusResult =
            mpesaRepository.queryTransactionStatus(
                TransactionStatusRequest(
                    businessId = businessId,
                    checkoutRequestId = checkoutRequestId,
                ),
            )
        val status = statusResult.getOrNull()

        // A failed query only updates the message; the request stays active and polling continues.
        if (status == null) {
            updateState {
                it.copy(
                    isWaitingForConfirmation = false,
                    mpesaErrorMessage =
                        "Connection lost while checking M-Pesa. Checking status \u2014 don't ask the customer to pay again.",
                )
            }
        } else if (status.isSuccess) {
            finalizeMpesaPayment(
                amount = amount,
                totalAmount = totalAmount,
                orderId = orderId,
                businessId = businessId,
                phoneNumber = phoneNumber,
                checkoutRequestId = checkoutRequestId,
                source = "query-success",
            )
            return
        } else if (!status.isPending && status.isComplete) {
            if (status.isComplete && !status.isSuccess) {
                // resultDescription is preferred, with resultCode used when it is null; the same
                // text goes to analytics and to the error message.
                val failureMessage = status.resultDescription ?: status.resultCode
                analyticsTracker.track(
                    AnalyticsEvent.PaymentFailed(
                        method = "M_PESA",
                        reason = failureMessage,
                    ),
                )
                // Remove the local record for this checkout request.
                paymentLocalRepository.deletePayment(checkoutRequestId)
                updateState {
                    it.copy(
                        isWaitingForConfirmation = false,
                        isMpesaLoading = false,
                        currentCheckoutRequestId = null,
                        mpesaErrorMessage = "Payment failed: $failureMessage",
                    )
                }
                return
            }

            if (
                attempt >= 40 &&
                !didShowTimeoutMessage
            ) {
                didShowTimeoutMessage = true
                updateState {
                    it.copy(
                        isWaitingForConfirmation = false,
                        mpesaErrorMessage = "Still waiting for M-Pesa confirmation. Keep this screen open.",
                    )
                }
            } else {
                updateState {
                    it.copy(
                        isWaitingForConfirmation = false,
                        mpesaErrorMessage = "Waiting for confirmation...",
                    )
                }
            }
        } else if (attempt >= 40 && !didShowTimeoutMessage) {
            didShowTimeoutMessage = true
            updateState {
                it.copy(
                    isWaitingForConfirmation = false,
                    mpesaErrorMessage = "Still waiting for M-Pesa confirmation. Keep this screen open.",
                )
            }
        } else {
            updateState {
                it.copy(
                    isWaitingForConfirmation = false,
                    mpesaErrorMessage = status.resultDescription
                        ?: "M-Pesa is still processing. Keep this screen open.",
                )
            }
        }
        attempt++
    }
}
