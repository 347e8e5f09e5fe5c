/*
 * Compose UI for editing a business's receipt branding: the logo, the accent colour and the footer
 * message, with a live preview of the receipt. ReceiptBrandingSection is the root; it decodes the
 * logo bytes, arranges the editing column and the preview, and places the save bar at the bottom.
 * Every edit goes out as a ReceiptBrandingAction through onAction, and the composables only
 * re-read ReceiptBrandingUiState.draft, so nothing changes on screen until the state holder
 * applies the action. The only local state is the preview sheet flag and the custom hex text and
 * its expanded flag. Saving is a separate onSave callback.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.supabase.ReceiptBrandingDomain
import com.garmenix.project.ui.screens.composables.common.camera.rememberImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.sheet.SheetPrimaryButton
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.screens.storesettings.returns.ReturnRuleSwitchRow
import com.garmenix.project.ui.theme.OraSemanticColors

import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * Preset accent hex strings, each drawn as one swatch. They are matched against the draft without
 * regard to case, and the extra custom swatch covers any value not in this list.
 */
private val accentOptions = listOf(
    "#3B82F6",
    "#0F766E",
    "#B45309",
    "#7C3AED",
    "#BE123C",
    "#1B1F27",
)

/**
 * Root layout for receipt branding. On desktop the editing column and a fixed-width preview sit
 * side by side. On mobile the preview opens in a bottom sheet from a Preview button. The save bar
 * stays below the scrolling content in both layouts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReceiptBrandingSection(
    state: ReceiptBrandingUiState,
    business: ReceiptPreviewBusiness,
    colors: OraSemanticColors,
    isDesktop: Boolean,
    onAction: (ReceiptBrandingAction) -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on the byte array, and arrays compare by identity, so a new array triggers another
    // decode even when its contents are the same. A decode failure becomes null, so the box shows
    // "No logo" instead of the screen crashing.
    val logo = remember(state.logoBytes) {
        state.logoBytes?.let { bytes -> runCatching { bytes.decodeToImageBitmap() }.getOrNull() }
    }
    // Not keyed, so the flag survives recomposition but resets when the section leaves
    // composition.
    val (previewSheetVisible, setPreviewSheetVisible) = remember { mutableStateOf(false) }
    val horizontalPadding = when {
        isDesktop -> ReceiptBrandingDimensions.DesktopHorizontalPadding
        else -> ReceiptBrandingDimensions.MobileHorizontalPadding
    }

    Column(modifier = modifier.fillMaxSize()) {
        // weight(1f) gives this row all the height the action row below does not use. That keeps
        // the save bar pinned at the bottom while only the editing column scrolls.
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(ReceiptBrandingDimensions.DesktopColumnSpacing),
            verticalAlignment = Alignment.Top,
        ) {
            // Takes the width left over after the fixed-width desktop preview. On mobile it takes
            // the whole row.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = horizontalPadding, vertical = ReceiptBrandingDimensions.ContentVerticalPadding),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                ReceiptBrandingLogoComponent(
                    state = state,
                    logo = logo,
                    colors = colors,
                    onAction = onAction,
                )
                SheetSectionLabel(
                    "Look & footer",
                    colors,
                    Modifier.padding(top = ReceiptBrandingDimensions.SectionTopPadding),
                )
                ReceiptBrandingAccentComponent(state = state, colors = colors, onAction = onAction)
                // The field shows state.draft.footerNote, not local text. Each keystroke is
                // dispatched as SetFooter and only appears once the draft is updated.
                OutlinedTextField(
                    value = state.draft.footerNote,
                    onValueChange = { onAction(ReceiptBrandingAction.SetFooter(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Footer message") },
                )
                Text(
                    text = "Applies to every till in this business.",
                    color = colors.muted,
                    fontSize = 12.sp,
                )
            }
            // The inline preview exists only on desktop. On mobile, the same draft and logo are
            // shown through the sheet below.
            if (isDesktop) {
                ReceiptBrandingPreview(
                    branding = state.draft,
                    logo = logo,
                    business = business,
                    colors = colors,
                    modifier = Modifier
                        .width(ReceiptBrandingDimensions.DesktopPreviewWidth)
                        .padding(top = ReceiptBrandingDimensions.DesktopPreviewTopPadding),
                )
            }
        }
        // On desktop the save button is pushed to the end at a fixed width. On mobile, Preview and
        // Save each get weight(1f) and split the row evenly.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding, vertical = ReceiptBrandingDimensions.ActionVerticalPadding),
            horizontalArrangement = if (isDesktop) Arrangement.End else Arrangement.spacedBy(ReceiptBrandingDimensions.ActionSpacing),
            verticalAlignment = Alignment.Top,
        ) {
            if (!isDesktop) {
                OutlinedButton(
                    onClick = { setPreviewSheetVisible(true) },
                    modifier = Modifier.weight(1f),
                ) {
                    Text("Preview")
                }
            }
            // Save needs pending changes and no save or logo upload in flight. For example, with
            // hasChanges true and isUploadingLogo true the button stays disabled, so a save cannot
            // go out while an upload is still running.
            SheetPrimaryButton(
                text = if (state.isSaving) "Saving…" else "Save changes",
                enabled = state.hasChanges && !state.isSaving && !state.isUploadingLogo,
                colors = colors,
                onClick = onSave,
                modifier = if (isDesktop) Modifier.width(ReceiptBrandingDimensions.DesktopSaveWidth) else Modifier.weight(1f),
            )
        }
    }

    // Sits outside the Column so it overlays the whole screen. Dismissing it only clears the local
    // flag and sends no action.
    if (previewSheetVisible) {
        ModalBottomSheet(onDismissRequest = { setPreviewSheetVisible(false) }) {
            ReceiptBrandingPreview(
                branding = state.draft,
                logo = logo,
                business = business,
                colors = colors,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = ReceiptBrandingDimensions.SheetHorizontalPadding, vertical = ReceiptBrandingDimensions.SheetVerticalPadding),
            )
        }
    }
}

/**
 * Logo card. It shows the current logo or a status, offers upload, replace and remove while the
 * plan is unlocked or an upgrade prompt while locked, and lists the per-placement toggles. The
 * picked bytes and every toggle go straight to onAction; this card does no uploading itself.
 */
