/*
 * Provides shared Compose pieces for the admin screens: plan-status colours and labels, a rounded
 * card, stat tiles, a signup bar chart, a stacked plan-status bar with a legend, and the nudge
 * composer. planStatusColor and planStatusLabel turn raw status strings into display values, and
 * the pill, bar and legend all use them, so the colours match across views. ComposerSection keeps
 * no state of its own: it renders an AdminNudgeUiState and reports every edit, choice and send as
 * an AdminNudgeAction through onAction. The caller must feed the updated state back in before
 * typed text or new choices appear. The only local state is the dropdown's expanded flag.
 */
package com.garmenix.project.ui.screens.admin.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.generated.resources.Res
import com.garmenix.project.generated.resources.icon
import com.garmenix.project.ui.screens.admin.AdminNudgeAction
import com.garmenix.project.ui.screens.admin.AdminNudgeUiState
import com.garmenix.project.ui.screens.admin.models.NUDGE_TEMPLATES
import com.garmenix.project.ui.screens.composables.common.FilterChipGroup
import com.garmenix.project.ui.screens.composables.common.FilterChipItem
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.OraExposedDropdownMenu
import com.garmenix.project.ui.screens.composables.common.OraPill
import org.jetbrains.compose.resources.painterResource

/**
 * Any string not listed, including the "not_started" passed by PlansStackedBar, falls through to
 * the grey else branch. "trial_expired" and "lapsed" share the same red here.
 */
internal fun planStatusColor(planStatus: String): Color = when (planStatus) {
    "paid" -> Color(0xFF16A34A)
    "trial_active" -> Color(0xFFF59E0B)
    "trial_expired" -> Color(0xFFDC2626)
    "free_days" -> Color(0xFF0D9488)
    "lapsed" -> Color(0xFFDC2626)
    else -> Color(0xFF9CA3AF)
}

/**
 * Every unrecognised status is labelled "Not started", so a new server status shows that label
 * until a branch is added for it.
 */
internal fun planStatusLabel(planStatus: String): String = when (planStatus) {
    "paid" -> "Paid"
    "trial_active" -> "Trial"
    "trial_expired" -> "Expired"
    "free_days" -> "Free days"
    "lapsed" -> "Lapsed"
    else -> "Not started"
}

/**
 * The label defaults to the mapped text, and a caller can override it while keeping the status
 * colour.
 */
@Composable
internal fun PlanStatusPill(planStatus: String, label: String = planStatusLabel(planStatus)) =
    OraPill(label, planStatusColor(planStatus))

@Composable
internal fun AdminCard(content: @Composable ColumnScope.() -> Unit) {
    // The caller's lambda is invoked inside Column's content so it gets ColumnScope. Clip comes
    // before background so the fill takes the rounded corners, and padding comes after so it is
    // inset inside the surface.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(16.dp),
        content = { content() },
    )
}

@Composable
internal fun StatTile(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    valueColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    // The modifier is applied to the outer Column, so a caller in a Row can give tiles weights to
    // share the width.
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = valueColor)
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Signup trend drawn as plain bars, one per entry in [daily] (no chart dependency).
 */
@Composable
internal fun SignupsSparkline(daily: List<Int>) {
    // The maximum is forced to at least 1 so that an empty or all-zero list never divides by zero.
    // For example, [0, 2, 4] gives max 4 and bar heights of 3dp (the minimum), 16dp and 32dp.
    val max = (daily.maxOrNull() ?: 0).coerceAtLeast(1)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Each bar gets equal weight, so bars narrow as entries grow. Zero days still draw a 3dp
        // stub in outlineVariant so the baseline stays visible. An empty list leaves an empty 32dp
        // row.
        daily.forEach { value ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .height((value.toFloat() / max * 32).dp.coerceAtLeast(3.dp))
                    .clip(RoundedCornerShape(topStart = 2.dp, topEnd = 2.dp))
                    .background(
                        if (value > 0) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.outlineVariant,
                    ),
            ) {}
        }
    }
}

