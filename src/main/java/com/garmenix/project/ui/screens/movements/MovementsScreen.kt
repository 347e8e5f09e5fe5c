/*
 * Builds the Movements screen, a cash ledger with sheets for counting cash, moving money, writing
 * off a difference and checking the M-Pesa total, plus the status line shown under its title.
 * Content reads state from three screen models, sends a Start action once the business and active
 * user ids are known, and routes every user action to MovementsScreenModel through a
 * MovementsCallbacks bundle or through the open sheet's confirm handlers. Which sheet is open, and
 * the values it was opened with, live in remembered local state that sheet handlers read back when
 * saving. The window width picks a desktop layout, where the sheet is a side panel, or a single
 * column, where it is a separate sheet. syncLabel and its helpers turn sync flags, timestamps and
 * pending upload counts into the status text.
 */
package com.garmenix.project.ui.screens.movements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.PendingMoneyUploads
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.money.MoneyRowKind
import com.garmenix.project.domain.utils.ExcelExporter
import com.garmenix.project.domain.utils.PeriodResolver
import com.garmenix.project.ui.helpers.RecordScreenView
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.moneyDesktopBreakpoint
import com.garmenix.project.ui.screens.composables.money.status
import com.garmenix.project.ui.screens.expense.ExpenseScreen
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.utils.formatPeriodDay
import io.github.vinceglb.filekit.compose.rememberFileSaverLauncher
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Movements — the cash ledger with its count, move, write-off and M-Pesa check
 * sheets. Wide windows get the desktop layout, narrow ones the single column.
 */
