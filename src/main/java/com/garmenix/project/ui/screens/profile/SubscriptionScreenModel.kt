/*
 * Holds the subscription screen's state and turns actions into subscription repository calls. On
 * creation it records whether purchasing is possible, looks up pending referral free days, keeps
 * collecting subscription status into state, and loads offerings if purchasing is possible. Each
 * action launches its own coroutine that sets a busy flag, calls the repository, then clears the
 * flag and may set an error or a one-shot event. Events share one slot that the UI clears with
 * ConsumeEvent, so a newer event overwrites an unconsumed one.
 */
package com.garmenix.project.ui.screens.profile

import androidx.compose.material3.SnackbarDuration
import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.PurchaseCancelledException
import com.garmenix.project.domain.repositories.PurchasesUnavailableException
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.supabase.ReferralRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val TAG = "SubscriptionScreenModel"

/**
 * Same wording as the snackbar that purchase builds inline when purchases are unavailable.
 */
const val STORE_UNAVAILABLE_MESSAGE =
    "Purchases aren't available on this device. Make sure you're signed in to the store with an account that can make purchases, then try again."

class SubscriptionScreenModel(
    private val subscriptionRepository: SubscriptionRepository,
    private val referralRepository: ReferralRepository,
    private val preferenceRepository: PreferenceRepository,
) : BaseScreenModel<SubscriptionUiState, SubscriptionAction, SubscriptionEvent>() {

    override fun initState() = SubscriptionUiState()

    init {
        // Read once, so later changes to the repository's canPurchase do not reach state.
        updateState { it.copy(canPurchase = subscriptionRepository.canPurchase) }

        // A blank business id skips the referral lookup, and a failed lookup is only logged, so
        // referralFreeDays keeps its initial value in both cases.
        screenModelScope.launch {
            // first() takes only the current stored value, and orEmpty turns a null id into an
            // empty string for the blank check.
            val businessId = preferenceRepository.readBusinessId().first().orEmpty()
            if (businessId.isNotBlank()) {
                when (val result = referralRepository.fetchSummary(businessId)) {
                    is DataResult.Success -> updateState {
                        it.copy(referralFreeDays = result.data.pendingFreeDays)
                    }
                    is DataResult.Error -> Logger.log(
                        "Referral free days unavailable: ${result.message}",
                        "SubscriptionScreenModel"
                    )
                }
            }
        }

        screenModelScope.launch {
            Logger.log("Observing subscription status", "SubscriptionScreenModel")
            // collect returns only when the flow completes or the scope is cancelled, so this
            // coroutine keeps updating status for the model's lifetime.
            subscriptionRepository.observeStatus().collect { status ->
                Logger.log(
                    "Status updated: isStarter=${status.isStarter} isGrowth=${status.isGrowth} " +
                        "isPro=${status.isPro} isTrialActive=${status.isTrialActive} " +
                        "hasFullAccess=${status.hasFullAccess} hasExpired=${status.hasExpired} " +
                        "activeEntitlements=${status.activeEntitlements} " +
                        "expirationDateMillis=${status.expirationDateMillis}",
                    "SubscriptionScreenModel"
                )
                // hasLoaded turns true on the first emission and nothing here resets it; this
                // collector is the only writer of status in state.
                updateState { it.copy(status = status, hasLoaded = true) }
            }
        }
        // Without purchasing, offerings keep their initial value unless LoadOfferings is sent
        // later.
        if (subscriptionRepository.canPurchase) {
            onAction(SubscriptionAction.LoadOfferings)
        }
    }

    /**
     * Repository-backed actions return at once after launching a coroutine; DismissError and
     * ConsumeEvent only clear a field.
     */
    override fun onAction(action: SubscriptionAction) {
        Logger.log("onAction: $action", "SubscriptionScreenModel")
        when (action) {
            SubscriptionAction.LoadOfferings -> loadOfferings()
            is SubscriptionAction.Purchase -> purchase(action.packageIdentifier)
            SubscriptionAction.RestorePurchases -> restorePurchases()
            SubscriptionAction.Refresh -> refresh()
            SubscriptionAction.DismissError -> updateState { it.copy(error = null) }
            // Sent after an event is shown, as handleSubscriptionEvent does, which frees the slot
            // for the next event.
            SubscriptionAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun setLoading(isLoading: Boolean) = updateState { it.copy(isLoading = isLoading) }

    /**
     * Clears both busy flags whichever operation failed and stores friendly text in error, which
     * stays until DismissError or the next purchase clears it.
     */
    private fun handleError(message: String?) {
        Logger.logError("[SubscriptionScreenModel] $message")
        updateState { it.copy(isLoading = false, isPurchasing = false, error = friendlyErrorMessage(message)) }
    }

    /**
     * Failures other than PurchasesUnavailableException are only logged, leaving offerings and
     * storeUnavailable unchanged and setting no error.
     */
    private fun loadOfferings() = screenModelScope.launch {
        Logger.log("Loading offerings...", "SubscriptionScreenModel")
        subscriptionRepository.fetchOfferings()
            .onSuccess { packages ->
                Logger.log(
                    "Offerings loaded: ${packages.map { it.identifier }}",
                    "SubscriptionScreenModel"
                )
                // A successful fetch clears storeUnavailable, undoing an earlier unavailable
                // result.
                updateState { it.copy(offerings = packages, storeUnavailable = false) }
            }
            .onFailure { throwable ->
                if (throwable is PurchasesUnavailableException) {
                    updateState {
                        it.copy(storeUnavailable = true)
                    }
                } else {
                    Logger.logError(
                        "[SubscriptionScreenModel] Failed to load offerings: ${throwable.message}",
                        throwable
                    )
                }
            }
    }

    /**
     * Success posts PurchaseSuccess, a cancel only clears the flag, an unavailable store sets
     * storeUnavailable plus a long snackbar, and other failures set error and a snackbar.
     */
    private fun purchase(packageIdentifier: String) = screenModelScope.launch {
        Logger.log("Purchasing package=$packageIdentifier", "SubscriptionScreenModel")
        updateState { it.copy(isPurchasing = true, error = null) }
        subscriptionRepository.makePurchase(packageIdentifier)
            .onSuccess { status ->
                Logger.log(
                    "Purchase success: isPro=${status.isPro} entitlements=${status.activeEntitlements}",
                    "SubscriptionScreenModel"
                )
                // The returned status is only logged; status in state comes from the observeStatus
                // collector.
                updateState {
                    it.copy(
                        isPurchasing = false,
                        event = SubscriptionEvent.PurchaseSuccess
                    )
                }
            }
            .onFailure { throwable ->
                if (throwable is PurchaseCancelledException) {
                    Logger.log(
                        "[SubscriptionScreenModel] Purchase cancelled by user",
                        "SubscriptionScreenModel"
                    )
                    // A user cancel is not treated as an error: no error text and no snackbar.
                    updateState { it.copy(isPurchasing = false) }
                } else if (throwable is PurchasesUnavailableException) {
                    // No error text here; this case is carried only by storeUnavailable and the
                    // snackbar.
                    updateState {
                        it.copy(
                            isPurchasing = false,
                            storeUnavailable = true,
                            event = SubscriptionEvent.ShowSnackbar(
                                "Purchases aren't available on this device. Make sure you're " +
                                    "signed in to the store with an account that can make " +
                                    "purchases, then try again.",
                                SnackbarDuration.Long
                            )
                        )
                    }
                } else {
                    Logger.logError(
                        "[SubscriptionScreenModel] Purchase failed: ${throwable.message}",
                        throwable
                    )
                    // handleError clears isPurchasing and sets error first; the next update adds
                    // the snackbar with the same friendly text.
                    handleError(throwable.message)
                    updateState {
                        it.copy(
                            event = SubscriptionEvent.ShowSnackbar(
                                "Purchase failed: ${friendlyErrorMessage(throwable.message)}",
                                SnackbarDuration.Long
                            )
                        )
                    }
                }
            }
    }

    private fun restorePurchases() = screenModelScope.launch {
        Logger.log("Restoring purchases...", "SubscriptionScreenModel")
        // Restore uses isLoading, not isPurchasing, so it is tracked apart from a purchase in
        // progress.
        setLoading(true)
        subscriptionRepository.restorePurchases()
            .onSuccess { status ->
                Logger.log(
                    "Purchases restored: isPro=${status.isPro} entitlements=${status.activeEntitlements}",
                    "SubscriptionScreenModel"
                )
                // No duration is passed, so ShowSnackbar's default applies, unlike the Long
                // duration on failure.
                updateState {
                    it.copy(
                        isLoading = false,
                        event = SubscriptionEvent.ShowSnackbar("Purchases restored successfully")
                    )
                }
            }
            .onFailure { throwable ->
                Logger.logError(
                    "[SubscriptionScreenModel] Restore failed: ${throwable.message}",
                    throwable
                )
                handleError(throwable.message)
                updateState {
                    it.copy(
                        event = SubscriptionEvent.ShowSnackbar("Failed to restore purchases", SnackbarDuration.Long)
                    )
                }
            }
    }

    /**
     * Unlike restore, a successful refresh posts no event; only isLoading drops back.
     */
    private fun refresh() = screenModelScope.launch {
        Logger.log("Refreshing subscription...", "SubscriptionScreenModel")
        setLoading(true)
        subscriptionRepository.refresh()
            .onSuccess { status ->
                Logger.log(
                    "Refresh success: isPro=${status.isPro} entitlements=${status.activeEntitlements}",
                    "SubscriptionScreenModel"
                )
                // The returned status is not stored; changes reach state through the observeStatus
                // collector.
                setLoading(false)
            }
            .onFailure { throwable ->
                Logger.logError(
                    "[SubscriptionScreenModel] Refresh failed: ${throwable.message}",
                    throwable
                )
                // Same two steps as restore's failure: error text from handleError, then a long
                // snackbar.
                handleError(throwable.message)
                updateState {
                    it.copy(
                        event = SubscriptionEvent.ShowSnackbar("Failed to refresh subscription", SnackbarDuration.Long)
                    )
                }
            }
    }
}
