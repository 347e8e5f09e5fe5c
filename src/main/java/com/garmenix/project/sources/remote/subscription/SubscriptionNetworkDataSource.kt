/*
 * Groups the six subscription operations as properties, so a single implementation covers them
 * all. Because each operation has an operator invoke, callers write, for example,
 * makePurchase(id).
 */
package com.garmenix.project.sources.remote.subscription

interface SubscriptionNetworkDataSource {
    val getEntitlements: GetEntitlementsNetworkDataSource
    val observeEntitlements: ObserveEntitlementsNetworkDataSource
    val restorePurchases: RestorePurchasesNetworkDataSource
    val identifyUser: IdentifyUserNetworkDataSource
    val fetchOfferings: FetchOfferingsNetworkDataSource
    val makePurchase: MakePurchaseNetworkDataSource
    /**
     * Callers can check this flag before offering a purchase. Its value is set by the
     * implementation.
     */
    val supportsPurchasing: Boolean
}