data class MovementsScreen(
    val initialFilter: MovementsFilter = MovementsFilter.ALL,
    val openCountOnLaunch: Boolean = false,
) : Screen {
    /**
     * Recomposes whenever any of the three collected states emits, so the derived values below are
     * recomputed from the latest state each time.
     */
    @Composable
    override fun Content() {
        RecordScreenView(ScreenViewKey.MOVEMENTS)

        val navigator = LocalNavigator.currentOrThrow
        val viewModel = koinScreenModel<MovementsScreenModel>()
        val businessViewModel = koinScreenModel<BusinessScreenModel>()
        val userViewModel = koinScreenModel<UserScreenModel>()
        val state by viewModel.state.collectAsState()
        val businessState by businessViewModel.state.collectAsState()
        val userState by userViewModel.state.collectAsState()

        // Remembered so the same host, and any snackbar it is showing, survives recompositions.
        val snackbarHostState = remember { SnackbarHostState() }

        // Which sheet is open, if any.
        var sheet by remember { mutableStateOf<MovementsSheetKind?>(null) }

        // Snapshot for the open count sheet.
        var countExpected by remember { mutableStateOf(0.0) }
        // Holds the "HH:mm" time written by openCount, so the count sheet shows when it was opened
        // rather than the current time.
        var countOpenedAt by remember { mutableStateOf("") }
        // Set by onWriteOff just before the write-off sheet opens; the sheet displays it and its
        // confirm sends this same value.
        var writeOffDiff by remember { mutableStateOf(0.0) }
        // Makes the open-count-on-launch request fire at most once for as long as this composition
        // keeps its remembered state.
        var openCountHandled by remember { mutableStateOf(false) }
        // After the first Start is sent, later restarts of the load effect reuse the filter the
        // user has chosen instead of initialFilter.
        var startSent by remember { mutableStateOf(false) }

        // Date handling
        val tz = TimeZone.currentSystemDefault()
        // Remembered with no keys, so it is computed once and does not move forward while the
        // screen stays composed.
        val today = remember { PeriodResolver.today(tz) }

        val businessId = businessState.businessId
        val activeUserId = userState.currentActiveUser?.userId
        val userRole = userState.userRole
        // Treated as false while userRole is still null.
        val isOwner = userRole?.roleName == DomainPredefinedRole.OWNER

        // Load data
        LaunchedEffect(businessId, activeUserId, isOwner) {
            // Restarts when the business, the active user or owner status changes. It gets the
            // state and flag values current at launch, not later updates.
            // Nothing starts until both ids are known; once the launch was handled or a start was
            // sent, the currently selected filter is kept.
            if (businessId != null && activeUserId != null) {
                // For example, on the first launch with FILTER initialFilter the Start carries
                // initialFilter; if the active user changes later, the Start carries state.filter.
                viewModel.onAction(
                    MovementsAction.Start(
                        businessId, activeUserId, isOwner,
                        if (openCountHandled || startSent) state.filter else initialFilter,
                    )
                )
                // Set only after a Start was dispatched, so a launch with a missing id does not
                // lock in the current filter.
                startSent = true
            }
        }

        // Handle open count on launch
        LaunchedEffect(state.loaded) {
            // Also re-runs if loaded later flips back to true; the openCountHandled guard stops
            // the sheet from reopening then.
            if (state.loaded && openCountOnLaunch && !openCountHandled) {
                openCountHandled = true
                // Uses the same helper as the Count cash button, so both paths snapshot expected
                // cash and the opening time in the same way.
                openCount(tz, state, { countExpected = it }, { countOpenedAt = it }, { sheet = it })
            }
        }

        // Handle events
        LaunchedEffect(state.event) {
            // Re-runs each time the event value changes, handing the effect helper the state as it
            // was when this run started.
            movementsEventEffect(snackbarHostState, viewModel, mutableStateOf(state))
        }

        // Tied to this composition, so an export result still pending when the screen leaves
        // composition is cancelled with it.
        val exportScope = rememberCoroutineScope()
        val exportLauncher = rememberFileSaverLauncher { file ->
            exportScope.launch {
                movementsExportResult(snackbarHostState, file)
            }
        }

        // Staff names for the ledger's "by" attribution, keyed by user id.
        val staffNames = remember(userState.usersList) {
            // If two users share an id, associate keeps the later entry's name.
            userState.usersList.associate { it.userId to it.displayName }
        }
        // A null id, an id missing from the map and a blank display name all resolve to "Staff";
        // remembered so the lambda changes only when the map does.
        val nameFor: (String?) -> String = remember(staffNames) {
            { userId -> userId?.let { staffNames[it] }?.ifBlank { null } ?: "Staff" }
        }

        // Rebuilt on every recomposition from the current snapshot, filter and day.
        val entries = buildMovementEntries(state.snapshot, state.filter, today, tz, state.isOwner, nameFor)
        val countStatus = state.snapshot.lastCount.status(today, tz)
        // True when the snapshot has no COUNT rows, which includes an empty snapshot.
        val isFirstCount = state.snapshot.rows.none { it.kind == MoneyRowKind.COUNT }

        // Shared close action: it closes the desktop panel, the narrow-layout sheet and every
        // sheet after its confirm.
        fun dismiss() { sheet = null }

        // onSyncNow is null, which hides it, while syncing, or when live with total pending at
        // zero or below; for example live with 2 pending uploads, or offline with 0, still offers
        // it.
        val callbacks = MovementsCallbacks(
            onBack = { navigator.pop() },
            onFilter = { viewModel.onAction(MovementsAction.SetFilter(it)) },
            onCountCash = { openCount(tz, state, { countExpected = it }, { countOpenedAt = it }, { sheet = it }) },
            onMoveMoney = { sheet = MovementsSheetKind.MOVE },
            onVoid = { viewModel.onAction(MovementsAction.VoidCount(it)) },
            onWriteOff = { diff -> writeOffDiff = diff; sheet = MovementsSheetKind.WRITE_OFF },
            onCheckMpesa = if (state.isOwner) ({ sheet = MovementsSheetKind.CHECK_MPESA }) else null,
            // Offered only when not syncing and either offline or with uploads pending.
            onSyncNow = if (state.isSyncing || (state.liveConnected && state.pendingUploads.total <= 0)) null else ({
                viewModel.onAction(MovementsAction.SyncNow)
            }),
        )

        // Null when no sheet is open; otherwise one composable body per sheet kind, reused by both
        // layouts.
        val sheetBody: (@Composable () -> Unit)? = sheet?.let { kind ->
            when (kind) {
                MovementsSheetKind.COUNT -> (@Composable {
                    // Confirm sends countExpected, the cash captured when the sheet opened, not
                    // the snapshot's cash at save time.
                    CountCashSheetContent(
                        expectedCash = countExpected,
                        openedAtTime = countOpenedAt,
                        onDismiss = ::dismiss,
                        onConfirm = { counted, note, counts, deposit ->
                            dismiss()
                            viewModel.onAction(
                                MovementsAction.SaveCount(counted, countExpected, note, counts, deposit)
                            )
                        },
                        isFirstEver = isFirstCount,
                    )
                })
                // MOVE needs no snapshot; the draft from the sheet is passed through unchanged.
                MovementsSheetKind.MOVE -> (@Composable {
                    MoveMoneySheetContent(
                        isOwner = state.isOwner,
                        onSave = { draft ->
                            dismiss()
                            viewModel.onAction(MovementsAction.SaveMove(draft))
                        },
                    )
                })
                // The difference comes from the remembered value, while countedCash is read live
                // from the current snapshot.
                MovementsSheetKind.WRITE_OFF -> (@Composable {
                    WriteOffSheetContent(
                        difference = writeOffDiff,
                        countedCash = state.snapshot.cash,
                        onConfirm = {
                            dismiss()
                            viewModel.onAction(MovementsAction.WriteOff(writeOffDiff))
                        },
                        onDismiss = ::dismiss,
                    )
                })
                // The system M-Pesa total is read again from the current snapshot when saving, not
                // remembered from when the sheet opened.
                MovementsSheetKind.CHECK_MPESA -> (@Composable {
                    CheckMpesaSheetContent(
                        systemTotal = state.snapshot.mpesa,
                        onDismiss = ::dismiss,
                        onSave = { actual, writeOff ->
                            dismiss()
                            viewModel.onAction(
                                MovementsAction.CorrectMpesa(actual, state.snapshot.mpesa, writeOff)
                            )
                        },
                    )
                })
            }
        }

        // Sync status line shown with the subtitle.
        val syncText = syncLabel(
            state.lastSyncedAt, state.isSyncing, state.liveConnected, state.lastChangeAt, state.pendingUploads
        )

        // Supplies maxWidth so the layout choice can follow the real available width.
        BoxWithConstraints(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
                .safeDrawingPadding()
        ) {
            val isWide = maxWidth >= moneyDesktopBreakpoint

            if (isWide) {
                val snapshot = state.snapshot
                // For example, the day text followed by " · syncing now".
                val filterSubtitle = "${formatPeriodDay(today, today)} · $syncText"
                // Adapts the plain sheet body to the ColumnScope receiver the desktop panel slot
                // expects.
                val sheetContent: (@Composable ColumnScope.() -> Unit)? =
                    sheetBody?.let { body -> { body() } }
                // onExport looks up each selected id among the snapshot rows, skips ids with no
                // matching row, keeps the selection order, and saves an "xls" workbook named from
                // "movements-export".
                MovementsDesktopContent(
                    snapshot = snapshot,
                    loaded = state.loaded,
                    entries = entries,
                    filter = state.filter,
                    isOwner = state.isOwner,
                    subtitle = filterSubtitle,
                    countStatus = countStatus,
                    callbacks = callbacks,
                    onAddExpense = { navigator.push(ExpenseScreen(true)) },
                    panel = sheetContent,
                    onClosePanel = ::dismiss,
                    onExport = { rowIds ->
                        val rows = state.snapshot.rows.associateBy { it.id }
                        exportLauncher.launch(
                            bytes = ExcelExporter.moneyMovementsAsExcel(rowIds.mapNotNull(rows::get), nameFor),
                            baseName = "movements-export",
                            extension = "xls"
                        )
                    }
                )
            } else {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        val dayText = formatPeriodDay(today, today)
                        // Only capitalizes the first letter, for example "syncing now" becomes
                        // "Syncing now"; empty text stays empty.
                        val syncSub = if (syncText.isNotEmpty()) syncText.replaceFirstChar { it.uppercase() } else syncText
                        MovementsContent(
                            snapshot = state.snapshot,
                            loaded = state.loaded,
                            entries = entries,
                            filter = state.filter,
                            isOwner = state.isOwner,
                            dayPill = dayText,
                            countStatus = countStatus,
                            callbacks = callbacks,
                            subtitle = syncSub,
                        )
                    }
                }
                // Shown only when a sheet kind is set; closing it clears sheet through dismiss.
                if (sheetBody != null) MovementsSheet(onDismiss = ::dismiss, sheetContent = sheetBody)
            }

            // Placed last inside the box so it draws above either layout, pinned to the bottom
            // centre.
            OraSnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
    }

    /**
     * Captures the current cash as the expected amount and stamps the opening time padded to two
     * digits, for example 9:05 becomes "09:05", then opens the COUNT sheet.
     */
    private fun openCount(
        timeZone: TimeZone,
        state: MovementsUiState,
        setExpected: (Double) -> Unit,
        setOpenedAt: (String) -> Unit,
        setSheet: (MovementsSheetKind) -> Unit,
    ) {
        val now = OraClock.now().toLocalDateTime(timeZone)
        setExpected(state.snapshot.cash)
        setOpenedAt("${now.hour.toString().padStart(2, '0')}:${now.minute.toString().padStart(2, '0')}")
        setSheet(MovementsSheetKind.COUNT)
    }
}