/** Stacked plan-status bar + legend (native weighted segments). */
@Composable
internal fun PlansStackedBar(
    paid: Int,
    freeDays: Int,
    trialActive: Int,
    trialExpired: Int,
    lapsed: Int,
    notStarted: Int,
) {
    // Total is forced to at least 1 for the same divide-by-zero reason. With paid 3, trialActive 1
    // and the rest 0, total is 4 and the segments get weights 0.75 and 0.25.
    val total = (paid + freeDays + trialActive + trialExpired + lapsed + notStarted).coerceAtLeast(1)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp)
            .clip(RoundedCornerShape(7.dp)),
    ) {
        // List order sets the left-to-right segment order. Lapsed uses a darker literal red rather
        // than planStatusColor("lapsed"), so it stays distinct from the expired segment, which
        // uses the same base red. "not_started" resolves to the grey fallback.
        listOf(
            paid to planStatusColor("paid"),
            freeDays to planStatusColor("free_days"),
            trialActive to planStatusColor("trial_active"),
            trialExpired to planStatusColor("trial_expired"),
            lapsed to Color(0xFF991B1B),
            notStarted to planStatusColor("not_started"),
        ).forEach { (count, color) ->
            if (count > 0) {
                // Zero counts are skipped because Compose's weight modifier rejects non-positive
                // values. If every count is zero, the bar is just the empty clipped row.
                Column(
                    modifier = Modifier
                        .weight(count.toFloat() / total)
                        .fillMaxHeight()
                        .background(color),
                ) {}
            }
        }
    }
    // The legend lists each status with its count, even at zero, except free days, which appears
    // only when positive. Its colours repeat the bar's choices, including the darker lapsed red,
    // so these two places must change together.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        PlanLegendDot("Paid", planStatusColor("paid"), paid)
        if (freeDays > 0) PlanLegendDot("Free days", planStatusColor("free_days"), freeDays)
        PlanLegendDot("Trial", planStatusColor("trial_active"), trialActive)
        PlanLegendDot("Expired", planStatusColor("trial_expired"), trialExpired)
        PlanLegendDot("Lapsed", Color(0xFF991B1B), lapsed)
        PlanLegendDot("Not started", planStatusColor("not_started"), notStarted)
    }
}

/**
 * Draws an 8dp rounded swatch followed by "label count" text, for example "Trial 4".
 */
