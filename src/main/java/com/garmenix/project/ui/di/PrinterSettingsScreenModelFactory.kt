/*
 * Assembles a PrinterSettingsScreenModel from preferences, receipt branding storage, subscription
 * data and scan feedback, all taken from a Koin scope.
 */
package com.garmenix.project.ui.di

import com.garmenix.project.data.scan.ScanFeedback
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsScreenModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PrinterSettingsScreenModelFactory : Function2<Scope, ParametersHolder, Any> {
    /**
     * Whether these four dependencies are shared or fresh depends on how each is bound in the
     * scope, not on this factory. params is never read.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return PrinterSettingsScreenModel(
            scope.get<AppPreferenceManager>(),
            scope.get<ReceiptBrandingLocalRepository>(),
            scope.get<SubscriptionRepository>(),
            scope.get<ScanFeedback>(),
        )
    }
}