@Composable
fun ReceiptBrandingLogoComponent(
    state: ReceiptBrandingUiState,
    logo: ImageBitmap?,
    colors: OraSemanticColors,
    onAction: (ReceiptBrandingAction) -> Unit,
) {
    // The picker hands back the chosen image. Only its bytes are forwarded, wrapped in PickLogo.
    val picker = rememberImageSourceLauncher(
        title = "Choose your logo",
        onPicked = { picked -> onAction(ReceiptBrandingAction.PickLogo(picked.bytes)) },
    )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(BorderStroke(ReceiptBrandingDimensions.CardBorderWidth, colors.cardBorder), RoundedCornerShape(ReceiptBrandingDimensions.CardRadius))
            .padding(ReceiptBrandingDimensions.CardPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Business logo",
                modifier = Modifier.weight(1f),
                color = colors.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // Fixed plan badge, shown whether or not the section is locked.
            Text(
                text = "Growth",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color(0xFFDCFCE7))
                    .padding(horizontal = ReceiptBrandingDimensions.TagHorizontalPadding, vertical = ReceiptBrandingDimensions.TagVerticalPadding),
                color = Color(0xFF14532D),
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(ReceiptBrandingDimensions.LogoBoxSize)
                    .clip(RoundedCornerShape(ReceiptBrandingDimensions.LogoRadius))
                    .border(ReceiptBrandingDimensions.CardBorderWidth, colors.cardBorder, RoundedCornerShape(ReceiptBrandingDimensions.LogoRadius))
                    .background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                // The checks run in priority order: the upload spinner beats the lock icon, which
                // beats the image, which beats the placeholder. A locked state with a decoded logo
                // still shows only the lock.
                when {
                    state.isUploadingLogo -> CircularProgressIndicator(modifier = Modifier.size(ReceiptBrandingDimensions.LogoProgressSize))
                    state.isLocked -> Icon(Icons.Default.Lock, contentDescription = null, tint = colors.muted)
                    logo != null -> Image(
                        bitmap = logo,
                        contentDescription = "Your logo",
                        modifier = Modifier.size(ReceiptBrandingDimensions.LogoImageSize),
                    )
                    else -> Text("No logo", color = colors.muted, fontSize = 12.sp)
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // When locked, the upload controls are replaced by the upgrade pitch, which sends
                // Upgrade.
                if (state.isLocked) {
                    Text(
                        "Put your logo on printed receipts, invoices and email receipts.",
                        color = colors.muted,
                        fontSize = 13.sp,
                    )
                    SheetPrimaryButton(
                        text = "Upgrade to Growth",
                        enabled = true,
                        colors = colors,
                        modifier = Modifier.width(ReceiptBrandingDimensions.UpgradeButtonWidth),
                        onClick = { onAction(ReceiptBrandingAction.Upgrade) },
                    )
                } else {
                    Text(
                        "PNG or JPG, at least 400 px wide, up to 2 MB.",
                        color = colors.muted,
                        fontSize = 12.sp,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        OutlinedButton(
                            onClick = { picker.launch() },
                            enabled = !state.isUploadingLogo,
                        ) {
                            // The label depends on draft.logoUrl, not on the decoded bitmap. With
                            // a URL set but undecodable bytes, the button reads "Replace" while
                            // the box shows "No logo".
                            Text(if (state.draft.logoUrl == null) "Upload logo" else "Replace")
                        }
                        // Remove is offered only when the draft has a logo URL. It is disabled
                        // during an upload, like the picker button.
                        if (state.draft.logoUrl != null) {
                            TextButton(
                                onClick = { onAction(ReceiptBrandingAction.RemoveLogo) },
                                enabled = !state.isUploadingLogo,
                            ) {
                                Text("Remove")
                            }
                        }
                    }
                }
            }
        }
        // Placement toggles are hidden when locked. While unlocked, each one stays disabled until
        // the draft has a logo URL.
        if (!state.isLocked) {
            Text(
                "Show the logo on",
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                color = colors.text,
            )
            // One switch per LogoPlacement entry, in declaration order. The checked state comes
            // from the matching draft flag through isShownOn, and each change is sent with its
            // placement.
            LogoPlacement.entries.forEach { placement ->
                ReturnRuleSwitchRow(
                    title = placement.title(),
                    description = placement.description(),
                    checked = state.draft.isShownOn(placement),
                    colors = colors,
                    enabled = state.draft.logoUrl != null,
                    onCheckedChange = { onAction(ReceiptBrandingAction.SetLogoPlacement(placement, it)) },
                )
            }
        }
    }
}

