/*
 * Registers the data layer's objects in one Koin module, mostly as singletons built from
 * constructor references, so each constructor parameter is looked up by type from the container
 * when the object is first requested. Implementations are bound to their domain interfaces where
 * consumers ask for the interface. Sync pushers, coordinators, routers and several use cases are
 * registered only under their own class. The sync pieces form a chain: local and remote repository
 * bundles, pushers gathered into SyncPushers, a pull coordinator, and a dependency bundle that
 * feeds SyncEngineImpl. The SQLDelight and Supabase modules are included, so loading this module
 * loads their definitions as well.
 */
package com.garmenix.project.data.di

import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.RetryManagerImpl
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.background.BackgroundSyncManagerImpl
import com.garmenix.project.data.customers.RegularCustomerSpotter
import com.garmenix.project.data.notifications.NotificationPreferencesManager
import com.garmenix.project.data.notifications.NotificationPreferencesManagerImpl
import com.garmenix.project.data.receipt.ReceiptLogoCache
import com.garmenix.project.data.repositories.AdminRepositoryImpl
import com.garmenix.project.data.repositories.AuthSettingsRepositoryImpl
import com.garmenix.project.data.repositories.AuthenticationRepositoryImpl
import com.garmenix.project.data.repositories.BusinessEmailVerificationRepositoryImpl
import com.garmenix.project.data.repositories.MpesaRepositoryImpl
import com.garmenix.project.data.repositories.NudgeRepositoryImpl
import com.garmenix.project.data.repositories.PreferenceRepositoryImpl
import com.garmenix.project.data.repositories.ReceiptDeliveryRepositoryImpl
import com.garmenix.project.data.repositories.ScreenViewRepositoryImpl
import com.garmenix.project.data.repositories.SubscriptionRepositoryImpl
import com.garmenix.project.data.repositories.SubscriptionStateMonitor
import com.garmenix.project.data.repositories.local.di.sqlDelightDataModule
import com.garmenix.project.data.repositories.remote.FeatureUsageRepositoryImpl
import com.garmenix.project.data.repositories.remote.di.supabaseDataModule
import com.garmenix.project.data.repositories.whatsnew.WhatsNewRepositoryImpl
import com.garmenix.project.data.scan.ScanFeedback
import com.garmenix.project.data.sync.CashSyncCoordinator
import com.garmenix.project.data.sync.CreditLedgerSyncPusher
import com.garmenix.project.data.sync.CustomerSettingsSyncCoordinator
import com.garmenix.project.data.sync.CustomerSyncCoordinator
import com.garmenix.project.data.sync.ExpensePolicySyncCoordinator
import com.garmenix.project.data.sync.HistoryWindowSyncCoordinator
import com.garmenix.project.data.sync.OrderSyncReconciler
import com.garmenix.project.data.sync.RealtimeSyncBridge
import com.garmenix.project.data.sync.ReceiptBrandingSyncCoordinator
import com.garmenix.project.data.sync.RegularOrderSyncCoordinator
import com.garmenix.project.data.sync.ReturnApprovalSyncCoordinator
import com.garmenix.project.data.sync.ReturnSyncCoordinator
import com.garmenix.project.data.sync.ReturnUndoSyncPusher
import com.garmenix.project.data.sync.SellingUnitSyncCoordinator
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.SyncEngineDependencies
import com.garmenix.project.data.sync.SyncEngineImpl
import com.garmenix.project.data.sync.SyncLocalRepositories
import com.garmenix.project.data.sync.SyncPullCoordinator
import com.garmenix.project.data.sync.SyncRemoteRepositories
import com.garmenix.project.data.sync.WorkspaceStartupCoordinator
import com.garmenix.project.data.sync.delta.SyncCursorTracker
import com.garmenix.project.data.sync.push.CategorySyncPusher
import com.garmenix.project.data.sync.push.ExpenseSyncPusher
import com.garmenix.project.data.sync.push.FeatureUsageSyncPusher
import com.garmenix.project.data.sync.push.OrderSyncPusher
import com.garmenix.project.data.sync.push.PendingChangeCounter
import com.garmenix.project.data.sync.push.ProductSyncPusher
import com.garmenix.project.data.sync.push.RemoteCatalogIds
import com.garmenix.project.data.sync.push.SupplySyncPusher
import com.garmenix.project.data.sync.push.SyncPushers
import com.garmenix.project.data.sync.push.TeamSyncPusher
import com.garmenix.project.data.sync.push.TrialGrantSyncPusher
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.data.time.ClockGuard
import com.garmenix.project.data.time.SdkTrustedClock
import com.garmenix.project.data.time.SupabaseTrustedClock
import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.data.usage.FeatureVisitRecorder
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.preference.AppPreferenceManagerImpl
import com.garmenix.project.domain.preference.InstallIdProvider
import com.garmenix.project.domain.preference.InstallIdProviderImpl
import com.garmenix.project.domain.preference.OnboardingPreferenceManager
import com.garmenix.project.domain.preference.OnboardingPreferenceManagerImpl
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.repositories.AuthSettingsRepository
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.BusinessEmailVerificationRepository
import com.garmenix.project.domain.repositories.MpesaRepository
import com.garmenix.project.domain.repositories.NudgeRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.ReceiptDeliveryRepository
import com.garmenix.project.domain.repositories.ScreenViewRepository
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.WhatsNewRepository
import com.garmenix.project.domain.repositories.supabase.FeatureUsageRepository
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.InventoryTabIntentRouter
import com.garmenix.project.domain.services.NotificationNavigationRouter
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.domain.services.ProfileTabIntentRouter
import com.garmenix.project.domain.services.StoreCreditUseRouter
import com.garmenix.project.domain.time.TrustedClock
import com.garmenix.project.domain.usecases.DailySummaryUseCase
import com.garmenix.project.domain.usecases.DailySummaryUseCaseImpl
import com.garmenix.project.domain.usecases.IdentifyBusinessAnalyticsUseCase
import com.garmenix.project.domain.usecases.SubscriptionChurnAnalyticsUseCase
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCaseImpl
import com.garmenix.project.sources.local.preference.PreferenceSourceImpl
import com.trustedtime.TrustedTimeClock
import com.trustedtime.TrustedTimeService
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Declaration order inside this block carries no dependency meaning, because Koin resolves
 * definitions only at lookup. A type registered lower down, or in an included module, can
 * therefore be injected into one registered above it. A missing definition shows up as a runtime
 * resolution error, not a compile error.
 */
