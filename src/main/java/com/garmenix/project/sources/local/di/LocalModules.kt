/*
 * Koin module that registers local data sources as singletons bound to their interfaces, including
 * a second PreferenceSource qualified "onboarding".
 */
package com.garmenix.project.sources.local.di

import com.garmenix.project.sources.local.notifications.NotificationHistoryLocalDataSource
import com.garmenix.project.sources.local.notifications.NotificationHistoryLocalDataSourceImpl
import com.garmenix.project.sources.local.preference.PreferenceSource
import com.garmenix.project.sources.local.preference.PreferenceSourceImpl
import com.garmenix.project.sources.local.subscription.EntitlementCacheLocalDataSource
import com.garmenix.project.sources.local.subscription.EntitlementCacheLocalDataSourceImpl
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

val localModule =
    module {
        // singleOf resolves the constructor's arguments by unqualified get(), so it takes the
        // default instances of those types.
        singleOf(::PreferenceSourceImpl) { bind<PreferenceSource>() }
        // This is a separate instance from the unqualified one. Creating it fails unless some
        // loaded module supplies a definition named "onboarding" for the constructor's parameter
        // type.
        single<PreferenceSource>(named("onboarding")) { PreferenceSourceImpl(get(named("onboarding"))) }
        singleOf(::EntitlementCacheLocalDataSourceImpl) { bind<EntitlementCacheLocalDataSource>() }
        singleOf(::NotificationHistoryLocalDataSourceImpl) { bind<NotificationHistoryLocalDataSource>() }
    }
