/*
 * Creates a StoreLogoScreenModel from a Koin scope, passing it a local receipt branding repository
 * and one from the supabase package, a ReceiptLogoCache, preferences and BackgroundSyncManager.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.repositories.supabase.ReceiptBrandingRepository
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StoreLogoScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * The local and supabase branding repositories are distinct types, so scope.get resolves each
     * one separately. params is ignored.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        // A fresh model is built on every call and returned as Any.
        return StoreLogoScreenModel(
            scope.get<ReceiptBrandingLocalRepository>(),
            scope.get<ReceiptBrandingRepository>(),
            scope.get<ReceiptLogoCache>(),
            scope.get<AppPreferenceManager>(),
            scope.get<BackgroundSyncManager>(),
        )
    }
}