val dataModules = module {
    // Preferences
    singleOf(::AppPreferenceManagerImpl) {
        // bind adds AppPreferenceManager as a secondary type of the same singleton, so the
        // interface and the concrete class resolve to one instance; without it, injecting the
        // interface would fail to resolve.
        bind<AppPreferenceManager>()
    }
    // Both managers read from the DataStore registered under the "onboarding" qualifier
    single<OnboardingPreferenceManager> { OnboardingPreferenceManagerImpl(PreferenceSourceImpl(get(named("onboarding")))) }
    // Each lambda builds its own PreferenceSourceImpl, so the two managers hold separate source
    // wrappers over the same qualified dependency rather than sharing one wrapper.
    single<InstallIdProvider> { InstallIdProviderImpl(PreferenceSourceImpl(get(named("onboarding")))) }

    // Preference Repository
    singleOf(::PreferenceRepositoryImpl) { bind<PreferenceRepository>() }

    // Trusted time
    single<TrustedTimeClock> { TrustedTimeService(supabase = get()) }
    // Registered only under its own class, so a request for TrustedClock never returns this clock;
    // code that needs it must ask for SupabaseTrustedClock by type.
    singleOf(::SupabaseTrustedClock)
    // Code asking for TrustedClock gets this clock; requests for SdkTrustedClock get the same
    // singleton.
    singleOf(::SdkTrustedClock) { bind<TrustedClock>() }
    singleOf(::ClockGuard)

    // One instance serves both NotificationPreferencesManagerImpl and its interface, so any state
    // kept inside it is seen by every consumer for the lifetime of the container.
    singleOf(::NotificationPreferencesManagerImpl) { bind<NotificationPreferencesManager>() }

    singleOf(::AuthenticationRepositoryImpl) { bind<AuthenticationRepository>() }

    // Only NudgeRepositoryImpl and NudgeRepository resolve to this instance. Any other
    // supertype is not registered.
    singleOf(::NudgeRepositoryImpl) { bind<NudgeRepository>() }

    // Consumers asking for AdminRepository receive this repository singleton, not a separate
    // implementation.
    singleOf(::AdminRepositoryImpl) { bind<AdminRepository>() }

    // Auth Settings Repository
    singleOf(::AuthSettingsRepositoryImpl) { bind<AuthSettingsRepository>() }

    // Business Email verification
    singleOf(::BusinessEmailVerificationRepositoryImpl) { bind<BusinessEmailVerificationRepository>() }

    // Receipt delivery
    singleOf(::ReceiptDeliveryRepositoryImpl) { bind<ReceiptDeliveryRepository>() }

    // What's New
    singleOf(::WhatsNewRepositoryImpl) { bind<WhatsNewRepository>() }

    // M-Pesa deposits
    singleOf(::MpesaRepositoryImpl) { bind<MpesaRepository>() }

    // Subscription billing
    singleOf(::SubscriptionRepositoryImpl) { bind<SubscriptionRepository>() }

    // Usage analytics
    singleOf(::ScreenViewRepositoryImpl) { bind<ScreenViewRepository>() }
    // Bound to the interface from the domain supabase package, so callers can inject
    // FeatureUsageRepository without knowing the implementation.
    singleOf(::FeatureUsageRepositoryImpl) { bind<FeatureUsageRepository>() }
    // Built with a constructor reference, so added or reordered constructor parameters are
    // resolved without editing this line, as long as each parameter type has a definition
    // somewhere in the container.
    singleOf(::FeatureVisitRecorder)
    // Like the other lambdas, it must be updated by hand when the constructor changes.
    single<FeatureActionRecorder> { FeatureActionRecorder(get(), get<PreferenceRepository>()) }

    // Registered by concrete class only, so consumers must inject IdentifyBusinessAnalyticsUseCase
    // itself; the same holds for the churn use case below.
    singleOf(::IdentifyBusinessAnalyticsUseCase)

    singleOf(::SubscriptionChurnAnalyticsUseCase)

    // Sync Engine — Retry Manager
    singleOf(::RetryManagerImpl) { bind<RetryManager>() }

    // Background sync
    singleOf(::BackgroundSyncManagerImpl) { bind<BackgroundSyncManager>() }

    // Sync Engine — repositories and push coordinators
    singleOf(::SyncLocalRepositories)
    // The local and remote bundles are separate singletons, so every class that injects one of
    // them shares the same instance.
    singleOf(::SyncRemoteRepositories)
    singleOf(::OrderSyncReconciler)
    singleOf(::RemoteCatalogIds)
    singleOf(::OrderSyncPusher)
    singleOf(::ProductSyncPusher)
    singleOf(::CategorySyncPusher)
    singleOf(::SupplySyncPusher)
    singleOf(::TeamSyncPusher)
    singleOf(::ExpenseSyncPusher)
    singleOf(::TrialGrantSyncPusher)
    singleOf(::FeatureUsageSyncPusher)
    singleOf(::PendingChangeCounter)
    // Whatever pushers the SyncPushers constructor takes come from the singletons above. These are
    // the same instances that any other class injecting a pusher directly receives, so state held
    // in a pusher is shared.
    singleOf(::SyncPushers)

    // Sync Engine — pull coordinator
    singleOf(::SyncPullCoordinator)

    // Sync coordinators
    singleOf(::CashSyncCoordinator)
    // CreditLedgerSyncPusher and ReturnUndoSyncPusher come from the sync package, not sync.push,
    // and are listed among the coordinators; like them, they are available only by concrete class.
    singleOf(::CreditLedgerSyncPusher)
    singleOf(::ReturnUndoSyncPusher)
    singleOf(::ReturnSyncCoordinator)
    singleOf(::ReturnApprovalSyncCoordinator)
    singleOf(::CustomerSyncCoordinator)
    singleOf(::CustomerSettingsSyncCoordinator)
    singleOf(::ExpensePolicySyncCoordinator)
    singleOf(::HistoryWindowSyncCoordinator)
    // Receipt logo cache and scan feedback.
    singleOf(::ReceiptLogoCache)
    singleOf(::ScanFeedback)
    singleOf(::ReceiptBrandingSyncCoordinator)
    singleOf(::RegularOrderSyncCoordinator)
    singleOf(::SellingUnitSyncCoordinator)
    // CustomerOrderRouter is a domain service constructed here, so its constructor dependencies
    // must be resolvable from this module or the modules it includes.
    singleOf(::CustomerOrderRouter)
    singleOf(::RegularCustomerSpotter)
    // Per-workspace delta-sync cursor.
    singleOf(::SyncCursorTracker)
    // The retry gate keeps its attempt records in the SyncRetryLocalRepository of the local module.
    single { SyncRetryGate(get()) }

    // Sync Engine — dependency bundle
    singleOf(::SyncEngineDependencies)
    // Sync Engine — orchestrator
    singleOf(::SyncEngineImpl) { bind<SyncEngine>() }

    // Startup coordination
    singleOf(::WorkspaceStartupCoordinator)

    // Sync Engine — Realtime bridge
    singleOf(::RealtimeSyncBridge)

    // Local and remote database modules
    includes(sqlDelightDataModule, supabaseDataModule)

    // The notification and tab routers are single instances, so any state they hold is shared by
    // every screen or service that injects them for the lifetime of the Koin container.
    singleOf(::NotificationTrigger)
    singleOf(::NotificationNavigationRouter)
    singleOf(::InventoryTabIntentRouter)
    singleOf(::ProfileTabIntentRouter)
    singleOf(::StoreCreditUseRouter)

    // Unlike the analytics use cases above, these two are bound to their interfaces, so they can
    // be injected as DailySummaryUseCase and MoneyInHandUseCase as well as by implementation
    // class.
    singleOf(::DailySummaryUseCaseImpl) { bind<DailySummaryUseCase>() }
    singleOf(::MoneyInHandUseCaseImpl) { bind<MoneyInHandUseCase>() }

    // As a plain single without createdAtStart, the monitor is not created when the module loads;
    // it exists only after something first requests it.
    singleOf(::SubscriptionStateMonitor)
}
