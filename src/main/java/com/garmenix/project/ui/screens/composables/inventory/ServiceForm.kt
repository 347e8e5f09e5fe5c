/*
 * Renders a form that builds a new service record as a ProductDomain for the given business and
 * passes it to onSubmit. All input lives in remembered Compose state inside ServiceForm, and the
 * parsed prices and validity are recomputed from that state on each recomposition, so the Save
 * button, error outlines and keyboard actions all read the same values. Icon choice merges a fixed
 * quick-pick list with custom emoji typed into an inline field opened from the dashed plus tile.
 * The pricing chips decide which labels and fields appear, where the keyboard moves next, and
 * which prices are checked and saved.
 */
package com.garmenix.project.ui.screens.composables.inventory

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.ui.screens.composables.common.ReportFormDirty
import com.garmenix.project.ui.theme.FormTokens
import com.garmenix.project.ui.theme.oraMonoFontFamily

import kotlin.uuid.Uuid

/**
 * The first entry is the default icon, because selectedIcon starts from
 * serviceIconQuickPicks.first().
 */
private val serviceIconQuickPicks = listOf("🚚", "🖨️", "📦", "🎁", "✂️")

/**
 * These helpers map each form role to a MaterialTheme color so the form follows the active color
 * scheme; the two internal ones can be used elsewhere in the module.
 */
@Composable private fun serviceFieldColor() = MaterialTheme.colorScheme.surface
@Composable private fun serviceFocusFieldColor() = MaterialTheme.colorScheme.surfaceContainerLow
@Composable private fun serviceBorderColor() = MaterialTheme.colorScheme.outlineVariant
@Composable private fun serviceFocusColor() = MaterialTheme.colorScheme.primary
@Composable internal fun serviceLabelColor() = MaterialTheme.colorScheme.primary
@Composable internal fun serviceMutedColor() = MaterialTheme.colorScheme.onSurfaceVariant
@Composable private fun serviceSelectedColor() = MaterialTheme.colorScheme.secondaryContainer
@Composable private fun serviceSelectedBorderColor() = MaterialTheme.colorScheme.secondary
@Composable private fun serviceSelectedTextColor() = MaterialTheme.colorScheme.onSecondaryContainer
@Composable private fun serviceInfoColor() = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f)
@Composable private fun serviceInfoBorderColor() = MaterialTheme.colorScheme.primary.copy(alpha = 0.25f)

/**
 * Draws a dashed rounded outline behind the content using a 1.5dp stroke, 10dp corners, and dashes
 * of 7dp drawn and 5dp skipped, all converted to pixels at draw time.
 */
private fun Modifier.dashedRoundedBorder(color: Color): Modifier = drawBehind {
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(10.dp.toPx()),
        style = Stroke(
            width = 1.5.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(7.dp.toPx(), 5.dp.toPx())),
        ),
    )
}

/**
 * Nothing is sent until submit() passes validation; onDismiss is only wired to the Cancel button,
 * and onDirtyChange is handed straight to ReportFormDirty.
 */
