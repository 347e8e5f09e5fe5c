package com.garmenix.project.app

import com.garmenix.project.analytics.analyticsModule
import com.garmenix.project.data.di.dataModules
import com.garmenix.project.data.di.platformModule
import com.garmenix.project.di.supermarketModule
import com.garmenix.project.domain.update.updateStatusModule
import com.garmenix.project.domain.usecases.inventorydeduction.di.inventoryDeductionModule
import com.garmenix.project.sources.local.database.databaseDriverFactoryPlatformModule
import com.garmenix.project.sources.local.di.localModule
import com.garmenix.project.sources.remote.di.remoteModule
import com.garmenix.project.sources.remote.subscription.di.getSubscriptionNetworkModule
import com.garmenix.project.ui.di.uiModule
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/** Starts Koin once per process with every module the program defines. */
fun initKoin(): KoinApplication = startKoin {
    modules(
        dataModules,
        platformModule(),
        localModule,
        remoteModule,
        uiModule,
        databaseDriverFactoryPlatformModule(),
        getSubscriptionNetworkModule(),
        supermarketModule,
        inventoryDeductionModule,
        updateStatusModule,
        analyticsModule,
    )
}