/**
 * Accent colour picker: the preset swatches, one custom swatch, and a hex field that opens for
 * custom values. A preset click sends SetAccent directly. Typed hex is sent only once it is valid.
 */
@Composable
fun ReceiptBrandingAccentComponent(
    state: ReceiptBrandingUiState,
    colors: OraSemanticColors,
    onAction: (ReceiptBrandingAction) -> Unit,
) {
    val current = state.draft.accentColorHex
    // False for any value not in the list, including unparsable ones, so those always count as
    // custom.
    val isPreset = accentOptions.any { it.equals(current, ignoreCase = true) }
    // The initial value is read only on first composition. Later draft changes do not reopen or
    // close the field; only the swatch clicks do. The custom text is reset whenever businessId
    // changes and is seeded with the current value when that value is not a preset.
    val (isCustomExpanded, setIsCustomExpanded) = remember { mutableStateOf(!isPreset) }
    val (customHex, setCustomHex) = remember(state.businessId) { mutableStateOf(if (isPreset) "" else current) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Accent colour", color = colors.text, fontSize = 14.sp)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A preset click closes the custom field and clears its text before dispatching. If
            // the user reopens the field later, it starts empty instead of showing a stale hex.
            accentOptions.forEach { option ->
                val color = hexToColor(option) ?: Color.Gray
                AccentSwatchItem(
                    color = color,
                    selected = current.equals(option, ignoreCase = true),
                    label = "Accent $option",
                    enabled = !state.isLocked,
                    colors = colors,
                    onClick = {
                        setIsCustomExpanded(false)
                        setCustomHex("")
                        onAction(ReceiptBrandingAction.SetAccent(option))
                    },
                )
            }
            // Selected whenever the draft accent is not a preset. Its fill shows that colour, or
            // stays transparent if it cannot be parsed. The plus icon appears only while a preset
            // is active. A click opens the field and seeds the text with the current value only if
            // the text is blank and the value is custom.
            AccentSwatchItem(
                color = if (isPreset) Color.Transparent else hexToColor(current) ?: Color.Transparent,
                selected = !isPreset,
                label = "Custom colour",
                enabled = !state.isLocked,
                colors = colors,
                onClick = {
                    setIsCustomExpanded(true)
                    if (customHex.isBlank() && !isPreset) setCustomHex(current)
                },
                icon = if (isPreset) Icons.Default.Add else null,
            )
        }
        // Hidden while locked, even if it was expanded earlier.
        if (isCustomExpanded && !state.isLocked) {
            val normalized = normalizedHex(customHex)
            // False when the text is not a valid hex. The 0.6 luminance cutoff matches the one the
            // swatches use to pick the check mark colour.
            val light = normalized?.let(::hexToColor)?.luminance()?.let { it > 0.6f } == true
            // Input is trimmed and capped at 7 characters. SetAccent goes out only when
            // normalizedHex accepts the text, so partial typing leaves the last valid accent in
            // the draft. For example, "#1e40a" sends nothing, while "#1e40af" sends "#1E40AF". Six
            // digits without "#" are also accepted.
            OutlinedTextField(
                value = customHex,
                onValueChange = {
                    // "#" plus six hex digits
                    val text = it.trim().take(7)
                    setCustomHex(text)
                    normalizedHex(text)?.let { hex -> onAction(ReceiptBrandingAction.SetAccent(hex)) }
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Custom hex") },
                placeholder = { Text("#1E40AF") },
                supportingText = {
                    Text(
                        when {
                            // The invalid-format message takes precedence over the light-colour
                            // warning. Blank text shows neither.
                            customHex.isNotBlank() && normalized == null -> "Use a hex colour like #1E40AF"
                            light -> "Very light colours make the white text on invoices hard to read"
                            else -> "Paste your brand colour as a hex code"
                        },
                    )
                },
                isError = customHex.isNotBlank() && normalized == null,
            )
        }
        // Shown only when locked. The swatches above stay visible but are not clickable.
        if (state.isLocked) {
            Text(
                "Custom colours are part of the Growth plan. Receipts use Ora blue.",
                color = colors.muted,
                fontSize = 12.sp,
            )
        }
    }
}

