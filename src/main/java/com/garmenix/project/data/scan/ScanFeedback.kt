package com.garmenix.project.data.scan

import com.garmenix.project.domain.models.ScannerConfig
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.time.OraClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Receives a code from a scanner, publishes it as the most recent scan on
 * [lastScan] and gives the user feedback per [ScannerConfig].
 */
class ScanFeedback(
    private val preferenceManager: AppPreferenceManager,
) {
    /**
     * Null until the first scan.
     */
    private val _lastScan = MutableStateFlow<LastScan?>(null)
    val lastScan: StateFlow<LastScan?> = _lastScan.asStateFlow()

    /**
     * Call this when a code is received from a scanner. Publishes [lastScan], then
     * plays the configured feedback.
     */
    suspend fun onScanned(code: String) {
        // Published before the preference read suspends, so collectors see the scan without
        // waiting on feedback.
        _lastScan.value = LastScan(code, OraClock.now())

        // An empty preference flow yields null, which decodes to default settings.
        val config = decodeScannerConfig(preferenceManager.readScannerConfig().firstOrNull())
        playScanFeedback(sound = config.soundEnabled, vibrate = config.vibrationEnabled)
    }
}
