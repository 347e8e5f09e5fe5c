package com.garmenix.project.domain.repositories

import kotlinx.coroutines.flow.Flow

/**
 * Platform-agnostic subscription/entitlement layer. The shared ViewModel
 * observes [observeStatus] and the paywall triggers [makePurchase]; how a purchase is
 * executed and where subscription state comes from is the implementation's business.
 */
interface SubscriptionRepository {
    /** Last-known subscription status. */
    fun observeStatus(): Flow<SubscriptionStatus>

    /** Platform can take purchases — gates the paywall's Subscribe button. */
    val canPurchase: Boolean

    /** Re-checks the subscription and updates [observeStatus]. */
    suspend fun refresh(): Result<SubscriptionStatus>

    /**
     * Restores purchases from the store and returns the updated status. May surface
     * [PurchasesUnavailableException] where purchases aren't available.
     */
    suspend fun restorePurchases(): Result<SubscriptionStatus>

    /** Links the store identity to [businessId]. */
    suspend fun identifyUser(businessId: String): Result<Unit>

    /** Fetches the current offering's paywall packages. */
    suspend fun fetchOfferings(): Result<List<SubscriptionPackage>>

    /**
     * Purchases the package [packageIdentifier]. May surface
     * [PurchaseCancelledException] when the user cancelled.
     */
    suspend fun makePurchase(packageIdentifier: String): Result<SubscriptionStatus>

    /** Unlinks the store identity at sign-out. */
    suspend fun logOut()
}
