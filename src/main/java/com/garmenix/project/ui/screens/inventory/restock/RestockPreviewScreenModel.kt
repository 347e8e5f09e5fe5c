/*
 * Holds one restock request for preview and lets the user save it locally, share it as a PDF or
 * print it as text, reporting progress through busy, saved and event fields in the UI state.
 * SetRequest has to come first: the other actions return early while no request is in state.
 * Setting a request also starts an asynchronous branding lookup. Until that lookup finishes,
 * sharing and printing use a fallback branding built from the request itself. One-shot events for
 * navigation and snackbars stay in state until the UI sends ConsumeEvent.
 */
package com.garmenix.project.ui.screens.inventory.restock

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.receipt.RestockPdfRenderer
import com.garmenix.project.data.receipt.RestockPrinterManager
import com.garmenix.project.data.receipt.RestockRequestFormatter
import com.garmenix.project.data.receipt.ShareManager
import com.garmenix.project.data.receipt.ShareResult
import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.models.reference
import com.garmenix.project.domain.repositories.sqldelight.RestockRequestLocalRepository
import com.garmenix.project.domain.usecases.RestockDocumentBrandingUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.AppWebUrls
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.launch

class RestockPreviewScreenModel(
    private val restockRequestLocalRepository: RestockRequestLocalRepository,
    private val restockDocumentBranding: RestockDocumentBrandingUseCase,
    private val backgroundSyncManager: BackgroundSyncManager,
) : BaseScreenModel<RestockPreviewUiState, RestockPreviewAction, RestockPreviewEvent>() {

    override fun initState() = RestockPreviewUiState()

    override fun onAction(action: RestockPreviewAction) {
        when (action) {
            is RestockPreviewAction.SetRequest -> setRequest(action.request)
            RestockPreviewAction.Save -> save()
            RestockPreviewAction.Share -> share()
            RestockPreviewAction.PrintOrSave -> printOrSave()
            RestockPreviewAction.Done -> updateState { copy(event = RestockPreviewEvent.NavigateAway) }
            // Clearing the event after the UI handles it stops a snackbar or navigation from
            // firing again when the state is observed anew.
            RestockPreviewAction.ConsumeEvent -> updateState { copy(event = null) }
        }
    }

    private fun setRequest(request: RestockRequestDomain) {
        updateState { copy(request = request) }
        // Load the document branding for the request's business.
        screenModelScope.launch {
            val resolved = restockDocumentBranding(request.businessId, request.businessName)
            // This runs after the request is already in state, so a share or print that starts
            // before it lands uses the fallback from brandingFor.
            updateState { copy(branding = resolved) }
        }
    }

    /**
     * Falls back to branding that carries only the request's business id and name when the lookup
     * has not finished or produced no branding.
     */
    private fun brandingFor(request: RestockRequestDomain): RestockDocumentBranding =
        state.value.branding
            ?: RestockDocumentBranding(
                businessId = request.businessId,
                businessName = request.businessName,
            )

    private fun save() {
        val request = state.value.request ?: return
        // Once a save succeeds, further Save actions do nothing, so the same request is not
        // inserted twice.
        if (state.value.isSaved) return
        screenModelScope.launch {
            updateState { copy(isBusy = true) }
            when (restockRequestLocalRepository.insertRestockRequestWithLines(request, request.items)) {
                is DataResult.Success -> {
                    updateState { copy(isBusy = false, isSaved = true) }
                    // A background push is requested only after the local insert succeeds.
                    backgroundSyncManager.requestPushNow("restock request saved")
                }
                is DataResult.Error -> updateState {
                    copy(
                        isBusy = false,
                        event = RestockPreviewEvent.ShowSnackbar("Couldn't save restock request — try again"),
                    )
                }
            }
        }
    }

    private fun share() {
        val request = state.value.request ?: return
        screenModelScope.launch {
            updateState { copy(isBusy = true) }
            // A request whose supplierName is "Bolt Supply" gets the title "Restock Request
            // <reference> - Bolt Supply". A null supplier gives the bare "Restock Request
            // <reference>".
            val title = "Restock Request ${request.reference()}" +
                (request.supplierName?.let { " - $it" } ?: "")
            // Strips an http or https scheme and one trailing slash, so the PDF footer shows the
            // bare host.
            val host = AppWebUrls.siteUrl.removePrefix("https://").removePrefix("http://").removeSuffix("/")
            val pdfPath = RestockPdfRenderer.render(
                request = request,
                branding = brandingFor(request),
                footerUrl = host,
            )
            val result = ShareManager.shareFile(title, pdfPath, "application/pdf")
            val message = when (result) {
                ShareResult.COPIED_TO_CLIPBOARD -> "PDF saved — path copied to clipboard"
                ShareResult.SAVED -> "Restock PDF saved"
                ShareResult.CANCELLED -> "Save cancelled"
                // A completed share gets no snackbar. The event is still set to null, which also
                // clears any pending event.
                ShareResult.SHARED -> null
            }
            updateState { copy(isBusy = false, event = message?.let { m -> RestockPreviewEvent.ShowSnackbar(m) }) }
        }
    }

    private fun printOrSave() {
        val request = state.value.request ?: return
        screenModelScope.launch {
            updateState { copy(isBusy = true) }
            val content = RestockRequestFormatter.format(request, brandingFor(request))
            val title = "Restock Request ${request.reference()}" +
                (request.supplierName?.let { " - $it" } ?: "")
            RestockPrinterManager.printText(title, content)
            // Busy is cleared once printText returns, with no result message shown.
            updateState { copy(isBusy = false) }
        }
    }
}
