/*
 * Drives the admin screen for composing a nudge and sending it to selected businesses. Every
 * action arrives through onAction and produces a new AdminNudgeUiState. Prepare seeds the draft
 * for a segment or keeps it. Template and text actions shape the title, body and destination. Send
 * validates a snapshot, calls AdminRepository.sendNudge in screenModelScope and reports the
 * outcome. Outcomes sit in the state's event field until ConsumeEvent clears it.
 */
package com.garmenix.project.ui.screens.admin

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.admin.NudgeSendRequest
import com.garmenix.project.domain.repositories.AdminRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.admin.models.DEFAULT_FALLBACK_DESTINATION
import com.garmenix.project.ui.screens.admin.models.NUDGE_TEMPLATES
import com.garmenix.project.ui.screens.admin.models.SEGMENT_FALLBACK_DESTINATION
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

/**
 * UpdateTitle cuts longer input, so a 75-character entry keeps only its first 60 characters.
 */
private const val MAX_TITLE_LENGTH = 60

/**
 * UpdateBody applies the same cut to the body.
 */
private const val MAX_BODY_LENGTH = 240

class AdminNudgeScreenModel(
    private val adminRepository: AdminRepository,
) : BaseScreenModel<AdminNudgeUiState, AdminNudgeAction, AdminNudgeEvent>() {

    override fun initState(): AdminNudgeUiState = AdminNudgeUiState()

    override fun onAction(action: AdminNudgeAction) {
        when (action) {
            is AdminNudgeAction.Prepare ->
                prepare(action.businessIds, action.segmentKey, action.templateKey)
            is AdminNudgeAction.SelectTemplate -> selectTemplate(action.templateKey)
            is AdminNudgeAction.UpdateTitle -> updateState {
                // Typing detaches the draft from its template, so prepare later treats this text
                // as edited rather than as template text.
                it.copy(
                    selectedTemplateKey = null,
                    title = action.title.take(MAX_TITLE_LENGTH),
                )
            }
            is AdminNudgeAction.UpdateBody -> updateState {
                it.copy(
                    selectedTemplateKey = null,
                    body = action.body.take(MAX_BODY_LENGTH),
                )
            }
            is AdminNudgeAction.SelectDestination -> updateState {
                it.copy(destination = action.destination)
            }
            AdminNudgeAction.Send -> send()
            // Clearing the event after the screen handles it stops the same snackbar or Sent
            // result from being handled again.
            AdminNudgeAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun prepare(businessIds: Set<String>, segmentKey: String?, templateKey: String?) {
        val current = state.value

        // This is the template the draft was last filled from; it is null when the text was typed
        // or no template was chosen.
        val template = NUDGE_TEMPLATES.firstOrNull { it.key == current.selectedTemplateKey }
        // A draft counts as edited when it has text that differs from its template; with no
        // template, any non-blank title or body counts.
        val draftEdited = (current.title.isNotBlank() || current.body.isNotBlank()) &&
                (current.title != template?.title || current.body != template.body)

        // Same segment: only the selection is refreshed, unless a different template was requested for an untouched draft.
        val keepDraft =
            segmentKey == current.segmentKey &&
                    (draftEdited ||
                            templateKey == null ||
                            templateKey == current.selectedTemplateKey)

        // Keeping the draft still replaces the business selection with the newly passed set.
        if (keepDraft) {
            updateState { it.copy(selectedBusinessIds = businessIds) }
            return
        }

        val preselected = templateKey?.let { key -> NUDGE_TEMPLATES.firstOrNull { it.key == key } }
        // The segment's destination applies only when no template supplies one; a null or unmapped
        // segment uses the default.
        val segmentDefault = segmentKey?.let { SEGMENT_FALLBACK_DESTINATION[it] }
        val fallbackDestination = segmentDefault ?: DEFAULT_FALLBACK_DESTINATION

        updateState {
            it.copy(
                segmentKey = segmentKey,
                selectedBusinessIds = businessIds,
                selectedTemplateKey = preselected?.key,
                title = preselected?.title ?: "",
                body = preselected?.body ?: "",
                destination = preselected?.destination ?: fallbackDestination,
            )
        }
    }

    private fun selectTemplate(templateKey: String) {
        // An unknown key is ignored and leaves the state as it was.
        val template = NUDGE_TEMPLATES.firstOrNull { it.key == templateKey } ?: return
        // A template without its own destination keeps the destination the draft already had.
        updateState {
            it.copy(
                selectedTemplateKey = templateKey,
                title = template.title,
                body = template.body,
                destination = template.destination ?: it.destination,
            )
        }
    }

    private fun buildRequest(state: AdminNudgeUiState): NudgeSendRequest =
        NudgeSendRequest(
            businessIds = state.selectedBusinessIds.toList(),
            title = state.title.trim(),
            body = state.body.trim(),
            destination = state.destination,
        )

    /**
     * Returns the first problem to show, or null when sending may proceed; whitespace-only text
     * counts as missing, which matches the trim in buildRequest.
     */
    private fun validate(state: AdminNudgeUiState): String? = when {
        state.selectedBusinessIds.isEmpty() -> "Select at least one business"
        state.title.isBlank() || state.body.isBlank() -> "Title and message are required"
        else -> null
    }

    private fun send() {
        val current = state.value
        val error = validate(current)
        if (error != null) {
            updateState { it.copy(event = AdminNudgeEvent.ShowSnackbar(error)) }
            return
        }
        // The request comes from the snapshot taken before launch, so any edits made while sending
        // are not included.
        screenModelScope.launch {
            updateState { it.copy(isSending = true) }
            val request = buildRequest(current)
            when (val result = adminRepository.sendNudge(request)) {
                is DataResult.Success -> {
                    val outcome = result.data
                    // For example, skippedCapped 2 with pushed 3 and willReceive 5 gives "Sent to
                    // 3 of 5 · 2 skipped (capped)".
                    val capped = if (outcome.skippedCapped > 0) {
                        " · ${outcome.skippedCapped} skipped (capped)"
                    } else {
                        ""
                    }
                    if (outcome.sent) {
                        // A fresh default state clears the draft, the selection and isSending, and
                        // keeps only the Sent event.
                        updateState {
                            AdminNudgeUiState(
                                event = AdminNudgeEvent.Sent("Sent to ${outcome.pushed} of ${outcome.willReceive}$capped"),
                            )
                        }
                    } else {
                        updateState {
                            it.copy(
                                isSending = false,
                                event = AdminNudgeEvent.ShowSnackbar(
                                    "Nothing sent$capped",
                                ),
                            )
                        }
                    }
                }
                is DataResult.Error -> updateState {
                    // The draft stays on failure so the admin can retry without retyping.
                    it.copy(
                        isSending = false,
                        event = AdminNudgeEvent.ShowSnackbar(
                            "Send failed. ${friendlyErrorMessage(result.message)}",
                        ),
                    )
                }
            }
        }
    }
}
