/*
 * Screen model that keeps editable printer, receipt and scanner settings next to their last
 * persisted copies, so the user can save or discard edits. Load starts three preference collectors
 * that always refresh the saved copy, but overwrite the working copy only while it has no pending
 * edit. UI actions arrive through onAction. Detection, saving, test printing and reconnecting run
 * in screenModelScope coroutines and report back through busy flags and a one-shot event, which
 * the UI clears with ConsumeEvent. Two collectors started at construction keep the entitlement
 * flag and the printer status current.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.receipt.DetectedPrinter
import com.garmenix.project.data.receipt.ESC_POS_PORT
import com.garmenix.project.data.receipt.NearbyDevicesPermissionMissing
import com.garmenix.project.data.receipt.PrinterStatus
import com.garmenix.project.data.receipt.PrinterStatusTracker
import com.garmenix.project.data.receipt.detectPrinters
import com.garmenix.project.data.receipt.printTestReceipt
import com.garmenix.project.data.scan.ScanFeedback
import com.garmenix.project.data.scan.decodeScannerConfig
import com.garmenix.project.data.scan.encodeScannerConfig
import com.garmenix.project.domain.models.PrinterConfig
import com.garmenix.project.domain.models.PrinterType
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.repositories.SubscriptionRepository
import com.garmenix.project.domain.repositories.sqldelight.ReceiptBrandingLocalRepository
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import com.garmenix.project.domain.utils.forPlan
import com.garmenix.project.domain.utils.userMessage
import com.garmenix.project.domain.utils.withBranding
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Printer, receipt-format and scanner settings kept on this device, plus
 * printer detection, test print, test scan and reconnect.
 */
