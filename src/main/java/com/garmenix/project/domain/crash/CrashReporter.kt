package com.garmenix.project.domain.crash

import io.sentry.kotlin.multiplatform.Scope
import io.sentry.kotlin.multiplatform.Sentry
import io.sentry.kotlin.multiplatform.SentryLevel
import io.sentry.kotlin.multiplatform.protocol.Breadcrumb

object CrashReporter {

    fun init(dsn: String) {
        Sentry.init { options ->
            options.dsn = dsn
            // Traces 20% of transactions; this setting does not sample error events.
            options.tracesSampleRate = 0.2
            options.debug = false
            // Falls back to "production" when the system property is unset.
            options.environment = System.getProperty("ora.sentry.environment") ?: "production"
            // Release tag from the `ora.VERSION_NAME` system property; left unset when
            // the property is absent or blank.
            System.getProperty("ora.VERSION_NAME")?.takeIf { it.isNotBlank() }?.let {
                options.release = it
            }
            options.logs.enabled = true
        }
    }

    /**
     * Connectivity is tested before expected failures, so a message matching both is filed under
     * "network". Neither kind ever reaches Sentry as an event.
     */
    fun captureError(message: String, throwable: Throwable? = null) {
        // Connectivity/transport failures (no internet, DNS, timeout) are expected
        // field noise, not bugs. Keep them as breadcrumbs only.
        if (isConnectivityFailure(message, throwable)) {
            addBreadcrumb("network", message)
            return
        }
        // Expected states (coroutine cancellation, user-input errors) are not bugs
        // either: breadcrumbs only, same policy as connectivity noise.
        if (isExpectedFailure(message, throwable)) {
            addBreadcrumb("expected", message)
            return
        }
        // With a throwable, the exception is sent and the text rides along as an extra. Without
        // one, the message itself becomes an error-level event.
        if (throwable != null) {
            Sentry.captureException(throwable) { scope ->
                scope.setExtra("message", message)
            }
        } else {
            Sentry.captureMessage(message) { scope ->
                scope.level = SentryLevel.ERROR
            }
        }
    }

    fun addBreadcrumb(category: String, message: String) {
        Sentry.addBreadcrumb(
            Breadcrumb().apply {
                this.category = category
                this.message = message
            }
        )
    }

    fun setScreen(name: String) {
        Sentry.configureScope { scope ->
            scope.setTag("screen", name)
        }
        // Later events carry the screen tag, and the trail gets a navigation entry.
        addBreadcrumb("navigation", name)
    }
}
