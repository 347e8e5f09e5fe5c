/*
 * Hosts the store settings screen, which shows the returns, customers, receipts and printer
 * sections, each backed by its own Koin screen model, plus a parent model that tracks the selected
 * section and the return policy. When the business id, type or name changes, Load actions go to
 * each model. Each model's one-shot event becomes a snackbar or an upgrade push and is then
 * consumed. The four change flags combine into a set of unsaved sections that guards back
 * navigation through a dialog. Save-and-exit dispatches saves and defers the leave until those
 * sections are clean; discard resets them and leaves at once through completeLeave.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.internal.BackHandler
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.UnsavedChangesDialog
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsAction
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsEvent
import com.garmenix.project.ui.screens.storesettings.customers.CustomerSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsLeave
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSectionModels
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsAction
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsEvent
import com.garmenix.project.ui.screens.storesettings.printer.PrinterSettingsScreenModel
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingAction
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingEvent
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptBrandingScreenModel
import com.garmenix.project.ui.screens.storesettings.receipts.ReceiptPreviewBusiness
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.profile.SubscriptionScreen

/**
 * Each flag asks for one section to open on entry. If several are true, a SelectSection is
 * dispatched for each in the order customers, printer, receipts, returns.
 */
class StoreSettingsScreen(
    private val openCustomers: Boolean = false,
    private val openPrinter: Boolean = false,
    private val openReceipts: Boolean = false,
    private val openReturns: Boolean = false,
) : Screen {
    @Composable
    override fun Content() {
        // Records the top-level screen view; the open section records its own view key further
        // down.
        RecordScreenView(ScreenViewKey.STORE_SETTINGS)
        val navigator = LocalNavigator.currentOrThrow
        // koinScreenModel ties each model to this Screen, so its state survives recomposition
        // while the screen stays on the navigator stack.
        val screenModel: StoreSettingsScreenModel = koinScreenModel()
        val businessScreenModel: BusinessScreenModel = koinScreenModel()
        val userScreenModel: UserScreenModel = koinScreenModel()
        val customerSettingsScreenModel: CustomerSettingsScreenModel = koinScreenModel()
        val receiptBrandingScreenModel: ReceiptBrandingScreenModel = koinScreenModel()
        val printerSettingsScreenModel: PrinterSettingsScreenModel = koinScreenModel()

        val printerSettingsState by printerSettingsScreenModel.state.collectAsState()
        val state by screenModel.state.collectAsState()
        val customerSettingsState by customerSettingsScreenModel.state.collectAsState()
        val receiptBrandingState by receiptBrandingScreenModel.state.collectAsState()
        val businessState by businessScreenModel.state.collectAsState()
        // activeBusiness is a flow inside the business state. Until it emits, it is null, so the
        // first loads may run with a null business type and an empty name.
        val activeBusiness by businessState.activeBusiness.collectAsState(initial = null)
        val userState by userScreenModel.state.collectAsState()
        val snackbarHostState = remember { SnackbarHostState() }

        // Keyed on both id and business type, so a type change reloads the parent model. A null id
        // skips loading entirely.
        LaunchedEffect(businessState.businessId, activeBusiness?.businessType) {
            val businessId = businessState.businessId ?: return@LaunchedEffect
            screenModel.onAction(
                StoreSettingsAction.Load(
                    businessId = businessId,
                    businessType = activeBusiness?.businessType,
                )
            )
        }

        // Customer and receipt loads depend only on the business id, so they are not repeated when
        // the business name or type changes.
        LaunchedEffect(businessState.businessId) {
            val businessId = businessState.businessId ?: return@LaunchedEffect
            customerSettingsScreenModel.onAction(CustomerSettingsAction.Load(businessId))
            receiptBrandingScreenModel.onAction(ReceiptBrandingAction.Load(businessId))
        }

        // The printer model gets the business name, so a rename reloads it. A missing name is
        // passed as an empty string.
        LaunchedEffect(businessState.businessId, activeBusiness?.name) {
            val businessId = businessState.businessId ?: return@LaunchedEffect
            printerSettingsScreenModel.onAction(
                PrinterSettingsAction.Load(
                    businessId = businessId,
                    businessName = activeBusiness?.name.orEmpty(),
                )
            )
        }

        // The keys are constructor values that stay fixed for this Screen, so the section
        // preselection runs only when the content first enters composition.
        LaunchedEffect(openCustomers, openPrinter, openReceipts, openReturns) {
            if (openCustomers) {
                screenModel.onAction(StoreSettingsAction.SelectSection(StoreSettingsSection.CUSTOMERS))
            }
            if (openPrinter) {
                screenModel.onAction(StoreSettingsAction.SelectSection(StoreSettingsSection.PRINTER))
            }
            if (openReceipts) {
                screenModel.onAction(StoreSettingsAction.SelectSection(StoreSettingsSection.RECEIPTS))
            }
            if (openReturns) {
                screenModel.onAction(StoreSettingsAction.SelectSection(StoreSettingsSection.RETURNS))
            }
        }

        // Keyed on the event itself, ConsumeEvent then sets it back to null. The effect restarts,
        // hits the null check and returns, so one event is handled once. showSnackbar suspends
        // until the snackbar is dismissed.
        LaunchedEffect(printerSettingsState.event) {
            val event = printerSettingsState.event ?: return@LaunchedEffect
            when (event) {
                is PrinterSettingsEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
                // All three section models route their upgrade event to the same subscription
                // screen with the same argument.
                PrinterSettingsEvent.OpenUpgrade -> navigator.push(SubscriptionScreen("Growth"))
            }
            printerSettingsScreenModel.onAction(PrinterSettingsAction.ConsumeEvent)
        }

        LaunchedEffect(customerSettingsState.event) {
            val event = customerSettingsState.event ?: return@LaunchedEffect
            when (event) {
                is CustomerSettingsEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
                CustomerSettingsEvent.OpenUpgrade -> navigator.push(SubscriptionScreen("Growth"))
            }
            // The event is cleared only after the snackbar is dismissed or the push is issued.
            customerSettingsScreenModel.onAction(CustomerSettingsAction.ConsumeEvent)
        }

        LaunchedEffect(receiptBrandingState.event) {
            val event = receiptBrandingState.event ?: return@LaunchedEffect
            when (event) {
                is ReceiptBrandingEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
                ReceiptBrandingEvent.OpenUpgrade -> navigator.push(SubscriptionScreen("Growth"))
            }
            receiptBrandingScreenModel.onAction(ReceiptBrandingAction.ConsumeEvent)
        }

        // The parent model only emits snackbar events, so this when has a single branch.
        LaunchedEffect(state.event) {
            val event = state.event ?: return@LaunchedEffect
            when (event) {
                is StoreSettingsEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
            }
            screenModel.onAction(StoreSettingsAction.ConsumeEvent)
        }

        // Without an active user this is an empty string, and it is passed as-is to every Save
        // action that takes a user id.
        val userId = userState.currentActiveUser?.userId.orEmpty()
        // Rebuilt on every recomposition from the four change flags. For example, if customers and
        // printer are dirty, the set is {CUSTOMERS, PRINTER}.
        val unsavedSections = buildSet {
            if (state.hasReturnChanges) {
                add(StoreSettingsSection.RETURNS)
            }
            if (customerSettingsState.hasChanges) {
                add(StoreSettingsSection.CUSTOMERS)
            }
            if (receiptBrandingState.hasChanges) {
                add(StoreSettingsSection.RECEIPTS)
            }
            if (printerSettingsState.hasChanges) {
                add(StoreSettingsSection.PRINTER)
            }
        }
        val hasUnsavedChanges = unsavedSections.isNotEmpty()
        // True while any of the four models is saving. It disables the dialog's save button and
        // holds back the deferred leave.
        val isSaving = state.isSavingReturns || customerSettingsState.isSaving || receiptBrandingState.isSaving || printerSettingsState.isSaving
        // pendingLeave drives the dialog, and leaveAfterSave holds a leave that waits for its
        // saves. Both are remembered, so they survive recomposition but not the screen leaving
        // composition.
        var pendingLeave by remember { mutableStateOf<StoreSettingsLeave?>(null) }
        var leaveAfterSave by remember { mutableStateOf<StoreSettingsLeave?>(null) }

        // Leaving the whole screen covers every dirty section at once. toSectionList = false makes
        // completeLeave pop the navigator.
        val requestBack: () -> Unit = {
            if (unsavedSections.isNotEmpty()) {
                pendingLeave = StoreSettingsLeave(
                    sections = unsavedSections,
                    toSectionList = false,
                )
            } else {
                navigator.pop()
            }
        }

        state.selectedSection?.let { section ->
            RecordScreenView(section.viewKey)
        }

        // Only the open section's changes block going back to the section list. For example, in
        // CUSTOMERS with only PRINTER dirty, this selects null without a dialog.
        val requestSectionBack = {
            val selectedSection = state.selectedSection
            if (selectedSection != null && selectedSection in unsavedSections) {
                pendingLeave = StoreSettingsLeave(
                    sections = setOf(selectedSection),
                    toSectionList = true,
                )
            } else {
                screenModel.onAction(StoreSettingsAction.SelectSection(null))
            }
        }

        // Finishes a leave that was deferred until the requested sections are saved.
        LaunchedEffect(leaveAfterSave, unsavedSections, isSaving) {
            // The effect waits while any save is in flight, because the changes may not yet be
            // cleared.
            if (isSaving) return@LaunchedEffect
            val pendingLeaveAfterSave = leaveAfterSave ?: return@LaunchedEffect
            // This check also covers the moment right after the saves are dispatched, before
            // isSaving turns true, since the requested sections are still in unsavedSections.
            // While any of them stays dirty, leaveAfterSave stays set.
            if (pendingLeaveAfterSave.sections.any { it in unsavedSections }) return@LaunchedEffect
            // Cleared before completing, so a rerun of this effect caused by the same state change
            // cannot leave twice.
            leaveAfterSave = null
            completeLeave(
                screenModel = screenModel,
                navigator = navigator,
                leave = pendingLeaveAfterSave,
            )
        }

        // Enabled only when something is dirty; otherwise system back falls through to default
        // navigation. When enabled, it always runs requestBack, even inside a section, so the
        // dialog lists every dirty section and the leave pops the screen.
        BackHandler(enabled = hasUnsavedChanges) {
            requestBack()
        }

        // Bundles each section's state with its action and save callbacks for
        // StoreSettingsContent.
        val sections = StoreSettingsSectionModels(
            customers = customerSettingsState,
            onCustomersAction = customerSettingsScreenModel::onAction,
            onSaveCustomers = { customerSettingsScreenModel.onAction(CustomerSettingsAction.Save(userId)) },
            receipts = receiptBrandingState,
            onReceiptsAction = receiptBrandingScreenModel::onAction,
            onSaveReceipts = { receiptBrandingScreenModel.onAction(ReceiptBrandingAction.Save(userId)) },
            previewBusiness = ReceiptPreviewBusiness(
                name = activeBusiness?.name.orEmpty().ifBlank { "Your business" },
                address = listOfNotNull(activeBusiness?.addressStreet, activeBusiness?.addressCity).filter(String::isNotBlank).joinToString(", "),
                phone = activeBusiness?.contactPhone.orEmpty(),
                servedBy = userState.currentActiveUser?.displayName.orEmpty().ifBlank { "Cashier" },
            ),
            printer = printerSettingsState,
            onPrinterAction = printerSettingsScreenModel::onAction,
        )

        // The padding is applied and the same insets are consumed, so nested content does not pad
        // for system bars a second time.
        Scaffold(snackbarHost = { OraSnackbarHost(snackbarHostState) }, containerColor = MaterialTheme.colorScheme.background) { paddingValues ->
            Box(
                modifier = Modifier
                    .padding(paddingValues)
                    .consumeWindowInsets(paddingValues)
            ) {
                StoreSettingsContent(
                    state = state,
                    onAction = screenModel::onAction,
                    onBack = requestBack,
                    onSaveReturns = { screenModel.onAction(StoreSettingsAction.SaveReturnPolicy(userId)) },
                    sections = sections,
                    onSectionBack = requestSectionBack,
                )
            }
        }

        // The dialog stays up while pendingLeave is non-null. Every button clears it first so the
        // dialog closes.
        pendingLeave?.let { leave ->
            UnsavedChangesDialog(
                canSave = !isSaving,
                onSaveAndExit = {
                    pendingLeave = null

                    if (StoreSettingsSection.RETURNS in leave.sections) {
                        // Only sections recorded in this leave are saved. For example, from
                        // requestSectionBack the set holds just the open section.
                        screenModel.onAction(StoreSettingsAction.SaveReturnPolicy(userId))
                    }
                    if (StoreSettingsSection.CUSTOMERS in leave.sections) {
                        customerSettingsScreenModel.onAction(CustomerSettingsAction.Save(userId))
                    }
                    if (StoreSettingsSection.RECEIPTS in leave.sections) {
                        receiptBrandingScreenModel.onAction(ReceiptBrandingAction.Save(userId))
                    }
                    if (StoreSettingsSection.PRINTER in leave.sections) {
                        // Unlike the other three saves, the printer save takes no user id.
                        printerSettingsScreenModel.onAction(PrinterSettingsAction.Save)
                    }

                    leaveAfterSave = leave
                },
                onDiscard = {
                    pendingLeave = null

                    if (StoreSettingsSection.RETURNS in leave.sections) {
                        // Discards are dispatched and the leave completes right away, without
                        // waiting for the models to report that their changes are cleared.
                        screenModel.onAction(StoreSettingsAction.DiscardReturnChanges)
                    }
                    if (StoreSettingsSection.CUSTOMERS in leave.sections) {
                        customerSettingsScreenModel.onAction(CustomerSettingsAction.DiscardChanges)
                    }
                    if (StoreSettingsSection.RECEIPTS in leave.sections) {
                        receiptBrandingScreenModel.onAction(ReceiptBrandingAction.DiscardChanges)
                    }
                    if (StoreSettingsSection.PRINTER in leave.sections) {
                        printerSettingsScreenModel.onAction(PrinterSettingsAction.DiscardChanges)
                    }

                    completeLeave(
                        screenModel = screenModel,
                        navigator = navigator,
                        leave = leave,
                    )
                },
                onDismiss = { pendingLeave = null },
            )
        }
    }
}

/**
 * Finishes a leave decided by the dialog or by the deferred-leave effect. Returning to the section
 * list clears the selected section instead of popping, so the screen stays on the stack.
 */
internal fun completeLeave(
    screenModel: StoreSettingsScreenModel,
    navigator: Navigator,
    leave: StoreSettingsLeave,
) {
    if (leave.toSectionList) {
        screenModel.onAction(StoreSettingsAction.SelectSection(null))
    } else {
        navigator.pop()
    }
}