/**
 * One round swatch with a label and selected state for accessibility. Selection thickens the
 * border to 3.dp and draws it in the text colour. An explicit icon always replaces the check mark.
 */
@Composable
private fun AccentSwatchItem(
    color: Color,
    selected: Boolean,
    label: String,
    enabled: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
    icon: ImageVector? = null,
) {
    // The clip comes before background and clickable, so both the fill and the touch feedback stay
    // circular.
    Box(
        modifier = Modifier
            .size(ReceiptBrandingDimensions.SwatchSize)
            .clip(CircleShape)
            .background(color)
            .border(if (selected) 3.dp else 1.dp, if (selected) colors.text else colors.cardBorder, CircleShape)
            .semantics {
                contentDescription = label
                this.selected = selected
            }
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        when {
            icon != null -> Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.text)
            // The check is black on fills with luminance above 0.6 and white otherwise. For
            // example, a transparent custom fill has luminance 0 and gets a white check.
            selected -> Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (color.luminance() > 0.6f) Color.Black else Color.White)
        }
    }
}

/**
 * Returns "#" plus six uppercase hex digits, or null. Surrounding whitespace and one leading "#"
 * are stripped, and exactly six characters must remain, each a digit or a to f in either case. For
 * example, " #1e40af " gives "#1E40AF", while "#FFF" and "" give null.
 */
private fun normalizedHex(value: String): String? {
    val hex = value.trim().removePrefix("#")
    return if (hex.length == 6 && hex.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) "#${hex.uppercase()}" else null
}

/**
 * Title for each placement's switch row. The when has no else branch, so a new LogoPlacement entry
 * stops compiling until it gets a title.
 */
private fun LogoPlacement.title(): String = when (this) {
    LogoPlacement.RECEIPTS -> "Printed receipts"
    LogoPlacement.INVOICES -> "Invoices (PDF)"
    LogoPlacement.EMAILS -> "Email receipts"
}

/**
 * Description under each placement switch, exhaustive in the same way as the titles.
 */
private fun LogoPlacement.description(): String = when (this) {
    LogoPlacement.RECEIPTS -> "Printed in black and white above your business name."
    LogoPlacement.INVOICES -> "In full colour at the top of the invoice."
    LogoPlacement.EMAILS -> "At the top of receipts sent by email."
}

/**
 * Maps each placement to its own boolean in the draft. The switches read through this, and changes
 * go back out as SetLogoPlacement.
 */
private fun ReceiptBrandingDomain.isShownOn(placement: LogoPlacement): Boolean = when (placement) {
    LogoPlacement.RECEIPTS -> logoOnReceipts
    LogoPlacement.INVOICES -> logoOnInvoices
    LogoPlacement.EMAILS -> logoOnEmails
}

/**
 * Fixed sizes and spacings for this section. Desktop and mobile differ only in the horizontal
 * padding and in the action row and preview values.
 */
private object ReceiptBrandingDimensions {
    val DesktopHorizontalPadding = 4.dp
    val MobileHorizontalPadding = 20.dp
    val DesktopColumnSpacing = 24.dp
    val ContentVerticalPadding = 16.dp
    val SectionTopPadding = 8.dp
    val DesktopPreviewWidth = 320.dp
    val DesktopPreviewTopPadding = 16.dp
    val ActionVerticalPadding = 12.dp
    val ActionSpacing = 10.dp
    val DesktopSaveWidth = 220.dp
    val SheetHorizontalPadding = 20.dp
    val SheetVerticalPadding = 8.dp
    val CardRadius = 14.dp
    val CardPadding = 16.dp
    val CardBorderWidth = 1.dp
    val TagHorizontalPadding = 8.dp
    val TagVerticalPadding = 2.dp
    val LogoBoxSize = 84.dp
    val LogoRadius = 12.dp
    val LogoProgressSize = 28.dp
    val LogoImageSize = 68.dp
    val UpgradeButtonWidth = 200.dp
    val SwatchSize = 36.dp
}
