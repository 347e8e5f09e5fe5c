/*
 * Drives the devices screen. It loads the user's own device sessions, and also the team's when the
 * user is an owner with a business id, then keeps both lists fresh from a debounced change stream.
 * Request actions store a pending confirmation in state, which the dialog draws. ConfirmPending
 * runs the matching sign-out, reloads quietly and places a snackbar event in state until
 * ConsumeEvent clears it. Start must come first, because it sets the owner flag and business id
 * that loading and member sign-outs rely on; any later Start is ignored.
 */
package com.garmenix.project.ui.screens.profile.devices

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.supabase.DeviceSessionRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.authentication.DeviceSessionReporter
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * A burst of change signals that arrive within 400 ms of each other causes one reload, 400 ms
 * after the last signal.
 */
private const val LIVE_RELOAD_DEBOUNCE_MS = 400L

class DevicesScreenModel(
    private val deviceSessionRepository: DeviceSessionRepository,
    private val preferenceRepository: PreferenceRepository,
    private val deviceSessionReporter: DeviceSessionReporter,
) : BaseScreenModel<DevicesUiState, DevicesAction, DevicesEvent>() {

    /** Business id read on start; scopes the team devices and member sign-outs. */
    private var businessId: String = ""

    override fun initState() = DevicesUiState()

    /**
     * Set by the first Start, so every later Start action returns at once.
     */
    private var started = false

    override fun onAction(action: DevicesAction) {
        when (action) {
            is DevicesAction.Start -> start(action.isOwner)
            // A user refresh is a non-quiet load, so the loading flag shows and the previous error
            // is cleared.
            DevicesAction.Refresh -> screenModelScope.launch { load() }
            is DevicesAction.SelectTab -> updateState { copy(tab = action.tab) }
            is DevicesAction.RequestSignOutDevice ->
                updateState { copy(pendingConfirm = DevicesConfirm.SignOutDevice(action.device)) }
            // Counts only the listed devices that are not this one; with three listed and one
            // current, the dialog offers to sign out 2.
            DevicesAction.RequestSignOutOthers ->
                updateState {
                    copy(
                        pendingConfirm =
                            DevicesConfirm.SignOutOthers(myDevices.count { !it.isCurrent }),
                    )
                }
            is DevicesAction.RequestSignOutMember ->
                updateState {
                    copy(
                        pendingConfirm =
                            DevicesConfirm.SignOutMember(
                                userId = action.userId,
                                memberName = action.memberName,
                                deviceCount = action.deviceCount,
                            ),
                    )
                }
            DevicesAction.ConfirmPending -> confirmPending()
            DevicesAction.DismissConfirm -> updateState { copy(pendingConfirm = null) }
            // The snackbar event stays in state until the UI sends ConsumeEvent.
            DevicesAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun start(isOwner: Boolean) {
        if (started) return
        started = true
        // The owner flag is stored before the coroutine starts, because load reads it from state
        // to decide whether to fetch team devices.
        updateState { copy(isOwner = isOwner) }
        screenModelScope.launch {
            // Must be read before load, which skips the team fetch while the id is blank; a stream
            // with no value gives an empty string.
            businessId = preferenceRepository.readBusinessId().firstOrNull().orEmpty()
            load()
            // Runs last because it suspends while it collects, for as long as the stream or the
            // scope lives.
            observeChanges(isOwner)
        }
    }

    /**
     * Live updates: reloads quietly whenever device sessions change.
     * Owners with a business listen business-wide; everyone else listens
     * for their own account. A failing stream is logged and the updates stop.
     */
    private suspend fun observeChanges(isOwner: Boolean) {
        val userId = preferenceRepository.readUserId().firstOrNull().orEmpty()
        // Without a stored user id there is nothing to observe, so no live updates run.
        if (userId.isBlank()) return
        val scopeBusinessId = if (isOwner && businessId.isNotBlank()) businessId else null
        deviceSessionRepository
            .observeDeviceChanges(userId = userId, businessId = scopeBusinessId)
            .debounce(LIVE_RELOAD_DEBOUNCE_MS)
            .catch { Logger.logError("DevicesScreenModel: live updates stopped", it) }
            .collect { load(quiet = true) }
    }

    private suspend fun load(quiet: Boolean = false) {
        // A quiet load leaves the flag and the old error alone at first, but the update below
        // still sets isLoading to false and replaces loadError.
        if (!quiet) updateState { copy(isLoading = true, loadError = null) }
        val mine = deviceSessionRepository.fetchMyDevices()
        val team =
            if (state.value.isOwner && businessId.isNotBlank()) {
                deviceSessionRepository.fetchBusinessDevices(businessId)
            } else {
                null
            }
        // A failed fetch keeps the list loaded before. The user's own error takes precedence: if
        // their fetch succeeds and the team fetch fails, the team message shows, and if both
        // succeed the error becomes null.
        updateState {
            copy(
                isLoading = false,
                myDevices = (mine as? DataResult.Success)?.data ?: myDevices,
                teamDevices = (team as? DataResult.Success)?.data ?: teamDevices,
                loadError =
                    (mine as? DataResult.Error)?.message
                        ?: (team as? DataResult.Error)?.message,
            )
        }
        // When the current device is missing from the list, report it again
        // so a fresh session is recorded.
        val devices = (mine as? DataResult.Success)?.data ?: return
        // An empty list counts as missing too, since none is true when there are no elements.
        if (devices.none { it.isCurrent }) deviceSessionReporter.report(force = true)
    }

    private fun confirmPending() {
        // With nothing pending, the action is ignored.
        val confirm = state.value.pendingConfirm ?: return
        // Clearing the pending confirmation hides the dialog at once; isWorking stays true until
        // the final update below.
        updateState { copy(pendingConfirm = null, isWorking = true) }
        screenModelScope.launch {
            // Each case turns its result into snackbar text through the message helper, so a
            // failure shows the repository's error text instead.
            val message =
                when (confirm) {
                    is DevicesConfirm.SignOutDevice ->
                        deviceSessionRepository.signOutDevice(confirm.device.sessionId).message {
                            confirm.device.deviceName + " was signed out."
                        }
                    is DevicesConfirm.SignOutOthers ->
                        deviceSessionRepository.signOutOtherDevices().message {
                            "Signed out of your other devices."
                        }
                    is DevicesConfirm.SignOutMember ->
                        deviceSessionRepository.signOutMemberDevices(
                            businessId = businessId,
                            userId = confirm.userId,
                        ).message {
                            confirm.memberName + " was signed out of every device."
                        }
                }
            // Reload whether or not the sign-out succeeded.
            load(quiet = true)
            // The snackbar event is set only after the quiet reload, so the lists have been
            // refreshed by the time it appears.
            updateState { copy(isWorking = false, event = DevicesEvent.ShowSnackbar(message)) }
        }
    }

    /** The success text for a successful result, otherwise the error's message. */
    private fun <T> DataResult<T>.message(success: () -> String): String =
        when (this) {
            is DataResult.Success -> success()
            is DataResult.Error -> this.message
        }
}