@Composable
private fun PlanLegendDot(label: String, color: Color, count: Int) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Column(modifier = Modifier.height(8.dp).width(8.dp).clip(RoundedCornerShape(2.dp)).background(color)) {}
        Text("$label $count", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * The when expression has no else branch, so it must cover every enum entry. Adding a
 * NudgeDestination entry breaks compilation until it is given a label here.
 */
private fun destinationLabel(destination: NudgeDestination): String = when (destination) {
    NudgeDestination.SUBSCRIPTION -> "Subscription page"
    NudgeDestination.CATALOG -> "Catalog"
    NudgeDestination.ORDERS -> "Orders"
    NudgeDestination.INVENTORY -> "Inventory"
    NudgeDestination.DASHBOARD -> "Dashboard"
    NudgeDestination.PROFILE -> "Profile"
    NudgeDestination.FEEDBACK -> "Feedback form"
    NudgeDestination.ADD_EXPENSE -> "Add expense"
    NudgeDestination.ADD_PRODUCT -> "Add product"
    NudgeDestination.ADD_CATEGORY -> "Add category"
    NudgeDestination.CUSTOMER_SETTINGS -> "Customer settings"
    NudgeDestination.STORE_SETTINGS -> "Store settings"
    NudgeDestination.RECEIPT_SETTINGS -> "Receipts & invoices"
    NudgeDestination.PRINTER_SETTINGS -> "Printer & scanner"
    NudgeDestination.RETURN_RULES -> "Return rules"
    NudgeDestination.ACCOUNTS -> "Accounts"
    NudgeDestination.USER_MANAGEMENT -> "Team"
    NudgeDestination.NOTIFICATIONS -> "Notifications"
    NudgeDestination.STOCK_TRACKER -> "Stock tracker"
    NudgeDestination.PRODUCT_INSIGHTS -> "Product insights"
    NudgeDestination.STORE_CREDIT -> "Store credit"
    NudgeDestination.RESTOCK -> "Restock (low and out of stock selected)"
    NudgeDestination.SUPPLIERS -> "Suppliers"
    NudgeDestination.REGULAR_ORDERS -> "Customers & regular orders"
    NudgeDestination.AUTH_SETTINGS -> "Authentication settings"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DestinationDropdown(selected: NudgeDestination, onSelected: (NudgeDestination) -> Unit) {
    // Only the open or closed state of the menu is held locally; the selected destination is owned
    // by the caller and comes in through selected.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only and ignores input. It only displays the selected label. The
        // PrimaryNotEditable anchor makes a tap on it open the menu instead of the keyboard.
        OutlinedTextField(
            value = destinationLabel(selected),
            onValueChange = {},
            readOnly = true,
            label = { Text("Destination") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        )
        OraExposedDropdownMenu(expanded = expanded, onDismiss = { expanded = false }) {
            // Options follow the enum's declaration order. A click reports the choice and closes
            // the menu, but the field only changes once the caller passes the new selected value
            // back.
            NudgeDestination.entries.forEach { destination ->
                MenuOptionItem(
                    label = destinationLabel(destination),
                    selected = destination == selected,
                    onClick = { onSelected(destination); expanded = false },
                )
            }
        }
    }
}

@Composable
internal fun ComposerSection(state: AdminNudgeUiState, onAction: (AdminNudgeAction) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
        Text("Start from a template", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Chips are built from NUDGE_TEMPLATES using each template's key as the chip id. A tap
        // only dispatches SelectTemplate with that key; any filling of title or body happens
        // wherever the action is handled.
        FilterChipGroup(
            items = NUDGE_TEMPLATES.map { FilterChipItem(id = it.key, label = it.label) },
            selectedId = state.selectedTemplateKey ?: "",
            onSelect = { onAction(AdminNudgeAction.SelectTemplate(it.id)) },
        )
        // This is a controlled field: it always shows state.title, so keystrokes appear only after
        // the UpdateTitle handler writes them back into state.
        OutlinedTextField(
            value = state.title,
            onValueChange = { onAction(AdminNudgeAction.UpdateTitle(it)) },
            label = { Text("Title") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth(),
        )
        // The message field has a fixed 96dp height rather than singleLine, so longer text wraps
        // and scrolls inside it.
        OutlinedTextField(
            value = state.body,
            onValueChange = { onAction(AdminNudgeAction.UpdateBody(it)) },
            label = { Text("Message") },
            modifier = Modifier.fillMaxWidth().height(96.dp),
        )
        DestinationDropdown(state.destination) { onAction(AdminNudgeAction.SelectDestination(it)) }

        // The preview is hidden until either field holds non-blank text. Inside the preview,
        // whichever field is still blank shows a placeholder.
        if (state.title.isNotBlank() || state.body.isNotBlank()) {
            NotificationPreviewCard(title = state.title, body = state.body)
        }

        // Sending is allowed only when no send is in progress and at least one business is
        // selected. The label shows the target count, such as "Send to 3", and switches to
        // "Sending…" while isSending is true.
        Button(
            onClick = { onAction(AdminNudgeAction.Send) },
            enabled = !state.isSending && state.selectedBusinessIds.isNotEmpty(),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(if (state.isSending) "Sending…" else "Send to ${state.selectedBusinessIds.size}")
        }
    }
}

/**
 * Preview of the drafted notification: the app icon, the title and the message,
 * with placeholders while either is blank.
 */
@Composable
private fun NotificationPreviewCard(title: String, body: String) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("Preview", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                .padding(12.dp),
        ) {
            // The app icon is decorative here, so it has no content description for accessibility
            // services.
            Image(
                painter = painterResource(Res.drawable.icon),
                contentDescription = null,
                modifier = Modifier.size(28.dp).clip(RoundedCornerShape(8.dp)),
            )
            Column {
                // A blank title shows "Title" in the muted colour so it reads as a placeholder.
                // The body text is always muted, whether it is real or a placeholder.
                Text(
                    title.ifBlank { "Title" },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (title.isBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    body.ifBlank { "Message" },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