class PrinterSettingsScreenModel(
    private val preferenceManager: AppPreferenceManager,
    private val brandingLocal: ReceiptBrandingLocalRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val scanFeedback: ScanFeedback
) : BaseScreenModel<PrinterSettingsUiState, PrinterSettingsAction, PrinterSettingsEvent>() {

    /**
     * Parent job of the three preference collectors; cancelling it stops all of them at once.
     */
    private var loadJob: Job? = null
    /**
     * Held so that a new DetectPrinters request cancels a scan that is still running.
     */
    private var detectJob: Job? = null

    /**
     * detect() returns without touching state for any type outside this set, such as NONE.
     */
    private val detectableTypes = setOf(PrinterType.BLUETOOTH, PrinterType.USB, PrinterType.NETWORK)

    /**
     * Both collectors run for the life of screenModelScope, independent of Load.
     */
    init {
        screenModelScope.launch {
            // Each subscription status recomputes hasGrowthAccess, which testPrint later passes to
            // forPlan to shape the test receipt.
            subscriptionRepository.observeStatus().collect { status ->
                updateState {
                    copy(
                        hasGrowthAccess =
                            EntitlementUseCase.check(GatedFeature.ReceiptCustomization, status).isAllowed
                    )
                }
            }
        }
        screenModelScope.launch {
            // Mirrors the shared tracker's status into state, so tracker updates appear here
            // without a reload.
            PrinterStatusTracker.status.collect { status ->
                updateState { copy(status = status) }
            }
        }
    }

    override fun initState(): PrinterSettingsUiState = PrinterSettingsUiState()

    override fun onAction(action: PrinterSettingsAction) {
        when (action) {
            is PrinterSettingsAction.Load -> load(action.businessId, action.businessName)
            is PrinterSettingsAction.EditPrinter -> editPrinter(action.config)
            PrinterSettingsAction.DetectPrinters -> detect()
            is PrinterSettingsAction.SelectDetected -> selectDetected(action.printer)
            is PrinterSettingsAction.EditReceipt -> updateState { copy(receipt = action.settings) }
            is PrinterSettingsAction.EditScanner -> updateState { copy(scanner = action.config) }
            is PrinterSettingsAction.TestScan -> testScan(action.code)
            PrinterSettingsAction.Save -> save()
            // Restores the working values from the saved copies only; nothing is written to
            // preferences.
            PrinterSettingsAction.DiscardChanges ->
                updateState { copy(printer = savedPrinter, receipt = savedReceipt, scanner = savedScanner) }
            PrinterSettingsAction.TestPrint -> testPrint()
            PrinterSettingsAction.Reconnect -> reconnect()
            PrinterSettingsAction.Upgrade -> updateState { copy(event = PrinterSettingsEvent.OpenUpgrade) }
            PrinterSettingsAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun load(businessId: String, businessName: String) {
        // For the same store, leave a still-running load untouched.
        if (state.value.businessId == businessId && loadJob?.isActive == true) return
        // A different store, or a load that is no longer active, replaces the old collectors
        // before new ones start.
        loadJob?.cancel()
        updateState { copy(businessId = businessId, businessName = businessName) }

        loadJob = screenModelScope.launch {
            // Child launches let the three flows collect concurrently, all owned by loadJob.
            launch {
                preferenceManager.readPrinterConfig().collect { config ->
                    val value = config ?: PrinterConfig(type = PrinterType.NONE)
                    updateState {
                        // Equal working and saved values mean no pending edit, so both take the
                        // new value. Example: saved A, working A, incoming B gives both B. With
                        // working C, working stays C and only saved becomes B.
                        if (printer == savedPrinter) copy(printer = value, savedPrinter = value)
                        else copy(savedPrinter = value)
                    }
                }
            }
            launch {
                preferenceManager.readReceiptSettings().collect { value ->
                    updateState {
                        // Same rule as the printer: an unedited receipt follows storage, and an
                        // edited one keeps the user's changes.
                        if (receipt == savedReceipt) copy(receipt = value, savedReceipt = value)
                        else copy(savedReceipt = value)
                    }
                }
            }
            launch {
                preferenceManager.readScannerConfig().collect { json ->
                    val value = decodeScannerConfig(json)
                    updateState {
                        if (scanner == savedScanner) copy(scanner = value, savedScanner = value)
                        else copy(savedScanner = value)
                    }
                }
            }
        }
    }

    private fun editPrinter(config: PrinterConfig) {
        // Compared against the working printer before the update, so only a real type switch
        // clears the detection results.
        val typeChanged = config.type != state.value.printer.type
        updateState {
            if (typeChanged) {
                // Switching the type invalidates the previous transport pick.
                copy(
                    printer = config.copy(name = null, address = null, port = null),
                    detected = emptyList(),
                    detectError = null,
                    needsNearbyPermission = false
                )
            } else {
                // For the same type, the config is taken as given and the detected list stays.
                copy(printer = config)
            }
        }
    }

    private fun detect() {
        val type = state.value.printer.type
        if (type !in detectableTypes) return
        detectJob?.cancel()
        // Clears the previous error and permission prompt so they don't linger during a new scan.
        updateState { copy(isDetecting = true, detectError = null, needsNearbyPermission = false) }
        detectJob = screenModelScope.launch {
            // runCatching turns any failure, including a missing permission, into a Result, so the
            // state update below always runs.
            val result = runCatching { detectPrinters(type) }
            // runCatching also captures cancellation, so this rethrows when a newer detect
            // cancelled the job and keeps its stale result out of state.
            ensureActive()
            if (state.value.printer.type != type) { // type changed mid-scan
                // Results for the old type are dropped; only the busy flag is cleared.
                updateState { copy(isDetecting = false) }
                return@launch
            }
            val missing = result.exceptionOrNull()
            // On failure the list is empty; needsNearbyPermission is set only for
            // NearbyDevicesPermissionMissing, and detectError is null on success.
            updateState {
                copy(
                    isDetecting = false,
                    detected = result.getOrElse { emptyList() },
                    needsNearbyPermission = missing is NearbyDevicesPermissionMissing,
                    detectError = missing?.userMessage("Couldn't search for printers. Try again.")
                )
            }
        }
    }

    private fun selectDetected(detected: DetectedPrinter) {
        updateState {
            // Selection is matched by address only, so a different name with the same address
            // still counts as a second tap.
            if (printer.address == detected.address) {
                // A second tap on the selected printer unchecks it.
                copy(printer = printer.copy(name = null, address = null, port = null))
            } else {
                // Network printers get the RAW port the scan found them on (9100 unless set) filled in.
                val autoPort = if (printer.type == PrinterType.NETWORK) ESC_POS_PORT else printer.port
                // Non-network types keep whatever port the working config already had.
                copy(printer = printer.copy(name = detected.name, address = detected.address, port = autoPort))
            }
        }
    }

    private fun save() {
        // Snapshot taken before launching; edits made while saving are not written, and the saved
        // copies below take the snapshot values.
        val current = state.value
        updateState { copy(isSaving = true) }
        screenModelScope.launch {
            // Each part is written only when it differs from its saved copy; an unchanged part
            // counts as success.
            val printerOk = if (current.printer != current.savedPrinter) {
                preferenceManager.savePrinterConfig(current.printer)
            } else true
            val receiptOk = if (current.receipt != current.savedReceipt) {
                preferenceManager.saveReceiptSettings(current.receipt)
            } else true
            val scannerOk = if (current.scanner != current.savedScanner) {
                preferenceManager.saveScannerConfig(encodeScannerConfig(current.scanner))
            } else true

            // Let the status tracker pick up a changed printer.
            if (current.printer != current.savedPrinter) PrinterStatusTracker.configChanged(current.printer)

            // One failed part gives the failure message. Saved copies advance only for parts that
            // succeeded. Example: printer saved, receipt failed leaves savedReceipt as it was, so
            // the receipt still shows as changed.
            val ok = printerOk && receiptOk && scannerOk
            val message = when {
                ok -> "Printer and scanner settings saved on this device"
                else -> "Couldn't save some settings. Try again"
            }
            updateState {
                copy(
                    isSaving = false,
                    savedPrinter = if (printerOk) current.printer else savedPrinter,
                    savedReceipt = if (receiptOk) current.receipt else savedReceipt,
                    savedScanner = if (scannerOk) current.scanner else savedScanner,
                    event = PrinterSettingsEvent.ShowSnackbar(message)
                )
            }
        }
    }

    private fun testPrint() {
        val current = state.value
        // A NONE printer gets a hint and no test print, and isTesting is never set.
        if (current.printer.type == PrinterType.NONE) {
            updateState { copy(event = PrinterSettingsEvent.ShowSnackbar("Choose a printer first")) }
            return
        }
        updateState { copy(isTesting = true) }
        screenModelScope.launch {
            // Before Load businessId is null; it becomes empty here and the branding lookup is
            // skipped.
            val businessId = current.businessId.orEmpty()
            val branding = if (businessId.isBlank()) null else {
                // first() takes a single branding value instead of collecting the flow.
                brandingLocal.observeBranding(businessId).first()
            }
            // Branding is applied to the working receipt settings first, then forPlan adjusts the
            // result using the current entitlement.
            val tuned = forPlan(
                withBranding(current.receipt, branding),
                current.hasGrowthAccess
            )
            // Prints with the unsaved working printer and receipt, so the user can test before
            // saving.
            val result = printTestReceipt(current.printer, businessId, current.businessName, tuned)
            val message = result.fold(
                onSuccess = { "Test receipt sent to the printer" },
                onFailure = {
                    "Test print failed. " + it.userMessage("Check the printer is on, connected and has paper.")
                }
            )
            updateState { copy(isTesting = false, event = PrinterSettingsEvent.ShowSnackbar(message)) }
        }
    }

    private fun testScan(code: String) {
        // Whitespace is trimmed; a blank scan produces no event and no feedback.
        val value = code.trim()
        if (value.isEmpty()) return
        // Show the scanned code and play the scan feedback.
        updateState {
            copy(
                lastTestScan = value,
                event = PrinterSettingsEvent.ShowSnackbar("Scanner works. Read $value")
            )
        }
        // Feedback runs in its own coroutine after the state update, so the snackbar doesn't wait
        // on it.
        screenModelScope.launch { scanFeedback.onScanned(value) }
    }

    private fun reconnect() {
        // Checks the working printer, which may differ from the saved one if the user hasn't saved
        // yet.
        val config = state.value.printer
        updateState { copy(isChecking = true) }
        screenModelScope.launch {
            val status = PrinterStatusTracker.check(config)
            // Each tracker result maps to one snackbar message; Offline appends the reason it
            // carries.
            val message = when (status) {
                is PrinterStatus.Ready -> "Printer is connected"
                is PrinterStatus.Offline -> "Printer not reachable. ${status.reason}"
                PrinterStatus.NotSetUp -> "No printer set up on this device"
                PrinterStatus.Unchecked -> "Couldn't check the printer"
            }
            updateState { copy(isChecking = false, event = PrinterSettingsEvent.ShowSnackbar(message)) }
        }
    }
}
