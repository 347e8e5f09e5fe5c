/*
 * Builds a padded, full-width column with 8dp between rows. Each settled return gets a row whose
 * label comes from exchangeSourceText. A single palette from oraSemanticColors is shared by the
 * link rows and the optional store-credit row.
 */
package com.garmenix.project.ui.screens.composables.order.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.KeptStoreCredit
import com.garmenix.project.domain.models.OrderReturnDomain
import com.garmenix.project.ui.screens.composables.order.returns.utils.exchangeSourceText
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * Lists each settled return as a link to its order, followed by the kept store credit if any.
 * Renders nothing when [settledReturns] is empty; [onOpenOrder] receives the order id.
 */

@Composable
fun OrderExchangeSourceSection(
    settledReturns: List<OrderReturnDomain>,
    keptCredit: KeptStoreCredit?,
    onOpenOrder: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return runs before keptCredit is checked, so a non-null credit is still hidden
    // when there are no settled returns.
    if (settledReturns.isEmpty()) return

    // The palette is read once and handed to every row, so links and the credit row share colors.
    val colors = oraSemanticColors()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {

        // Rows follow list order, so two returns and a credit give two link rows, then the credit.
        settledReturns.forEach { order ->
            val exchangeText = exchangeSourceText(order)
            ExchangeLinkRow(
                text = exchangeText,
                colors = colors,

                onClick = { onOpenOrder(order.orderId) },
            )
        }
        if (keptCredit != null) {
            StoreCreditKeptRow(credit = keptCredit, colors = colors)
        }

    }
}
