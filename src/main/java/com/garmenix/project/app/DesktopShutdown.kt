package com.garmenix.project.app

import com.garmenix.project.sources.local.database.Database
import com.garmenix.project.sources.local.database.DatabaseDriverFactory
import io.sentry.Sentry
import org.koin.core.context.GlobalContext

private const val SENTRY_FLUSH_TIMEOUT_MS = 2000L

/**
 * Best-effort desktop teardown: closes the database and flushes buffered Sentry events.
 * Each step is isolated so a failure in one never blocks the other.
 *
 * It does NOT release the single-instance lock and does NOT exit the application.
 */
fun closeDesktopResources() {
    runCatching {
        // Does nothing if Koin never started or no driver factory is registered.
        GlobalContext.getOrNull()?.let { koin ->
            koin.getOrNull<DatabaseDriverFactory>()?.let(::Database)?.close()
        }
    }
    // The flush is capped at 2 seconds so exit cannot hang on Sentry.
    runCatching { Sentry.flush(SENTRY_FLUSH_TIMEOUT_MS) }
}
