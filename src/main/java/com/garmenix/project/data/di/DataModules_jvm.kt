/*
 * Registers the desktop JVM implementations of platform services in a Koin module, mostly as
 * singletons; only the back handler is rebuilt per request.
 */
package com.garmenix.project.data.di

import com.garmenix.project.app.PlatformBackHandler
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.push.FcmTokenProvider
import com.garmenix.project.domain.services.NotificationService
import com.garmenix.project.push.JvmFcmTokenProvider
import com.garmenix.project.sources.local.preference.createDataStore
import com.garmenix.project.sources.local.preference.createOnboardingDataStore
import com.garmenix.project.update.DesktopUpdateManager
import com.garmenix.project.update.DesktopUpdateManagerImpl
import com.garmenix.project.update.DesktopUpdateRepository
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.Settings
import java.util.prefs.Preferences
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

fun platformModule() =
    module {
        single { createDataStore(null) }
        // The "onboarding" qualifier separates this store from the unqualified one, so consumers
        // must request it by that name.
        single(named("onboarding")) { createOnboardingDataStore(null) }
        singleOf(::NetworkMonitor)
        singleOf(::NotificationService)
        singleOf(::JvmFcmTokenProvider) { bind<FcmTokenProvider>() }

        // Settings backed by java.util.prefs.Preferences
        single<Settings> {
            // userRoot() scopes these values to the current OS user.
            val prefs = Preferences.userRoot().node("com.garmenix.project")
            PreferencesSettings(prefs)
        }

        // Desktop update services
        single {
            // The two named strings must be registered under exactly these qualifiers, or
            // resolution fails when the repository is first requested.
            DesktopUpdateRepository(
                get(),
                get(named("supabase_url")),
                get(named("supabase_anon_key"))
            )
        }
        // bind lets requests for DesktopUpdateManager receive this singleton.
        singleOf(::DesktopUpdateManagerImpl) { bind<DesktopUpdateManager>() }

        factory { PlatformBackHandler() }
    }
