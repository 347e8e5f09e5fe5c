package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.ReceiptSettings
import com.garmenix.project.ui.screens.storesettings.returns.ReturnRuleSwitchRow
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Each toggle sends onChange a full copy of settings with only that one flag changed. The caller
 * has to pass the result back in as settings, or the next toggle copies from stale values and
 * undoes the earlier change.
 */
@Composable
fun PrinterReceiptFieldsComponent(settings: ReceiptSettings, colors: OraSemanticColors, onChange: (ReceiptSettings) -> Unit) {
    // The 9 receipt fields: title, current value and how to build the updated settings.
    val fields = listOf(
        Triple("Business address", settings.showBusinessAddress, remember(settings) { { v: Boolean -> settings.copy(showBusinessAddress = v) } }),
        Triple("Phone number", settings.showPhone, remember(settings) { { v: Boolean -> settings.copy(showPhone = v) } }),
        Triple("Item prices", settings.showItemPrices, remember(settings) { { v: Boolean -> settings.copy(showItemPrices = v) } }),
        Triple("Subtotal", settings.showSubtotal, remember(settings) { { v: Boolean -> settings.copy(showSubtotal = v) } }),
        Triple("Tax", settings.showTax, remember(settings) { { v: Boolean -> settings.copy(showTax = v) } }),
        Triple("Payment details", settings.showPaymentDetails, remember(settings) { { v: Boolean -> settings.copy(showPaymentDetails = v) } }),
        Triple("Served by", settings.showServedBy, remember(settings) { { v: Boolean -> settings.copy(showServedBy = v) } }),
        Triple("Date", settings.showDate, remember(settings) { { v: Boolean -> settings.copy(showDate = v) } }),
        Triple("Footer", settings.showFooter, remember(settings) { { v: Boolean -> settings.copy(showFooter = v) } }),
    )

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // remember is called inside this loop, so the list must always hold the same nine entries
        // in the same order. Its keys rebuild each callback when settings or onChange change.
        fields.forEach { (title, isChecked, update) ->
            ReturnRuleSwitchRow(
                title = title,
                description = "",
                isChecked = isChecked,
                colors = colors,
                onCheckedChange = remember(onChange, update) { { v: Boolean -> onChange(update(v)) } }
            )
        }
    }
}