@Composable
fun ServiceForm(
    onDirtyChange: (Boolean) -> Unit,
    businessId: String,
    onDismiss: () -> Unit,
    onSubmit: (ProductDomain, Boolean) -> Unit,
) {
    // Prices are kept as raw strings so partial input such as "12." can be typed; they are parsed
    // below on each recomposition.
    var name by remember { mutableStateOf("") }
    var selectedIcon by remember { mutableStateOf(serviceIconQuickPicks.first()) }
    // Holds emoji the user has committed, in the order they were added, and never has duplicates
    // because commitCustomIcon checks membership first.
    val customIcons = remember { mutableStateListOf<String>() }
    var customDraft by remember { mutableStateOf("") }
    // Controls whether the custom-emoji text field is shown. Quick picks close it, while custom
    // tiles and the plus tile open it.
    var customPickerOpen by remember { mutableStateOf(false) }
    var pricingType by remember { mutableStateOf(ServicePricingType.FIXED) }
    var price by remember { mutableStateOf("") }
    var minimumPrice by remember { mutableStateOf("") }
    // The icon and pricing choice do not count toward dirtiness, so a form with only a changed
    // icon or chip reports false.
    val isDirty = listOf(name, price, minimumPrice).any { it.isNotBlank() }
    ReportFormDirty(isDirty, onDirtyChange)

    // Becomes true on the first submit attempt and is never reset. Before that, fields show no
    // error outline.
    var submitted by remember { mutableStateOf(false) }
    // Blank or non-numeric text parses to null. For example, "abc" gives null, which makes a FIXED
    // service invalid.
    val parsedPrice = price.toDoubleOrNull()
    val parsedMinimum = minimumPrice.toDoubleOrNull()
    // For FIXED pricing the price must parse. For VARIABLE pricing, a minimum is optional, but if
    // one is given the price must reach it, and a blank price counts as 0.0. Example: price "150"
    // with minimum "200" is invalid, and price "" with minimum "50" is also invalid because 0.0 <
    // 50.
    val valid = name.isNotBlank() &&
        (pricingType == ServicePricingType.VARIABLE || parsedPrice != null) &&
        (pricingType == ServicePricingType.FIXED || (parsedMinimum == null || (parsedPrice ?: 0.0) >= parsedMinimum))
    // These requesters let the IME Next action move focus from name to price and from price to
    // minimum.
    val priceFocusRequester = remember { FocusRequester() }
    val minimumPriceFocusRequester = remember { FocusRequester() }
    val fieldColors = FormTokens.fieldColors()

    // Turns the typed draft into the selected icon. It is called both when the custom field loses
    // focus and on its Done action, so an emoji is kept even if the user taps elsewhere.
    fun commitCustomIcon() {
        // A draft that is empty after trimming returns early, which leaves the current selection
        // and list unchanged.
        val trimmed = customDraft.trim().takeIf(String::isNotEmpty) ?: return
        // Editing an existing custom icon adds the edited text as a new entry instead of replacing
        // the old one. For example, ["⭐"] edited to "⭐⭐" becomes ["⭐", "⭐⭐"].
        if (trimmed !in customIcons) customIcons += trimmed
        selectedIcon = trimmed
    }

    // Sets submitted before checking validity so a rejected keyboard Done still shows the error
    // outlines. The Save button itself is disabled while the form is invalid.
    fun submit() {
        submitted = true
        if (!valid) return
        // A VARIABLE service with no suggested price is saved with sellingPrice 0.0. A minimum
        // price is only saved for VARIABLE, so a minimum typed before switching to FIXED is
        // dropped. Each call creates a fresh random id.
        onSubmit(
            ProductDomain(
                businessId = businessId,
                name = name.trim(),
                id = Uuid.random().toString(),
                buyingPrice = 0.0,
                sellingPrice = parsedPrice ?: 0.0,
                isService = true,
                servicePricingType = pricingType,
                serviceMinimumPrice = parsedMinimum.takeIf { pricingType == ServicePricingType.VARIABLE },
                icon = selectedIcon,
            ),
            true,
        )
    }

    // Centers a column capped at 760dp so the form does not stretch on wide screens.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.widthIn(max = 760.dp).fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            ServiceLabel("SERVICE NAME")
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth().widthIn(max = 600.dp),
                placeholder = { Text("e.g. Delivery") },
                singleLine = true,
                isError = submitted && name.isBlank(),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { priceFocusRequester.requestFocus() }),
                colors = fieldColors,
                shape = RoundedCornerShape(10.dp),
            )

            ServiceLabel("ICON")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Choosing a quick pick also closes the custom field, which triggers its
                // focus-loss commit if that field held focus.
                serviceIconQuickPicks.forEach { icon ->
                    ServiceIconPickerTile(
                        icon = icon,
                        selected = selectedIcon == icon,
                        onClick = { selectedIcon = icon; customPickerOpen = false },
                    )
                }
                // Tapping a custom icon selects it and reopens the field with its text so it can
                // be edited.
                customIcons.forEach { icon ->
                    ServiceIconPickerTile(
                        icon = icon,
                        selected = selectedIcon == icon,
                        onClick = { selectedIcon = icon; customDraft = icon; customPickerOpen = true },
                    )
                }
                // The plus tile clears the draft so a new emoji starts empty rather than
                // inheriting the last custom icon.
                CustomIconTile(onClick = { customDraft = ""; customPickerOpen = true })
            }
            if (customPickerOpen) {
                // Input is capped with take(8), which counts UTF-16 chars, not visible symbols. A
                // composed emoji can therefore use several of the 8.
                OutlinedTextField(
                    value = customDraft,
                    onValueChange = { customDraft = it.take(8) },
                    modifier = Modifier.fillMaxWidth().widthIn(max = 600.dp)
                        .onFocusChanged { if (!it.isFocused) commitCustomIcon() },
                    placeholder = { Text("Paste an emoji") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = { commitCustomIcon(); customPickerOpen = false },
                    ),
                    colors = fieldColors,
                    shape = RoundedCornerShape(10.dp),
                )
            }

            ServiceLabel("PRICING")
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip is drawn per pricing type. The label is built from the enum name, so
                // FIXED shows as "Fixed". The selected chip gets bold text and the secondary
                // border.
                ServicePricingType.entries.forEach { type ->
                    FilterChip(
                        selected = pricingType == type,
                        onClick = { pricingType = type },
                        label = {
                            Text(
                                type.name.lowercase().replaceFirstChar { it.uppercase() },
                                fontSize = 14.sp,
                                fontWeight = if (pricingType == type) FontWeight.Bold else FontWeight.SemiBold,
                            )
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = serviceFieldColor(),
                            labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            selectedContainerColor = serviceSelectedColor(),
                            selectedLabelColor = serviceSelectedTextColor(),
                        ),
                        border = BorderStroke(
                            1.dp,
                            if (pricingType == type) serviceSelectedBorderColor() else serviceBorderColor(),
                        ),
                    )
                }
            }

            Surface(
                shape = RoundedCornerShape(8.dp),
                color = serviceInfoColor(),
                border = BorderStroke(1.dp, serviceInfoBorderColor()),
            ) {
                // The info text switches with the pricing type and is cut to two lines with an
                // ellipsis.
                Text(
                    if (pricingType == ServicePricingType.FIXED) {
                        "Customers are always charged this price."
                    } else {
                        "You'll enter the exact price when adding this service to a sale — useful when cost depends on distance, size, or complexity."
                    },
                    modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
                    overflow = TextOverflow.Ellipsis, maxLines = 2,
                    fontSize = 12.sp, lineHeight = 18.sp, color = serviceLabelColor(),
                )
            }

            // Under VARIABLE pricing the price field becomes an optional suggestion. It is then
            // only checked against the minimum, never required.
            ServiceLabel(if (pricingType == ServicePricingType.FIXED) "PRICE" else "SUGGESTED PRICE (OPTIONAL)")
            // The IME action follows the pricing type. VARIABLE shows Next and moves to the
            // minimum field, while FIXED shows Done and calls submit().
            OutlinedTextField(
                value = price,
                onValueChange = { price = it },
                modifier = Modifier.fillMaxWidth().widthIn(max = 260.dp)
                    .focusRequester(priceFocusRequester),
                textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = oraMonoFontFamily()),
                placeholder = { Text("200") },
                suffix = { Text("KES") },
                isError = submitted && pricingType == ServicePricingType.FIXED && parsedPrice == null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = if (pricingType == ServicePricingType.VARIABLE) ImeAction.Next else ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onNext = { minimumPriceFocusRequester.requestFocus() },
                    onDone = { submit() },
                ),
                colors = fieldColors,
                shape = RoundedCornerShape(10.dp),
            )
            // The minimum field and its hints exist only while VARIABLE is selected. Its typed
            // text stays in state when hidden, and it is still read by the validity check for
            // VARIABLE.
            if (pricingType == ServicePricingType.VARIABLE) {
                Text(
                    "Pre-fills the price field at checkout — cashier can still change it.",
                    color = serviceMutedColor(), fontSize = 11.sp,
                )
                ServiceLabel("MINIMUM PRICE (OPTIONAL)")
                // This field is outlined as an error only after a submit attempt, when a parsed
                // minimum exceeds the price, with a blank price treated as 0.0.
                OutlinedTextField(
                    value = minimumPrice,
                    onValueChange = { minimumPrice = it },
                    modifier = Modifier.fillMaxWidth().widthIn(max = 260.dp)
                        .focusRequester(minimumPriceFocusRequester),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = oraMonoFontFamily()),
                    placeholder = { Text("200") },
                    suffix = { Text("KES") },
                    isError = submitted && parsedMinimum != null && (parsedPrice ?: 0.0) < parsedMinimum,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    colors = fieldColors,
                    shape = RoundedCornerShape(10.dp),
                )
                Text(
                    "Cashier can't enter a price lower than this.",
                    color = serviceMutedColor(), fontSize = 11.sp,
                )
            }

            // Cancel calls onDismiss without touching the form state. Save goes through submit(),
            // so the same validation guards the button and the keyboard Done actions.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(
                    onClick = onDismiss,
                    colors = FormTokens.textButtonColors(),
                ) { Text("Cancel") }
                Button(
                    onClick = ::submit,
                    enabled = valid,
                    colors = FormTokens.buttonColors(),
                    shape = RoundedCornerShape(10.dp),
                    contentPadding = PaddingValues(horizontal = 22.dp, vertical = 11.dp),
                ) { Text("Save service") }
            }
        }
    }
}

