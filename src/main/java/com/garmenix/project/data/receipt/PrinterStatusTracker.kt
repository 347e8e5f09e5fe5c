package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The printer's current health, for every screen that needs to know.
 *
 * A single source of truth so every screen sees the same verdict.
 */
object PrinterStatusTracker {
    /**
     * Starts as Unchecked even if no printer is configured, until configChanged or check runs.
     */
    private val _status = MutableStateFlow<PrinterStatus>(PrinterStatus.Unchecked)
    val status: StateFlow<PrinterStatus> = _status.asStateFlow()

    /**
     * The saved printer changed (or was removed). Clears whatever was
     * believed before, "printer ready" from the old address would be a lie
     * about a printer that is no longer there.
     */
    fun configChanged(config: PrinterConfig?) {
        // A NONE type counts the same as having no config at all.
        _status.value =
            if (config == null || config.type == PrinterType.NONE) PrinterStatus.NotSetUp
            else PrinterStatus.Unchecked
    }

    /**
     * Record the outcome of trying to reach the printer.
     *
     * A failure is kept, with the time it was first noticed, until a
     * success or a config change replaces it.
     */
    fun record(result: Result<Unit>) {
        val now = OraClock.now()
        val failure = result.exceptionOrNull()
        _status.value = if (failure == null) {
            PrinterStatus.Ready(now)
        } else {
            // This is read before the new value is written, so it is the earlier verdict. For
            // example, failures at 10:00 and 10:05 give since 10:00. A success in between resets
            // it.
            val previous = status.value
            PrinterStatus.Offline(
                reason = failure.userMessage("Check the printer is on, connected and has paper."),
                // Keep the time of the FIRST failure.
                since = (previous as? PrinterStatus.Offline)?.since ?: now,
            )
        }
    }

    /**
     * Actually try the saved printer, and say what happened.
     *
     * Returns the verdict it recorded, so a screen wanting to show a
     * confirmation does not have to read it back out of the flow.
     */
    suspend fun check(config: PrinterConfig?): PrinterStatus {
        // This follows the same rule as configChanged, and no probe is attempted.
        if (config == null || config.type == PrinterType.NONE) {
            _status.value = PrinterStatus.NotSetUp
        } else {
            record(probePrinter(config))
        }
        // Returns the value just written, whether that came from the probe or from NotSetUp.
        return status.value
    }
}
