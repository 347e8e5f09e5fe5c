/*
 * Renders the restock builder form. While the state is loading it shows only a centred spinner;
 * otherwise it shows a width-capped scrolling column with the line items, the supplier section and
 * any error text. Line-item callbacks are wrapped into RestockBuilderAction values and sent to
 * onAction, while the supplier section gets the whole state and onAction directly.
 */
package com.garmenix.project.ui.screens.inventory.restock.builder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderAction
import com.garmenix.project.ui.screens.inventory.restock.RestockBuilderUiState

/**
 * Upper bound on the form column's width; on wider screens the Box's TopCenter alignment centres
 * the column horizontally.
 */
val RESTOCK_FORM_MAX_WIDTH = 640.dp

@Composable
fun RestockBuilderContent(
    state: RestockBuilderUiState,
    onAction: (RestockBuilderAction) -> Unit,
    isWide: Boolean,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // return@Box leaves the Box content early, so nothing but the spinner is drawn while
        // loading.
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            return@Box
        }

        // isWide picks 24/20/20 dp for padding and spacing; narrow layouts use 16 dp for all
        // three.
        val horizontalPadding = if (isWide) 24.dp else 16.dp
        val verticalPadding = if (isWide) 20.dp else 16.dp
        val sectionSpacing = if (isWide) 20.dp else 16.dp

        // widthIn comes before fillMaxWidth so filling stops at the cap, and padding follows
        // verticalScroll so the padding scrolls with the content.
        Column(
            modifier =
                Modifier
                    .widthIn(max = RESTOCK_FORM_MAX_WIDTH)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalArrangement = Arrangement.spacedBy(sectionSpacing),
        ) {
            // Each callback only wraps its arguments into the matching action.
            RestockLineItemsSection(
                lines = state.lines,
                isWide = isWide,
                onQtyChange = { productId, qty -> onAction(RestockBuilderAction.UpdateQty(productId, qty)) },
                onSetAllQty = { qty -> onAction(RestockBuilderAction.SetAllQuantities(qty)) },
                onRemove = { productId -> onAction(RestockBuilderAction.RemoveLine(productId)) },
                onSelectUnit = { productId, unitId ->
                    onAction(RestockBuilderAction.SelectOrderUnit(productId, unitId))
                },
            )

            RestockSupplierSection(
                state = state,
                onAction = onAction,
                isWide = isWide,
            )

            // The error text is drawn only when error is non-null, below the supplier section.
            state.error?.let { error ->
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