/**
 * The line under the page title. Always reports *whether live updates are on*
 * plus data freshness; when money is queued it says how many queue items that
 * is and that it is waiting to upload.
 */
internal fun syncLabel(
    lastSyncedAt: Instant?,
    isSyncing: Boolean,
    live: Boolean = false,
    lastChangeAt: Instant? = null,
    pending: PendingMoneyUploads = PendingMoneyUploads(),
    now: Instant = OraClock.now(),
    timeZone: TimeZone = TimeZone.currentSystemDefault(),
): String {
    // Checked in order: syncing wins over live, and live wins over the paused cases, so a live
    // connection with no sync time still reads "up to date · live".
    val freshness = when {
        isSyncing -> "syncing now"
        live -> {
            // Picks the later of the two instants; if both are null the fallback text is used.
            val latest = listOfNotNull(lastSyncedAt, lastChangeAt).maxOrNull()
            if (latest != null) "live · last update ${clockTime(latest, timeZone)}" else "up to date · live"
        }
        lastSyncedAt == null -> "live updates paused · not synced yet"
        else -> "live updates paused · synced ${agoText(lastSyncedAt, now, timeZone)}"
    }
    // For example, not live, last synced 5 minutes ago, 2 sales pending gives "live updates paused
    // · synced 5 min ago · 2 sales waiting to upload"; with nothing pending the second part is
    // dropped.
    return listOfNotNull(freshness, pendingUploadsText(pending)).joinToString(" · ")
}

