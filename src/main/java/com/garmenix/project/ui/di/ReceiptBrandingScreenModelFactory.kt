/*
 * Builds the receipt-branding settings screen model from the scope, pairing local and remote
 * branding repositories with a logo cache, the app preference manager, subscription data and
 * background sync. Local and remote branding are requested as separate types, so each needs its
 * own definition.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin factory for [ReceiptBrandingScreenModel] requiring the receipt-branding local + remote
 * repositories, the receipt logo cache, [AppPreferenceManager], [SubscriptionRepository], and
 * [BackgroundSyncManager].
 */
class ReceiptBrandingScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Each lookup is by type alone, with no qualifier or parameters, so each of the six types
     * needs a matching definition reachable from this scope. The first one that lacks a definition
     * makes get throw, and no model is created.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): Any =
        ReceiptBrandingScreenModel(
            brandingLocal = scope.get<ReceiptBrandingLocalRepository>(),
            brandingRemote = scope.get<ReceiptBrandingRepository>(),
            logoCache = scope.get<ReceiptLogoCache>(),
            preferenceManager = scope.get<AppPreferenceManager>(),
            subscriptionRepository = scope.get<SubscriptionRepository>(),
            backgroundSyncManager = scope.get<BackgroundSyncManager>(),
        )
}
