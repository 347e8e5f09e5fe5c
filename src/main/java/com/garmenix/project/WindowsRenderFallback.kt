package com.garmenix.project

import com.garmenix.project.domain.crash.CrashReporter

import io.sentry.Sentry
import io.sentry.SentryLevel

import java.io.File

import org.jetbrains.skiko.GraphicsApi
import org.jetbrains.skiko.OS
import org.jetbrains.skiko.hostOs

/**
 * How long software rendering stays remembered before the app tries the GPU again. A mark made by
 * another app version is not honoured at all.
 */
internal const val SOFTWARE_RENDERING_RETRY_AFTER_MS: Long = 7L * 24 * 60 * 60 * 1000

/** The remembered decision, stored as a file in the user's home directory. */
private val softwareRenderingMarker: File = File(System.getProperty("user.home"), ".ora/use-software-rendering")

/**
 * Pure (no I/O, no clock); [applyWindowsRenderFallback] wraps it. A mark that no longer matches
 * [appVersion], or that is older than [retryAfterMs] at [nowMs], means the GPU gets another attempt.
 */
internal fun shouldForceSoftwareRendering(
    mark: SoftwareRenderingMark?,
    appVersion: String,
    nowMs: Long,
    retryAfterMs: Long = SOFTWARE_RENDERING_RETRY_AFTER_MS,
): Boolean {
    // A missing or undecodable mark means the GPU is used.
    mark ?: return false
    if (mark.appVersion != appVersion) return false
    // Example: marked at 1,000 and now 5,000 gives an age of 4,000 ms, well inside the 604,800,000
    // ms week.
    val age = nowMs - mark.markedAtMs
    // A mark dated in the future (clock set back) does not count as fresh.
    return age in 0..<retryAfterMs
}

/**
 * Empty when the property is unset, so such marks only match other launches where it is also
 * unset.
 */
private fun currentAppVersion(): String = System.getProperty("ora.VERSION_NAME").orEmpty()

/**
 * On Windows, selects Skiko's software renderer when a still-valid marker exists; otherwise removes
 * the marker so GPU rendering is tried again.
 */
fun applyWindowsRenderFallback() {
    if (hostOs != OS.Windows || !softwareRenderingMarker.exists()) return
    // A marker that cannot be read or decoded becomes null, which deletes it below.
    val mark = runCatching { SoftwareRenderingMark.decode(softwareRenderingMarker.readText()) }.getOrNull()
    if (shouldForceSoftwareRendering(mark, currentAppVersion(), System.currentTimeMillis())) {
        System.setProperty("skiko.renderApi", "SOFTWARE_FAST")
    } else {
        // A failed delete is ignored, so the marker is checked again on the next launch.
        runCatching { softwareRenderingMarker.delete() }
        CrashReporter.addBreadcrumb("render", "Retrying GPU rendering after an update or a week on software rendering")
    }
}

/**
 * When Windows ends up rendering through OpenGL, writes the marker so the next launch uses software
 * rendering, and reports the fallback.
 */
fun rememberWindowsOpenGlFallback(renderApi: GraphicsApi) {
    // An existing marker is never rewritten, so its timestamp and version stay as first recorded.
    if (hostOs != OS.Windows || renderApi != GraphicsApi.OPENGL || softwareRenderingMarker.exists()) return
    // Write failures are swallowed; the breadcrumb and report below still run.
    runCatching {
        softwareRenderingMarker.parentFile?.mkdirs()
        softwareRenderingMarker.writeText(
            SoftwareRenderingMark(appVersion = currentAppVersion(), markedAtMs = System.currentTimeMillis()).encode(),
        )
    }
    CrashReporter.addBreadcrumb("render", "Windows fell back to OpenGL; software rendering from next launch")
    // Any exception from Sentry is caught so reporting cannot break the caller.
    runCatching {
        Sentry.captureMessage(
            "Windows GPU rendering unavailable: fell back to OpenGL, using software rendering from next launch",
            SentryLevel.WARNING,
        )
    }
}
