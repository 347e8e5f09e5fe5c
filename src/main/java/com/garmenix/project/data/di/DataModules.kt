package com.garmenix.project.data.di

import com.garmenix.project.data.RetryManager
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.notifications.NotificationPreferencesManager
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.data.sync.retry.SyncRetryGate
import com.garmenix.project.data.usage.FeatureActionRecorder
import com.garmenix.project.data.usage.FeatureVisitRecorder
import com.garmenix.project.domain.preference.AppPreferenceManager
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
import com.garmenix.project.domain.repositories.sqldelight.SyncRetryLocalRepository
import com.garmenix.project.domain.repositories.supabase.FeatureUsageRepository
import com.garmenix.project.domain.time.TrustedClock
import com.garmenix.project.domain.usecases.DailySummaryUseCase
import com.garmenix.project.domain.usecases.money.MoneyInHandUseCase
import com.garmenix.project.sources.local.preference.PreferenceSourceImpl
import com.trustedtime.TrustedTimeClock
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Definitions are created lazily on first lookup, so their order in this block does not affect
 * resolution.
 */
val dataModules =
  module {
    singleOf(::NotificationPreferencesManagerImpl) { bind<NotificationPreferencesManager>() }
    singleOf(::AuthenticationRepositoryImpl) { bind<AuthenticationRepository>() }
    singleOf(::NudgeRepositoryImpl) { bind<NudgeRepository>() }
    singleOf(::AdminRepositoryImpl) { bind<AdminRepository>() }
    singleOf(::ScreenViewRepositoryImpl) { bind<ScreenViewRepository>() }
    singleOf(::AuthSettingsRepositoryImpl) { bind<AuthSettingsRepository>() }
    singleOf(::BusinessEmailVerificationRepositoryImpl) { bind<BusinessEmailVerificationRepository>() }
    singleOf(::ReportRepositoryImpl) { bind<ReportRepository>() }
    singleOf(::AnalyticsRepositoryImpl) { bind<AnalyticsRepository>() }
    singleOf(::ReceiptDeliveryRepositoryImpl) { bind<ReceiptDeliveryRepository>() }
    singleOf(::WhatsNewRepositoryImpl) { bind<WhatsNewRepository>() }
    singleOf(::MpesaRepositoryImpl) { bind<MpesaRepository>() }
    singleOf(::SubscriptionRepositoryImpl) { bind<SubscriptionRepository>() }



    // Koin keys lookups by class, so the type arguments here are erased and any registered
    // HttpClientEngineFactory will match.
    single { get<HttpClientEngineFactory<HttpClientEngineConfig>>().create() }
    // Built on the single engine above, so every user of the client shares one engine.
    single { HttpClientFactory.create(get()) }

    singleOf(::AppPreferenceManagerImpl) { bind<AppPreferenceManager>() }
    // Both managers read from the DataStore registered under the "onboarding" qualifier
    single<OnboardingPreferenceManager> { OnboardingPreferenceManagerImpl(PreferenceSourceImpl(get(named("onboarding")))) }
    // Each provider wraps its own PreferenceSourceImpl, but both sit on the same DataStore
    // instance.
    single<InstallIdProvider> { InstallIdProviderImpl(PreferenceSourceImpl(get(named("onboarding")))) }
    singleOf(::PreferenceRepositoryImpl) { bind<PreferenceRepository>() }

    single { TrustedTimeClock() }
    singleOf(::TrustedChallengeProviderImpl) { bind<TrustedChallengeProvider>() }
    singleOf(::TrustedChallengeRequestBuilderImpl) { bind<TrustedChallengeRequestBuilder>() }
    // Code asking for TrustedClock gets this adapter; the TrustedTimeClock above is only reachable
    // by its concrete type.
    singleOf(::TrustedTimeClockAdapter) { bind<TrustedClock>() }

    singleOf(::FeatureUsageRepositoryImpl) { bind<FeatureUsageRepository>() }
    singleOf(::ModuleUsageSyncAdapter) { bind<com.garmenix.project.data.usage.ModuleUsageSyncRepository>() }
    singleOf(::ModuleUsageAnalyticsTracker) { bind<com.garmenix.project.domain.analytics.ModuleUsageTracker>() }
    single { FeatureVisitRecorder() }
    single { FeatureActionRecorder(get(), get<PreferenceRepository>()) }
    // SupervisorJob keeps one failed child from cancelling the other jobs in this scope, and the
    // exception handler catches their uncaught errors. This scope is a single, so it lives as long
    // as the Koin container and nothing here cancels it.
    single(named("AppCoroutineScope")) {
      val preferenceRepository = get<PreferenceRepository>()
      CoroutineScope(SupervisorJob() + Dispatchers.IO + preferenceRepository.privacyAwareExceptionHandler())
    }

    singleOf(::RetryManagerImpl) { bind<RetryManager>() }
    singleOf(::BackgroundSyncManagerImpl) { bind<BackgroundSyncManager>() }

    // Declared as a single so UsageSessionManager's syncCoordinator is this same instance.
    single {
      ModuleUsageSyncCoordinator(
        repository = get(),
        preferenceRepository = get(),
        orgSessionManager = get(),
        analyticsWriteGuard = get(),
      )
    }

    // The scope is looked up by the same "AppCoroutineScope" qualifier string, so renaming one
    // side breaks resolution at runtime, not at compile time.
    single {
      UsageSessionManager(
        usageRepository = get(),
        syncRepository = get(),
        preferenceRepository = get(),
        orgSessionManager = get(),
        analyticsWriteGuard = get(),
        syncCoordinator = get(),
        scope = get(named("AppCoroutineScope")),
        currentTimeMillis = { getUtcCurrentMillis() },
      )
    }

    singleOf(::SyncRetryManagerImpl) { bind<com.garmenix.project.data.sync.retry.SyncRetryManager>() }
    singleOf(::SyncRetryLocalRepositoryImpl) { bind<SyncRetryLocalRepository>() }
    single { SyncRetryGate(get()) }

    singleOf(::SyncRepositoryImpl) { bind<SyncRepository>() }
    singleOf(::SyncEngineImpl) { bind<SyncEngine>() }

    singleOf(::SyncManager) { bind<OrchestratedSyncManager>() }

    singleOf(::OfflineAuditTracker) { bind<OfflineAuditService>() }
    singleOf(::TrialEnforcementUseCaseImpl) { bind<com.garmenix.project.domain.trialEnforcement.TrialEnforcementUseCase>() }
    singleOf(::SubscriptionAeadKeyProviderImpl) { bind<SubscriptionAeadKeyProvider>() }

    singleOf(::DailySummaryUseCaseImpl) { bind<DailySummaryUseCase>() }
    singleOf(::MoneyInHandUseCaseImpl) { bind<MoneyInHandUseCase>() }
  }
