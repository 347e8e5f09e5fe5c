package com.garmenix.project.domain.update

import org.koin.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * Desktop (JVM) Koin bindings for updates.
 *
 * Provides [DesktopUpdateStatusChecker] as the [UpdateStatusChecker].
 */
val updateStatusModule = module {
    // Registered as a single shared instance for every request of UpdateStatusChecker.
    singleOf(::DesktopUpdateStatusChecker) bind UpdateStatusChecker::class
}