/**
 * Shared uppercase section heading style: 12sp semibold in the label color with slight letter
 * spacing.
 */
@Composable
private fun ServiceLabel(text: String) {
    Text(text, color = serviceLabelColor(), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.24.sp)
}

/**
 * A 52dp square tile. When selected, it uses the secondary container fill and a thicker 1.5dp
 * secondary border; otherwise it uses the surface fill with a 1dp outline.
 */
@Composable
private fun ServiceIconPickerTile(icon: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.size(52.dp),
        shape = RoundedCornerShape(10.dp),
        color = if (selected) serviceSelectedColor() else serviceFieldColor(),
        border = BorderStroke(
            if (selected) 1.5.dp else 1.dp,
            if (selected) serviceSelectedBorderColor() else serviceBorderColor(),
        ),
    ) { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { Text(icon, fontSize = 20.sp) } }
}

/**
 * The plus tile matches the 52dp size of the icon tiles but uses the dashed outline. Its
 * TextButton has zero padding so the "+" fits inside the square.
 */
@Composable
private fun CustomIconTile(onClick: () -> Unit) {
    Box(
        Modifier.size(52.dp).dashedRoundedBorder(serviceFocusColor()),
        contentAlignment = Alignment.Center,
    ) { TextButton(onClick, contentPadding = PaddingValues(0.dp)) { Text("+") } }
}
