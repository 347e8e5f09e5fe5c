package com.garmenix.project.ui.screens.composables.inventory.dialog

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.InventoryType
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowScreenModel
import com.garmenix.project.ui.screens.inventory.facet.FacetFlowUiState
import com.garmenix.project.ui.screens.inventory.product.ProductScreenModel
import com.garmenix.project.ui.screens.inventory.product.ProductUiState
import com.garmenix.project.ui.screens.inventory.rawmaterial.RawMaterialUiState
import com.garmenix.project.ui.screens.user.UserUiState

import kotlinx.coroutines.CoroutineScope

// Helpers of the add-inventory full-screen dialog: the category card, the discard-and-dismiss
// handler, the form-dirty handler and the wrapper that re-invokes the screen.
@Composable
private fun AddInventoryFullScreenLambda20(
	showCategorySelectorDialogDelegate: MutableState<Boolean>,
	facetFlowState: FacetFlowUiState,
	filteredFlows: List<FacetFlowItem>,
	facetFlowScreenModel: FacetFlowScreenModel,
	businessId: String,
	currentFacetType: FacetType?,
	businessType: BusinessType
) {
	// The fractions apply to the incoming constraints, and the padding comes after the sizing. On
	// a 400dp-wide window the card takes 384dp, of which 8dp each side is padding, leaving 368dp.
	Card(
		modifier = Modifier
			.fillMaxWidth(0.96f)
			.fillMaxHeight(0.92f)
			.padding(8.dp),
		colors = CardDefaults.cardColors(
			containerColor = MaterialTheme.colorScheme.surface
		)
	) {
		// These are passed by position too, so their order must match the inner function's
		// parameters.
		addInventoryFullScreenLambda20Inner(
			showCategorySelectorDialogDelegate,
			facetFlowState,
			filteredFlows,
			facetFlowScreenModel,
			businessId,
			currentFacetType,
			businessType
		)
	}
}

private fun addInventoryFullScreenLambda22Inner(onDismiss: () -> Unit,
	confirmDiscardDelegate: MutableState<Boolean>) {
	// On the discard path the confirm-discard state is given false first, then onDismiss runs.
	addInventoryFullScreenLambda11(confirmDiscardDelegate, false)
	onDismiss()
}

@Composable
private fun AddInventoryFullScreenLambda23(
	onDismiss: () -> Unit,
	onInventoryAdded: (String, String) -> Unit,
	businessId: String,
	inventoryId: String,
	businessType: BusinessType,
	onAddProductItem: (String, String, String) -> Unit,
	selectedType: InventoryType,
	onClickAddExpense: (String, String) -> Unit,
	facetFlowState: FacetFlowUiState,
	facetFlowScreenModel: FacetFlowScreenModel,
	productState: ProductUiState,
	productScreenModel: ProductScreenModel,
	rawMaterialState: RawMaterialUiState,
	onClickAddRawMaterial: (String, String) -> Unit,
	authState: AuthenticationUiState,
	scope: CoroutineScope,
	userState: UserUiState,
	snackbarHostState: SnackbarHostState
) {
	// Arguments are passed by position, and several share a type: businessId and inventoryId are
	// both String, and onInventoryAdded, onClickAddExpense and onClickAddRawMaterial are all
	// (String, String) -> Unit. Reordering parameters of AddInventoryFullScreen would swap these
	// values without a compile error.
	AddInventoryFullScreen(
		onDismiss,
		onInventoryAdded,
		businessId,
		inventoryId,
		businessType,
		onAddProductItem,
		selectedType,
		onClickAddExpense,
		facetFlowState,
		facetFlowScreenModel,
		productState,
		productScreenModel,
		rawMaterialState,
		onClickAddRawMaterial,
		authState,
		scope,
		userState,
		snackbarHostState
	)
}

private fun AddInventoryFullScreenFormContentLambda15Inner(formDirtyDelegate: MutableState<Boolean>, it: Boolean) {
	// The new dirty value is forwarded as received and is not combined with the previous state
	// here.
	addInventoryFullScreenLambda8(formDirtyDelegate, it)
}
