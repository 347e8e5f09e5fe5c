package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.json.Json

class ProductScreenModel(
    private val preferenceRepository: PreferenceRepository,
    private val sellingUnitEditor: ProductSellingUnitEditor,
    private val browserPrefsJson: Json
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>(ProductUiState()) {
    private var sellingUnitsJob: Job? = null

    private fun observeSellingUnits(productId: String) {
        // Re-observing the same product while its collector is still running is a no-op, so
        // repeated calls don't reset the loaded units.
        if (state.value.sellingUnitsProductId == productId && sellingUnitsJob?.isActive == true) {
            return
        }
        // The previous product's collector is cancelled first, so its late emissions can't
        // overwrite the new product's units.
        sellingUnitsJob?.cancel()
        // Clearing before the new collection starts keeps the old product's units from showing
        // until the first emission.
        updateState { it.resetSellingUnitsState() }
        sellingUnitsJob = sellingUnitEditor.observe(productId)
            .onEach { units ->
                updateState {
                    it.copy(
                        sellingUnitsProductId = productId,
                        sellingUnits = units
                    )
                }
            }
            .launchIn(screenModelScope)
    }

    private fun saveSellingUnits(units: List<ProductSellingUnitDomain>, productName: String) {
        screenModelScope.launch {
            // The save must finish even if the screen model scope is cancelled.
            val result = withContext(NonCancellable) {
                sellingUnitEditor.commitBatch(units)
            }
            // Only failures surface a snackbar; a successful save is silent.
            if (result is DataResult.Error) {
                emitSnackbar(
                    "Couldn't save the units for \"$productName\". ${friendlyErrorMessage(result.message)}"
                )
            }
        }
    }

    private suspend fun getActiveOperatorId(): String {
        // Only a blank id falls back to the user id; if the flow emits nothing or null, the result
        // is an empty string.
        val activeOperatorId = preferenceRepository.readActiveOperatorId().firstOrNull() ?: return ""
        if (activeOperatorId.isNotBlank()) return activeOperatorId
        return preferenceRepository.readUserId().firstOrNull().orEmpty()
    }

    private fun setLoading(isLoading: Boolean) {
        updateState { it.loadingState(isLoading) }
    }

    private fun handleError(message: String?, source: String? = null) {
        // The bracketed tag is added only when a source is given.
        val tag = source?.let { "[$it] " }.orEmpty()
        Logger.logError("ProductScreenModel: $tag${message ?: "unknown product error"}")
        val friendly = friendlyErrorMessage(message)
        updateState { it.errorState(friendly) }
    }

    private fun setSaving(isSaving: Boolean) {
        Logger.log("ProductScreenModel: setSaving($isSaving)", "ProductScreenModel")
        updateState { it.savingState(isSaving) }
    }

    private fun handleSaveError(message: String) {
        Logger.logError("[ProductScreenModel] $message")
        Logger.log(
            "ProductScreenModel: handleSaveError -> isSaving=false, dismissAfterSave unchanged",
            "ProductScreenModel"
        )
        val friendly = friendlyErrorMessage(message)
        updateState { it.saveErrorState(friendly) }
    }

    private fun emitSnackbar(message: String) {
        updateState { it.snackbarState(message) }
    }

    private fun loadBrowserPreferences() {
        screenModelScope.launch {
            val rawPrefs = preferenceRepository.readProductBrowserPreferences().firstOrNull().orEmpty()
            // Blank or undecodable stored JSON falls back to default preferences instead of
            // failing the load.
            val loadedPreferences = if (rawPrefs.isBlank()) {
                ProductBrowserPreferences()
            } else {
                try {
                    browserPrefsJson.decodeFromString<ProductBrowserPreferences>(rawPrefs)
                } catch (e: Exception) {
                    ProductBrowserPreferences()
                }
            }
            updateState { it.browserPreferencesState(loadedPreferences) }
        }
    }

    private fun updateBrowserPreferences(
        stockFilter: String?,
        categoryId: String?,
        sortOption: String?,
        groupByCategory: Boolean?,
        collapsedGroupIds: List<String>?
    ) {
        val currentPreferences = state.value.browserPreferences
        // A null argument keeps the stored value, except categoryId, which is always written as
        // given, so null clears lastCategoryId.
        val updated = currentPreferences.copy(
            stockFilter = stockFilter ?: currentPreferences.stockFilter,
            lastCategoryId = categoryId,
            sortOption = sortOption ?: currentPreferences.sortOption,
            groupByCategory = groupByCategory ?: currentPreferences.groupByCategory,
            collapsedGroupIds = collapsedGroupIds ?: currentPreferences.collapsedGroupIds
        )

        // State changes right away; persisting happens afterwards in a separate coroutine and
        // encodes this same snapshot.
        updateState {
            it.browserPreferencesState(updated)
        }

        screenModelScope.launch {
            val encodedPrefs = browserPrefsJson.encodeToString(updated)
            preferenceRepository.saveProductBrowserPreferences(encodedPrefs)
        }
    }
}