/** "3 sales, 2 expenses waiting to upload" — names the pending ledger items. */
internal fun pendingUploadsText(pending: PendingMoneyUploads): String? {
    // A zero total yields null, so syncLabel leaves out the pending part and its separator.
    if (pending.total == 0) return null
    // Each kind appears only when its count is above zero, with the singular word used for exactly
    // one, for example "1 sale, 3 money records".
    val parts = listOfNotNull(
        pending.sales.takeIf { it > 0 }?.let { "$it ${if (it == 1) "sale" else "sales"}" },
        pending.expenses.takeIf { it > 0 }?.let { "$it ${if (it == 1) "expense" else "expenses"}" },
        pending.cashRecords.takeIf { it > 0 }?.let { "$it money ${if (it == 1) "record" else "records"}" },
    )
    return parts.joinToString(", ") + " waiting to upload"
}

/** Wall-clock 24-h time, e.g. `14:05`. */
private fun clockTime(at: Instant, timeZone: TimeZone): String =
    with(at.toLocalDateTime(timeZone)) {
        "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
    }

/** Coarse "x ago" text for the last sync; falls back to the clock time after an hour. */
private fun agoText(at: Instant, now: Instant, timeZone: TimeZone): String {
    // Truncates toward zero, so 59 minutes 50 seconds reads "59 min ago"; a sync time later than
    // now gives a negative value and reads "just now".
    val minutes = (now - at).inWholeMinutes
    return when {
        minutes < 1 -> "just now"
        minutes < 60 -> "$minutes min ago"
        else -> "at ${clockTime(at, timeZone)}"
    }
}

